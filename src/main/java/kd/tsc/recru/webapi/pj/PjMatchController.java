/*
 * Exposes two person–job matching POST endpoints under /openapi/pjmatch, both keyed by a history
 * id from the request body. Each one checks for the id, converts it to a string, delegates to
 * PJMatchApp and wraps the returned map as success. A null body or missing id yields a fail result
 * with code -1 instead.
 */
package kd.tsc.recru.webapi.pj;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.pjmatch.PJMatchApp;

@ApiController(value="pjMatchController", desc = "人岗匹配")
@ApiMapping(value="/openapi/pjmatch")
public class PjMatchController {

    @ApiPostMapping("/getResult")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> pjMatch(@ApiRequestBody("参数") Map<String, Object> param) {

        if (null != param && param.get("historyId") != null) {
            // toString accepts both numeric and string JSON values, so 123 and "123" both become
            // "123".
            String historyId = param.get("historyId").toString();
            Map<String,Object> maps = PJMatchApp.pjMatch(historyId);

            // The returned map is not inspected, so any outcome from PJMatchApp is reported as
            // success.
            return CustomApiResult.success(maps);
        } else {
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "AiRecruitHistoryController_1", "tsc-recru-webapi"));
        }
    }

    @ApiPostMapping("/repeatMatch")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> repeatMatch(@ApiRequestBody("职位信息") Map<String, Object> positionParam) {

        // The validation is the same as in pjMatch, but this endpoint reruns matching for the
        // existing history through repeatMatch.
        if (null != positionParam && positionParam.get("historyId") != null) {
            String historyId = positionParam.get("historyId").toString();
            Map<String,Object> maps = PJMatchApp.repeatMatch(historyId);

            return CustomApiResult.success(maps);
        } else {
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "AiRecruitHistoryController_1", "tsc-recru-webapi"));
        }

    }
}
