/*
 * Produces and serves AI-interview reports. generateReport turns position text, resume text and
 * the question-and-answer record into prompt variables and asks the model. It then cuts the JSON
 * object out of the reply, writes it to the interview's report record and notifies the position's
 * creator through a message-center record. getInterviewReportCtrlData reads that report back,
 * together with interview fields and the Q&A list, into an InterviewReport. getReport and
 * getQaList are shared by both paths, and saveInterviewVideoUrl stores the recording path that the
 * report returns.
 */
package kd.tsc.recru.business.domain.interview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.report.InterviewReport;
import kd.tsc.recru.common.enums.airecruit.agent.MsgBizTypeEnum;
import kd.tsc.recru.common.enums.airecruit.agent.MsgNotificationTypeEnum;
import kd.tsc.recru.common.enums.airecruit.agent.MsgTypeEnum;

/**
 * 面试报告服务：面试视频、报告生成（提示词）、报告数据和面试结果消息
 */
public class InterviewReportService {

    private static final Log LOG = LogFactory.getLog(InterviewReportService.class);

    /** 面试报告提示词编号 */
    private static final String REPORT_PROMPT = "interview_report_prompt";

    /**
     * Far-future expiry for result messages, parsed with DATE_FORMAT.
     */
    private static final String MAX_DATE_2999 = "2999-12-31 23:59:59";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 保存面试视频路径，面试不存在或路径为空时返回 false
     */
    public boolean saveInterviewVideoUrl(long interviewId, String videoUrl) {
        DynamicObject interview = BusinessDataServiceHelper.loadSingle(interviewId, InterviewManageService.INTERVIEW_ENTITY);
        // Nothing is saved when either check fails; the caller only sees false.
        if (interview == null || HRStringUtils.isBlank(videoUrl)) {
            LOG.warn("saveInterviewVideoUrl: 面试{}不存在或视频路径为空", interviewId);
            return false;
        }
        // The path is stored trimmed and the modify time is updated.
        interview.set("video_url", videoUrl.trim());
        interview.set("modify_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{interview});
        return true;
    }

    /**
     * 获取面试报告，面试不存在或报告未生成时抛出业务异常
     */
    public InterviewReport getInterviewReportCtrlData(long interviewId) {
        DynamicObject interview = BusinessDataServiceHelper.loadSingle(interviewId, InterviewManageService.INTERVIEW_ENTITY);
        if (interview == null) {
            // A missing interview and a missing report raise different messages, so the client can
            // tell them apart.
            throw new KDBizException("面试不存在：" + interviewId);
        }
        DynamicObject report = getReport(interviewId);
        if (report == null) {
            throw new KDBizException("面试报告尚未生成");
        }
        InterviewReport data = new InterviewReport();
        data.setInterviewId(String.valueOf(interviewId));
        data.setCandidateName(interview.getString("candidate_name"));
        // The name is read through the interview's position reference.
        data.setPositionName(interview.getString("position.name"));
        data.setScore(report.getString("score"));
        data.setSummary(report.getString("summary"));
        data.setStrengths(report.getString("strengths"));
        data.setWeaknesses(report.getString("weaknesses"));
        data.setSuggestion(report.getString("suggestion"));
        data.setVideoUrl(interview.getString("video_url"));
        Date startTime = interview.getDate("start_time");
        // A missing start time leaves the interview time null rather than an empty string.
        data.setInterviewTime(startTime == null ? null : new SimpleDateFormat(DATE_FORMAT).format(startTime));
        data.setQaList(getQaList(interview));
        return data;
    }

    /**
     * 面试的报告记录，没有时为 null
     */
    public static DynamicObject getReport(long interviewId) {
        // generateReport reuses the record found here instead of adding a second report for the
        // same interview.
        return BusinessDataServiceHelper.loadSingle(InterviewManageService.REPORT_ENTITY,
                new QFilter[]{new QFilter("interview", "=", interviewId)});
    }

    /**
     * 面试问答记录（seq、question、answer）
     */
    public static List<Map<String, Object>> getQaList(DynamicObject interview) {
        List<Map<String, Object>> qaList = new ArrayList<>();
        // qa_content holds a JSON array of objects; each element is cast to JSONObject and copied
        // into a plain HashMap.
        String content = interview.getString("qa_content");
        if (HRStringUtils.isNotBlank(content)) {
            for (Object item : JSON.parseArray(content)) {
                qaList.add(new HashMap<>((JSONObject) item));
            }
        }
        return qaList;
    }

    /**
     * 依据职位、简历和问答生成面试报告并保存，通知职位负责人；大模型调用失败时抛出业务异常
     */
    public DynamicObject generateReport(DynamicObject interview) {
        long interviewId = interview.getLong("id");
        DynamicObject position = interview.getDynamicObject("position");
        StringBuilder answers = new StringBuilder();
        // Builds lines such as "问题1：question" followed by "回答：answer"; a null or blank answer is
        // written as "（未作答）".
        for (Map<String, Object> qa : getQaList(interview)) {
            Object answer = qa.get("answer");
            answers.append("问题").append(qa.get("seq")).append('：').append(qa.get("question")).append('\n')
                    .append("回答：").append(answer == null || HRStringUtils.isBlank(answer.toString()) ? "（未作答）" : answer)
                    .append('\n');
        }
        Map<String, String> params = new HashMap<>(8);
        params.put("position", InterviewManageService.getPositionText(position));
        // The resume reference is read as an id and resolved to parsed or raw resume text.
        params.put("resume", InterviewManageService.getResumeText(interview.getLong("resume")));
        params.put("answers", answers.toString().trim());
        // The interview id serves as the session id of the model call.
        String llmValue = AIPromptService.callForText(REPORT_PROMPT, String.valueOf(interviewId), params);
        // The reply may surround the JSON with other text, so only the span from the first '{' to
        // the last '}' is parsed.
        int begin = llmValue.indexOf('{');
        int end = llmValue.lastIndexOf('}');
        if (begin < 0 || end < begin) {
            LOG.warn("generateReport: 大模型返回的不是报告：{}", llmValue);
            throw new KDBizException("面试报告生成失败，请稍后重试");
        }
        // A span that is not valid JSON makes fastjson throw here, before any report is written.
        JSONObject json = JSON.parseObject(llmValue.substring(begin, end + 1));

        // Regenerating overwrites the existing report's fields and creation time instead of adding
        // a second report.
        DynamicObject report = getReport(interviewId);
        if (report == null) {
            report = BusinessDataServiceHelper.newDynamicObject(InterviewManageService.REPORT_ENTITY);
            report.set("interview", interviewId);
        }
        // getIntValue gives 0 when the reply has no score.
        report.set("score", json.getIntValue("score"));
        report.set("summary", json.getString("summary"));
        report.set("strengths", json.getString("strengths"));
        report.set("weaknesses", json.getString("weaknesses"));
        report.set("suggestion", json.getString("suggestion"));
        report.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{report});
        // Without a position there is no owner to notify, so the report is saved without a
        // message.
        if (position != null) {
            sendResultMessage(interview, position, report.getString("score"));
        }
        return report;
    }

