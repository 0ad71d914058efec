/*
 * Holds one patent's name, type and number as plain strings, annotated for the open API model.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 专利发明
 */
@ApiModel
public class Patent implements Serializable {

    private static final long serialVersionUID = 4613958016271435880L;

    /**
     * Each example is written as a JSON string literal, so its quotes are escaped inside the Java
     * string.
     */
    @ApiParam(value = "专利名称", example = "\"一种数据处理方法\"")
    private String name;
    /**
     * The type is free text, and no enum here restricts it.
     */
    @ApiParam(value = "专利类型", example = "\"发明专利\"")
    private String type;
    @ApiParam(value = "专利号", example = "\"CN123456789A\"")
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
