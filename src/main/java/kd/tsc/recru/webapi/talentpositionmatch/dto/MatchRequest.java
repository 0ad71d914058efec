/*
 * Input for starting a talent-to-position match: the predefined position's id, its name and
 * description, and how many people are needed, each marked as required for the open API.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class MatchRequest implements Serializable {
    /**
     * Serialization stamp fixed at 1; changing it breaks the reading of instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    @ApiParam(value = "预制岗位ID", required = true, example = "\"14556456\"")
    private String preDefinedPositionId;
    @ApiParam(value = "岗位名称", required = true, example = "\"java开发\"")
    private String positionName;
    @ApiParam(value = "岗位描述", required = true, example = "\"使用java开发软件\"")
    private String description;
    /**
     * Primitive int, so an omitted value arrives as 0 rather than null; nothing here rejects zero
     * or negative counts.
     */
    @ApiParam(value = "需求人数", required = true, example = "1")
    private int requireNumber;

    public String getPreDefinedPositionId() {
        return preDefinedPositionId;
    }

    public void setPreDefinedPositionId(String preDefinedPositionId) {
        this.preDefinedPositionId = preDefinedPositionId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
