/*
 * Exposes one POST endpoint that writes the caller's text to the server log at info level and
 * returns an empty success result. Any exception raised while logging becomes a failure result
 * with code "-1" and the exception message.
 */
package kd.tsc.recru.webapi.newapi.logs;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * Log Controller
 */
@ApiController(value = "logController", desc = "打印日志接口")
public class LogController {

    private static final Log logger = LogFactory.getLog(LogController.class);

    @ApiPostMapping("/logs/record")
    public CustomApiResult<Map<String, Object>> recordLog(@ApiParam(value = "日志内容", required = false) String content) {
        try {
            // content is not required, and nothing here rejects a null or empty value before it is
            // logged.
            logger.info("record log: {}", content);
            return CustomApiResult.success(null);
        } catch (Exception exp) {
            return CustomApiResult.fail("-1", exp.getMessage());
        }

    }


}
