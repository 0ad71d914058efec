/*
 * Request body for the batchMatch endpoint, which rejects it when it is null or when its list is
 * null or empty, before any matching starts.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 人岗匹配入参
 */
@ApiModel
public class BatchMatchRequest implements Serializable {

    private static final long serialVersionUID = -9168413784431456796L;

    /**
     * Each element becomes one main task, in list order, when passed to executeMainTask.
     */
    @ApiParam("匹配请求列表")
    private List<MatchRequest> matchRequestList;

    public List<MatchRequest> getMatchRequestList() {
        return matchRequestList;
    }

    public void setMatchRequestList(List<MatchRequest> matchRequestList) {
        this.matchRequestList = matchRequestList;
    }
}
