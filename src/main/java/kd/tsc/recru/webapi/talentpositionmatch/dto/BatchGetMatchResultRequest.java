/*
 * Carries the list of main-task IDs for a batch lookup of person-position match results, annotated
 * for the platform's open API model.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 批量查询人岗匹配结果入参
 */
@ApiModel
public class BatchGetMatchResultRequest implements Serializable {

    private static final long serialVersionUID = 5329416190270873302L;

    /**
     * The example is a JSON array literal, hence the escaped quotes.
     */
    @ApiParam(value = "主任务id列表", example = "[\"123456\"]")
    private List<String> idList;

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }
}
