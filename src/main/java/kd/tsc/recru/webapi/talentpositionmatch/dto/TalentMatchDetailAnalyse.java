/*
 * Holds the detailed match analysis returned by the talent-position matching open API, grouped
 * into four lists: skill and knowledge, performance, development intention and development
 * potential. Each list holds one entry per candidate. Entries in different lists share only
 * talentId and talentName, so a consumer joins them on talentId, and nothing here ties the lists
 * together or keeps them the same length. Every type is a plain serializable bean whose accessors
 * store and return the given values and references unchanged, while @ApiModel and @ApiParam carry
 * the field descriptions and examples that document the API.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 候选人匹配详情分析openapi响应对象
 */
@ApiModel
public class TalentMatchDetailAnalyse implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException, so keep it when only adding fields.
     */
    private static final long serialVersionUID = 557501322608818420L;
    /**
     * One entry per candidate; this is null until set, and the getter returns the same list
     * object, so a caller's changes to it show up here.
     */
    @ApiParam("候选人技能/知识分析")
    private List<TalentSkillAnalyse> talentSkillAnalyseList;
    @ApiParam("候选人绩效结果分析")
    private List<TalentPerformanceAnalyse> talentPerformanceAnalyseList;
    @ApiParam("候选人发展意愿分析")
    private List<TalentIntentionAnalyse> talentIntentionAnalyseList;
    @ApiParam("候选人发展潜力分析")
    private List<TalentPotentialAnalyse> talentPotentialAnalyseList;

    /**
     * Skill and knowledge coverage for one candidate, where each candidate count is read against
     * the position total, as in the examples 16 of 16 skills and 12 of 12 knowledge items. The
     * four counts are stored independently, and no check keeps a candidate count within its total.
     */
    @ApiModel
    public static class TalentSkillAnalyse implements Serializable {

        private static final long serialVersionUID = 7532031431077943824L;
        @ApiParam(value = "候选人ID", example = "\"12345\"")
        private String talentId;
        @ApiParam(value = "候选人姓名", example = "\"张三\"")
        private String talentName;
        /**
         * The score is text, so any string that is set, such as 95, comes back as is with no
         * numeric parsing or range check.
         */
        @ApiParam(value = "候选人技能得分", example = "\"95\"")
        private String skillScore;
        /**
         * These primitive counts default to 0 when never set, so an unset count looks the same as
         * a real zero.
         */
        @ApiParam(value = "候选人技能数量", example = "16")
        private int talentSkillNumber;
        @ApiParam(value = "候选人知识数量", example = "12")
        private int talentKnowledgeNumber;

        @ApiParam(value = "岗位技能总数", example = "16")
        private int totalSkillNumber;
        @ApiParam(value = "岗位知识总数", example = "12")
        private int totalKnowledgeNumber;
        /**
         * Identifies the match result this analysis belongs to, held as a string ID like talentId.
         */
        @ApiParam(value = "匹配结果ID", example = "\"12345\"")
        private String matchResultId;

        public String getSkillScore() {
            return skillScore;
        }

        public void setSkillScore(String skillScore) {
            this.skillScore = skillScore;
        }

        public String getMatchResultId() {
            return matchResultId;
        }

        public void setMatchResultId(String matchResultId) {
            this.matchResultId = matchResultId;
        }

        public int getTotalSkillNumber() {
            return totalSkillNumber;
        }

        public void setTotalSkillNumber(int totalSkillNumber) {
            this.totalSkillNumber = totalSkillNumber;
        }

        public @ApiParam(value = "岗位知识总数", example = "12") int getTotalKnowledgeNumber() {
            return totalKnowledgeNumber;
        }

        public void setTotalKnowledgeNumber(@ApiParam(value = "岗位知识总数", example = "12") int totalKnowledgeNumber) {
            this.totalKnowledgeNumber = totalKnowledgeNumber;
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

        public int getTalentSkillNumber() {
            return talentSkillNumber;
        }

        public void setTalentSkillNumber(int talentSkillNumber) {
            this.talentSkillNumber = talentSkillNumber;
        }

        public int getTalentKnowledgeNumber() {
            return talentKnowledgeNumber;
        }

        public void setTalentKnowledgeNumber(int talentKnowledgeNumber) {
            this.talentKnowledgeNumber = talentKnowledgeNumber;
        }
    }

    /**
     * Performance history of one candidate, using the same Performance element type as
     * TalentProfile's performance list, so entries built for one fit the other.
     */
    @ApiModel
    public static class TalentPerformanceAnalyse implements Serializable{

        private static final long serialVersionUID = 4669626197230858724L;
        @ApiParam(value = "候选人ID", example = "\"12345\"")
        private String talentId;
        @ApiParam(value = "候选人姓名", example = "\"张三\"")
        private String talentName;
        /**
         * Described as the last three years, but the list length is not limited here, and it is
         * null until set.
         */
        @ApiParam("候选人近三年绩效")
        private List<Performance> performanceList;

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

        public List<Performance> getPerformanceList() {
            return performanceList;
        }

        public void setPerformanceList(List<Performance> performanceList) {
            this.performanceList = performanceList;
        }
    }


        /**
         * The intention level is held as text, for example 5, and this class enforces no scale on
         * it.
         */
        @ApiModel
    public static class TalentIntentionAnalyse implements Serializable{

        private static final long serialVersionUID = 5648866360830524697L;
        @ApiParam(value = "候选人ID", example = "\"12345\"")
        private String talentId;
        @ApiParam(value = "候选人姓名", example = "\"张三\"")
        private String talentName;
        @ApiParam(value = "候选人发展意愿程度", example = "\"5\"")
        private String intentionLevel;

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

        public String getIntentionLevel() {
            return intentionLevel;
        }

        public void setIntentionLevel(String intentionLevel) {
            this.intentionLevel = intentionLevel;
        }
    }

    /**
     * The potential level text and the highPotential flag are set separately, so nothing keeps a
     * level such as 高 in step with the boolean, and highPotential defaults to false when never
     * set.
     */
    @ApiModel
    public static class TalentPotentialAnalyse implements Serializable {

        private static final long serialVersionUID = 7560320219282721568L;
        @ApiParam(value = "候选人ID", example = "\"12345\"")
        private String talentId;
        @ApiParam(value = "候选人姓名", example = "\"张三\"")
        private String talentName;
        @ApiParam(value = "候选人发展潜力水平", example = "\"高\"")
        private String potentialLevel;
        @ApiParam(value = "候选人是否高潜", example = "true")
        private boolean highPotential;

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

        public String getPotentialLevel() {
            return potentialLevel;
        }

        public void setPotentialLevel(String potentialLevel) {
            this.potentialLevel = potentialLevel;
        }

        /**
         * The boolean getter uses the is prefix, so bean tooling sees the property as
         * highPotential.
         */
        public boolean isHighPotential() {
            return highPotential;
        }

        public void setHighPotential(boolean highPotential) {
            this.highPotential = highPotential;
        }
    }




    /**
     * Returns the stored reference, not a copy, or null if the setter was never called.
     */
    public List<TalentSkillAnalyse> getTalentSkillAnalyseList() {
        return talentSkillAnalyseList;
    }

    public void setTalentSkillAnalyseList(List<TalentSkillAnalyse> talentSkillAnalyseList) {
        this.talentSkillAnalyseList = talentSkillAnalyseList;
    }

    public List<TalentPerformanceAnalyse> getTalentPerformanceAnalyseList() {
        return talentPerformanceAnalyseList;
    }

    public void setTalentPerformanceAnalyseList(List<TalentPerformanceAnalyse> talentPerformanceAnalyseList) {
        this.talentPerformanceAnalyseList = talentPerformanceAnalyseList;
    }

    public List<TalentIntentionAnalyse> getTalentIntentionAnalyseList() {
        return talentIntentionAnalyseList;
    }

    public void setTalentIntentionAnalyseList(List<TalentIntentionAnalyse> talentIntentionAnalyseList) {
        this.talentIntentionAnalyseList = talentIntentionAnalyseList;
    }

    public List<TalentPotentialAnalyse> getTalentPotentialAnalyseList() {
        return talentPotentialAnalyseList;
    }

    public void setTalentPotentialAnalyseList(List<TalentPotentialAnalyse> talentPotentialAnalyseList) {
        this.talentPotentialAnalyseList = talentPotentialAnalyseList;
    }
}
