/* 平台替身（host platform stand-in）：在进程内经网关的同一路由表调用开放接口。 */
package kd.bos.openapi.common.util;

import java.util.Map;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.gateway.ApiRouter;

public class OpenApiSdkUtil {
    private static final String PREFIX = "/v2/recru";

    public static OpenApiResult invoke(String path, Map<String, Object> params) {
        String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        try {
            CustomApiResult<?> result = ApiRouter.getInstance().invoke(null, route, params);
            return new OpenApiResult(result.isStatus(), result.getMessage(), result.getData());
        } catch (Exception e) {
            return new OpenApiResult(false, e.getMessage(), null);
        }
    }
}
