/*
 * Gives one candidate's skill match against one position. It names the candidate and the position,
 * then splits the position's required items four ways by type and outcome. Skills and knowledge
 * each get a matched and an unmatched list of SkillMatchResult, so a consumer can read coverage
 * per category without filtering. Every list is stored as passed and is null until set.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class SkillMatchDetail implements Serializable {
    private static final long serialVersionUID = 7059136695277255554L;

    @ApiParam(value = "岗位名称",example = "\"销售经理\"")
    private String positionName;

    @ApiParam(value = "人才名称",example = "\"张三\"")
    private String talentName;

    /**
     * The talent's employee number, held as text so that letters and leading zeros are kept.
     */
    @ApiParam(value = "人才工号",example = "\"A0001\"")
    private String number;

    /**
     * Address of the talent's profile picture, passed through unchanged. Nothing here fetches or
     * checks it.
     */
    @ApiParam(value = "人才头像地址", example = "\"http://www.baidu.com/img/bd_logo1.png\"")
    private String profilePictureUrl;

    /**
     * Whoever fills this object decides which list each result goes into. Nothing here checks that
     * an entry's match flag agrees with the list that holds it, so a consumer should rely on the
     * list or on the flag, not switch between them.
     */
    @ApiParam("匹配成功的技能")
    private List<SkillMatchResult> matchedSkillList;

    @ApiParam("匹配失败的技能")
    private List<SkillMatchResult> unmatchedSkillList;

    @ApiParam("匹配成功的知识")
    private List<SkillMatchResult> matchedKnowledgeList;

    @ApiParam("匹配失败的知识")
    private List<SkillMatchResult> unmatchedKnowledgeList;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getTalentName() {
        return talentName;
    }

    public void setTalentName(String talentName) {
        this.talentName = talentName;
    }

    public List<SkillMatchResult> getMatchedKnowledgeList() {
        return matchedKnowledgeList;
    }

    public void setMatchedKnowledgeList(List<SkillMatchResult> matchedKnowledgeList) {
        this.matchedKnowledgeList = matchedKnowledgeList;
    }

    public List<SkillMatchResult> getUnmatchedKnowledgeList() {
        return unmatchedKnowledgeList;
    }

    public void setUnmatchedKnowledgeList(List<SkillMatchResult> unmatchedKnowledgeList) {
        this.unmatchedKnowledgeList = unmatchedKnowledgeList;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public List<SkillMatchResult> getMatchedSkillList() {
        return matchedSkillList;
    }

    public void setMatchedSkillList(List<SkillMatchResult> matchedSkillList) {
        this.matchedSkillList = matchedSkillList;
    }

    public List<SkillMatchResult> getUnmatchedSkillList() {
        return unmatchedSkillList;
    }

    public void setUnmatchedSkillList(List<SkillMatchResult> unmatchedSkillList) {
        this.unmatchedSkillList = unmatchedSkillList;
    }

}
