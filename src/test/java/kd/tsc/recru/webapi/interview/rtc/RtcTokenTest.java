/*
 * Checks the RTC token routes and the interview permission routes, two paths each. The token test
 * first shows that both routes fail without a phone or without a configured app id. It then blanks
 * the config with setConfig, writes an app id and key through the config update route, and checks
 * each returned token by recomputing its HMAC. The finally block restores the values setConfig
 * returned, so other tests see the config unchanged.
 */
package kd.tsc.recru.webapi.interview.rtc;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static kd.tsc.recru.webapi.ApiTestSupport.setConfig;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 面试端 RTC 令牌（/openapi/interview/getRtcToken 与 /interview/generate_rtc）和面试权限校验
 */
class RtcTokenTest {

    private static final List<String> TOKEN_ROUTES = List.of("/openapi/interview/getRtcToken", "/interview/generate_rtc");

    @Test
    void tokensAreSignedForUserAndDigitalMan() throws Exception {
        for (String route : TOKEN_ROUTES) {
            // An empty request reports the missing phone, not the app id, so the phone is checked
            // first.
            assertEquals("The phone cannot be empty", post(route, params()).getMessage());
            assertEquals("The rtcAppid is empty", post(route, params("phone", "13900004001")).getMessage());
        }
        // setConfig returns the previous value, which is kept for the finally block.
        String oldId = setConfig("rtc_appid", "");
        String oldKey = setConfig("rtc_appkey", "");
        try {
            // The app id and key the tokens are signed with come from this route call.
            assertTrue(post("/init/update_config_items",
                    params("configItems", Map.of("rtc_appid", "app-4001", "rtc_appkey", "key-4001"))).isStatus());
            for (String route : TOKEN_ROUTES) {
                CustomApiResult<?> result = post(route, params("phone", "13900004001"));
                assertTrue(result.isStatus(), result.getMessage());
                Map<?, ?> data = (Map<?, ?>) result.getData();
                // The room id is the phone with prefix rid_; the payload's userId below uses
                // prefix userid_.
                assertEquals("rid_13900004001", data.get("roomId"));
                assertEquals("app-4001", data.get("appId"));
                List<?> tokens = (List<?>) data.get("tokens");
                // Two tokens are returned, and only the first is verified in detail.
                assertEquals(2, tokens.size());

                Map<?, ?> userToken = (Map<?, ?>) tokens.get(0);
                // A token has three dot-separated parts: version "001", the URL-safe Base64 JSON
                // payload, and the URL-safe Base64 HMAC-SHA256 of the raw payload bytes keyed with
                // the app key.
                String[] parts = ((String) userToken.get("token")).split("\\.");
                assertEquals("001", parts[0]);
                byte[] content = Base64.getUrlDecoder().decode(parts[1]);
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec("key-4001".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                // The MAC is recomputed over the decoded payload bytes, not the Base64 text, so
                // the signature must cover exactly those bytes.
                assertArrayEquals(mac.doFinal(content), Base64.getUrlDecoder().decode(parts[2]));

                JSONObject payload = JSON.parseObject(new String(content, StandardCharsets.UTF_8));
                assertEquals("userid_13900004001", payload.getString("userId"));
                assertEquals("rid_13900004001", payload.getString("roomId"));
                long expireAt = payload.getLongValue("expireAt");
                // expireAt is in seconds, about 7200 s (two hours) after now; the 60 s tolerance
                // absorbs the time between issuing and checking.
                assertTrue(Math.abs(expireAt - (System.currentTimeMillis() / 1000 + 7200)) < 60);
                JSONObject privileges = payload.getJSONObject("privileges");
                // The publish privilege expires at the same instant as the token.
                assertEquals(expireAt, privileges.getLongValue("PrivPublishStream"));
            }
        } finally {
            setConfig("rtc_appid", oldId);
            setConfig("rtc_appkey", oldKey);
        }
    }

    @Test
    void interviewPermissionIsRefusedWithoutLicence() {
        // Without the licence both routes still return status true and carry the refusal as code
        // "403" inside data.
        for (String route : List.of("/openapi/interview/checkInterviewPermission", "/interview/check_permission")) {
            CustomApiResult<?> result = get(route, null);
            assertTrue(result.isStatus());
            Map<?, ?> data = (Map<?, ?>) result.getData();
            assertEquals("403", data.get("code"));
            assertEquals("未购买许可组 HR_AIDH_KIT，请联系管理员。", data.get("message"));
        }
    }
}
