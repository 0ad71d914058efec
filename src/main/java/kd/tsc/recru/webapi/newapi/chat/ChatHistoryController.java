/*
 * Handles chat session history: saving entries, listing and searching sessions, reading one
 * session, renaming, deleting and closing. Each endpoint takes its parameters from query strings
 * or a body map, validates the id it needs, and forwards to static methods of
 * SessionHistoryService. Listing, detail and rename pass the current user id from the request
 * context, while save, delete and close pass only the body data or the history id. Validation
 * failures return code -1 with a localized message loaded by resource key.
 */
package kd.tsc.recru.webapi.newapi.chat;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

@ApiController(value = "ChatHistoryController", desc = "对话历史")
public class ChatHistoryController {
    private static final Log LOG = LogFactory.getLog(ChatHistoryController.class);
    @ApiPostMapping("/chat/history/save")
    public CustomApiResult<@ApiResponseBody("响应结果") String> save(@ApiRequestBody("对话历史") Map<String, Object> historyMap) {
        // Save needs a body with non-null historyId and content. These values are only
        // null-checked, so an empty string passes, and the whole map is handed to the service
        // unchanged.
        if (null == historyMap || null == historyMap.get("historyId") || null == historyMap.get("content")) {
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "AiRecruitHistoryController_1", "tsc-recru-webapi", new Object[0]));
        }

        SessionHistoryService.saveHistory(historyMap);
        return CustomApiResult.success("");
    }


    @ApiGetMapping("/chat/history")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, List<Map<String, Object>>>> getHistory(
            @ApiParam(value = "对话历史ID", required = false, example = "987654321") String historyId,
            @ApiParam(value = "搜索内容", required = false, example = "产品") String search) {
        // Both parameters are optional and are forwarded as received, null included. The service
        // returns a map of lists keyed by string.
        long currUserId = RequestContext.get().getCurrUserId();
        Map<String, List<Map<String, Object>>> history = SessionHistoryService.getHistoryList(currUserId, historyId, search);
        return CustomApiResult.success(history);
    }

    @ApiGetMapping("/chat/history/detail")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getHistoryDetail(
            @ApiParam(value = "对话历史ID", example = "987654321", required = true) String historyId) {
        // The history id is forwarded without a blank check here, together with the current user
        // id.
        long currUserId = RequestContext.get().getCurrUserId();
        Map<String, Object> history = SessionHistoryService.getHistoryDetail(currUserId, historyId);
        return CustomApiResult.success(history);
    }


    @ApiPostMapping("/chat/history/update_name")
    public CustomApiResult<@ApiResponseBody("响应结果") String> updateName(@ApiRequestBody("修改对话标题") Map<String, Object> historyMap) {
        long currUserId = RequestContext.get().getCurrUserId();

        // A missing or blank historyId fails before the title is examined, so an empty body
        // reports the parameter error rather than the empty-title error.
        String sessionId = historyMap.get("historyId") == null ? null : historyMap.get("historyId").toString();
        if (HRStringUtils.isBlank(sessionId)) {
            LOG.error("AiRecruitHistoryController#delete param error ", JSONObject.toJSONString(historyMap));
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "AiRecruitHistoryController_1", "tsc-recru-webapi", new Object[0]));
        }
        // A null name becomes an empty string so that one blank check covers both absent and blank
        // titles, which fail with the title-empty message.
        String name = historyMap.get("name") == null ? "" : historyMap.get("name").toString();
        if (HRStringUtils.isBlank(name)) {
            return CustomApiResult.fail("-1", ResManager.loadKDString("标题不能为空。", "AiRecruitHistoryController_0", "tsc-recru-webapi", new Object[0]));
        }
        SessionHistoryService.updateName(currUserId, sessionId, name);
        return CustomApiResult.success("");
    }


    @ApiPostMapping("/chat/history/delete")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> delete(@ApiRequestBody("获取当前对话参数") Map<String, Object> param) {
        // Delete and close share the same rule: historyId must be present and not blank. Otherwise
        // the body is logged and a failure is returned before the service is called.
        String historyId = param.get("historyId") == null ? null : param.get("historyId").toString();
        if (HRStringUtils.isBlank(historyId)) {
            LOG.error("AiRecruitHistoryController#delete param error ", JSONObject.toJSONString(param));
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "AiRecruitHistoryController_1", "tsc-recru-webapi", new Object[0]));
        }
        // Only the history id is sent to deleteHistory, and its result map becomes the success
        // data.
        Map<String, Object> result = SessionHistoryService.deleteHistory(historyId);
        return CustomApiResult.success(result);
    }

    @ApiPostMapping("/chat/history/close")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> close(@ApiRequestBody("获取当前对话参数") Map<String, Object> param) {
        String historyId = param.get("historyId") == null ? null : param.get("historyId").toString();
        if (HRStringUtils.isBlank(historyId)) {
            LOG.error("AiRecruitHistoryController#close param error ", JSONObject.toJSONString(param));
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "AiRecruitHistoryController_1", "tsc-recru-webapi", new Object[0]));
        }
        Map<String, Object> close = SessionHistoryService.close(historyId);
        return CustomApiResult.success(close);
    }
}
