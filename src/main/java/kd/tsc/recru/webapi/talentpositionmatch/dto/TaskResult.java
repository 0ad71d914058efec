/*
 * Base result bean for matching tasks, holding the result id, the main and child task ids and the
 * occupation requirement id as strings. TalentMatchTaskResult extends it, so these four fields
 * appear on every talent match entry.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 任务结果对象
 */
@ApiModel
public class TaskResult implements Serializable {
    /**
     * Subclasses serialize these fields as part of their own state, so changing this value also
     * breaks previously serialized TalentMatchTaskResult objects.
     */
    private static final long serialVersionUID = -4110732749567598244L;
    @ApiParam(value = "结果id", example = "\"134\"")
    private String id;
    @ApiParam(value = "主任务id", example = "\"1234\"")
    private String mainTaskId;
    @ApiParam(value = "子任务id", example = "\"12345\"")
    private String childTaskId;
    @ApiParam(value = "岗位需求id", example = "\"123456\"")
    private String occupationRequirementId;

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

    public String getChildTaskId() {
        return childTaskId;
    }

    public void setChildTaskId(String childTaskId) {
        this.childTaskId = childTaskId;
    }

    public String getOccupationRequirementId() {
        return occupationRequirementId;
    }

    public void setOccupationRequirementId(String occupationRequirementId) {
        this.occupationRequirementId = occupationRequirementId;
    }
}
