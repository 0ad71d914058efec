package kd.tsc.recru.webapi;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.gateway.ApiRouter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试辅助：像网关一样经路由表调用接口（当前用户为预置用户 1）。
 */
public final class ApiTestSupport {

    public static final long USER_ID = 1L;

    private ApiTestSupport() {
    }

    public static CustomApiResult<?> post(String path, Map<String, Object> body) {
        return call("POST", path, body);
    }

    public static CustomApiResult<?> get(String path, Map<String, Object> query) {
        return call("GET", path, query);
    }

    public static CustomApiResult<?> call(String method, String path, Map<String, Object> params) {
        RequestContext.set(new RequestContext(USER_ID, "test-session", "127.0.0.1"));
        try {
            return ApiRouter.getInstance().invoke(method, path, params == null ? new HashMap<>() : params);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 构造参数表：键值交替 */
    public static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** 改写配置项，返回原值 */
    public static String setConfig(String number, String value) {
        DynamicObject config = BusinessDataServiceHelper.loadSingle("recru_config",
                new QFilter[]{new QFilter("number", "=", number)});
        if (config == null) {
            config = BusinessDataServiceHelper.newDynamicObject("recru_config");
            config.set("number", number);
        }
        String old = config.getString("value");
        config.set("value", value);
        SaveServiceHelper.save(new DynamicObject[]{config});
        return old;
    }

    /** 等待后台任务，超时失败 */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
