/*
 * Optimizes a campus resume against either a job the student typed in or a recommended job.
 * Starting an optimization saves a record in running status and hands its id to a background
 * thread. That thread calls the AI with the job name, JD and resume text and marks the record done
 * or failed with the results; callers read the outcome through the detail method. Public lookups
 * of records and typed-in jobs filter by the current user. A resume can also be scored
 * synchronously against a stored typed-in job. Results are wrapped as success with data, or
 * failure with errMsg.
 */
package kd.tsc.recru.business.application.edu.optimization;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tsc.recru.business.domain.edu.EduAiService;
import kd.tsc.recru.business.domain.edu.job.JobService;
import kd.tsc.recru.business.domain.edu.resume.ResumeService;

/**
 * 简历优化应用服务：学生输入的外部岗位（recru_edu_external_jd）或推荐岗位（recru_edu_job）对照简历后台优化，
 * 结果存于优化记录（recru_edu_resume_opt）
 */
public class ResumeOptApp {

    private static final Log LOG = LogFactory.getLog(ResumeOptApp.class);

    private static final String EXTERNAL_JD_ENTITY = "recru_edu_external_jd";

    /**
     * 按学生输入的岗位（外部岗位JD）开始简历优化；岗位保存为外部岗位，返回 optId、externalJdId、status
     */
    public Map<String, Object> executeOptimizing(String jobName, String jd, long resumeId) {
        // The resume is checked first, so no external job row is saved for a resume that cannot be
        // found.
        DynamicObject resume = ResumeService.loadUserResume(resumeId);
        if (resume == null) {
            return fail(ResManager.loadKDString("未查询到该简历信息", "ResumeOptApp_0", "tsc-recru-business"));
        }
        DynamicObject externalJd = BusinessDataServiceHelper.newDynamicObject(EXTERNAL_JD_ENTITY);
        externalJd.set("user", RequestContext.get().getCurrUserId());
        externalJd.set("job_name", jobName);
        externalJd.set("jd", jd);
        externalJd.set("create_time", new Date());
        // The external job is saved before the record so the record can reference it and the reply
        // can return its id.
        SaveServiceHelper.save(new DynamicObject[]{externalJd});
        DynamicObject opt = newOptRecord(resume, jobName, jd);
        opt.set("external_jd", externalJd);
        return start(opt);
    }

    /**
     * 按推荐岗位开始简历优化，返回 optId、status
     */
    public Map<String, Object> executeOptimizingById(long jobId, long resumeId) {
        DynamicObject job = BusinessDataServiceHelper.loadSingle(jobId, JobService.JOB_ENTITY);
        if (job == null) {
            return fail(ResManager.loadKDString("未查询到该岗位信息", "ResumeOptApp_1", "tsc-recru-business"));
        }
        DynamicObject resume = ResumeService.loadUserResume(resumeId);
        if (resume == null) {
            return fail(ResManager.loadKDString("未查询到该简历信息", "ResumeOptApp_0", "tsc-recru-business"));
        }
        // The recommended job's name and raw text are copied into the record as its job name and
        // JD strings.
        DynamicObject opt = newOptRecord(resume, job.getString("name"), job.getString("raw_text"));
        opt.set("job", job);
        return start(opt);
    }

