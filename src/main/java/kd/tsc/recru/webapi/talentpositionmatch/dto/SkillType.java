/*
 * Pairs the skill type codes "A" and "B" with display names. Unlike Gender, it has no lookup from
 * a code to its constant.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

/**
 * 技能类型：技能或知识
 */
public enum SkillType {
    SKILL("A", "技能"),
    KNOWLEDGE("B", "知识");

    private String value;
    private String name;

    SkillType(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
