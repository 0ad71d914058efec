/*
 * Names message types, pairing the code stored in MessageVo.type with a display name. It offers no
 * reverse lookup from a code.
 */
package kd.tsc.recru.common.enums.airecruit.agent;

/**
 * 消息中心的消息类型
 */
public enum MsgTypeEnum {
    BUSINESS("business", "业务消息");

    private final String code;

    private final String name;

    MsgTypeEnum(String code, String name) {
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
