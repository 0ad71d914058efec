/*
 * Tests the init endpoint that updates config items in a batch and the endpoint that encodes or
 * decodes secrets. Each test first sets the item it touches with setConfig and restores the
 * previous value in finally, since tests share one database. Results are checked through the API,
 * through PjConfigService and by loading the recru_config row directly.
 */
package kd.tsc.recru.webapi.init;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static kd.tsc.recru.webapi.ApiTestSupport.setConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.recru.business.domain.config.PjConfigService;

/**
 * 初始化配置接口：更新配置项、秘钥编码
 */
class InitConfigControllerTest {

    @Test
    void updateConfigItemsChangesServerDomainOrRefusesAll() {
        // Starts from a known domain so the update below is a visible change.
        String old = setConfig("serverDomain", "http://127.0.0.1:8080");
        try {
            CustomApiResult<?> result = post("/init/update_config_items",
                    params("configItems", Map.of("serverDomain", "http://localhost:9000")));
            assertTrue(result.isStatus(), result.getMessage());
            assertEquals("http://localhost:9000", post("/config/getServerDomain", null).getData());

            // An empty configItems map is refused with status false.
            CustomApiResult<?> empty = post("/init/update_config_items", params("configItems", Map.of()));
            assertFalse(empty.isStatus());
            assertEquals("待更新的配置参数为空，请检查传入参数！", empty.getMessage());

            // 未知配置项（AIDHCert 不是预置配置项）使整批更新失败，其他项也不更新
            Map<String, String> items = new LinkedHashMap<>();
            // The LinkedHashMap sends the valid item before the unknown one, so the check below
            // shows the valid item is not applied even when it comes first.
            items.put("serverDomain", "http://localhost:9100");
            items.put("AIDHCert", "x");
            CustomApiResult<?> unknown = post("/init/update_config_items", params("configItems", items));
            assertFalse(unknown.isStatus());
            // The message is a JSON array string with one entry per failing item.
            assertEquals("[\"配置项【AIDHCert】不存在。\"]", unknown.getMessage());
            assertEquals("http://localhost:9000", post("/config/getServerDomain", null).getData());
            assertEquals(null, PjConfigService.getValueByConfig("AIDHCert"));
        } finally {
            setConfig("serverDomain", old);
        }
    }

    @Test
    void secretItemIsStoredEncodedAndReadPlain() {
        String old = setConfig("rtc_appkey", "");
        try {
            assertTrue(post("/init/update_config_items", params("configItems", Map.of("rtc_appkey", "密钥-k1"))).isStatus());
            String stored = BusinessDataServiceHelper.loadSingle("recru_config",
                    new QFilter[]{new QFilter("number", "=", "rtc_appkey")}).getString("value");
            // The stored value differs from the plain one, the encode endpoint gives exactly that
            // stored value for the same input, reverse=true turns it back, and PjConfigService
            // returns the plain value.
            assertNotEquals("密钥-k1", stored);
            assertEquals(stored, get("/init/secret_key_encode", params("secretKey", "密钥-k1")).getData());
            assertEquals("密钥-k1", get("/init/secret_key_encode", params("secretKey", stored, "reverse", "true")).getData());
            assertEquals("密钥-k1", PjConfigService.getValueByConfig("rtc_appkey"));

            // An input that cannot be decoded with reverse=true gives status false and the
            // invalid-encoding message.
            CustomApiResult<?> bad = get("/init/secret_key_encode", params("secretKey", "not*base64", "reverse", "true"));
            assertFalse(bad.isStatus());
            assertEquals("秘钥不是有效的编码，无法解码！", bad.getMessage());
        } finally {
            setConfig("rtc_appkey", old);
        }
    }
}
