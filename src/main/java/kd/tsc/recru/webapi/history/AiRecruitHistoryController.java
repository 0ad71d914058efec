/*
 * Serves the chat-history endpoints under /openapi/history: saving a conversation, listing,
 * fetching details, renaming, deleting and closing. Each endpoint binds its JSON body to a Map,
 * reads historyId and other keys through toString, checks the minimum it needs, and delegates to
 * static SessionHistoryService methods. List, detail and rename also pass the current user id from
 * RequestContext, while delete and close pass only historyId. Rejected requests return code "-1"
 * with a localized message. The only shared state is the logger.
 */
package kd.tsc.recru.webapi.history;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

@ApiController(value = "aiRecruitHistoryController", desc = "对话历史")
@ApiMapping(value = "/openapi/history")
public class AiRecruitHistoryController {

    /**
     * This shared logger records rejected request bodies as JSON strings.
     */
    private static final Log LOG = LogFactory.getLog(AiRecruitHistoryController.class);

    /**
     * 对话历史记录
     *
     * @param map 历史对话内容
     * @return -
     */
    @ApiPostMapping(value = "/setHistory")
    public CustomApiResult<@ApiResponseBody("响应结果") String> setHistory(@ApiRequestBody(value = "对话历史") Map<String, Object> map) {
        // Both historyId and content must be present, of any type; only null is tested, so empty
        // strings pass. The whole map, including any extra keys, is forwarded to saveHistory.
        if (null != map && map.get("historyId") != null && map.get("content") != null) {
            SessionHistoryService.saveHistory(map);
            return CustomApiResult.success("");
        } else {
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。","AiRecruitHistoryController_1","tsc-recru-webapi", new Object[]{}));
        }
    }

    /**
     * 获取对话列表
     * @param map 查询参数
     * @return -
     */
    @ApiPostMapping(value = "/getHistoryList")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, List<Map<String, Object>>>> getHistory(@ApiRequestBody(value = "对话历史") Map<String, Object> map) {
        long userId = RequestContext.get().getCurrUserId();
        // Values are converted with toString, so a numeric JSON id such as 42 becomes "42". Absent
        // keys stay null and are forwarded as null; this endpoint has no blank check.
        String historyId = map.get("historyId")==null?null:map.get("historyId").toString();
        String search = map.get("search")==null?null:map.get("search").toString();
        // The service's result is returned unchanged as the success payload.
        Map<String, List<Map<String, Object>>> list = SessionHistoryService.getHistoryList(userId, historyId,search);
        return CustomApiResult.success(list);
    }

    /**
     * 获取对话详情
     * @param map 请求参数
     * @return 对话详情
     */
    @ApiPostMapping(value = "/getHistoryDetail")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getHistoryDetail(@ApiRequestBody(value = "对话历史") Map<String, Object> map) {
        String historyId = map.get("historyId")==null?null:map.get("historyId").toString();
        long userId = RequestContext.get().getCurrUserId();
        // A missing or blank historyId is rejected, and the body logged, before the service is
        // called.
        if (HRStringUtils.isBlank(historyId)){
            LOG.error("AiRecruitHistoryController#delete param error ", JSONObject.toJSONString(map));
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。","AiRecruitHistoryController_1","tsc-recru-webapi", new Object[]{}));
        }
        Map<String, Object> result = SessionHistoryService.getHistoryDetail(userId, historyId);
        return CustomApiResult.success(result);
    }

    /**
     * 修改对话标题
     * @param map 请求参数
     * @return -
     */
    @ApiPostMapping(value = "/updateName")
    public CustomApiResult<@ApiResponseBody("响应结果") String> updateName(@ApiRequestBody(value = "修改对话标题") Map<String, Object> map) {
        long userId = RequestContext.get().getCurrUserId();
        String historyId = map.get("historyId")==null?null:map.get("historyId").toString();
        if (HRStringUtils.isBlank(historyId)){
            LOG.error("AiRecruitHistoryController#delete param error ", JSONObject.toJSONString(map));
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。","AiRecruitHistoryController_1","tsc-recru-webapi", new Object[]{}));
        }
        // An absent name becomes "", so the next check rejects both an absent title and a
        // whitespace-only title with the title-specific message.
        String name = map.get("name")==null?"":map.get("name").toString();
        if (HRStringUtils.isBlank(name)){
            return CustomApiResult.fail("-1", ResManager.loadKDString("标题不能为空。","AiRecruitHistoryController_0","tsc-recru-webapi", new Object[]{}));
        }
        // historyId is checked before name, so a request missing both gets the generic parameter
        // error.
        SessionHistoryService.updateName(userId, historyId, name);
        return CustomApiResult.success("");
    }

    /**
     * 删除当前对话
     *
     * @param map 删除当前对话
     */
    @ApiPostMapping(value = "/delete")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> delete(@ApiRequestBody(value = "获取当前对话参数") Map<String, Object> map) {
       String historyId = map.get("historyId")==null?null:map.get("historyId").toString();
        if (HRStringUtils.isBlank(historyId)){
            LOG.error("AiRecruitHistoryController#delete param error ", JSONObject.toJSONString(map));
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。","AiRecruitHistoryController_1","tsc-recru-webapi", new Object[]{}));
        }
        // The service's result map is returned as the success data.
        Map<String, Object> result = SessionHistoryService.deleteHistory(historyId);
        return CustomApiResult.success(result);
    }

    /**
     * 关闭当前对话
     *
     * @param map 关闭当前对话
     */
    @ApiPostMapping(value = "/close")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> close(@ApiRequestBody(value = "获取当前对话参数") Map<String, Object> map) {
        String historyId = map.get("historyId")==null?null:map.get("historyId").toString();
        if (HRStringUtils.isBlank(historyId)){
            LOG.error("AiRecruitHistoryController#close param error ", JSONObject.toJSONString(map));
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。","AiRecruitHistoryController_1","tsc-recru-webapi", new Object[]{}));
        }
        // As with delete, only historyId reaches the service, and its result map is returned
        // unchanged.
        Map<String, Object> result = SessionHistoryService.close(historyId);
        return CustomApiResult.success(result);
    }

}
