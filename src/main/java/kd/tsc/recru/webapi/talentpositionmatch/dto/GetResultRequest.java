/*
 * Holds the query for fetching the results of one matching task: the task id plus optional filters
 * and a sort code, all passed as strings. Range filters use a low-high text form, such as "60-70"
 * for skill score or "3-5" for years of experience. Potential and sort order are single-letter
 * codes. This class neither splits the ranges nor checks the codes, so that is left to whoever
 * reads the request.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class GetResultRequest implements Serializable {
    /**
     * Explicit serialization stamp; keep it stable so that stored or remoted instances stay
     * readable.
     */
    private static final long serialVersionUID = -9168475404431456681L;

    @ApiParam(value = "主任务ID", example = "\"154564649\"")
    private String taskId;
    @ApiParam(value = "技能分", example = "\"60-70\"")
    private String skillScore;
    @ApiParam(value = "经验年限", example = "\"3-5\"")
    private String experience;
    @ApiParam(value = "绩效", example = "\"A\"")
    private String performance;
    /**
     * Filter on whether the candidate meets the stated intention, sent as a text label rather than
     * a boolean.
     */
    @ApiParam(value = "是否满足意向", example = "\"符合\"")
    private String meetIntention;
    //潜力 A B C
    @ApiParam(value = "潜力：A->高, B->中, C->低", example = "\"A\"")
    private String potential;
    /**
     * One letter picks the ordering: A gives the overall recommendation, and B to E sort
     * descending by score, performance, experience and potential.
     */
    @ApiParam(value = "排序条件：A->综合推荐，B->分数降序，C->绩效降序，D->经验降序，E->潜力降序", example = "\"A\"")
    private String sortOptions;

    public @ApiParam(value = "技能分", example = "\"60-70\"") String getSkillScore() {
        return skillScore;
    }

    public void setSkillScore(@ApiParam(value = "技能分", example = "\"60-70\"") String skillScore) {
        this.skillScore = skillScore;
    }

    public @ApiParam(value = "经验年限", example = "\"3-5\"") String getExperience() {
        return experience;
    }

    public void setExperience(@ApiParam(value = "经验年限", example = "\"3-5\"") String experience) {
        this.experience = experience;
    }

    public @ApiParam(value = "排序条件：A->综合推荐，B->分数降序，C->绩效降序，D->经验降序，E->潜力降序", example = "\"score desc, age asc\"") String getSortOptions() {
        return sortOptions;
    }

    public void setSortOptions(@ApiParam(value = "排序条件：A->综合推荐，B->分数降序，C->绩效降序，D->经验降序，E->潜力降序", example = "\"score desc, age asc\"") String sortOptions) {
        this.sortOptions = sortOptions;
    }

    public @ApiParam(value = "是否满足意向", example = "\"符合\"") String getMeetIntention() {
        return meetIntention;
    }

    public void setMeetIntention(@ApiParam(value = "是否满足意向", example = "\"符合\"") String meetIntention) {
        this.meetIntention = meetIntention;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPerformance() {
        return performance;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    public String getPotential() {
        return potential;
    }

    public void setPotential(String potential) {
        this.potential = potential;
    }
}
