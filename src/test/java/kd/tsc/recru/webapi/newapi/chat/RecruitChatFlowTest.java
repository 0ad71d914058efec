/*
 * Drives the recruiting conversation through its routes, mixing openapi and newer paths that must
 * share the same state. Each test owns a fixed historyId, and the node flow depends on order.
 * Saving content leads to jd_draft, confirming the JD creates a position and moves to
 * publish_channel, and a successful publish moves to collect_resume. Arriving parsed resumes then
 * move the flow to pj_match, after which matching ranks them. Uploads and applications finish in
 * the background, so the tests poll with await before going on.
 */
package kd.tsc.recru.webapi.newapi.chat;

import static kd.tsc.recru.webapi.ApiTestSupport.await;
import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.load;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static kd.tsc.recru.webapi.ApiTestSupport.withTalentPurchase;
import static kd.tsc.recru.webapi.newapi.resume.ResumeFiles.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.common.dto.TaskDto;
import kd.tsc.recru.common.vo.MessageVo;
import kd.tsc.recru.webapi.interview.InterviewTestData;

/**
 * 招聘对话：对话历史、节点编排、JD确认、渠道发布、人岗匹配
 */
@SuppressWarnings("unchecked")
class RecruitChatFlowTest {

    /**
     * Fixed JD used for confirmation; its Java, Spring Boot, MySQL and Redis terms are what the
     * Java resume is expected to outscore the sales one on.
     */
    private static final String JD = "Java开发工程师\n工作地点：深圳\n工作职责：1.负责订单系统后端开发 2.参与Redis缓存优化\n"
            + "任职要求：熟悉Java、Spring Boot、MySQL和Redis，三年以上经验";

    @Test
    void historySaveListDetailRenameCloseDelete() {
        // Save needs both historyId and content, and lacking either one fails on both routes.
        assertFalse(post("/chat/history/save", params("historyId", "hist-a")).isStatus());
        assertFalse(post("/openapi/history/setHistory", params("content", "x")).isStatus());
        assertTrue(post("/chat/history/save", params("historyId", "hist-a", "content", "招聘一名财务主管")).isStatus());
        assertTrue(post("/openapi/history/setHistory", params("historyId", "hist-b", "content", "招聘一名前端工程师")).isStatus());

        // The search keeps only matching history, grouped by day; both saves fall under today.
        Map<?, ?> groups = (Map<?, ?>) get("/chat/history", params("search", "财务")).getData();
        List<?> today = (List<?>) groups.get("today");
        assertEquals(1, today.size());
        assertEquals("hist-a", ((Map<?, ?>) today.get(0)).get("historyId"));
        // The check is at least 2 because other history may already exist.
        Map<?, ?> all = (Map<?, ?>) post("/openapi/history/getHistoryList", params()).getData();
        assertTrue(((List<?>) all.get("today")).size() >= 2);

        // A blank name is rejected.
        assertFalse(post("/chat/history/update_name", params("historyId", "hist-a", "name", " ")).isStatus());
        assertTrue(post("/openapi/history/updateName", params("historyId", "hist-a", "name", "财务招聘")).isStatus());
        Map<?, ?> detail = (Map<?, ?>) get("/chat/history/detail", params("historyId", "hist-a")).getData();
        assertEquals("财务招聘", detail.get("name"));
        assertEquals("招聘一名财务主管", detail.get("content"));
        assertFalse(post("/openapi/history/getHistoryDetail", params("historyId", "")).isStatus());

        // Closing a conversation makes its next node "end".
        assertEquals(true, ((Map<?, ?>) post("/chat/history/close", params("historyId", "hist-a")).getData()).get("closed"));
        TaskDto end = (TaskDto) post("/openapi/agent/getNextNodeInfo", params("historyId", "hist-a")).getData();
        assertEquals("end", end.getNode());

        assertEquals(true, ((Map<?, ?>) post("/openapi/history/delete", params("historyId", "hist-a")).getData()).get("deleted"));
        assertEquals(true, ((Map<?, ?>) post("/chat/history/delete", params("historyId", "hist-b")).getData()).get("deleted"));
        // After deletion the next-node lookup fails for that id, and a blank id fails close.
        assertFalse(get("/chat/nodes/next", params("historyId", "hist-a", "source", "web")).isStatus());
        assertFalse(post("/openapi/history/close", params("historyId", " ")).isStatus());
    }

