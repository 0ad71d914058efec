/*
 * Records one performance evaluation: its level, score and year, all kept as strings with
 * annotated samples and plain accessors.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class Performance implements Serializable {
    /**
     * Fixed serialization stamp; keep it unchanged so existing serialized forms still read.
     */
    private static final long serialVersionUID = -4179429674300472835L;
    @ApiParam(value = "绩效等级", example = "\"A\"")
    private String performanceLevel;
    /**
     * The score stays as text, for example "90", so comparing scores needs parsing first; string
     * order would put "100" before "90".
     */
    @ApiParam(value = "绩效分", example = "\"90\"")
    private String performanceScore;
    @ApiParam(value = "绩效年份",example = "\"2020\"")
    private String evaluationYear;

    public String getPerformanceLevel() {
        return performanceLevel;
    }

    public void setPerformanceLevel(String performanceLevel) {
        this.performanceLevel = performanceLevel;
    }

    public String getPerformanceScore() {
        return performanceScore;
    }

    public void setPerformanceScore(String performanceScore) {
        this.performanceScore = performanceScore;
    }

    public String getEvaluationYear() {
        return evaluationYear;
    }

    public void setEvaluationYear(String evaluationYear) {
        this.evaluationYear = evaluationYear;
    }
}
