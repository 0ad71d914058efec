/*
 * Serves two steps of the recruiting chat flow. GET /chat/nodes/next asks OrchestrationApp for the
 * next task node of a session, identified by history id and request source. POST
 * /chat/nodes/makesure passes a user's confirmation, with an optional job description, to
 * RecruitChatApp and returns its result map.
 */
package kd.tsc.recru.webapi.newapi.chat;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.chat.OrchestrationApp;
import kd.tsc.recru.business.application.chat.RecruitChatApp;
import kd.tsc.recru.common.dto.TaskDto;

/**
 * 对话接口
 */
@ApiController(value = "ChatController", desc = "对话")
public class ChatController {

    private static final Log LOG = LogFactory.getLog(ChatController.class);

    @ApiGetMapping("/chat/nodes/next")
    public CustomApiResult<@ApiResponseBody("响应结果") TaskDto> getNextNodeInfo(
            @ApiParam(value = "历史会话ID", example = "65482138754", required = true) String historyId, //会话id
            @ApiParam(value = "请求来源", example = "app|web", required = true) String source
    ) {
        TaskDto nextNodeInfo;
        // Any exception from orchestration is logged and turned into a failure result with code -1
        // and the exception message, so the client gets an error body instead of an unhandled
        // fault.
        try {
            nextNodeInfo = OrchestrationApp.taskOrchestration(historyId, source);
        }catch (Exception e){
            LOG.warn("getNextNodeInfo error ", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
        return CustomApiResult.success(nextNodeInfo);
    }

    @ApiPostMapping("/chat/nodes/makesure")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> makeSure(@ApiRequestBody("对话确认") Map<String, Object> param) {
        // Each body field is converted with toString when present and passed as null when absent.
        // Exceptions from makeSure are not caught here and propagate out of the method.
        String makeSureContent = param.get("makeSureContent") == null ? null : param.get("makeSureContent").toString();
        String historyId = param.get("historyId") == null ? null : param.get("historyId").toString();
        String jd = param.get("jd") == null ? null : param.get("jd").toString();
        Map<String, Object> result  = RecruitChatApp.makeSure(historyId,makeSureContent,jd);
        return CustomApiResult.success(result);
    }
}
