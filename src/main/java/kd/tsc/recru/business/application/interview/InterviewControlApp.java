/*
 * Drives an online interview turn by turn, choosing the step from seq. interviewChat loads the
 * interview and rejects finished ones. It sends "start" to start whatever the status; any other
 * seq requires the ongoing status. From there "end" goes to end and numbers go to answer. The
 * question list is stored as JSON in qa_content, read through InterviewReportService.getQaList and
 * rewritten after every change. Each entry holds seq, question and, once answered, answer. A
 * client must call start first, then answer questions, then end, which generates the report and
 * marks the interview finished.
 */
package kd.tsc.recru.business.application.interview;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.tsc.recru.business.domain.interview.InterviewManageService;
import kd.tsc.recru.business.domain.interview.InterviewReportService;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 面试控制应用服务：人机在线面试问答
 * 序号 seq：start 开始面试（生成面试问题并提出第一个问题），1..n 为第 n 题的回答，end 结束面试并生成面试报告。
 */
public class InterviewControlApp {

    private static final Log LOG = LogFactory.getLog(InterviewControlApp.class);

    /** 面试问题提示词编号 */
    private static final String QUESTION_PROMPT = "interview_question_prompt";

    private static final String SEQ_START = "start";

    private static final String SEQ_END = "end";

    /**
     * 面试问答，失败时含 code、msg；成功时含 interviewId、seq（本次提出的问题序号或 end）、content、total
     */
    public Map<String, Object> interviewChat(String interviewId, String seq, String message) {
        // A non-numeric id skips the load and is reported as not found.
        DynamicObject interview = StringUtils.isNumeric(interviewId)
                ? BusinessDataServiceHelper.loadSingle(interviewId, InterviewManageService.INTERVIEW_ENTITY) : null;
        if (interview == null) {
            return fail("面试不存在：" + interviewId);
        }
        String status = interview.getString("status");
        if (InterviewManageService.STATUS_FINISHED.equals(status)) {
            return fail("面试已结束");
        }
        // start is routed before the ongoing check, so a pending interview can begin and an
        // ongoing one can call start again to resume.
        if (SEQ_START.equals(seq)) {
            return start(interview);
        }
        // Answers and end are accepted only while the interview is ongoing, which start sets.
        if (!InterviewManageService.STATUS_ONGOING.equals(status)) {
            return fail("面试尚未开始");
        }
        if (SEQ_END.equals(seq)) {
            return end(interview);
        }
        return answer(interview, seq, message);
    }

    /**
     * 开始面试：首次开始时生成面试问题，提出第一个未回答的问题
     */
    private Map<String, Object> start(DynamicObject interview) {
        List<Map<String, Object>> qaList = InterviewReportService.getQaList(interview);
        // Questions are generated only when the stored list is empty, so a repeated start resumes
        // without regenerating.
        if (qaList.isEmpty()) {
            List<String> questions = generateQuestions(interview);
            if (questions.isEmpty()) {
                return fail("面试问题生成失败，请稍后重试");
            }
            for (String question : questions) {
                Map<String, Object> qa = new HashMap<>(4);
                // Numbers continue from the current size, so three generated questions get seq
                // "1", "2", "3".
                qa.put("seq", String.valueOf(qaList.size() + 1));
                qa.put("question", question);
                qaList.add(qa);
            }
            // Questions, ongoing status and start time are set together and saved in one call.
            interview.set("qa_content", JSON.toJSONString(qaList));
            interview.set("status", InterviewManageService.STATUS_ONGOING);
            interview.set("start_time", new Date());
            interview.set("modify_time", new Date());
            SaveServiceHelper.save(new DynamicObject[]{interview});
            LOG.info("interviewChat: 面试{}开始，共{}个问题", interview.getLong("id"), qaList.size());
        }
        for (Map<String, Object> qa : qaList) {
            // The first entry without an answer key is asked next. An empty answer still counts as
            // answered because the key exists.
            if (!qa.containsKey("answer")) {
                return reply(interview, String.valueOf(qa.get("seq")), String.valueOf(qa.get("question")), qaList.size());
            }
        }
        // When every entry has an answer, seq "end" tells the client to finish.
        return reply(interview, SEQ_END, "所有问题已回答完毕，请结束面试。", qaList.size());
    }

