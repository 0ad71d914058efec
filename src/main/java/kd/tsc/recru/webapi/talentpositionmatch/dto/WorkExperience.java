/*
 * Carries one past job of a talent for the talent–position match API: company name, title,
 * responsibility, company tags and start and end dates, each exposed through a getter and setter
 * pair. The ApiParam annotations supply the field text and JSON examples for the API model. Dates
 * are kept as plain strings, so nothing here parses or checks their format.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 工作经历：人才以往（非当前）的工作经历
 */
@ApiModel
public class WorkExperience implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable for as long as this value is
     * unchanged.
     */
    private static final long serialVersionUID = -6062430925314185573L;

    @ApiParam(value = "公司名称", example = "\"XX科技有限公司\"")
    private String companyName;
    @ApiParam(value = "职位", example = "\"软件工程师\"")
    private String title;
    @ApiParam(value = "工作职责", example = "\"负责后端开发\"")
    private String responsibility;
    @ApiParam(value = "公司标签（行业、公司类型）", example = "[\"互联网\", \"民营企业\"]")
    private List<String> tagList;
    @ApiParam(value = "开始时间", example = "\"2018-01-01\"")
    private String startDate;
    @ApiParam(value = "结束时间", example = "\"2020-01-01\"")
    private String endDate;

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

    public String getResponsibility() {
        return responsibility;
    }

    public void setResponsibility(String responsibility) {
        this.responsibility = responsibility;
    }

    public List<String> getTagList() {
        return tagList;
    }

    /**
     * Stores the list reference it is given without copying it, so later changes to the caller's
     * list show through getTagList.
     */
    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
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
