/*
 * Tests the server-domain config endpoint and the message endpoint. The domain test checks the
 * preset value, then sets the serverDomain item to a blank string with setConfig and restores the
 * old value in finally, so other tests sharing the database see the preset again.
 */
package kd.tsc.recru.webapi.config;

import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static kd.tsc.recru.webapi.ApiTestSupport.setConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 配置接口与消息接口
 */
class AIRecruConfigControllerTest {

    @Test
    void serverDomainIsPresetAndBlankIsNotFound() {
        CustomApiResult<?> result = post("/config/getServerDomain", null);
        assertTrue(result.isStatus());
        assertEquals("http://127.0.0.1:8080", result.getData());

        // A value of only a space counts as missing: status false, error code -1 and the not-found
        // message.
        String old = setConfig("serverDomain", " ");
        try {
            CustomApiResult<?> blank = post("/config/getServerDomain", null);
            assertFalse(blank.isStatus());
            assertEquals("-1", blank.getErrorCode());
            assertEquals("domain not found", blank.getMessage());
        } finally {
            setConfig("serverDomain", old);
        }
    }

    @Test
    void messageSucceeds() {
        // Only the success status is checked.
        assertTrue(post("/message/getMessage", null).isStatus());
    }
}
