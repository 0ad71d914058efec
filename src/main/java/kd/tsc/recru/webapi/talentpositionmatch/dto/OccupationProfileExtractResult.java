/*
 * Holds one result row of the position-profile extraction child task. It extends TaskResult with
 * the occupation as given, the standard occupation it maps to, and a single extracted skill.
 * Because each instance carries exactly one skill id, name, description and type, a position that
 * yields several skills needs several instances, with the occupation fields repeated in each. The
 * markOrigin and markReason fields keep the source text the skill was drawn from and the stated
 * reasoning, so a reader can trace why a skill was assigned. All values are strings with annotated
 * samples for the open API.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class OccupationProfileExtractResult extends TaskResult {

    private static final long serialVersionUID = -5906757583729678702L;
    @ApiParam(value = "岗位名称", example = "\"销售经理\"")
    private String occupationName;
    @ApiParam(value = "岗位描述", example = "\"销售经理\"")
    private String occupationDescription;
    /**
     * Id, name and description of the standard occupation that the given position is matched to,
     * kept apart from the raw name and description above.
     */
    @ApiParam(value = "标准岗位id", example = "\"123456\"")
    private String standardOccupationId;
    @ApiParam(value = "标准岗位名称", example = "\"销售经理\"")
    private String standardOccupationName;
    @ApiParam(value = "标准岗位描述", example = "\"销售经理\"")
    private String standardOccupationDescription;
    @ApiParam(value = "技能id", example = "\"123456\"")
    private String skillId;
    @ApiParam(value = "技能名称", example = "\"销售\"")
    private String skillName;
    @ApiParam(value = "技能描述", example = "\"销售\"")
    private String skillDescription;
    @ApiParam(value = "技能类型：A->技能，B->知识", example = "\"A\"")
    private String skillType;

    /**
     * Verbatim snippet of the position text that led to the skill, for example a requirement for
     * sales experience.
     */
    @ApiParam(value = "技能抽取依据文本", example = "\"需要拥有销售经验\"")
    private String markOrigin;
    @ApiParam(value = "技能抽取依据原因", example = "\"需要拥有销售经验可以推断出需要销售技能\"")
    private String markReason;

    public String getOccupationName() {
        return occupationName;
    }
    @ApiParam("skillType")
    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(@ApiParam("skillType") String skillType) {
        this.skillType = skillType;
    }

    public void setOccupationName(String occupationName) {
        this.occupationName = occupationName;
    }

    public String getOccupationDescription() {
        return occupationDescription;
    }

    public void setOccupationDescription(String occupationDescription) {
        this.occupationDescription = occupationDescription;
    }

    public String getStandardOccupationId() {
        return standardOccupationId;
    }

    public void setStandardOccupationId(String standardOccupationId) {
        this.standardOccupationId = standardOccupationId;
    }

    public String getStandardOccupationName() {
        return standardOccupationName;
    }

    public void setStandardOccupationName(String standardOccupationName) {
        this.standardOccupationName = standardOccupationName;
    }

    public String getStandardOccupationDescription() {
        return standardOccupationDescription;
    }

    public void setStandardOccupationDescription(String standardOccupationDescription) {
        this.standardOccupationDescription = standardOccupationDescription;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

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
}
