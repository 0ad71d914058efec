/*
 * Records a qualification certification: the standard certified against, a map from each ability
 * to the level reached, and the period the certification covers. Every field has plain accessors
 * and no checks.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class QualificationCertification implements Serializable {
    private static final long serialVersionUID = 5002100840635617804L;

    @ApiParam(value = "认证标准", example = "\"高级营销管理\"")
    private String certificationStandard;

    /**
     * Keys are ability names and values are their levels; the example maps a marketing ability to
     * senior and a communication ability to intermediate. Because it is a map, each ability
     * appears at most once. The caller's map is stored as passed.
     */
    @ApiParam(value = "能力&等级映射", example = "{\"营销能力\":\"高级\",\"沟通能力\":\"中级\"}")
    private Map<String, String> ability;

    @ApiParam(value = "认证时间", example = "2020-01-01")
    private String startDate;

    /**
     * These accessors sit above the field they use. Java resolves fields regardless of the order
     * they are declared in, so this placement has no effect on behaviour.
     */
    public @ApiParam(value = "认证结束时间", example = "2020-01-01") String getEndDate() {
        return endDate;
    }

    public void setEndDate(@ApiParam(value = "认证结束时间", example = "2020-01-01") String endDate) {
        this.endDate = endDate;
    }

    @ApiParam(value = "认证结束时间", example = "2020-01-01")
    private String endDate;

    public String getCertificationStandard() {
        return certificationStandard;
    }

    public void setCertificationStandard(String certificationStandard) {
        this.certificationStandard = certificationStandard;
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
}
