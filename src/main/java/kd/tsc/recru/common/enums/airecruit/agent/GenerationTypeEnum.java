/*
 * Lists resume generation methods. Each constant pairs the code stored in string fields such as
 * ResumeSaveDto.generationType with a display name.
 */
package kd.tsc.recru.common.enums.airecruit.agent;

/**
 * 简历生成方式
 */
public enum GenerationTypeEnum {
    API("api", "接口生成");

    private final String code;

    private final String name;

    GenerationTypeEnum(String code, String name) {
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