    /**
     * 当前用户的简历优化记录（按时间倒序分页），isThisWeek 为 true 时只取本周（周一起）的
     */
    public List<Map<String, String>> getOptRecordList(boolean isThisWeek, Integer pageNo, Integer pageSize) {
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        if (isThisWeek) {
            // The week starts at Monday 00:00 in the server's default time zone. On a Wednesday
            // the filter keeps records created since that Monday; on a Monday it keeps those since
            // that day's midnight.
            LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            filter.and("create_time", ">=", Date.from(monday.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        return ResumeService.listOptRecords(filter, pageNo, pageSize);
    }

    /**
     * 简历与外部岗位的匹配度分析，返回 score、analysis、strengths、gaps
     */
    public Map<String, Object> resumeEvaluateByExternalJd(long jobId, long resumeId) {
        // The id filter is combined with the current user, so another user's job id is reported as
        // not found.
        DynamicObject externalJd = BusinessDataServiceHelper.loadSingle(EXTERNAL_JD_ENTITY, new QFilter[]{
                new QFilter("id", "=", jobId).and("user", "=", RequestContext.get().getCurrUserId())});
        if (externalJd == null) {
            return fail(ResManager.loadKDString("未查询到该岗位信息", "ResumeOptApp_1", "tsc-recru-business"));
        }
        DynamicObject resume = ResumeService.loadUserResume(resumeId);
        if (resume == null) {
            return fail(ResManager.loadKDString("未查询到该简历信息", "ResumeOptApp_0", "tsc-recru-business"));
        }
        // This analysis is synchronous and saves nothing. A missing score reads as 0, and missing
        // lists become empty lists.
        JSONObject answer = EduAiService.callJson("edu_resume_match",
                vars(externalJd.getString("job_name"), externalJd.getString("jd"), resume.getString("text")));
        if (answer == null) {
            return fail(ResManager.loadKDString("匹配度分析失败，请稍后重试", "ResumeOptApp_2", "tsc-recru-business"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("externalJdId", externalJd.getString("id"));
        data.put("resumeId", resume.getString("id"));
        data.put("jobName", externalJd.getString("job_name"));
        data.put("score", answer.getIntValue("score"));
        data.put("analysis", answer.getString("analysis"));
        data.put("strengths", list(answer.getJSONArray("strengths")));
        data.put("gaps", list(answer.getJSONArray("gaps")));
        return success(data);
    }

    /**
     * 简历优化详情：状态、岗位、评分、总结、修改建议、优化后的简历
     */
    public Map<String, Object> getOptimizeDetail(long optId) {
        DynamicObject opt = BusinessDataServiceHelper.loadSingle(ResumeService.OPT_ENTITY, new QFilter[]{
                new QFilter("id", "=", optId).and("user", "=", RequestContext.get().getCurrUserId())});
        if (opt == null) {
            return fail(ResManager.loadKDString("未查询到该优化记录", "ResumeOptApp_3", "tsc-recru-business"));
        }
        // Starts from ResumeService.toOptMap and adds the detail fields. A record still in running
        // status has no summary, suggestions or optimized resume yet.
        Map<String, Object> data = new LinkedHashMap<>(ResumeService.toOptMap(opt));
        data.put("externalJdId", opt.getString("external_jd.id"));
        data.put("jobId", opt.getString("job.id"));
        data.put("jd", opt.getString("jd"));
        data.put("summary", opt.getString("summary"));
        // Null suggestions are parsed as "[]", so the caller always receives a list.
        data.put("suggestions", JSONArray.parseArray(opt.getString("suggestions") == null ? "[]" : opt.getString("suggestions")));
        data.put("optimizedResume", opt.getString("optimized_resume"));
        data.put("errMsg", opt.getString("err_msg"));
        return success(data);
    }

    private static DynamicObject newOptRecord(DynamicObject resume, String jobName, String jd) {
        DynamicObject opt = BusinessDataServiceHelper.newDynamicObject(ResumeService.OPT_ENTITY);
        opt.set("user", RequestContext.get().getCurrUserId());
        opt.set("resume", resume);
        opt.set("job_name", jobName);
        opt.set("jd", jd);
        opt.set("status", ResumeService.OPT_RUNNING);
        opt.set("create_time", new Date());
        return opt;
    }

    /** 保存优化记录并在后台执行优化 */
    private static Map<String, Object> start(DynamicObject opt) {
        // The record is saved first so it has an id to pass to the background task. The reply then
        // returns at once with running status, without waiting for the AI.
        SaveServiceHelper.save(new DynamicObject[]{opt});
        long optId = opt.getLong("id");
        // Only the id is passed to the task, which reloads the record on its own thread.
        ThreadPools.executeOnce("edu-resume-optimize", () -> optimize(optId));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("optId", String.valueOf(optId));
        // externalJdId is filled only for typed-in jobs; for a recommended job the reference is
        // empty.
        data.put("externalJdId", opt.getString("external_jd.id"));
        data.put("status", ResumeService.OPT_RUNNING);
        return success(data);
    }

    /**
     * Runs off the request thread. A null AI answer marks the record failed with a retry message;
     * otherwise it is marked done with the score, summary, suggestions as JSON array text and the
     * optimized resume. finish_time is set in both cases before saving.
     */
    private static void optimize(long optId) {
        DynamicObject opt = BusinessDataServiceHelper.loadSingle(optId, ResumeService.OPT_ENTITY);
        JSONObject answer = EduAiService.callJson("edu_resume_optimize",
                vars(opt.getString("job_name"), opt.getString("jd"), opt.getString("resume.text")));
        if (answer == null) {
            opt.set("status", ResumeService.OPT_FAILED);
            opt.set("err_msg", ResManager.loadKDString("简历优化失败，请稍后重试", "ResumeOptApp_4", "tsc-recru-business"));
        } else {
            opt.set("status", ResumeService.OPT_DONE);
            opt.set("score", answer.getIntValue("score"));
            opt.set("summary", answer.getString("summary"));
            opt.set("suggestions", JSONArray.toJSONString(list(answer.getJSONArray("suggestions"))));
            opt.set("optimized_resume", answer.getString("optimizedResume"));
        }
        opt.set("finish_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{opt});
        LOG.info("简历优化 {} 结束，状态：{}", optId, opt.getString("status"));
    }

    /**
     * The three prompt variables shared by the match and optimize prompts.
     */
    private static Map<String, String> vars(String jobName, String jd, String resume) {
        Map<String, String> vars = new HashMap<>(4);
        vars.put("jobName", jobName);
        vars.put("jd", jd);
        vars.put("resume", resume);
        return vars;
    }

    /**
     * A missing array becomes an immutable empty list.
     */
    private static List<String> list(JSONArray array) {
        return array == null ? List.of() : array.toJavaList(String.class);
    }

    private static Map<String, Object> success(Map<String, Object> data) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", true);
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> fail(String errMsg) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", false);
        result.put("errMsg", errMsg);
        return result;
    }
}
