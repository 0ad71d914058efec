/*
 * Provides three POST endpoints for a generic chat: sending a message, reading its history and
 * reading AI info. Each one checks the required keys in the request map. If any is missing, it
 * returns a fail result with code -1 and a localized parameter-error message; otherwise it hands
 * off to a fresh ChatInfraApp instance. Only the send endpoint needs status and content; the other
 * two need just agentId.
 */
package kd.tsc.recru.webapi.newapi.infra;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.infra.ChatInfraApp;

@ApiController(value = "CommonChatController", desc = "对话")
public class CommonChatController  {

    @ApiPostMapping("/common_chat/chat")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> chat(
            @ApiRequestBody("对话消息") Map<String, Object> param) {

        // 1、参数校验
        Object agentIdObj = param.get("agentId");
        Object statusObj = param.get("status");
        Object contentObj = param.get("content");
        // A key that is present with a null value counts as missing, while an empty string passes,
        // because only null is tested.
        if (agentIdObj == null || statusObj == null || contentObj == null) {
            return CustomApiResult.fail(
                    "-1",
                    ResManager.loadKDString(
                            "参数异常",
                            "CommonChatController_0", "tsc-recru-webapi"
                    )
            );
        }

        // 2、发起对话
        ChatInfraApp chatInfraApp = new ChatInfraApp();
        // The whole request map is passed on, not just the three checked values, so any extra keys
        // reach ChatInfraApp as well.
        Map<String, Object> chat = chatInfraApp.chat(param);
        return CustomApiResult.success(chat);
    }

    @ApiPostMapping("/common_chat/get_history")
    public CustomApiResult<@ApiResponseBody("响应结果") List<Map<String, Object>>> chatHistory(
            @ApiRequestBody("对话消息") Map<String, Object> param) {

        // 1、参数校验
        Object agentIdObj = param.get("agentId");
        if (agentIdObj == null) {
            return CustomApiResult.fail(
                    "-1",
                    ResManager.loadKDString(
                            "参数异常",
                            "CommonChatController_0", "tsc-recru-webapi"
                    )
            );
        }

        // 2、获取对话历史
        ChatInfraApp chatInfraApp = new ChatInfraApp();
        // agentId may arrive as a number or a string; toString turns, for example, 1001 into
        // "1001" before the lookup.
        return CustomApiResult.success(chatInfraApp.getHistory(agentIdObj.toString()));
    }

    @ApiPostMapping("/common_chat/getAIInfo")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getAiInfo(
            @ApiRequestBody("对话消息") Map<String, Object> param) {
        // 1、参数校验
        Object agentIdObj = param.get("agentId");
        if (agentIdObj == null) {
            return CustomApiResult.fail(
                    "-1",
                    ResManager.loadKDString(
                            "参数异常",
                            "CommonChatController_0", "tsc-recru-webapi"
                    )
            );
        }

        // 2、获取AI信息
        ChatInfraApp chatInfraApp = new ChatInfraApp();
        // Same check and conversion as the history endpoint; the AI info map is returned as
        // success data without being inspected.
        return CustomApiResult.success(chatInfraApp.getAIInfo(agentIdObj.toString()));
    }

}
