/*
 * Builds and reads the report of a finished campus interview. Generation scores each question
 * entry: unanswered ones get 0 and a fixed comment, and answered ones go to an AI evaluation. It
 * averages those scores, then sends the job and a numbered question-and-answer transcript to a
 * second prompt for the summary and the strengths, weaknesses and suggestions lists. Per-question
 * scores are saved on the interview and the overall result in one report record per interview.
 * Reading joins that report back with the question entries.
 */
package kd.tsc.recru.business.application.edu.interview;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.domain.edu.EduAiService;
import kd.tsc.recru.business.domain.edu.interview.InterviewControlService;
import kd.tsc.recru.business.domain.edu.resume.ResumeService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 校招面试报告应用服务：逐题评分（存于面试记录的题目分录）并生成总体报告（recru_edu_interview_report）
 */
public class InterviewReportApp {

    private static final Log LOG = LogFactory.getLog(InterviewReportApp.class);

    /**
     * These three report fields are stored as JSON array text when generated and parsed back into
     * lists when read.
     */
    private static final String[] LIST_FIELDS = {"strengths", "weaknesses", "suggestions"};

    /**
     * 获取面试报告：总分、总结、优点、不足、建议和逐题评价；没有报告时返回 null
     */
    public Map<String, Object> getInterviewReports(long interviewId) {
        // If the interview is not found for the current user, the report lookup is skipped. A
        // missing interview and a missing report therefore both return null.
        DynamicObject interview = InterviewControlService.loadUserInterview(interviewId);
        DynamicObject report = interview == null ? null : BusinessDataServiceHelper.loadSingle(
                InterviewControlService.REPORT_ENTITY, new QFilter[]{new QFilter("interview", "=", interviewId)});
        if (report == null) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("interviewId", interview.getString("id"));
        data.put("jobName", interview.getString("job_name"));
        data.put("score", report.getInt("score"));
        data.put("summary", report.getString("summary"));
        for (String field : LIST_FIELDS) {
            data.put(field, JSONArray.parseArray(report.getString(field)));
        }
        List<Map<String, Object>> details = new ArrayList<>();
        for (DynamicObject row : interview.getDynamicObjectCollection("questions")) {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("seq", row.getInt("seq"));
            detail.put("questionType", row.getString("type"));
            detail.put("questionTypeName", row.getString("type_name"));
            detail.put("question", row.getString("question"));
            detail.put("answer", row.getString("answer"));
            detail.put("answerType", row.getString("answer_type"));
            detail.put("score", row.getInt("score"));
            detail.put("comment", row.getString("comment"));
            details.add(detail);
        }
        data.put("details", details);
        data.put("createTime", ResumeService.formatTime(report.getDate("create_time")));
        return data;
    }

    /**
     * 生成面试分析报告（面试结束后）：逐题评分，总分为各题平均分，再生成总体评价；已有报告时覆盖
     */
    public void generateInterviewReport(long interviewId) {
        // Only an interview that loads for this user and is in ended status can get a report.
        // Either failure throws KDBizException.
        DynamicObject interview = InterviewControlService.loadUserInterview(interviewId);
        if (interview == null) {
            throw new KDBizException(ResManager.loadKDString("未查询到该面试记录", "InterviewReportApp_0", "tsc-recru-business"));
        }
        if (!InterviewControlService.STATUS_ENDED.equals(interview.getString("status"))) {
            throw new KDBizException(ResManager.loadKDString("面试尚未结束，无法生成报告", "InterviewReportApp_1", "tsc-recru-business"));
        }
        String unanswered = ResManager.loadKDString("未作答", "InterviewReportApp_2", "tsc-recru-business");
        DynamicObjectCollection questions = interview.getDynamicObjectCollection("questions");
        StringBuilder qa = new StringBuilder();
        int total = 0;
        // A blank answer gets 0 without an AI call. A null AI evaluation throws through require
        // before anything is saved, so no partial scores are stored.
        for (DynamicObject row : questions) {
            String answer = row.getString("answer");
            if (HRStringUtils.isBlank(answer)) {
                row.set("score", 0);
                row.set("comment", unanswered);
            } else {
                Map<String, String> vars = new HashMap<>(4);
                vars.put("typeName", row.getString("type_name"));
                vars.put("question", row.getString("question"));
                vars.put("answer", answer);
                JSONObject evaluation = require(EduAiService.callJson("edu_interview_answer_eval", vars));
                row.set("score", evaluation.getIntValue("score"));
                row.set("comment", evaluation.getString("comment"));
            }
            // The score is read back after being set, so the total adds either the AI score or 0.
            total += row.getInt("score");
            // The transcript line is seq, question, then the answer. Unanswered questions show the
            // unanswered text in place of an answer.
            qa.append(row.getInt("seq")).append(". ").append(row.getString("question")).append('\n')
                    .append(HRStringUtils.isBlank(answer) ? unanswered : answer).append('\n');
        }
        Map<String, String> vars = new HashMap<>(4);
        vars.put("job", interview.getString("job_name") + "\n" + interview.getString("job_description"));
        vars.put("qa", qa.toString());
        JSONObject overall = require(EduAiService.callJson("edu_interview_report", vars));
        // An existing report for this interview is reused and overwritten, which keeps one report
        // per interview.
        DynamicObject report = BusinessDataServiceHelper.loadSingle(InterviewControlService.REPORT_ENTITY,
                new QFilter[]{new QFilter("interview", "=", interviewId)});
        if (report == null) {
            report = BusinessDataServiceHelper.newDynamicObject(InterviewControlService.REPORT_ENTITY);
            report.set("interview", interviewId);
        }
        // The average is rounded to the nearest integer and is 0 when there are no questions. For
        // example, scores 80, 75 and 0 total 155, and 155/3 = 51.67 rounds to 52.
        report.set("score", questions.isEmpty() ? 0 : Math.round((float) total / questions.size()));
        report.set("summary", overall.getString("summary"));
        for (String field : LIST_FIELDS) {
            JSONArray items = overall.getJSONArray(field);
            // A list missing from the AI answer is stored as an empty JSON array.
            report.set(field, (items == null ? new JSONArray() : items).toJSONString());
        }
        report.set("create_time", new Date());
        // The interview and the report are saved in separate calls, the interview with its
        // per-question scores first.
        SaveServiceHelper.save(new DynamicObject[]{interview});
        SaveServiceHelper.save(new DynamicObject[]{report});
        LOG.info("面试 {} 报告已生成，得分：{}", interviewId, report.getInt("score"));
    }

    /**
     * Turns a null AI answer into a business exception with a retry message, which stops
     * generation.
     */
    private static JSONObject require(JSONObject answer) {
        if (answer == null) {
            throw new KDBizException(ResManager.loadKDString("面试报告生成失败，请稍后重试", "InterviewReportApp_3", "tsc-recru-business"));
        }
        return answer;
    }
}
