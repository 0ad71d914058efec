/*
 * One stage of a main task, linked to its parent by mainTaskId. The code field tells the profile
 * extraction stage apart from the talent matching stage, and each stage carries its own status and
 * result list.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ChildTask implements Serializable {

    private static final long serialVersionUID = 3393857039612298016L;

    /**
     * The id of this child task; it is distinct from mainTaskId, and several child tasks share one
     * main task.
     */
    @ApiParam(value = "子任务id", example = "\"12345\"")
    private String id;

    @ApiParam(value = "主任务id", example = "\"123456\"")
    private String mainTaskId;

    @ApiParam(value = "子任务名称", example = "\"岗位画像抽取\"")
    private String name;

    /**
     * Matching should use code rather than name, since name is display text.
     */
    @ApiParam(value = "子任务编码：occupation_profile_extract->岗位画像抽取，talent_match->人才匹配", example = "\"occupation_profile_extract\"")
    private String code;

    /**
     * Uses the same A to D letters as the main task status.
     */
    @ApiParam(value = "子任务状态：A->未开始，B->运行中，C->已完成，D->失败", example = "\"A\"")
    private String taskStatus;

    /**
     * A Long, unlike the formatted string in BatchMatchTaskResponse, so any conversion between the
     * two forms happens outside this model.
     */
    @ApiParam(value = "子任务开始时间", example = "\"2021-01-01 00:00:00\"")
    private Long startTime;

    /**
     * Holds the TaskResult items produced by this stage; it stays null until set.
     */
    @ApiParam("子任务结果列表")
    private List<TaskResult> taskResultList;

    public List<TaskResult> getTaskResultList() {
        return taskResultList;
    }

    public void setTaskResultList(List<TaskResult> taskResultList) {
        this.taskResultList = taskResultList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(String mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
