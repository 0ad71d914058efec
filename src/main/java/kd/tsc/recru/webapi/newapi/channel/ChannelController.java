/*
 * Receives a report that a position was published to a channel and hands the ids to ChannelApp.
 * The body map is read for channelId, historyId and an optional publishChannelPositionId, and each
 * is turned into a string or left null before the call.
 */
package kd.tsc.recru.webapi.newapi.channel;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.channel.ChannelApp;

/**
 * 对话接口
 */
@ApiController(value = "ChannelController", desc = "对话")
public class ChannelController {

    private static final Log LOG = LogFactory.getLog(ChannelController.class);

    @ApiPostMapping("/channels/publish")
    public CustomApiResult<@ApiResponseBody("响应结果") String> publishSuccessChannel(@ApiRequestBody("渠道发布成功信息") Map<String, Object> param) {
        Object channelIdObj = param.get("channelId");
        Object historyIdObj = param.get("historyId");
        // The request is rejected only when both ids are missing. If either one is present the
        // call goes ahead and ChannelApp receives null for the absent one. On rejection the whole
        // body is logged as JSON for diagnosis.
        if (null == channelIdObj && null == historyIdObj) {
            LOG.warn("publishSuccessChannel param error {}", JSONObject.toJSONString(param));
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "AiRecruitHistoryController_1", "tsc-recru-webapi", new Object[0]));
        }

        Object publishChannelPositionIdObj = param.get("publishChannelPositionId");
        ChannelApp.publishSuccessChannel(channelIdObj==null?null:channelIdObj.toString(),historyIdObj==null?null:historyIdObj.toString(),publishChannelPositionIdObj==null?null:publishChannelPositionIdObj.toString());
        return CustomApiResult.success("");
    }


}
