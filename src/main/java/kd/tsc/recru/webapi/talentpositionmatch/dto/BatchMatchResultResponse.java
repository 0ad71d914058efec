/*
 * Batch lookup result for a single main task, combining its status letter, its talent match
 * results and its matching report into one serializable model.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class BatchMatchResultResponse implements Serializable {
    private static final long serialVersionUID = -7282335178529086335L;

    /**
     * Holds one of the ids that the batchMatchResult request asked for.
     */
    @ApiParam(value = "主任务ID", example = "\"1234\"")
    private String mainTaskId;

    /**
     * Uses the same letter codes A to D as BatchMatchTaskResponse and ChildTask.
     */
    @ApiParam(value = "任务状态：A->未开始，B->进行中，C->已完成，D->失败", example = "\"B\"")
    private String taskStatus;

    /**
     * Holds TalentMatchTaskResult items; it can be null when never set, so callers should not
     * assume an empty list.
     */
    @ApiParam(value = "任务结果列表", example = "\"[]\"")
    private List<TalentMatchTaskResult> resultList;

    /**
     * The same Report type that the report endpoint returns for a single main task id.
     */
    @ApiParam("人岗匹配报告")
    private Report report;

    public @ApiParam("人岗匹配报告") Report getReport() {
        return report;
    }

    public void setReport(@ApiParam("人岗匹配报告") Report report) {
        this.report = report;
    }

    public String getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(String mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public List<TalentMatchTaskResult> getResultList() {
        return resultList;
    }

    public void setResultList(List<TalentMatchTaskResult> resultList) {
        this.resultList = resultList;
    }
}
