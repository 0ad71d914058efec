/*
 * Exercises the candidate-side interview API through ApiTestSupport's post and get, using records
 * built by InterviewTestData and an invitation issued by the HR invite route. Login is checked on
 * two routes with Base64-encoded credentials taken from the invite result. Interview lookup and
 * refresh are also checked on two routes each. The chat test depends on call order: a turn before
 * "start" is refused, "start" returns question 1, each answer advances seq, and "end" closes the
 * interview. Only then are the report, the video URL and the message-centre record read back.
 */
package kd.tsc.recru.webapi.interview;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static kd.tsc.recru.webapi.interview.InterviewTestData.encode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 面试端：登录、面试信息、刷新（新旧路由共用）；面试问答、报告和视频
 */
class InterviewControllerTest {

    /**
     * Each login assertion runs once per route in this array, so both paths must accept the same
     * parameters and return the same messages.
     */
    private static final String[] LOGIN = {"/openapi/interview/login", "/interview/login"};

    @Test
    void loginWithEncodedAccountOnBothRoutes() {
        // Creator 1 matters here: the HR-side test shows that a resume applied to a position
        // created by user 2 is refused by the invite route.
        long resumeId = InterviewTestData.resume(InterviewTestData.position(1L, "登录测试岗"), "张登录", "open-login");
        Map<String, Object> invite = InterviewTestData.invite(resumeId);
        String account = encode((String) invite.get("account"));
        for (String path : LOGIN) {
            // Account and password are both sent Base64-encoded; on success the resume id comes
            // back as a string under personInfo.candidateId.
            CustomApiResult<?> ok = post(path, params("account", account, "password", encode((String) invite.get("password"))));
            assertTrue(ok.isStatus(), ok.getMessage());
            assertEquals(String.valueOf(resumeId), ((Map<?, ?>) ((Map<?, ?>) ok.getData()).get("personInfo")).get("candidateId"));
    
            // A missing password gets the empty-field message, not the wrong-credentials one, so
            // that check is met first.
            CustomApiResult<?> missing = post(path, params("account", account));
            assertEquals("账号或密码不能为空", missing.getMessage());
            CustomApiResult<?> wrong = post(path, params("account", account, "password", encode("bad-pass")));
            assertEquals("账号或密码错误，请重新登录。", wrong.getMessage());
            // "%%%" is not valid Base64, yet it gets the same wrong-credentials message rather
            // than an error, so undecodable input is handled like a bad password.
            assertEquals("账号或密码错误，请重新登录。", post(path, params("account", "%%%", "password", "%%%")).getMessage());
        }
    }

    @Test
    void getInterviewAndRefreshOnBothRoutes() {
        long resumeId = InterviewTestData.resume(InterviewTestData.position(1L, "刷新测试岗"), "李刷新", "open-refresh");
        String interviewId = (String) InterviewTestData.invite(resumeId).get("interviewId");
        // The same lookup is served by a POST route taking a numeric candidateId and by a GET
        // route taking it as a string.
        Map<?, ?> byPost = (Map<?, ?>) post("/openapi/interview/getInterview", params("candidateId", resumeId)).getData();
        Map<?, ?> byGet = (Map<?, ?>) get("/interview", params("candidateId", String.valueOf(resumeId))).getData();
        assertEquals(interviewId, byPost.get("interviewId"));
        assertEquals("刷新测试岗", byGet.get("positionName"));
        // Resume id 1 has no interview, and the GET route reports that as error code "500".
        assertEquals("500", get("/interview", params("candidateId", "1")).getErrorCode());

        for (String path : new String[]{"/interview/refresh", "/openapi/interview/refreshInterview"}) {
            // Each pass starts the chat so status becomes "1", then checks that refresh, posted
            // with null parameters, resets status to "0" and clears qa_content.
            assertTrue(post("/interview/chat", params("interviewId", interviewId, "seq", "start")).isStatus());
            assertEquals("1", InterviewTestData.load("recru_interview", interviewId).getString("status"));
            assertTrue(post(path, null).isStatus());
            DynamicObject interview = InterviewTestData.load("recru_interview", interviewId);
            assertEquals("0", interview.getString("status"));
            assertNull(interview.getString("qa_content"));
        }
    }

    @Test
    void chatTurnByTurnThenReportMessageAndVideo() {
        long positionId = InterviewTestData.position(1L, "问答测试岗");
        Map<String, Object> invite = InterviewTestData.invite(InterviewTestData.resume(positionId, "王问答", "open-chat"));
        String id = (String) invite.get("interviewId");
        // Before "start" an answer is refused and no report exists yet.
        assertEquals("面试尚未开始", chat(id, "1", "答").getMessage());
        assertFalse(post("/interview/getReport", params("interviewId", id)).isStatus());

        Map<?, ?> first = (Map<?, ?>) chat(id, "start", null).getData();
        assertEquals("1", first.get("seq"));
        // total is the question count, and it must be at least 2 so that both answers below are
        // real turns.
        int total = (Integer) first.get("total");
        assertTrue(total >= 2);
        assertEquals("2", ((Map<?, ?>) chat(id, "1", "我做过五年Java开发").getData()).get("seq"));
        // After answer 2 the next seq is "3" if questions remain, else "end"; for example, total 2
        // gives "end".
        assertEquals(total > 2 ? "3" : "end", ((Map<?, ?>) chat(id, "2", "负责支付系统").getData()).get("seq"));
        // A seq that does not match the expected turn is rejected, and the message echoes the bad
        // seq.
        assertEquals("面试序号不正确：9", chat(id, "9", "x").getMessage());
        assertEquals("end", ((Map<?, ?>) chat(id, "end", null).getData()).get("seq"));
        // "end" succeeds only once: a second call reports the interview as over, and login to a
        // finished interview is refused too.
        assertEquals("面试已结束", chat(id, "end", null).getMessage());
        // An unknown interview id fails with code "500".
        assertEquals("500", chat("123", "start", null).getErrorCode());
        assertEquals("面试已结束，无需再次登录", post("/interview/login", params("account", encode((String) invite.get("account")),
                "password", encode((String) invite.get("password")))).getMessage());

        // The video URL is saved before the report is read, so the report can carry it back.
        assertTrue(post("/interview/saveVideoUrl", params("interviewId", id, "videoUrl", id + "/v.mp4")).isStatus());
        Map<?, ?> report = (Map<?, ?>) get("/interview/reports", params("interviewId", id)).getData();
        // Both report routes must return equal data.
        assertEquals(report, post("/interview/getReport", params("interviewId", id)).getData());
        assertEquals(id + "/v.mp4", report.get("videoUrl"));
        // qaList keeps answers in turn order, so entry 0 holds the answer to question 1.
        assertEquals("我做过五年Java开发", ((Map<?, ?>) ((List<?>) report.get("qaList")).get(0)).get("answer"));

        // Finishing the interview leaves a message-centre record numbered "interview_" plus the
        // id, addressed to user 1 with biztype interview_result.
        DynamicObject message = BusinessDataServiceHelper.loadSingle("recru_message_center",
                new QFilter[]{new QFilter("number", "=", "interview_" + id)});
        assertEquals(1L, message.getLong("user"));
        assertEquals("interview_result", message.getString("biztype"));
    }

    /**
     * Sends one chat turn; message may be null for the start and end turns.
     */
    private static CustomApiResult<?> chat(String interviewId, String seq, String message) {
        return post("/interview/chat", params("interviewId", interviewId, "seq", seq, "message", message));
    }
}
