/*
 * Compares the HR home summary before and after adding data, so the assertions hold whatever
 * records other tests left behind.
 */
package kd.tsc.recru.webapi.newapi.app;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.tsc.recru.webapi.interview.InterviewTestData;

/**
 * HR 首页汇总：候选人数、面试报告数、职位数随数据变化
 */
class AppControllerTest {

    @Test
    void summaryFollowsCandidatesReportsAndPositions() {
        Map<?, ?> before = (Map<?, ?>) get("/app/hr_home/summary", null).getData();
        long positionId = InterviewTestData.position(1L, "汇总测试岗");
        // This position belongs to user 2, and only one of the two new positions raises
        // positionTotal, so other users' positions are not counted.
        InterviewTestData.position(2L, "他人汇总岗");
        String id = (String) InterviewTestData.invite(InterviewTestData.resume(positionId, "吴汇总", "open-sum")).get("interviewId");
        // Two resumes apply to the own position, so candidateTotal rises by 2; only the first is
        // invited and run from start to end, so assessmentTotal rises by 1.
        InterviewTestData.resume(positionId, "郑汇总", "open-sum2");
        post("/interview/chat", params("interviewId", id, "seq", "start"));
        post("/interview/chat", params("interviewId", id, "seq", "end"));

        Map<?, ?> after = (Map<?, ?>) get("/app/hr_home/summary", null).getData();
        assertEquals((Integer) before.get("candidateTotal") + 2, after.get("candidateTotal"));
        assertEquals((Integer) before.get("assessmentTotal") + 1, after.get("assessmentTotal"));
        assertEquals((Integer) before.get("positionTotal") + 1, after.get("positionTotal"));
    }
}
