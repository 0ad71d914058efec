/*
 * Exposes three POST endpoints under /openapi/agent that unpack loosely typed request maps, hand
 * the values to the chat and channel application services, and wrap each outcome in a
 * CustomApiResult. Only getNextNodeInfo turns thrown exceptions into a failure result; the other
 * two let exceptions from their services propagate. The endpoints share no state beyond the
 * logger.
 */
package kd.tsc.recru.webapi.agent;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.channel.ChannelApp;
import kd.tsc.recru.business.application.chat.RecruitChatApp;
import kd.tsc.recru.common.dto.TaskDto;

@ApiController(value = "aiRecruitAgentTalkController", desc = "对话")
@ApiMapping(value = "/openapi/agent")
public class AiRecruitAgentTalkController {

    private static final Log LOG = LogFactory.getLog(AiRecruitAgentTalkController.class);

    /**
     * C端对话用户信息接口
     */
    @ApiPostMapping("/getNextNodeInfo")
    public CustomApiResult<@ApiResponseBody("响应结果") TaskDto> getNextNodeInfo(@ApiRequestBody("对话") final Map<String, Object> talkMap) {
        TaskDto nextNodeInfo;
        // Any exception from the chat service is logged with its stack trace and becomes a "-1"
        // failure carrying the exception message.
        try {
            nextNodeInfo = RecruitChatApp.getNextNodeInfo(talkMap);
        } catch (Exception e) {
            LOG.error("AiRecruitAgentTalkController#getNextNodeInfo error ", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
        return CustomApiResult.success(nextNodeInfo);

    }

    /**
     * 对话确认
     */
    @ApiPostMapping("/makeSure")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> makeSure(@ApiRequestBody("对话确认") final Map<String, Object> param) {

        // Each field is read in its toString form, or as null when the key is missing or mapped to
        // null, so a numeric historyId such as 42 arrives as "42".
        String historyId = param.get("historyId") == null ? null : param.get("historyId").toString();
        String makeSureContent = param.get("makeSureContent") == null ? null : param.get("makeSureContent").toString();
        String jd = param.get("jd") == null ? null : param.get("jd").toString();
        Map<String, Object> result = RecruitChatApp.makeSure(historyId, makeSureContent, jd);
        return CustomApiResult.success(result);

    }

    /**
     * 渠道发布成功信息回传
     */
    @ApiPostMapping("/publishSuccessChannel")
    public CustomApiResult<@ApiResponseBody("响应结果") String> publishSuccessChannel(@ApiRequestBody("渠道发布成功信息") final Map<String, Object> param) {

        Object channelIdObj = param.get("channelId");
        Object historyIdObj = param.get("historyId");
        // The request is rejected only when both identifiers are absent, and the rejection logs
        // the whole request map as JSON; either identifier alone is enough to proceed.
        if (null == channelIdObj && null == historyIdObj) {
            LOG.error("AiRecruitAgentTalkController#publishSuccessChannel param error {}", JSONObject.toJSONString(param));
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "AiRecruitHistoryController_1", "tsc-recru-webapi", new Object[0]));
        }

        // The channel position id is optional and is passed as null when absent.
        Object publishChannelPositionIdObj = param.get("publishChannelPositionId");
        ChannelApp.publishSuccessChannel(
                channelIdObj == null ? null : channelIdObj.toString(),
                historyIdObj == null ? null : historyIdObj.toString(),
                publishChannelPositionIdObj == null ? null : publishChannelPositionIdObj.toString());

        // Success carries an empty string; no data from the publish call is returned to the
        // caller.
        return CustomApiResult.success("");

    }


}
