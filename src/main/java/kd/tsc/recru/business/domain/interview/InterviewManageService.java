/*
 * Moves AI-interview records through their hiring flow and builds the plain-text position and
 * resume inputs that the report service passes to the model. pushInterviewNextFlow checks a whole
 * batch before saving any of it. rejectInterviewNextFlow marks one interview unsuitable with a
 * reason. getPositionText and getResumeText turn a position record and a resume into labelled or
 * raw text.
 */
package kd.tsc.recru.business.domain.interview;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 面试管理服务：面试环节推进，以及面试用到的职位、简历文本
 */
public class InterviewManageService {

    private static final Log LOG = LogFactory.getLog(InterviewManageService.class);

    /** 面试管理实体 */
    public static final String INTERVIEW_ENTITY = "recru_interview";

    /** 面试报告实体 */
    public static final String REPORT_ENTITY = "recru_interview_report";

    /** 面试状态：待面试、面试中、已完成 */
    public static final String STATUS_PENDING = "0";

    public static final String STATUS_ONGOING = "1";

    public static final String STATUS_FINISHED = "2";

    /** 环节状态：待处理、已推进下一环节、不合适 */
    public static final String FLOW_PENDING = "0";

    public static final String FLOW_PUSHED = "1";

    public static final String FLOW_REJECTED = "2";

    /**
     * 面试推进下一环节，失败时含 errMsg；只有已完成的面试可以推进
     */
    public Map<String, Object> pushInterviewNextFlow(List<Long> interviewIds) {
        // An empty result map means success; a failure adds only errMsg.
        Map<String, Object> result = new HashMap<>(4);
        if (interviewIds == null || interviewIds.isEmpty()) {
            result.put("errMsg", "面试管理id不能为空");
            return result;
        }
        List<DynamicObject> interviews = new ArrayList<>(interviewIds.size());
        // Validation stops at the first missing or unfinished interview and returns before the
        // save below, so a batch is pushed either entirely or not at all.
        for (Long interviewId : interviewIds) {
            DynamicObject interview = BusinessDataServiceHelper.loadSingle(interviewId, INTERVIEW_ENTITY);
            if (interview == null) {
                result.put("errMsg", "面试不存在：" + interviewId);
                return result;
            }
            if (!STATUS_FINISHED.equals(interview.getString("status"))) {
                result.put("errMsg", "候选人" + interview.getString("candidate_name") + "尚未完成面试，不能推进下一环节");
                return result;
            }
            interview.set("flow_status", FLOW_PUSHED);
            // Pushing clears any earlier rejection reason.
            interview.set("reject_reason", null);
            interview.set("modify_time", new Date());
            interviews.add(interview);
        }
        SaveServiceHelper.save(interviews.toArray(new DynamicObject[0]));
        LOG.info("pushInterviewNextFlow: {}个面试推进下一环节", interviews.size());
        return result;
    }

    /**
     * 拒绝面试进入下一环节，失败时含 errMsg
     */
    public Map<String, Object> rejectInterviewNextFlow(long interviewId, String rejectReason) {
        Map<String, Object> result = new HashMap<>(4);
        // A blank reason is refused before any load.
        if (HRStringUtils.isBlank(rejectReason)) {
            result.put("errMsg", "不合适原因不能为空");
            return result;
        }
        DynamicObject interview = BusinessDataServiceHelper.loadSingle(interviewId, INTERVIEW_ENTITY);
        if (interview == null) {
            result.put("errMsg", "面试不存在：" + interviewId);
            return result;
        }
        // Unlike pushing, rejection does not check the interview status.
        interview.set("flow_status", FLOW_REJECTED);
        interview.set("reject_reason", rejectReason.trim());
        interview.set("modify_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{interview});
        return result;
    }

    /**
     * 职位文本：名称、薪资、地点、学历、经验、职位描述和任职要求，逐行
     */
    public static String getPositionText(DynamicObject position) {
        if (position == null) {
            return "";
        }
        // Each pair is a label and a field name; the output follows this array's order.
        String[][] items = {{"职位名称", "name"}, {"薪资", "salary"}, {"工作地点", "workaddress"}, {"学历要求", "education"},
                {"工作经验", "workexperience"}, {"职位描述", "description"}, {"任职要求", "anoposrequirement"}};
        StringBuilder text = new StringBuilder();
        for (String[] item : items) {
            String value = position.getString(item[1]);
            // Blank fields are skipped entirely, so no empty label lines appear. With only name
            // and salary set, the text is the two lines "职位名称：…" and "薪资：…".
            if (HRStringUtils.isNotBlank(value)) {
                text.append(item[0]).append('：').append(value.trim()).append('\n');
            }
        }
        // The trim drops the trailing newline of the last line; a position with every field blank
        // gives an empty string.
        return text.toString().trim();
    }

    /**
     * 简历文本：解析后的全文，未解析时为文本简历原文
     */
    public static String getResumeText(long resumeId) {
        DynamicObject standard = getStandardResume(resumeId);
        // The parsed full text of the standard resume wins; the raw text of the resume record is
        // used only when the parsed text is missing or blank.
        if (standard != null && HRStringUtils.isNotBlank(standard.getString("full_text"))) {
            return standard.getString("full_text").trim();
        }
        DynamicObject resume = BusinessDataServiceHelper.loadSingle(resumeId, "recru_resume");
        // A missing resume or missing text yields an empty string, never null.
        return resume == null || resume.getString("text") == null ? "" : resume.getString("text").trim();
    }

    /**
     * 简历解析结果（标准简历），没有时为 null
     */
    public static DynamicObject getStandardResume(long resumeId) {
        // Looks up the standard resume by its resume reference and returns null when none is
        // found.
        return BusinessDataServiceHelper.loadSingle("recru_standardresume",
                new QFilter[]{new QFilter("resume", "=", resumeId)});
    }
}
