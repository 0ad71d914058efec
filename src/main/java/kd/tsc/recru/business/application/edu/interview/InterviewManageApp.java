/*
 * Campus interview management for the current user, covering two tasks. The first lists past
 * interviews with answer progress and report scores, joining interviews to reports in memory by
 * interview id. The second prepares a new interview: it checks the resume, job name, job
 * description and chosen question types, then calls the AI once per type to generate questions. It
 * saves a single interview record in ready status whose question entries are numbered in order
 * across all types.
 */
package kd.tsc.recru.business.application.edu.interview;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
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
 * 校招面试管理应用服务：面试记录和面试准备
 */
public class InterviewManageApp {

    private static final Log LOG = LogFactory.getLog(InterviewManageApp.class);

    /**
     * 获取当前用户的面试记录（按时间倒序），含是否已有报告及报告得分
     */
    public List<Map<String, Object>> getInterViewRecord() {
        // Only the current user's interviews are loaded, newest first, with id breaking ties
        // between equal create times.
        DynamicObject[] interviews = BusinessDataServiceHelper.load(InterviewControlService.INTERVIEW_ENTITY,
                "id, job_name, status, questions, create_time, end_time",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId())}, "create_time desc, id desc");
        List<Long> ids = new ArrayList<>();
        for (DynamicObject interview : interviews) {
            ids.add(interview.getLong("id"));
        }
        // One query fetches the reports for all listed interviews. If an interview has several
        // reports, the last one loaded overwrites the earlier ones in the map.
        Map<Long, Integer> scores = new HashMap<>();
        for (DynamicObject report : BusinessDataServiceHelper.load(InterviewControlService.REPORT_ENTITY, "interview, score",
                new QFilter[]{new QFilter("interview", "in", ids)})) {
            scores.put(report.getLong("interview.id"), report.getInt("score"));
        }
        List<Map<String, Object>> records = new ArrayList<>();
        for (DynamicObject interview : interviews) {
            DynamicObjectCollection questions = interview.getDynamicObjectCollection("questions");
            // A question counts as answered when its answer is not blank. For example, 5 questions
            // with 3 non-blank answers give answeredCount 3.
            long answered = questions.stream().filter(row -> HRStringUtils.isNotBlank(row.getString("answer"))).count();
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("interviewId", interview.getString("id"));
            record.put("jobName", interview.getString("job_name"));
            record.put("status", interview.getString("status"));
            record.put("questionCount", questions.size());
            record.put("answeredCount", answered);
            // hasReport and score come from the same map, so score is null exactly when hasReport
            // is false.
            record.put("hasReport", scores.containsKey(interview.getLong("id")));
            record.put("score", scores.get(interview.getLong("id")));
            record.put("createTime", ResumeService.formatTime(interview.getDate("create_time")));
            record.put("endTime", ResumeService.formatTime(interview.getDate("end_time")));
            records.add(record);
        }
        return records;
    }

    /**
     * 面试预备：按简历、岗位信息（name、description）和所选题型（题型编码）出题并创建面试记录；
     * 参数问题返回 errMsg，出题失败返回 message
     */
    public Map<String, Object> interviewPrepare(long resumeId, Map<String, Object> jobInfo, List<String> config) {
        // A resume that loadUserResume cannot find returns errMsg instead of throwing.
        DynamicObject resume = ResumeService.loadUserResume(resumeId);
        if (resume == null) {
            return result("errMsg", ResManager.loadKDString("未查询到该简历信息", "InterviewManageApp_0", "tsc-recru-business"));
        }
        String jobName = jobInfo == null ? null : (String) jobInfo.get("name");
        String jobDescription = jobInfo == null ? null : (String) jobInfo.get("description");
        if (HRStringUtils.isBlank(jobName) || HRStringUtils.isBlank(jobDescription)) {
            return result("errMsg", ResManager.loadKDString("岗位名称和岗位描述不能为空", "InterviewManageApp_1", "tsc-recru-business"));
        }
        // With no config, nothing is loaded and the check below fails. Otherwise the loaded types
        // are compared with the number of distinct codes. For example, ["a","a","b"] needs 2
        // types, and loading only 1 returns errMsg.
        DynamicObject[] types = config == null || config.isEmpty() ? new DynamicObject[0]
                : new InterviewControlService().loadTypes(config);
        if (types.length == 0 || types.length < new HashSet<>(config).size()) {
            return result("errMsg", ResManager.loadKDString("请选择有效的面试题型", "InterviewManageApp_2", "tsc-recru-business"));
        }
        DynamicObject interview = BusinessDataServiceHelper.newDynamicObject(InterviewControlService.INTERVIEW_ENTITY);
        DynamicObjectCollection questions = interview.getDynamicObjectCollection("questions");
        List<String> typeNames = new ArrayList<>();
        for (DynamicObject type : types) {
            // question_count is both requested from the AI and used as the cap on how many
            // generated questions are kept.
            int count = type.getInt("question_count");
            Map<String, String> vars = new HashMap<>(8);
            vars.put("typeName", type.getString("name"));
            vars.put("typeDesc", type.getString("description"));
            vars.put("count", String.valueOf(count));
            vars.put("job", jobName + "\n" + jobDescription);
            vars.put("resume", resume.getString("text"));
            // Each type is a separate AI call. The first type that yields no questions aborts the
            // whole preparation under the message key, before anything is saved, so questions from
            // earlier types are discarded.
            JSONObject answer = EduAiService.callJson("edu_interview_question", vars);
            JSONArray generated = answer == null ? null : answer.getJSONArray("questions");
            if (generated == null || generated.isEmpty()) {
                LOG.warn("面试题型 {} 出题失败", type.getString("number"));
                return result("message", ResManager.loadKDString("面试题生成失败，请稍后重试", "InterviewManageApp_3", "tsc-recru-business"));
            }
            // At most count questions are kept, and fewer if the AI returned fewer. For example,
            // count 5 with 3 generated keeps 3.
            for (int i = 0; i < Math.min(count, generated.size()); i++) {
                DynamicObject row = questions.addNew();
                // seq is set after addNew, so it equals the row's 1-based position across all
                // types. If the first type kept 3 questions, the next type's first question gets
                // seq 4. InterviewSessionApp reads question n at index n-1.
                row.set("seq", questions.size());
                row.set("type", type.getString("number"));
                row.set("type_name", type.getString("name"));
                row.set("question", generated.getString(i));
            }
            typeNames.add(type.getString("name"));
        }
        interview.set("user", RequestContext.get().getCurrUserId());
        interview.set("resume", resume);
        // The job id is optional and is stored as text, empty when absent.
        interview.set("job_id", jobInfo.get("id") == null ? "" : String.valueOf(jobInfo.get("id")));
        interview.set("job_name", jobName);
        interview.set("job_description", jobDescription);
        // config is stored as the comma-joined codes as received, duplicates included.
        interview.set("config", String.join(",", config));
        interview.set("status", InterviewControlService.STATUS_READY);
        interview.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{interview});
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("interviewId", interview.getString("id"));
        data.put("jobName", jobName);
        // questionCount is the total number kept across all types, which can be less than the sum
        // of question_count.
        data.put("questionCount", questions.size());
        data.put("questionTypes", typeNames);
        data.put("status", InterviewControlService.STATUS_READY);
        Map<String, Object> result = result("success", true);
        result.put("data", data);
        return result;
    }

    /**
     * Builds a one-entry map. On success the caller adds a data entry to it.
     */
    private static Map<String, Object> result(String key, Object value) {
        Map<String, Object> result = new HashMap<>(4);
        result.put(key, value);
        return result;
    }
}
