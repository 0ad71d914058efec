/*
 * Wraps a single talent inventory result as one free-text string, annotated for the open API
 * model.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 人才盘点结果
 */
@ApiModel
public class InventoryResult implements Serializable {

    private static final long serialVersionUID = -2086157236461707514L;

    /**
     * The example is a quoted JSON string literal.
     */
    @ApiParam(value = "盘点结果", example = "\"核心骨干\"")
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