    /**
     * 给职位负责人发送面试结果业务消息
     */
    private void sendResultMessage(DynamicObject interview, DynamicObject position, String score) {
        // The position's creator becomes the recipient, creator and modifier of the message.
        long ownerId = position.getLong("creator");
        DynamicObject message = BusinessDataServiceHelper.newDynamicObject("recru_message_center");
        message.set("user", ownerId);
        message.set("content_tag", String.format("候选人%s已完成“%s”职位的AI面试，综合得分%s分，请查看面试报告。",
                interview.getString("candidate_name"), position.getString("name"), score));
        message.set("session", position.getString("session_id"));
        // The number ties the message to the interview, for example "interview_1001".
        message.set("number", "interview_" + interview.getLong("id"));
        message.set("name", "AI面试结果：" + interview.getString("candidate_name"));
        message.set("type", MsgTypeEnum.BUSINESS.getCode());
        message.set("notificationtype", MsgNotificationTypeEnum.GENERAL_BUSINESS.getCode());
        message.set("readstatus", "unread");
        message.set("triggertype", "until_read");
        message.set("status", "C");
        message.set("enable", "1");
        message.set("createtime", new Date());
        message.set("modifytime", new Date());
        message.set("modifier", ownerId);
        message.set("creator", ownerId);
        message.set("biztype", MsgBizTypeEnum.INTERVIEW_RESULT.getCode());
        // A failure to parse the constant date is only logged; the message is still saved, just
        // without an expiry date.
        try {
            message.set("expiredate", new SimpleDateFormat(DATE_FORMAT).parse(MAX_DATE_2999));
        } catch (ParseException e) {
            LOG.error("sendResultMessage expireDate has error", e);
        }
        SaveServiceHelper.save(new DynamicObject[]{message});
        LOG.info("sendResultMessage: 面试{}结果已通知用户{}", interview.getLong("id"), ownerId);
    }
}
