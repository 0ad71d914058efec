/*
 * Holds the outcome of checking one required skill or knowledge item of a position against a
 * candidate. It records the item's name, type and description, whether it matched, and, for a
 * match, the evidence and the reasoning behind it. Every value is a plain field with accessors.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class SkillMatchResult implements Serializable {
    private static final long serialVersionUID = -1816544034707036078L;


    @ApiParam(value = "技能名称", example = "\"java\"")
    private String skillName;
    @ApiParam(value = "技能类型：A->技能，B->知识", example = "\"技能\"")
    private String skillType;
    @ApiParam(value = "技能描述", example = "\"使用java开发软件\"")
    private String skillDescription;

    /**
     * According to the annotations, origin (the evidence text) and reason (the inference drawn
     * from that evidence) have values only after a match. The class does not enforce this.
     */
    @ApiParam(value = "标记来源（只有当候选人技能与岗位技能匹配上之后才有值）", example = "\"从事三年的java开发\"")
    private String markOrigin;

    @ApiParam(value = "标记原因（只有当候选人技能与岗位技能匹配上之后才有值）", example = "\"该候选人从事三年的java开发，由此可推断出具有java开发技能\"")
    private String markReason;

    /**
     * The flag is a primitive boolean, so an unset flag reads as false and looks the same as a
     * result that was checked and did not match.
     */
    @ApiParam(value = "是否匹配", example = "true")
    private boolean match;

    public String getSkillDescription() {
        return skillDescription;
    }

    public void setSkillDescription(String skillDescription) {
        this.skillDescription = skillDescription;
    }

    public String getSkillName() {
        return skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    public String getMarkOrigin() {
        return markOrigin;
    }

    public void setMarkOrigin(String markOrigin) {
        this.markOrigin = markOrigin;
    }

    public String getMarkReason() {
        return markReason;
    }

    public void setMarkReason(String markReason) {
        this.markReason = markReason;
    }

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }
}
