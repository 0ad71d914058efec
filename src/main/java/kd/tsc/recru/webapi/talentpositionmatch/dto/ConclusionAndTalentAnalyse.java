/*
 * Report section pairing filter-stage statistics with an in-depth analysis of the recommended
 * candidates. Each part is a nested static model with its own conclusion text. TalentAnalyse
 * carries its candidates as a list of TalentMatchDetail. The outer object only holds the two parts
 * and computes nothing from them.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 人才筛选匹配统计及候选人深度分析
 */
@ApiModel
public class ConclusionAndTalentAnalyse implements Serializable {
    private static final long serialVersionUID = 4806519651498321604L;

    /**
     * Either part may be null if it was never set; the getters return the field as it is.
     */
    @ApiParam("人才筛选匹配统计")
    private TalentFilterMatchStatistics talentFilterMatchStatistics;
    @ApiParam("候选人深度分析")
    private TalentAnalyse talentAnalyse;

    public TalentFilterMatchStatistics getTalentFilterMatchStatistics() {
        return talentFilterMatchStatistics;
    }

    public void setTalentFilterMatchStatistics(TalentFilterMatchStatistics talentFilterMatchStatistics) {
        this.talentFilterMatchStatistics = talentFilterMatchStatistics;
    }

    public TalentAnalyse getTalentAnalyse() {
        return talentAnalyse;
    }

    public void setTalentAnalyse(TalentAnalyse talentAnalyse) {
        this.talentAnalyse = talentAnalyse;
    }

    /**
     * Counts of talents that passed each matching dimension, plus a conclusion text. The counts
     * are set independently and are not added up here.
     */
    @ApiModel
    public static class TalentFilterMatchStatistics implements Serializable {
        private static final long serialVersionUID = 7533762977086096836L;
        @ApiParam("结论文本")
        private String conclusion;

        /**
         * Primitive counts default to 0 when not set, so a missing value cannot be told apart from
         * zero matching talents.
         */
        @ApiParam("技能+知识匹配符合要求的人才数量")
        private int skillMatchCount;

        @ApiParam("绩效匹配符合要求的人才数量")
        private int performanceMatchCount;

        @ApiParam("发展意愿匹配符合要求的人才数量")
        private int intentionMatchCount;

        /**
         * Stored separately rather than computed from the skill, performance and intention counts.
         */
        @ApiParam("综合匹配符合要求的人才数量")
        private int comprehensiveMatchCount;

        public int getComprehensiveMatchCount() {
            return comprehensiveMatchCount;
        }

        public void setComprehensiveMatchCount(int comprehensiveMatchCount) {
            this.comprehensiveMatchCount = comprehensiveMatchCount;
        }

        public String getConclusion() {
            return conclusion;
        }

        public void setConclusion(String conclusion) {
            this.conclusion = conclusion;
        }

        public int getSkillMatchCount() {
            return skillMatchCount;
        }

        public void setSkillMatchCount(int skillMatchCount) {
            this.skillMatchCount = skillMatchCount;
        }

        public int getPerformanceMatchCount() {
            return performanceMatchCount;
        }

        public void setPerformanceMatchCount(int performanceMatchCount) {
            this.performanceMatchCount = performanceMatchCount;
        }

        public int getIntentionMatchCount() {
            return intentionMatchCount;
        }

        public void setIntentionMatchCount(int intentionMatchCount) {
            this.intentionMatchCount = intentionMatchCount;
        }
    }

    /**
     * Conclusion text plus the list of candidates it refers to.
     */
    @ApiModel
    public static class TalentAnalyse implements Serializable {
        private static final long serialVersionUID = -2741187946770370184L;

        @ApiParam("结论文本")
        private String conclusion;

        @ApiParam("候选人列表")
        private List<TalentMatchDetail> talentList;

        public String getConclusion() {
            return conclusion;
        }

        public void setConclusion(String conclusion) {
            this.conclusion = conclusion;
        }

        public List<TalentMatchDetail> getTalentList() {
            return talentList;
        }

        public void setTalentList(List<TalentMatchDetail> talentList) {
            this.talentList = talentList;
        }
    }

    /**
     * Per-candidate row of the analysis. Scores and levels are kept as strings, so numeric
     * ordering must parse them first.
     */
    @ApiModel
    public static class TalentMatchDetail implements Serializable {
        private static final long serialVersionUID = 3176248155370622549L;

        @ApiParam("候选人id")
        private String id;
        @ApiParam("候选人姓名")
        private String name;
        /**
         * The skill score, kept apart from comprehensiveScore.
         */
        @ApiParam("候选人技能分")
        private String score;

        @ApiParam(value = "候选人综合分", example = "\"97\"")
        private String comprehensiveScore;

        @ApiParam(value = "候选人推荐等级", example = "\"非常推荐\"")
        private String recommendLevel;

        /**
         * One string per performance entry; the field description calls for the last three years,
         * but the list length is not enforced here.
         */
        @ApiParam("候选人近三年绩效")
        private List<String> performanceList;

        @ApiParam("候选人潜力水平")
        private String potentialLevel;

        @ApiParam("候选人发展意向")
        private String intention;

        @ApiParam("候选人推荐原因")
        private String recommendReason;

        public String getRecommendLevel() {
            return recommendLevel;
        }

        public void setRecommendLevel(String recommendLevel) {
            this.recommendLevel = recommendLevel;
        }

        public String getComprehensiveScore() {
            return comprehensiveScore;
        }

        public void setComprehensiveScore(String comprehensiveScore) {
            this.comprehensiveScore = comprehensiveScore;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public List<String> getPerformanceList() {
            return performanceList;
        }

        public void setPerformanceList(List<String> performanceList) {
            this.performanceList = performanceList;
        }

        public String getPotentialLevel() {
            return potentialLevel;
        }

        public void setPotentialLevel(String potentialLevel) {
            this.potentialLevel = potentialLevel;
        }

        public String getIntention() {
            return intention;
        }

        public void setIntention(String intention) {
            this.intention = intention;
        }

        public String getRecommendReason() {
            return recommendReason;
        }

        public void setRecommendReason(String recommendReason) {
            this.recommendReason = recommendReason;
        }
    }

}
