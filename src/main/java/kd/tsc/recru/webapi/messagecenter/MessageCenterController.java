/*
 * Answers POST /message/getMessage with a success result whose data is an empty string, whatever
 * message parameters arrive in the request body.
 */
package kd.tsc.recru.webapi.messagecenter;

import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 消息中心控制器
 */
@ApiController(value = "MessageCenterController", desc = "消息中心")
@ApiMapping(value = "/message")
public class MessageCenterController {
    @ApiPostMapping("/getMessage")
    public CustomApiResult<@ApiResponseBody("响应结果") String> login(@ApiRequestBody("消息参数") Map<String, Object> paramMap) {

        // The result carries an empty string rather than null, so callers get a non-null data
        // field from this endpoint.
        return CustomApiResult.success("");
    }
}
