/*
 * Checks the current-user endpoints under both route prefixes, which must return the same data for
 * the default request user, and switches the request context to other user ids to read their own
 * info and config. The config test changes the stored nextSetOver entry and restores it in a
 * finally block, and the licence check is expected to answer with a refusal payload.
 */
package kd.tsc.recru.webapi.user;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.gateway.ApiRouter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 用户信息接口（/openapi/user 与 /users）
 */
class UserInfoControllerTest {

    @Test
    void userInfoIsTheCurrentUser() throws Exception {
        // Without a context switch the request runs as user id 1, and both routes must return the
        // same id, name and phone.
        for (CustomApiResult<?> result : List.of(post("/openapi/user/getUserInfo", null), get("/users/get_cur", null))) {
            Map<?, ?> user = (Map<?, ?>) result.getData();
            assertEquals("1", user.get("id"));
            assertEquals("王晓敏", user.get("name"));
            assertEquals("13800000001", user.get("phone"));
        }
        // After asUser sets user 2 as the request user, the same route returns that user's record.
        assertEquals("李建国", ((Map<?, ?>) asUser(2L, "GET", "/users/get_cur").getData()).get("name"));
    }

    @Test
    void userConfigIsOwnEntries() throws Exception {
        for (CustomApiResult<?> result : List.of(post("/openapi/user/getUserConfigInfo", null), get("/users/get_config", null))) {
            List<?> configs = (List<?>) result.getData();
            // User 1 has two config entries, with nextSetOver listed first and set to 0.
            assertEquals(2, configs.size());
            assertEquals("nextSetOver", ((Map<?, ?>) configs.get(0)).get("number"));
            assertEquals("0", ((Map<?, ?>) configs.get(0)).get("value"));
        }
        List<?> user2 = (List<?>) asUser(2L, "GET", "/users/get_config").getData();
        // User 2's first entry holds 1, so config values are read per user.
        assertEquals("1", ((Map<?, ?>) user2.get(0)).get("value"));
    }

    @Test
    void nextSetOverIsSetToOneAndCreatedWhenMissing() throws Exception {
        try {
            // The setter returns the string success and stores 1 for the current user.
            assertEquals("success", post("/openapi/user/setUserNextSetOverConfig", null).getData());
            assertEquals("1", ((Map<?, ?>) ((List<?>) get("/users/get_config", null).getData()).get(0)).get("value"));
        } finally {
            // The finally block puts user 1's entry back to 0, so later tests still see the
            // prepared value.
            DynamicObject config = BusinessDataServiceHelper.loadSingle("recru_user_config",
                    new QFilter[]{new QFilter("user.id", "=", 1L), new QFilter("number", "=", "nextSetOver")});
            config.set("value", "0");
            SaveServiceHelper.save(new DynamicObject[]{config});
        }
        // User 3 has no entry beforehand; the call creates nextSetOver with value 1, which leaves
        // exactly one entry.
        asUser(3L, "POST", "/openapi/user/setUserNextSetOverConfig");
        List<?> user3 = (List<?>) asUser(3L, "GET", "/users/get_config").getData();
        assertEquals(1, user3.size());
        assertEquals("nextSetOver", ((Map<?, ?>) user3.get(0)).get("number"));
        assertEquals("1", ((Map<?, ?>) user3.get(0)).get("value"));
    }

    @Test
    void certCheckIsRefusedByLicence() {
        // Both routes succeed with a payload whose hasLicense is false plus a message, rather than
        // an error result.
        for (CustomApiResult<?> result : List.of(post("/openapi/user/checkUserCert", null), post("/users/check_cert", null))) {
            Map<?, ?> cert = (Map<?, ?>) result.getData();
            assertFalse((Boolean) cert.get("hasLicense"));
            assertEquals("未购买许可组 HR_AIRECRUIT_KIT，请联系管理员。", cert.get("message"));
        }
    }

    private static CustomApiResult<?> asUser(long userId, String method, String path) throws Exception {
        // Replaces the request context with the given user id, a fixed session and a loopback ip,
        // then calls the router directly with empty params; the context is not reset afterwards.
        RequestContext.set(new RequestContext(userId, "test-session", "127.0.0.1"));
        return ApiRouter.getInstance().invoke(method, path, new HashMap<>());
    }
}
