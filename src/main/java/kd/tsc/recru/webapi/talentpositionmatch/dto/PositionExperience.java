/*
 * Holds one job a talent has held: company, title, department, tenure, start and end dates, and
 * whether it is the current post, annotated for the open API model. Every value except the current
 * flag is a string, and nothing derives one field from another.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 任职经历：人才当前任职的岗位
 */
@ApiModel
public class PositionExperience implements Serializable {

    private static final long serialVersionUID = 3125836921580375624L;

    @ApiParam(value = "公司名称", example = "\"XX集团\"")
    private String companyName;
    @ApiParam(value = "职位", example = "\"高级工程师\"")
    private String title;
    @ApiParam(value = "部门", example = "\"研发部\"")
    private String department;
    /**
     * Tenure is stored text, such as the example's three years, not computed from the start and
     * end dates, so the two can disagree.
     */
    @ApiParam(value = "任职时长", example = "\"3年\"")
    private String tenure;
    @ApiParam(value = "开始时间", example = "\"2020-01-01\"")
    private String startDate;
    @ApiParam(value = "结束时间", example = "\"2023-01-01\"")
    private String endDate;
    /**
     * This example is an unquoted JSON boolean, unlike the string examples above.
     */
    @ApiParam(value = "是否当前任职", example = "true")
    private boolean current;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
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

    /**
     * This is a primitive boolean, so an instance whose flag was never set reads as false.
     */
    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
