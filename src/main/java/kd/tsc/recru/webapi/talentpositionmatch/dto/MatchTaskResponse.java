/*
 * Reports the state of a main matching task: its id, a one-letter status, and a map of its child
 * tasks keyed by child task code.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class MatchTaskResponse implements Serializable {

    private static final long serialVersionUID = -1867575136773963688L;
    @ApiParam(value = "主任务ID", example = "\"123456\"")
    private String taskId;
    /**
     * Status letters run A for not started, B for running, C for done and D for failed.
     */
    @ApiParam(value ="任务状态：A->未开始，B->进行中，C->已完成，D->失败", example = "\"B\"" )
    private String taskStatus;
    /**
     * The keys named in the description are talent_match and occupation_profile_extract; the
     * setter stores the map reference as given.
     */
    @ApiParam(value = "子任务信息，key是子任务编码：talent_match->人才匹配子任务，occupation_profile_extract->岗位画像抽取子任务",
            example = "\"较复杂，看单独提供的文档说明\"")
    private Map<String,ChildTask> childTaskMap;

    public Map<String, ChildTask> getChildTaskMap() {
        return childTaskMap;
    }

    public void setChildTaskMap(Map<String, ChildTask> childTaskMap) {
        this.childTaskMap = childTaskMap;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }
}
