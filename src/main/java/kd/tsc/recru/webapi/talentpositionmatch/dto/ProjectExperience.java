/*
 * Describes one project from a candidate's history: its name, the role held, free-text content, a
 * list of tag labels, and when the project started and ended. Values are kept as given through
 * plain getters and setters. Nothing here orders or validates them.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ProjectExperience implements Serializable {
    private static final long serialVersionUID = -820179479483235117L;

    @ApiParam(value = "项目名称",example = "\"项目1\"")
    private String projectName;
    @ApiParam(value = "担任角色",example = "\"项目经理\"")
    private String role;

    /**
     * Tags are plain strings, shown in the example as a JSON array. The setter keeps the caller's
     * own list rather than a copy.
     */
    @ApiParam(value = "项目标签",example = "[\"信息通信\",\"信创\"]")
    private List<String> tagList;

    @ApiParam(value = "项目内容",example = "\"项目内容\"")
    private String projectContent;

    /**
     * Start and end are strings in year-month-day form, as the examples show, not date types.
     * Nothing checks the format or that the end comes after the start.
     */
    @ApiParam(value = "项目开始时间",example = "\"2020-01-01\"")
    private String startTime;
    @ApiParam(value = "项目结束时间",example = "\"2020-01-01\"")
    private String endTime;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getProjectContent() {
        return projectContent;
    }

    public void setProjectContent(String projectContent) {
        this.projectContent = projectContent;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
