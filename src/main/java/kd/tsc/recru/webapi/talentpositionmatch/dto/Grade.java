/*
 * Describes one job grade a person held: the grade standard code, a map from ability name to its
 * level, and the start and end dates of holding it, all as plain serializable data with annotated
 * samples for the open API.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class Grade implements Serializable {
    private static final long serialVersionUID = -8271445491958650933L;

    @ApiParam(value = "职级标准", example = "\"T2-1\"")
    private String gradeStandard;
    /**
     * Keys are ability names and values are their level text, for example JAVA mapped to a
     * proficiency label; the setter keeps the caller's map reference.
     */
    @ApiParam(value = "能力&等级映射", example = "{\"JAVA\":\"熟练\",\"项目管理\":\"一级\"}")
    private Map<String,String> ability;

    @ApiParam(value = "职级开始时间", example = "\"2020-01-01\"")
    private String startDate;
    @ApiParam(value = "职级结束时间", example = "\"2020-01-01\"")
    private String endDate;

    public String getGradeStandard() {
        return gradeStandard;
    }

    public void setGradeStandard(String gradeStandard) {
        this.gradeStandard = gradeStandard;
    }

    public Map<String, String> getAbility() {
        return ability;
    }

    public void setAbility(Map<String, String> ability) {
        this.ability = ability;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
