/*
 * Exercises the general chat agent routes: agent info, chat turns and history, keyed by agent id.
 * Status "new" starts a fresh thread and "continue" adds to it, and earlier turns are fed back so
 * a later answer can refer to them. History is kept per agent.
 */
package kd.tsc.recru.webapi.newapi.infra;

import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 通用对话智能体：对话、历史、智能体信息
 */
class CommonChatControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void testTwoTurnsAreAnsweredWithHistoryAndKept() {
        // Agent 2's info returns a name and a greeting starting with "你好".
        Map<String, Object> info = (Map<String, Object>) post("/common_chat/getAIInfo", params("agentId", "2")).getData();
        assertEquals("面试助手小聘", info.get("name"));
        assertTrue(info.get("greeting").toString().startsWith("你好"));

        Map<String, Object> first = (Map<String, Object>) post("/common_chat/chat",
                params("agentId", "2", "status", "new", "content", "帮我设计三个Java面试问题。")).getData();
        assertEquals("帮我设计三个Java面试问题。", first.get("question"));
        assertFalse(first.get("answer").toString().isEmpty());
        Map<String, Object> second = (Map<String, Object>) post("/common_chat/chat",
                params("agentId", "2", "status", "continue", "content", "候选人答得不好怎么评价？")).getData();
        // The second answer contains the first question's text, so earlier turns travel with a
        // "continue" request.
        assertTrue(second.get("answer").toString().contains("帮我设计三个Java面试问题"), second.toString());

        List<Map<String, Object>> history = (List<Map<String, Object>>) post("/common_chat/get_history",
                params("agentId", "2")).getData();
        // History lists this agent's turns oldest first, and agent 1's history does not hold them.
        assertEquals(List.of(first.get("id"), second.get("id")), history.stream().map(t -> t.get("id")).toList());
        assertTrue(((List<?>) post("/common_chat/get_history", params("agentId", "1")).getData()).stream()
                .noneMatch(t -> ((Map<?, ?>) t).get("id").equals(first.get("id"))));

        // A "new" status discards the earlier thread, so history then holds only this turn.
        post("/common_chat/chat", params("agentId", "2", "status", "new", "content", "重新开始"));
        assertEquals(1, ((List<?>) post("/common_chat/get_history", params("agentId", "2")).getData()).size());
    }

    @Test
    void testMissingParamsAndUnknownAgentFail() {
        // Each map leaves out one of agentId, status and content, and any missing one gives the
        // same message.
        for (Map<String, Object> param : List.of(params("status", "new", "content", "你好"),
                params("agentId", "1", "content", "你好"), params("agentId", "1", "status", "new"))) {
            CustomApiResult<?> result = post("/common_chat/chat", param);
            assertFalse(result.isStatus());
            assertEquals("参数异常", result.getMessage());
        }
        assertEquals("参数异常", post("/common_chat/get_history", null).getMessage());
        assertEquals("参数异常", post("/common_chat/getAIInfo", null).getMessage());
        // A complete request for an agent id that does not exist fails, with the id in the
        // message.
        CustomApiResult<?> unknown = post("/common_chat/chat", params("agentId", "99", "status", "new", "content", "你好"));
        assertFalse(unknown.isStatus());
        assertEquals("智能体不存在：99", unknown.getMessage());
    }
}
