/*
 * Exposes POST /openapi/log/recordLog, which writes the optional content parameter to the info log
 * and answers with a success result carrying no data.
 */
package kd.tsc.recru.webapi.log;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 打印日志接口
 */
@ApiController(value = "logController", desc = "打印日志接口")
@ApiMapping("/openapi/log")
public class LogController {

    private static final Log logger = LogFactory.getLog(LogController.class);
    /**
     * 打印日志
     */
    @ApiPostMapping("recordLog")
    public CustomApiResult<Map<String, Object>> recordLog(
            @ApiParam(value = "日志内容", required = false) String content
    ) {
        // Content is optional, so a null value is still logged through the placeholder; any
        // exception raised while logging becomes a failure result with code -1 and the exception
        // message.
        try {
            logger.info("record log: {}", content);
            return CustomApiResult.success(null);
        } catch (Exception exp){
            return CustomApiResult.fail("-1", exp.getMessage());
        }
    }
}