    @Test
    void nodesMoveFromDraftToMatch() {
        String historyId = "flow-java";
        // 客户端保存的内容是 JSON：标题与JD起草取其中的对话文字
        post("/chat/history/save", params("historyId", historyId, "content",
                List.of(Map.of("role", "user", "text", "需要一名熟悉Spring Boot的Java开发工程师，工作地点深圳。"))));
        assertTrue(((String) ((Map<?, ?>) get("/chat/history/detail", params("historyId", historyId)).getData())
                .get("name")).startsWith("需要一名熟悉Spring Boot"));
        // source names the caller, web or app; with content saved, the first node is jd_draft,
        // drafted from the saved text.
        CustomApiResult<?> draft = get("/chat/nodes/next", params("historyId", historyId, "source", "web"));
        assertEquals("jd_draft", node(draft));
        assertTrue(((TaskDto) draft.getData()).getContent().contains("Java开发工程师"), ((TaskDto) draft.getData()).getContent());

        // Confirming creates a position and returns its id; for an unknown historyId the route
        // reports success false inside data.
        Map<?, ?> sure = (Map<?, ?>) post("/chat/nodes/makesure", params("historyId", historyId, "jd", JD)).getData();
        assertEquals(true, sure.get("success"));
        assertNotNull(sure.get("positionId"));
        assertEquals(false, ((Map<?, ?>) post("/openapi/agent/makeSure", params("historyId", "none", "jd", JD)).getData()).get("success"));
        assertEquals("publish_channel", node(post("/openapi/agent/getNextNodeInfo", params("historyId", historyId))));

        // A publish without channelId and historyId fails.
        assertFalse(post("/channels/publish", params("publishChannelPositionId", "p1")).isStatus());
        assertTrue(post("/openapi/agent/publishSuccessChannel",
                params("channelId", "101", "historyId", historyId, "publishChannelPositionId", "p1")).isStatus());
        assertEquals("collect_resume", node(get("/chat/nodes/next", params("historyId", historyId, "source", "app"))));

        // 渠道简历经 /agent/resume/uploadParseResume 按会话到达并在后台解析（人才额度仅在测试中购买）
        withTalentPurchase(2, () -> {
            // Uploads run one after another: each waits until the download count reaches its
            // ordinal, so the second starts only after the first is parsed.
            upload(historyId, 1, "java.txt", "姓名：张伟\n手机13900000001\n五年Java开发经验，熟悉Spring Boot、MySQL和Redis，负责订单系统后端开发。");
            upload(historyId, 2, "sales.txt", "姓名：李娜\n手机13900000002\n三年快消品销售经验，负责华南区渠道拓展。");
        });

        // Once resumes have arrived, the flow moves to pj_match.
        CustomApiResult<?> next = get("/chat/nodes/next", params("historyId", historyId, "source", "web"));
        assertEquals("pj_match", node(next));
        Map<?, ?> match = (Map<?, ?>) post("/match", params("historyId", historyId)).getData();
        List<Map<?, ?>> list = (List<Map<?, ?>>) match.get("list");
        assertEquals(2, list.size());
        assertEquals("张伟", list.get(0).get("name"));
        // Results are ordered by score, highest first, and the Java resume ranks first.
        assertTrue(((Number) list.get(0).get("score")).doubleValue() > ((Number) list.get(1).get("score")).doubleValue());
        // Both are compared as JSON text because the openapi route must return the same match
        // result.
        assertEquals(JSON.toJSONString(match), JSON.toJSONString(post("/openapi/pjmatch/getResult", params("historyId", historyId)).getData()));

        // Repeating the match covers both resumes again, giving total 2.
        Map<?, ?> repeat = (Map<?, ?>) post("/match/repeat", params("historyId", historyId)).getData();
        assertEquals(2, repeat.get("total"));
        // A missing or unknown historyId fails.
        assertFalse(post("/openapi/pjmatch/repeatMatch", params()).isStatus());
        assertFalse(post("/match", params("historyId", "none")).isStatus());
    }

    @Test
    void interviewResultOfConversationPositionListsUnderConversation() {
        String historyId = "flow-interview";
        post("/chat/history/save", params("historyId", historyId, "content", "招聘一名Java开发工程师"));
        // The conversation's position is created by confirming the JD directly, without the draft
        // step.
        Object positionId = ((Map<?, ?>) post("/chat/nodes/makesure", params("historyId", historyId, "jd", JD)).getData()).get("positionId");
        // Applying by text completes in the background, so the apply record is polled by openId
        // with a 5000 timeout before its resume id is used.
        assertTrue(post("/resumes/apply_text", params("resumeText", params("name", "赵磊", "phone", "13700003333",
                "email", "zl@example.com"), "resumeChannelId", 1L, "openId", "open-" + historyId, "positionId", positionId,
                "isAddNew", true)).isStatus());
        await(() -> load("recru_apply_record", "openid", "open-" + historyId) != null, 5000);
        String interviewId = (String) InterviewTestData.invite(load("recru_apply_record", "openid", "open-" + historyId)
                .getLong("resume.id")).get("interviewId");
        // Runs a minimal interview: start, one answer, end.
        for (String[] turn : new String[][]{{"start", null}, {"1", "我做过五年Java开发"}, {"end", null}}) {
            assertTrue(post("/interview/chat", params("interviewId", interviewId, "seq", turn[0], "message", turn[1])).isStatus());
        }
        // The finished interview's result appears as an unread message in the conversation that
        // created the position, titled with the candidate's name.
        List<MessageVo> messages = (List<MessageVo>) get("/chat/messages", params("readStatus", "unread", "sessionId", historyId)).getData();
        assertEquals("AI面试结果：赵磊", messages.get(0).getName());
    }

    /** 上传一份会话简历，等到该会话的第 n 份简历解析完 */
    private static void upload(String historyId, int n, String fileName, String text) {
        // sessionId is set to historyId so the resume lands in this conversation.
        assertTrue(post("/agent/resume/uploadParseResume", params("file", file(fileName, text.getBytes(StandardCharsets.UTF_8)),
                "sessionId", historyId, "channelId", "101", "downLoadType", "plugin")).isStatus());
        // The null check stops getInt from being read before any download record exists.
        await(() -> load("recru_resume_download", "session_id", historyId) != null
                && load("recru_resume_download", "session_id", historyId).getInt("count") == n, 5000);
    }

    private static String node(CustomApiResult<?> result) {
        // Success is asserted first, so a failure shows the route's message rather than a cast or
        // null error.
        assertTrue(result.isStatus(), result.getMessage());
        return ((TaskDto) result.getData()).getNode();
    }
}
