/*
 * Tests the mock-interview endpoints end to end: question-type config, preparing an interview from
 * an uploaded resume and job info, answering step by step through chat, generating and reading a
 * report, and listing interview records. The flow depends on strict order: start, then numbered
 * answers each returning the next seq, then end, with report generation allowed only after end.
 * The chat helper posts interviewId, seq and message for every step.
 */
package kd.tsc.recru.webapi.edu;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 校招模拟面试接口：题型设置、面试准备、面试交互、报告和面试记录
 */
class EduInterviewControllerTest {

    /**
     * Shared job info with id, name and description, sent as the jobInfo param.
     */
    private static final Map<String, Object> JOB = params("id", "1", "name", "Java后端开发工程师（校招）",
            "description", "参与后端服务开发，使用 Java、Spring、MySQL 构建接口。");

    @Test
    void configListsQuestionTypes() {
        List<?> config = (List<?>) get("/edu_interview/config", null).getData();
        // Five question types are configured, and self_intro comes first.
        assertEquals(5, config.size());
        assertEquals("self_intro", ((Map<?, ?>) config.get(0)).get("number"));
    }

    @Test
    void interviewFromPrepareToReport() throws Exception {
        String resumeId = EduFiles.uploadResume();
        Map<?, ?> prepared = (Map<?, ?>) post("/edu_interview/interview_prepare",
                params("resumeId", resumeId, "jobInfo", JOB, "config", List.of("project", "self_intro"))).getData();
        // Choosing two types gives 3 questions, and the types come back with self-introduction
        // first even though the request listed project first.
        assertEquals(3, prepared.get("questionCount"));
        assertEquals(List.of("自我介绍", "项目经历"), prepared.get("questionTypes"));
        String id = (String) prepared.get("interviewId");

        // Answering before start is refused.
        assertEquals("面试尚未开始", chat(id, "1", "太早了").getMessage());
        Map<?, ?> first = (Map<?, ?>) chat(id, "start", null).getData();
        assertEquals("1", first.get("seq"));
        assertEquals("self_intro", first.get("questionType"));
        assertEquals("2", ((Map<?, ?>) chat(id, "1", "我是王芳，中山大学软件工程专业，熟悉 Java 和 Spring Boot。").getData()).get("seq"));
        // A blank answer is refused without moving on, so seq 2 is still the one answered next, by
        // voice.
        assertEquals("回答内容不能为空", chat(id, "2", " ").getMessage());
        // A 3200-byte zero-filled clip sent as a voice answer is accepted and advances to seq 3.
        Map<?, ?> voiced = (Map<?, ?>) post("/edu_interview/chat",
                params("interviewId", id, "seq", "2", "voice", EduFiles.file("a.wav", new byte[3200]))).getData();
        assertEquals("3", voiced.get("seq"));
        // Jumping ahead to seq 4 while 3 is expected is rejected.
        assertEquals("面试流程步骤序号错误", chat(id, "4", "x").getMessage());
        assertEquals("面试尚未结束，无法生成报告", post("/edu_interview/gen_reports", params("interviewId", id)).getMessage());

        // After the third answer the next seq is end; sending end finishes the interview and a
        // later start is refused.
        assertEquals("end", ((Map<?, ?>) chat(id, "3", "图书管理系统用 Spring Boot 和 MySQL 开发接口。").getData()).get("seq"));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) chat(id, "end", null).getData()).get("finished"));
        assertEquals("面试已结束", chat(id, "start", null).getMessage());

        // Before gen_reports, reading the report gives null data and a failure message.
        CustomApiResult<?> none = get("/edu_interview/reports", params("interviewId", id));
        assertNull(none.getData());
        assertEquals("获取报告失败", none.getMessage());
        assertEquals("生成成功", post("/edu_interview/gen_reports", params("interviewId", id)).getMessage());
        Map<?, ?> report = (Map<?, ?>) get("/edu_interview/reports", params("interviewId", id)).getData();
        List<?> details = (List<?>) report.get("details");
        assertEquals(3, details.size());
        assertEquals("voice", ((Map<?, ?>) details.get(1)).get("answerType"));
        int sum = 0;
        for (Object detail : details) {
            sum += (Integer) ((Map<?, ?>) detail).get("score");
        }
        // The overall score is the rounded mean of the three detail scores, e.g. 70 + 80 + 85 =
        // 235, 235 / 3 = 78.33, rounded to 78; Math.round(float) gives an int, so the report score
        // must be an Integer for the check to pass.
        assertEquals(Math.round(sum / 3f), report.get("score"));

        // Expects this interview at the head of the records list, now marked as having a report.
        Map<?, ?> record = (Map<?, ?>) ((List<?>) get("/edu_interview/interview_records", null).getData()).get(0);
        assertEquals(id, record.get("interviewId"));
        assertEquals(Boolean.TRUE, record.get("hasReport"));
    }

    @Test
    void prepareAndChatRejectBadInput() throws Exception {
        String resumeId = EduFiles.uploadResume();
        // One unknown type in config rejects the request; then a missing job description, an
        // unknown resume id, a non-numeric resume id (error code 500), a non-numeric interview id
        // (500) and an unknown numeric interview id are each checked.
        assertEquals("请选择有效的面试题型", post("/edu_interview/interview_prepare",
                params("resumeId", resumeId, "jobInfo", JOB, "config", List.of("self_intro", "dance"))).getMessage());
        assertEquals("岗位名称和岗位描述不能为空", post("/edu_interview/interview_prepare",
                params("resumeId", resumeId, "jobInfo", params("name", "Java"), "config", List.of("self_intro"))).getMessage());
        assertEquals("未查询到该简历信息", post("/edu_interview/interview_prepare",
                params("resumeId", "5", "jobInfo", JOB, "config", List.of("self_intro"))).getMessage());
        assertEquals("500", post("/edu_interview/interview_prepare",
                params("resumeId", "x", "jobInfo", JOB, "config", List.of("self_intro"))).getErrorCode());
        assertEquals("500", chat("abc", "start", null).getErrorCode());
        assertEquals("未查询到该面试记录", chat("123", "start", null).getMessage());
        assertEquals("500", post("/edu_interview/gen_reports", params("interviewId", "abc")).getErrorCode());
    }

    private static CustomApiResult<?> chat(String interviewId, String seq, String message) {
        return post("/edu_interview/chat", params("interviewId", interviewId, "seq", seq, "message", message));
    }
}
