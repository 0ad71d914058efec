/*
 * Scores resumes against a position with a large-language-model prompt and keeps each outcome as a
 * report record owned by a user. smartMatch (free position text, current user) and
 * smartMatchForInterview (a stored position, owned by its creator) both feed matchAndSave.
 * matchAndSave loads the resume text, fills the prompt, parses the JSON reply and inserts or
 * overwrites the report. The list, detail and delete methods touch only reports whose user is the
 * current request user. toDetail gives match results and detail views the same shape.
 */
package kd.tsc.recru.business.application.smartmatch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 智能匹配应用服务：简历与职位的智能匹配和报告。
 * 每份简历与每个职位（职位ID，或按名称匹配时的职位名称）只保留一份报告（recru_smartmatch_report），归属用户。
 */
public class SmartMatchApp {

    private static final Log LOG = LogFactory.getLog(SmartMatchApp.class);

    public static final String REPORT_ENTITY = "recru_smartmatch_report";

    private static final String MATCH_PROMPT = "smart_match_resume";

    private static final String ASC = "asc";

    private static final String DESC = "desc";

    /**
     * 智能匹配：matchInfo 含 positionName、positionInfo、resumeIds，逐份简历评估并保存报告；
     * 返回 success、data（报告详情列表）、errMsg
     */
    public static Map<String, Object> smartMatch(Map<String, Object> matchInfo) {
        // positionName and positionInfo must be present, since toString is called on them
        // directly. resumeIds may be a collection or comma-separated text: "12, 34" splits into
        // "12" and " 34", and each id is trimmed before parsing below.
        String positionName = matchInfo.get("positionName").toString();
        String positionInfo = matchInfo.get("positionInfo").toString();
        Object resumeIdsObj = matchInfo.get("resumeIds");
        Collection<?> resumeIds = resumeIdsObj instanceof Collection ? (Collection<?>) resumeIdsObj
                : Arrays.asList(resumeIdsObj.toString().split(","));
        long userId = RequestContext.get().getCurrUserId();
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> reports = new ArrayList<>();
        try {
            for (Object resumeId : resumeIds) {
                // Position id 0 marks matching by position name only; matchAndSave stores it as no
                // position.
                DynamicObject report = matchAndSave(userId, Long.parseLong(resumeId.toString().trim()), 0L,
                        positionName, positionInfo);
                reports.add(toDetail(report));
            }
        } catch (KDBizException e) {
            LOG.warn("智能匹配失败：{}", e.getMessage());
            result.put("success", false);
            result.put("errMsg", e.getMessage());
            return result;
        }
        result.put("success", true);
        result.put("data", reports);
        return result;
    }

