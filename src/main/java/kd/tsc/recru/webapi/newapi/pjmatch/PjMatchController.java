/*
 * Exposes two POST endpoints for person-job matching. Both pass a history record id to PJMatchApp
 * and wrap the map it returns in a success result. The first takes the id as a plain parameter;
 * the retry endpoint reads it from a JSON body.
 */
package kd.tsc.recru.webapi.newapi.pjmatch;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.pjmatch.PJMatchApp;

/**
 * 人岗匹配
 */
@ApiController(value = "pjMatchController", desc = "人岗匹配")
public class PjMatchController {
	/**
	 * 人岗匹配接口
	 * @param historyId 记录id
	 * @return 匹配结果
	 */
	@ApiPostMapping("/match")
	public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> pjMatch(
			@ApiParam(value = "参数", required = true, message = "987654321") String historyId) {
		// No check is made on the result, so whatever map PJMatchApp returns, even null, is sent
		// as success.
		Map<String, Object> maps = PJMatchApp.pjMatch(historyId);
		return CustomApiResult.success(maps);
	}

	/**
	 * 人岗匹配重试
	 * @param positionParam 参数
	 * @return 匹配结果
	 */
	@ApiPostMapping("/match/repeat")
	public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> repeatMatch(
			@ApiRequestBody("职位信息") Map<String, Object> positionParam) {
		// A null body and a missing or null historyId both fall through to the failure result. Any
		// other value goes through toString, so a numeric id in the JSON also works.
		if (null != positionParam && positionParam.get("historyId") != null) {
			String historyId = positionParam.get("historyId").toString();
			Map<String, Object> maps = PJMatchApp.repeatMatch(historyId);
			return CustomApiResult.success(maps);
		}
		return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "AiRecruitHistoryController_1",
				"tsc-recru-webapi", new Object[0]));
	}

}
