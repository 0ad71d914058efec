/*
 * Exercises the privacy statement endpoints under both route prefixes through the shared post
 * helper. It covers signing and unsigning per user and sign scene, refusing bad scenes or user
 * ids, and writing operation logs that are then read back from the recru_privacy_oplog entity. The
 * private data helper asserts success before unwrapping the payload as a map, so a refused call
 * fails the test with the server's own message.
 */
package kd.tsc.recru.webapi.privacy;

import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 隐私声明接口（/privacystmt 与 /privacy）：签署、解除签署、操作日志
 */
class PrivacyStatementControllerTest {

    @Test
    void signAndUnsignPerUserAndScene() {
        // Scene 1 sent without a userId records the request user, whose id is 1 here; scene 2
        // needs an explicit numeric userId, as the error checks at the end of this test show.
        Map<?, ?> signed = data(post("/privacystmt/sign", params("signScene", "1", "status", "1")));
        assertEquals("1", signed.get("status"));
        assertEquals("1", signed.get("userId"));
        Map<?, ?> interview = data(post("/privacy/sign", params("signScene", "2", "status", "1", "userId", "4501")));
        assertEquals("4501", interview.get("userId"));

        // The unsign goes through /privacy while the scene-1 sign went through /privacystmt; the
        // response switches status to 0 and gains an unsignTime key.
        Map<?, ?> unsigned = data(post("/privacy/sign", params("signScene", "1", "status", "0")));
        assertEquals("0", unsigned.get("status"));
        assertTrue(unsigned.containsKey("unsignTime"));
        // 解除用户 1 的客户端签署不影响其他用户、其他场景的签署
        DynamicObject[] signs = BusinessDataServiceHelper.load("recru_privacy_sign", "status",
                new QFilter[]{new QFilter("user_id", "=", 4501L).and("sign_scene", "=", "2")});
        // Exactly one scene-2 row for user 4501 remains, and it still has status 1.
        assertEquals(1, signs.length);
        assertEquals("1", signs[0].getString("status"));

        // Scene 3 is not an accepted scene and gets the generic params error.
        assertEquals("params error", post("/privacystmt/sign", params("signScene", "3", "status", "1")).getMessage());
        assertEquals("userId error", post("/privacy/sign", params("signScene", "2", "status", "1")).getMessage());
        assertEquals("userId error", post("/privacystmt/sign", params("signScene", "2", "status", "1", "userId", "abc")).getMessage());
    }

    @Test
    void opLogIsRecordedOrRefused() {
        // A successful log returns the new record id as a string payload; the operator and ip
        // stored on the row are not among the parameters and come from the request context.
        CustomApiResult<?> ok = post("/privacystmt/writeOpLog", params("subjectTypeNumber", "1020", "subjectId", "4601",
                "sessionId", "s-4601", "operateNumber", "1020", "terminal", "1"));
        assertTrue(ok.isStatus(), ok.getMessage());
        DynamicObject log = BusinessDataServiceHelper.loadSingle(Long.parseLong((String) data(ok).get("id")), "recru_privacy_oplog");
        assertEquals(4601L, log.getLong("subject_id"));
        assertEquals("王晓敏", log.getString("operator.name"));
        assertEquals("127.0.0.1", log.getString("ip"));

        // An unknown subject type code or operation code is refused with a message that names the
        // rejected code.
        CustomApiResult<?> badType = post("/privacy/log", params("subjectTypeNumber", "9999", "subjectId", "1",
                "operateNumber", "1010", "terminal", "2"));
        assertFalse(badType.isStatus());
        assertEquals("操作对象类型编码【9999】不存在。", badType.getMessage());
        CustomApiResult<?> badOp = post("/privacy/log", params("subjectTypeNumber", "1010", "subjectId", "1",
                "operateNumber", "1040", "terminal", "2"));
        assertEquals("操作编码【1040】不存在。", badOp.getMessage());
    }

    /**
     * Asserts success, showing the server message on failure, and casts the payload to a map.
     */
    private static Map<?, ?> data(CustomApiResult<?> result) {
        assertTrue(result.isStatus(), result.getMessage());
        return (Map<?, ?>) result.getData();
    }
}
