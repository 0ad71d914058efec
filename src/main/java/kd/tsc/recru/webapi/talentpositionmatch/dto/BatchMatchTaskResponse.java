/*
 * Summary of one main matching task, returned by the batchMatch and task endpoints. match also
 * reads the mainTaskId from it. Each field is set and read only through its getter and setter, and
 * none is derived from another.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 人岗匹配返回
 */
@ApiModel
public class BatchMatchTaskResponse implements Serializable {
    private static final long serialVersionUID = -4909269997220800110L;

    @ApiParam(value = "岗位名称", example = "\"java开发工程师\"")
    private String positionName;

    @ApiParam(value = "岗位描述", example = "\"java开发工程师\"")
    private String positionDescription;

    /**
     * Pass this id to batchMatchResult, report or result to follow the task.
     */
    @ApiParam(value = "主任务ID", example = "\"12345\"")
    private String mainTaskId;

    /**
     * Both counts are primitive ints, so an unset value serializes as 0 rather than null.
     */
    @ApiParam(value = "需求人数", required = true, example = "1")
    private int requireNumber;

    /**
     * Read together with requireNumber; for example, 1 required and 0 matched means no candidate
     * was found.
     */
    @ApiParam(value = "匹配到的人数", required = true, example = "1")
    private int matchNumber;

    /**
     * Kept as a formatted date-time string, unlike ChildTask, which stores its start time as a
     * Long.
     */
    @ApiParam(value = "开始时间", example = "\"2021-01-01 00:00:00\"")
    private String startTime;

    /**
     * Uses the letter codes A (not started), B (running), C (done) and D (failed).
     */
    @ApiParam(value = "任务状态: A->未开始，B->进行中，C->已完成，D->失败", example = "\"1\"")
    private String taskStatus;

    public @ApiParam(value = "匹配到的人数", required = true, example = "1") int getMatchNumber() {
        return matchNumber;
    }

    public void setMatchNumber(@ApiParam(value = "匹配到的人数", required = true, example = "1") int matchNumber) {
        this.matchNumber = matchNumber;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getRequireNumber() {
        return requireNumber;
    }

    public void setRequireNumber(int requireNumber) {
        this.requireNumber = requireNumber;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getPositionDescription() {
        return positionDescription;
    }

    public void setPositionDescription(String positionDescription) {
        this.positionDescription = positionDescription;
    }

    public String getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(String mainTaskId) {
        this.mainTaskId = mainTaskId;
    }
}