    /**
     * 当前用户的匹配报告列表：search 按候选人或职位名称过滤；sortByMatch、sortByTime 取 asc 或 desc，
     * 同时给出时先按匹配分再按时间，都不给时按时间倒序
     */
    public static List<Map<String, String>> getReportsList(String search, String sortByMatch, String sortByTime) {
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        QFilter searchFilter = null;
        if (HRStringUtils.isNotBlank(search)) {
            // The trimmed search text is wrapped in wildcards and matched against either the
            // candidate name or the position name.
            String like = "%" + search.trim() + "%";
            searchFilter = new QFilter("name", "like", like).or("position_name", "like", like);
        }
        List<String> orders = new ArrayList<>();
        // Only asc or desc, in any case and with surrounding spaces, is accepted; other values are
        // ignored. For sortByMatch " DESC " and sortByTime "asc" the order becomes "score desc,
        // create_time asc".
        if (isDirection(sortByMatch)) {
            orders.add("score " + sortByMatch.trim().toLowerCase());
        }
        if (isDirection(sortByTime)) {
            orders.add("create_time " + sortByTime.trim().toLowerCase());
        }
        String orderBy = orders.isEmpty() ? "create_time desc" : String.join(", ", orders);
        List<Map<String, String>> list = new ArrayList<>();
        for (DynamicObject report : BusinessDataServiceHelper.load(REPORT_ENTITY,
                "id, resume, name, position_name, score, summary, create_time",
                new QFilter[]{userFilter, searchFilter}, orderBy)) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", report.getString("id"));
            item.put("resumeId", report.getString("resume.id"));
            item.put("name", report.getString("name"));
            item.put("positionName", report.getString("position_name"));
            item.put("score", report.getString("score"));
            item.put("summary", report.getString("summary"));
            item.put("createTime", formatTime(report.getDate("create_time")));
            list.add(item);
        }
        return list;
    }

    /**
     * 匹配报告详情；报告不存在或不属于当前用户时抛出业务异常
     */
    public static Map<String, Object> getDetailInfoById(long id) {
        // Filtering on both id and user makes another user's report look missing, so it raises the
        // same exception as an unknown id.
        DynamicObject report = BusinessDataServiceHelper.loadSingle(REPORT_ENTITY, new QFilter[]{
                new QFilter("id", "=", id), new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        if (report == null) {
            throw new KDBizException("匹配报告不存在。");
        }
        return toDetail(report);
    }

    /**
     * 删除当前用户的匹配报告，没有删除任何报告时返回 false
     */
    public static boolean deleteReportById(long id) {
        // Another user's report matches no row, so the result is false, just as for an unknown id.
        int count = DeleteServiceHelper.delete(REPORT_ENTITY, new QFilter[]{
                new QFilter("id", "=", id), new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        return count > 0;
    }

    /**
     * 为投递的简历生成智能匹配记录，报告归属职位的创建人
     */
    public void smartMatchForInterview(Long resumeId, long positionId) {
        // The position is loaded before the resume id is checked. If either is missing, the method
        // only logs and returns.
        DynamicObject position = BusinessDataServiceHelper.loadSingle(positionId, "recru_position");
        if (resumeId == null || position == null) {
            LOG.warn("投递简历智能匹配跳过，简历：{}，职位：{}不存在", resumeId, positionId);
            return;
        }
        StringBuilder positionInfo = new StringBuilder();
        // Non-blank position text fields are concatenated in this order, each followed by a
        // newline; blank fields are skipped.
        for (String field : new String[]{"description", "anoposrequirement", "education", "workexperience"}) {
            if (HRStringUtils.isNotBlank(position.getString(field))) {
                positionInfo.append(position.getString(field)).append('\n');
            }
        }
        try {
            // The report belongs to the position's creator, not the current user. Business
            // exceptions are logged and swallowed, so the caller carries on.
            matchAndSave(position.getLong("creator"), resumeId, positionId, position.getString("name"),
                    positionInfo.toString());
        } catch (KDBizException e) {
            LOG.warn("投递简历{}与职位{}智能匹配失败：{}", resumeId, positionId, e.getMessage());
        }
    }

    /**
     * 调用大模型评估简历与职位的匹配度，写入（或覆盖）该简历与职位的报告
     */
    private static DynamicObject matchAndSave(long userId, long resumeId, long positionId, String positionName,
                                              String positionInfo) {
        // The resume record must exist; the standard resume is optional.
        DynamicObject resume = BusinessDataServiceHelper.loadSingle(resumeId, "recru_resume");
        DynamicObject standardResume = BusinessDataServiceHelper.loadSingle("recru_standardresume",
                new QFilter[]{new QFilter("resume", "=", resumeId)});
        if (resume == null) {
            throw new KDBizException("简历不存在：" + resumeId);
        }
        // Text comes from the standard resume's full text, else the resume's own text. With
        // neither, the resume is treated as not yet parsed.
        String resumeText = standardResume == null ? null : standardResume.getString("full_text");
        if (HRStringUtils.isBlank(resumeText)) {
            resumeText = resume.getString("text");
        }
        if (HRStringUtils.isBlank(resumeText)) {
            throw new KDBizException("简历尚未解析完成：" + resume.getString("name"));
        }
        // The standard resume's name wins when non-blank; otherwise the resume record's name is
        // used.
        String name = standardResume == null || HRStringUtils.isBlank(standardResume.getString("name"))
                ? resume.getString("name") : standardResume.getString("name");

        Map<String, String> vars = new HashMap<>();
        vars.put("positionName", positionName);
        vars.put("positionInfo", oneBlock(positionInfo));
        vars.put("resume", oneBlock(resumeText));
        String llmValue = AIPromptService.callForText(MATCH_PROMPT, "smart_match_" + resumeId, vars);
        // Markdown code fences around the reply are removed before parsing: a reply of ```json,
        // then the object, then ``` leaves just the object. What remains must parse as a JSON
        // object.
        JSONObject evaluation = JSON.parseObject(llmValue.replaceAll("```(json)?", "").trim());

        // At most one report is kept per user, resume, position id and position name. A match on
        // all four is overwritten; otherwise a new report is created with these key fields.
        QFilter[] reportFilters = {new QFilter("user", "=", userId), new QFilter("resume", "=", resumeId),
                new QFilter("position", "=", positionId), new QFilter("position_name", "=", positionName)};
        DynamicObject report = BusinessDataServiceHelper.loadSingle(REPORT_ENTITY, reportFilters);
        if (report == null) {
            report = BusinessDataServiceHelper.newDynamicObject(REPORT_ENTITY);
            report.set("user", userId);
            report.set("resume", resumeId);
            // Position id 0 is stored as an empty position reference.
            report.set("position", positionId == 0L ? null : positionId);
            report.set("position_name", positionName);
        }
        report.set("name", name);
        report.set("position_info", positionInfo);
        // A missing score reads as 0. The point lists are stored as JSON text and parsed back into
        // string lists in toDetail.
        report.set("score", evaluation.getIntValue("score"));
        report.set("matched_points", JSON.toJSONString(evaluation.getJSONArray("matchedPoints")));
        report.set("missing_points", JSON.toJSONString(evaluation.getJSONArray("missingPoints")));
        report.set("summary", evaluation.getString("summary"));
        // create_time is reset on every evaluation, so time sorting reflects the latest match
        // rather than the first.
        report.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{report});
        LOG.info("简历{}与职位{}匹配完成，得分{}", resumeId, positionName, report.getInt("score"));
        return report;
    }

    private static Map<String, Object> toDetail(DynamicObject report) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", report.getString("id"));
        detail.put("resumeId", report.getString("resume.id"));
        detail.put("name", report.getString("name"));
        detail.put("positionId", report.getString("position.id"));
        detail.put("positionName", report.getString("position_name"));
        detail.put("positionInfo", report.getString("position_info"));
        detail.put("score", report.getInt("score"));
        detail.put("matchedPoints", JSON.parseArray(report.getString("matched_points"), String.class));
        detail.put("missingPoints", JSON.parseArray(report.getString("missing_points"), String.class));
        detail.put("summary", report.getString("summary"));
        detail.put("createTime", formatTime(report.getDate("create_time")));
        return detail;
    }

    /** 去掉空行，使一段输入在提示词中保持为一段 */
    private static String oneBlock(String text) {
        // Any run of empty or whitespace-only lines collapses to a single newline: "a", a blank
        // line, a line of spaces, then "b" becomes "a" and "b" on consecutive lines. Null becomes
        // an empty string.
        return text == null ? "" : text.replaceAll("\\n\\s*\\n", "\n").trim();
    }

    private static boolean isDirection(String sort) {
        // Accepts only asc or desc, ignoring case and surrounding spaces; null is rejected.
        return sort != null && (ASC.equalsIgnoreCase(sort.trim()) || DESC.equalsIgnoreCase(sort.trim()));
    }

    private static String formatTime(Date date) {
        // A new formatter is made per call, so none is shared between threads. Null dates stay
        // null.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
