/*
 * Covers the HR side of interviews with InterviewTestData fixtures: inviting resumes, listing
 * interviews, pushing or rejecting them, and looking up a candidate by openId. Positions created
 * by user 1 count as the caller's own and those by user 2 as another user's, which decides what
 * invite and manage accept. Push needs a finished interview, so the test runs start then end
 * through the chat route before pushing.
 */
package kd.tsc.recru.webapi.newapi.interview;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.recru.webapi.interview.InterviewTestData;

/**
 * HR 端：邀约面试、面试管理、推进与淘汰、按 openId 查候选人
 */
class InterviewControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void inviteOnlyOwnApplicantsAndListThem() {
        long own = InterviewTestData.resume(InterviewTestData.position(1L, "邀约测试岗"), "赵邀约", "open-invite");
        long other = InterviewTestData.resume(InterviewTestData.position(2L, "他人岗位"), "钱他人", "open-other");
        // Three ids in one call: the own resume, a resume applied to another user's position, and
        // "1", which has no resume.
        Map<String, Object> result = (Map<String, Object>) post("/interview/invite",
                params("resumeIds", List.of(String.valueOf(own), String.valueOf(other), "1"))).getData();
        List<Map<String, Object>> success = (List<Map<String, Object>>) result.get("successList");
        List<Map<String, Object>> fail = (List<Map<String, Object>>) result.get("failList");
        assertEquals(1, success.size());
        // The generated account is exactly eight digits.
        assertTrue(((String) success.get(0).get("account")).matches("\\d{8}"));
        // failList keeps request order: the other user's resume first, then the missing one.
        assertEquals("简历未投递您的职位", fail.get(0).get("reason"));
        assertEquals("简历不存在", fail.get(1).get("reason"));
        // 未完成的面试再次邀约时沿用原账号
        assertEquals(success.get(0).get("account"), InterviewTestData.invite(own).get("account"));

        // A new interview lists with flowStatus "0"; push sets "1" and reject sets "2", as checked
        // below.
        List<Map<String, Object>> manage = (List<Map<String, Object>>) get("/interview/manage", null).getData();
        Map<String, Object> row = manage.stream().filter(m -> success.get(0).get("interviewId").equals(m.get("interviewId")))
                .findFirst().orElseThrow();
        assertEquals("赵邀约", row.get("candidateName"));
        assertEquals("0", row.get("flowStatus"));
        assertTrue(manage.stream().noneMatch(m -> "钱他人".equals(m.get("candidateName"))));
    }

    @Test
    void pushOnlyFinishedAndRejectWithReason() {
        long resumeId = InterviewTestData.resume(InterviewTestData.position(1L, "推进测试岗"), "孙推进", "open-flow");
        String id = (String) InterviewTestData.invite(resumeId).get("interviewId");
        // Push refuses an unfinished interview and names the candidate in the message.
        assertEquals("候选人孙推进尚未完成面试，不能推进下一环节",
                post("/interview/next_flow/push", params("interviewIds", List.of(id))).getMessage());
        post("/interview/chat", params("interviewId", id, "seq", "start"));
        post("/interview/chat", params("interviewId", id, "seq", "end"));
        assertTrue(post("/interview/next_flow/push", params("interviewIds", List.of(id))).isStatus());
        assertEquals("1", InterviewTestData.load("recru_interview", id).getString("flow_status"));
        // A batch that contains an unknown id fails.
        assertFalse(post("/interview/next_flow/push", params("interviewIds", List.of(id, "123"))).isStatus());

        // A blank reject reason is refused, and so is an unknown interview id.
        assertEquals("不合适原因不能为空",
                post("/interview/next_flow/reject", params("interviewId", id, "rejectReason", " ")).getMessage());
        assertFalse(post("/interview/next_flow/reject", params("interviewId", "123", "rejectReason", "经验不足")).isStatus());
        // Reject also works on an interview already pushed, moving flow_status from "1" to "2" and
        // storing the reason.
        assertTrue(post("/interview/next_flow/reject", params("interviewId", id, "rejectReason", "经验不足")).isStatus());
        DynamicObject interview = InterviewTestData.load("recru_interview", id);
        assertEquals("2", interview.getString("flow_status"));
        assertEquals("经验不足", interview.getString("reject_reason"));
    }

    @Test
    void candidateInfoByOpenId() {
        long resumeId = InterviewTestData.resume(InterviewTestData.position(1L, "候选人测试岗"), "周候选", "open-cand");
        String account = (String) InterviewTestData.invite(resumeId).get("account");
        // applyList holds each application for this openId with its position name and interview
        // account; an unknown openId gives an empty list, not an error.
        Map<?, ?> info = (Map<?, ?>) get("/interview/candidate_info", params("openId", "open-cand")).getData();
        assertEquals("周候选", info.get("name"));
        Map<?, ?> apply = (Map<?, ?>) ((List<?>) info.get("applyList")).get(0);
        assertEquals("候选人测试岗", apply.get("positionName"));
        assertEquals(account, apply.get("account"));
        assertEquals(List.of(), ((Map<?, ?>) get("/interview/candidate_info", params("openId", "nobody")).getData()).get("applyList"));
    }
}
