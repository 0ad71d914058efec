/*
 * Calls API endpoints through ApiRouter the way the gateway would, always as preset user 1, and
 * holds helpers the tests share: building parameter maps, overwriting a recru_config item, loading
 * one record by a field, temporarily recording a talent-quota purchase, and polling for background
 * work. post and get both go through call, which sets the request context before each invocation.
 * The tests share one database, so setConfig returns the value it replaced and withTalentPurchase
 * deletes its row afterwards.
 */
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
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;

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
        // The context is set on every call, so each routed request sees user 1, a fixed session
        // and the loopback address.
        RequestContext.set(new RequestContext(USER_ID, "test-session", "127.0.0.1"));
        try {
            // A null params map becomes an empty HashMap, so endpoints without input can be called
            // as post(path, null); any exception from the router is wrapped in
            // IllegalStateException, so tests need no throws clause.
            return ApiRouter.getInstance().invoke(method, path, params == null ? new HashMap<>() : params);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 构造参数表：键值交替 */
    public static Map<String, Object> params(Object... keyValues) {
        // Even positions are keys (cast to String) and odd positions are values: params("a", 1,
        // "b", 2) gives {a=1, b=2}. A repeated key keeps its last value, and an odd argument count
        // throws when the missing last value is read.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** 改写配置项，返回原值 */
    public static String setConfig(String number, String value) {
        // Looks up the config row by number and creates it with that number if absent; callers
        // keep the returned old value and pass it back in a finally block to restore it.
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

    /** 按一个字段取一条业务数据 */
    public static DynamicObject load(String entity, String field, Object value) {
        return BusinessDataServiceHelper.loadSingle(entity, new QFilter[]{new QFilter(field, "=", value)});
    }

    /** 仅测试：在计费替身中记一次人才额度购买，执行 body 后删除（各测试共用一个库） */
    public static void withTalentPurchase(int quantity, Runnable body) {
        // The purchase row carries the talent right code and the given quantity; the finally block
        // deletes it by id even if body throws, so no quota is left over for later tests.
        DynamicObject purchase = BusinessDataServiceHelper.newDynamicObject("bos_sku_purchase");
        purchase.set("right_code", BizReqMappingDomainService.TALENT_RIGHT_CODE);
        purchase.set("quantity", quantity);
        SaveServiceHelper.save(new DynamicObject[]{purchase});
        try {
            body.run();
        } finally {
            DeleteServiceHelper.delete("bos_sku_purchase", new QFilter[]{new QFilter("id", "=", purchase.getLong("id"))});
        }
    }

    /** 等待后台任务，超时失败 */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        // Polls every 50 ms. The condition is checked before the deadline, so an already true
        // condition returns at once even with a timeout of 0; with 5000 ms there are about 100
        // polls before the AssertionError.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing, so code further up can still see
                // the interruption.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