    /**
     * 保存第 seq 题的回答，提出下一题；最后一题答完后提示结束
     */
    private Map<String, Object> answer(DynamicObject interview, String seq, String message) {
        List<Map<String, Object>> qaList = InterviewReportService.getQaList(interview);
        // Only numeric seq of up to three digits is parsed, which keeps parseInt within int range.
        // Anything else becomes 0 and is rejected. For example, "2" with five questions gives
        // index 2.
        int index = StringUtils.isNumeric(seq) && seq.length() < 4 ? Integer.parseInt(seq) : 0;
        if (index < 1 || index > qaList.size()) {
            return fail("面试序号不正确：" + seq);
        }
        // seq is 1-based, so entry index-1 is updated. Answering the same seq again overwrites,
        // and a null message is stored as "".
        qaList.get(index - 1).put("answer", message == null ? "" : message.trim());
        interview.set("qa_content", JSON.toJSONString(qaList));
        interview.set("modify_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{interview});
        // The reply asks the entry after the one just answered, e.g. answering 2 of 5 returns seq
        // 3. Earlier unanswered entries are not revisited.
        if (index < qaList.size()) {
            Map<String, Object> next = qaList.get(index);
            return reply(interview, String.valueOf(next.get("seq")), String.valueOf(next.get("question")), qaList.size());
        }
        // Answering the last question does not change the status; the client still has to send
        // end.
        return reply(interview, SEQ_END, "所有问题已回答完毕，感谢您的回答，请结束面试。", qaList.size());
    }

    /**
     * 结束面试：生成面试报告，面试置为已完成
     */
    private Map<String, Object> end(DynamicObject interview) {
        try {
            // The report is generated before any status change. On KDBizException the interview
            // stays ongoing, so end can be retried.
            new InterviewReportService().generateReport(interview);
        } catch (KDBizException exp) {
            LOG.warn("interviewChat: 面试{}结束失败", interview.getLong("id"), exp);
            return fail(exp.getMessage());
        }
        interview.set("status", InterviewManageService.STATUS_FINISHED);
        interview.set("end_time", new Date());
        interview.set("modify_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{interview});
        return reply(interview, SEQ_END, "面试已结束，感谢您的参与！", InterviewReportService.getQaList(interview).size());
    }

    /**
     * 依据职位和简历生成面试问题（提示词返回 JSON 字符串数组）
     */
    private List<String> generateQuestions(DynamicObject interview) {
        Map<String, String> params = new HashMap<>(4);
        params.put("position", InterviewManageService.getPositionText(interview.getDynamicObject("position")));
        params.put("resume", InterviewManageService.getResumeText(interview.getLong("resume")));
        // The prompt id is looked up by code, and the interview id is passed with position and
        // resume text.
        Map<String, Object> response = AIPromptService.syncCall(AIPromptService.getPromptId(QUESTION_PROMPT),
                interview.getString("id"), params);
        List<String> questions = new ArrayList<>();
        // Success requires status to be exactly Boolean.TRUE; otherwise an empty list makes start
        // report failure.
        if (!Boolean.TRUE.equals(response.get("status"))) {
            LOG.warn("generateQuestions: 面试问题生成失败：{}", response.get("errMsg"));
            return questions;
        }
        String llmValue = String.valueOf(((Map<?, ?>) response.get("data")).get("llmValue"));
        // Text outside the outermost brackets is dropped, e.g. "Here: [\"Q1\",\"Q2\"] done" parses
        // as ["Q1","Q2"].
        int begin = llmValue.indexOf('[');
        int finish = llmValue.lastIndexOf(']');
        if (begin < 0 || finish < begin) {
            LOG.warn("generateQuestions: 大模型返回的不是问题列表：{}", llmValue);
            return questions;
        }
        for (Object question : JSON.parseArray(llmValue.substring(begin, finish + 1))) {
            // Null or blank entries are skipped and the rest trimmed, so the list may be shorter
            // than the model's array.
            if (question != null && HRStringUtils.isNotBlank(question.toString())) {
                questions.add(question.toString().trim());
            }
        }
        return questions;
    }

    /**
     * total is the number of questions, and seq is either the question number now asked or "end".
     */
    private Map<String, Object> reply(DynamicObject interview, String seq, String content, int total) {
        Map<String, Object> result = new HashMap<>(8);
        result.put("interviewId", interview.getString("id"));
        result.put("seq", seq);
        result.put("content", content);
        result.put("total", total);
        return result;
    }

    /**
     * Failures carry code "500" and msg, while replies have no code key, so callers can tell them
     * apart by code.
     */
    private Map<String, Object> fail(String msg) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("code", "500");
        result.put("msg", msg);
        return result;
    }
}
