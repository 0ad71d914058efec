/*
 * Describes a position profile. It pairs the name and description as entered with standardized
 * versions of both, and adds the items the position requires. Every value is a plain field with a
 * getter and setter and no validation, so null or empty values pass through unchanged. The nested
 * Skill bean marks each item with a type code: A for a skill, B for knowledge.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class PositionProfileDetail implements Serializable {

    private static final long serialVersionUID = 2117215551286337323L;

    @ApiParam(value = "岗位名称",example = "\"JAVA开发\"")
    private String positionName;

    /**
     * The standard name and description sit beside the originals instead of replacing them, so a
     * consumer can show either one. In the examples both hold the same text, which is the case
     * when standardizing leaves the value unchanged.
     */
    @ApiParam(value = "标准岗位名称",example = "\"JAVA开发\"")
    private String standardPositionName;

    @ApiParam(value = "岗位描述",example = "\"使用JAVA开发\"")
    private String positionDescription;

    @ApiParam(value = "标准岗位描述",example = "\"使用JAVA开发\"")
    private String standardPositionDescription;

    /**
     * Inside this class, Skill resolves to the nested class below, which shadows any top-level
     * type of the same name in the package.
     */
    @ApiParam("岗位技能列表")
    private List<Skill> skillList;

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getStandardPositionName() {
        return standardPositionName;
    }

    public void setStandardPositionName(String standardPositionName) {
        this.standardPositionName = standardPositionName;
    }

    public String getPositionDescription() {
        return positionDescription;
    }

    public void setPositionDescription(String positionDescription) {
        this.positionDescription = positionDescription;
    }

    public String getStandardPositionDescription() {
        return standardPositionDescription;
    }

    public void setStandardPositionDescription(String standardPositionDescription) {
        this.standardPositionDescription = standardPositionDescription;
    }

    public List<Skill> getSkillList() {
        return skillList;
    }

    public void setSkillList(List<Skill> skillList) {
        this.skillList = skillList;
    }


    /**
     * One item the position requires. Nothing here checks that skillType is only A or B, so any
     * other string is stored as given.
     */
    @ApiModel
    public static class Skill implements Serializable {
        private static final long serialVersionUID = -4930618278121593470L;

        @ApiParam(value = "技能名称",example = "\"JAVA\"")
        private String skillName;

        @ApiParam(value = "技能描述",example = "\"掌握JAVA编程语言\"")
        private String skillDescription;

        @ApiParam(value = "技能类型：A->技能，B->知识",example = "\"A\"")
        private String skillType;

        public String getSkillName() {
            return skillName;
        }

        public void setSkillName(String skillName) {
            this.skillName = skillName;
        }

        public String getSkillDescription() {
            return skillDescription;
        }

        public void setSkillDescription(String skillDescription) {
            this.skillDescription = skillDescription;
        }

        public String getSkillType() {
            return skillType;
        }

        public void setSkillType(String skillType) {
            this.skillType = skillType;
        }
    }
}
