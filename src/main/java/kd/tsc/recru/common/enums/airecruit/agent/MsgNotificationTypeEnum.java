/*
 * Names message notification types, pairing the code kept in MessageVo.notificationType with a
 * display name. Callers match codes by comparing them with getCode().
 */
package kd.tsc.recru.common.enums.airecruit.agent;

/**
 * 消息中心的通知类型
 */
public enum MsgNotificationTypeEnum {
    GENERAL_BUSINESS("general_business", "一般业务通知");

    private final String code;

    private final String name;

    MsgNotificationTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
