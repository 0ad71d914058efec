package kd.tsc.recru.webapi.agent;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.common.vo.MessageVo;

/**
 * 业务消息：旧接口 /openapi/agent/msg/* 与新接口 /chat/messages*（共用消息中心服务）
 */
class MsgCenterControllerTest {

    @SuppressWarnings("unchecked")
    private static List<MessageVo> list(String path, String readStatus, String sessionId) {
        // A null readStatus selects the old style: POST with sessionId only; otherwise a GET that
        // also sends readStatus, as the new list endpoint expects.
        return (List<MessageVo>) (readStatus == null ? post(path, params("sessionId", sessionId))
                : get(path, params("readStatus", readStatus, "sessionId", sessionId))).getData();
    }

    @SuppressWarnings("unchecked")
    private static int unreadCount(String path) {
        // The data is a map from business type to unread count, and only the interview_result
        // entry is read; the assertions below show the count spans both sessions, not only the
        // sessionId sent.
        return ((Map<String, Integer>) post(path, params("readStatus", "unread", "sessionId", "any")).getData())
                .get("interview_result");
    }

    @Test
    void testMessagesAreListedCountedReadAndDeleted() {
        String oldSession = UUID.randomUUID().toString();
        String newSession = UUID.randomUUID().toString();
        int before = unreadCount("/openapi/agent/msg/getUnReadBizMsgCount");
        assertTrue(post("/openapi/agent/msg/genTestMsg", params("sessionId", oldSession)).isStatus());
        post("/openapi/agent/msg/genTestMsg", params("sessionId", newSession));
        // Hand-built unread interview_result message in the old session; unlike the generated test
        // messages it survives delTestMsg and is the only message left at the end.
        DynamicObject other = new DynamicObject("recru_message_center");
        other.set("user", 1L);
        other.set("session", oldSession);
        other.set("number", "interview_result_1");
        other.set("type", "business");
        other.set("biztype", "interview_result");
        other.set("readstatus", "unread");
        other.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{other});

        List<MessageVo> unread = list("/openapi/agent/msg/getUnReadBizMsgList", null, oldSession);
        // The old session holds its generated test message and the hand-built one, so 2 unread,
        // with the generated one, named "test_" plus the session, first.
        assertEquals(2, unread.size());
        assertEquals("test_" + oldSession, unread.get(0).getName());
        assertEquals("this is test msg content...", unread.get(0).getContent());
        assertEquals("unread", unread.get(0).getReadStatus());
        assertEquals(1, list("/chat/messages", "unread", newSession).size());
        // Baseline plus 3: one generated message per session plus the hand-built one, seen
        // identically through the old and the new count endpoint.
        assertEquals(before + 3, unreadCount("/openapi/agent/msg/getUnReadBizMsgCount"));
        assertEquals(before + 3, unreadCount("/chat/messages/count"));

        // Marking read through the old endpoint clears only the old session, so the new session
        // still has its one unread message.
        assertEquals(true, ((Map<?, ?>) post("/openapi/agent/msg/readBizMessage",
                params("sessionId", oldSession)).getData()).get("success"));
        assertTrue(list("/openapi/agent/msg/getUnReadBizMsgList", null, oldSession).isEmpty());
        assertEquals(1, list("/chat/messages", "unread", newSession).size());
        post("/chat/messages/mark_as_read", params("sessionId", newSession));
        assertTrue(list("/chat/messages", "unread", newSession).isEmpty());
        List<MessageVo> all = list("/openapi/agent/msg/getAllBizMsgList", null, oldSession);
        assertEquals(2, all.size());
        assertEquals("read", all.get(1).getReadStatus());
        // With both sessions marked read, the count falls back to the baseline.
        assertEquals(before, unreadCount("/chat/messages/count"));

        // Null params become an empty map; the generated messages of both sessions are removed,
        // leaving only the hand-built one.
        post("/openapi/agent/msg/delTestMsg", null);
        assertTrue(list("/chat/messages", "all", newSession).isEmpty());
        all = list("/chat/messages", "all", oldSession);
        assertEquals(1, all.size());
        assertEquals(other.getString("id"), all.get(0).getId());
    }

    @Test
    void testBlankSessionGivesEmptyAnswers() {
        // Blank or empty session ids give empty results: an empty map from genTestMsg, empty lists
        // and success false from mark_as_read.
        assertTrue(((Map<?, ?>) post("/openapi/agent/msg/genTestMsg", params("sessionId", " ")).getData()).isEmpty());
        assertTrue(list("/openapi/agent/msg/getAllBizMsgList", null, " ").isEmpty());
        assertTrue(list("/chat/messages", "unread", "").isEmpty());
        assertEquals(false, ((Map<?, ?>) post("/chat/messages/mark_as_read", params("sessionId", "")).getData())
                .get("success"));
        // GET /chat/messages with readStatus read and the count endpoint with all both give null
        // data, while all is accepted for the list endpoint in the main test.
        assertNull(get("/chat/messages", params("readStatus", "read", "sessionId", "s")).getData());
        assertNull(post("/chat/messages/count", params("readStatus", "all", "sessionId", "s")).getData());
    }
}
