/*
 * Describes one candidate's entry in a matching task's result list: identity and display data,
 * department and position, scores, recommendation level and the skill and knowledge counts behind
 * the match. It extends TaskResult, so each entry also carries the result id, the main and child
 * task ids and the occupation requirement id, and it is serializable through that base class. The
 * accessors only store and return values; nothing is computed or validated here.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class TalentMatchTaskResult extends TaskResult {
    @ApiParam(value = "人员id", example = "\"123\"")
    private String talentId;
    @ApiParam(value = "人才名称", example = "\"张三\"")
    private String talentName;
    @ApiParam(value = "人员工号", example = "\"10001\"")
    private String talentNumber;
    @ApiParam(value = "人员头像url", example = "\"http://www.baidu.com\"")
    private String profilePictureUrl;
    /**
     * Tag texts, stored and returned by reference; null until set.
     */
    @ApiParam(value = "人员标签列表", example = "[\"高潜\",\"XX\"]")
    private List<String> tagList;
    @ApiParam(value = "部门", example = "\"技术部\"")
    private String department;
    @ApiParam(value = "岗位", example = "\"软件开发\"")
    private String position;
    @ApiParam(value = "岗位等级", example = "\"T1-2\"")
    private String grade;
    /**
     * Both scores are text, such as 96.47, so no rounding or numeric comparison happens here, and
     * comprehensiveScore and score are set independently and may differ.
     */
    @ApiParam(value = "综合得分", example = "\"96.47\"")
    private String comprehensiveScore;
    @ApiParam(value = "匹配得分", example = "\"96.47\"")
    private String score;
    @ApiParam(value = "推荐等级", example = "\"非常推荐\"")
    private String recommendLevel;
    /**
     * The occupation counts are the position's required totals, and the talentMatched counts are
     * how many of those the candidate meets, for example 2 of 3 knowledge items. All four ints
     * default to 0, and no bound between them is checked.
     */
    @ApiParam(value = "岗位需要的技能数", example = "\"3\"")
    private int occupationSkillNumber;
    @ApiParam(value = "岗位需要的知识数", example = "\"3\"")
    private int occupationKnowledgeNumber;
    @ApiParam(value = "人才匹配的技能数", example = "\"3\"")
    private int talentMatchedSkillNumber;
    @ApiParam(value = "人才匹配的知识数", example = "\"2\"")
    private int talentMatchedKnowledgeNumber;
    /**
     * The accessors are named isTeamMember and setTeamMember, so bean tooling derives the property
     * name teamMember, while field-based serialization would use isTeamMember.
     */
    @ApiParam(value = "是否团队成员", example = "true")
    private boolean isTeamMember;


    public String getComprehensiveScore() {
        return comprehensiveScore;
    }

    public void setComprehensiveScore(String comprehensiveScore) {
        this.comprehensiveScore = comprehensiveScore;
    }

    public String getRecommendLevel() {
        return recommendLevel;
    }

    public void setRecommendLevel(String recommendLevel) {
        this.recommendLevel = recommendLevel;
    }

    public @ApiParam(value = "人员头像url", example = "\"http://www.baidu.com\"") String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(@ApiParam(value = "人员头像url", example = "\"http://www.baidu.com\"") String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getTalentNumber() {
        return talentNumber;
    }

    public void setTalentNumber(String talentNumber) {
        this.talentNumber = talentNumber;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getOccupationSkillNumber() {
        return occupationSkillNumber;
    }

    public void setOccupationSkillNumber(int occupationSkillNumber) {
        this.occupationSkillNumber = occupationSkillNumber;
    }

    public int getOccupationKnowledgeNumber() {
        return occupationKnowledgeNumber;
    }

    public void setOccupationKnowledgeNumber(int occupationKnowledgeNumber) {
        this.occupationKnowledgeNumber = occupationKnowledgeNumber;
    }

    public int getTalentMatchedSkillNumber() {
        return talentMatchedSkillNumber;
    }

    public void setTalentMatchedSkillNumber(int talentMatchedSkillNumber) {
        this.talentMatchedSkillNumber = talentMatchedSkillNumber;
    }

    public int getTalentMatchedKnowledgeNumber() {
        return talentMatchedKnowledgeNumber;
    }

    public void setTalentMatchedKnowledgeNumber(int talentMatchedKnowledgeNumber) {
        this.talentMatchedKnowledgeNumber = talentMatchedKnowledgeNumber;
    }

    public boolean isTeamMember() {
        return isTeamMember;
    }

    /**
     * Assigns without this. because the parameter name teamMember differs from the field name
     * isTeamMember.
     */
    public void setTeamMember(boolean teamMember) {
        isTeamMember = teamMember;
    }

    public String getTalentId() {
        return talentId;
    }

    public void setTalentId(String talentId) {
        this.talentId = talentId;
    }

    public String getTalentName() {
        return talentName;
    }

    public void setTalentName(String talentName) {
        this.talentName = talentName;
    }

    /**
     * Returned exactly as set, so a null score stays null.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
