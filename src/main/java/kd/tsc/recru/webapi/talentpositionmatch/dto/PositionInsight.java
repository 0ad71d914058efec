/*
 * Carries a position analysis in two parts: the requirement as it was first given (name and
 * description) and an interpretation of it, made of insight text and a list of Skill entries. Each
 * part is a nested serializable bean with plain getters and setters. Callers fill each part on its
 * own and attach it to the outer object. Any part that is never set stays null.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class PositionInsight implements Serializable {
    /**
     * The serial version is fixed, so a serialized instance can still be read back while the field
     * set stays the same. Change it only when the change breaks compatibility on purpose.
     */
    private static final long serialVersionUID = -343759932068112980L;
    @ApiParam("岗位原始需求")
    private PositionOriginalRequirement positionOriginalRequirement;
    @ApiParam("岗位需求智能解读")
    private PositionRequirementInsight positionRequirementInsight;

    public PositionOriginalRequirement getPositionOriginalRequirement() {
        return positionOriginalRequirement;
    }

    public void setPositionOriginalRequirement(PositionOriginalRequirement positionOriginalRequirement) {
        this.positionOriginalRequirement = positionOriginalRequirement;
    }

    public PositionRequirementInsight getPositionRequirementInsight() {
        return positionRequirementInsight;
    }

    public void setPositionRequirementInsight(PositionRequirementInsight positionRequirementInsight) {
        this.positionRequirementInsight = positionRequirementInsight;
    }


    /**
     * Holds the requirement exactly as supplied, before any interpretation. Both fields are free
     * text, and either may be null.
     */
    @ApiModel
    public static class PositionOriginalRequirement implements Serializable{
        private static final long serialVersionUID = 2442043233407642222L;
        @ApiParam("岗位名称")
        private String positionName;

        @ApiParam("岗位描述")
        private String positionDescription;

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        public String getPositionDescription() {
            return positionDescription;
        }

        public void setPositionDescription(String positionDescription) {
            this.positionDescription = positionDescription;
        }
    }

    /**
     * Holds the interpretation: a prose reading of the requirement plus the skills drawn from it.
     */
    @ApiModel
    public static class PositionRequirementInsight implements Serializable{
        private static final long serialVersionUID = 8292262431799799526L;

        @ApiParam("岗位需求智能解读文本")
        private String requirementInsight;
        @ApiParam("岗位技能列表")
        private List<Skill> skillList;

        public String getRequirementInsight() {
            return requirementInsight;
        }

        public void setRequirementInsight(String requirementInsight) {
            this.requirementInsight = requirementInsight;
        }

        public @ApiParam("岗位技能列表") List<Skill> getSkillList() {
            return skillList;
        }

        /**
         * The list is stored as passed, not copied, so later changes to the caller's list show
         * through this object.
         */
        public void setSkillList(@ApiParam("岗位技能列表") List<Skill> skillList) {
            this.skillList = skillList;
        }
    }
}
