/*
 * Names message business types, pairing the code kept in MessageVo.bizType with a display name.
 * There is no lookup from a code back to its constant.
 */
package kd.tsc.recru.common.enums.airecruit.agent;

/**
 * 消息中心消息的业务类型
 */
public enum MsgBizTypeEnum {
    INTERVIEW_RESULT("interview_result", "面试结果");

    private final String code;

    private final String name;

    MsgBizTypeEnum(String code, String name) {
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
