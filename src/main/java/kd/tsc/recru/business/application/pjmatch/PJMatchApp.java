package kd.tsc.recru.business.application.pjmatch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 人岗匹配应用服务：对话中收到的简历与对话确认的JD逐一匹配，按得分排序
 */
public class PJMatchApp {

    private static final Log LOG = LogFactory.getLog(PJMatchApp.class);

    public static final String RESULT_ENTITY = "recru_pj_match_result";

    /** 简历与岗位匹配评估的提示词编号 */
    private static final String MATCH_PROMPT = "smart_match_resume";

    /**
     * 人岗匹配：已有匹配结果时直接返回，否则先匹配
     */
    public static Map<String, Object> pjMatch(String historyId) {
        DynamicObject history = getHistory(historyId);
        DynamicObject[] results = loadResults(historyId);
        if (results.length == 0) {
            results = match(history);
        }
        return toResultMap(history, results);
    }

    /**
     * 人岗匹配重试：清除原有结果后重新匹配
     */
    public static Map<String, Object> repeatMatch(String historyId) {
        DynamicObject history = getHistory(historyId);
        DeleteServiceHelper.delete(RESULT_ENTITY, new QFilter[]{new QFilter("historyid", "=", historyId)});
        return toResultMap(history, match(history));
    }

    private static DynamicObject getHistory(String historyId) {
        DynamicObject history = HRStringUtils.isBlank(historyId) ? null : SessionHistoryService.loadHistory(historyId);
        if (history == null) {
            throw new KDBizException("对话不存在：" + historyId);
        }
        if (HRStringUtils.isBlank(history.getString("jd"))) {
            throw new KDBizException("对话尚未确认JD，无法人岗匹配");
        }
        return history;
    }

    private static DynamicObject[] loadResults(String historyId) {
        return BusinessDataServiceHelper.load(RESULT_ENTITY, "resume, standard_resume, score, reason",
                new QFilter[]{new QFilter("historyid", "=", historyId)}, "score desc");
    }

    /**
     * 对话收到的已解析简历逐一与JD匹配并保存结果
     */
    private static DynamicObject[] match(DynamicObject history) {
        String historyId = history.getString("historyid");
        DynamicObject[] resumes = BusinessDataServiceHelper.load(ResumeService.RESUME_ENTITY, "id",
                new QFilter[]{new QFilter("session_id", "=", historyId),
                        new QFilter("parse_status", "=", ResumeService.PARSE_STATUS_DONE)});
        Set<Long> resumeIds = Arrays.stream(resumes).map(resume -> resume.getLong("id")).collect(Collectors.toSet());
        DynamicObject[] standardResumes = BusinessDataServiceHelper.load(ResumeService.STANDARD_RESUME_ENTITY,
                "resume, name, full_text", new QFilter[]{new QFilter("resume.id", "in", resumeIds)});
        String positionName = HRStringUtils.isBlank(history.getString("position.name"))
                ? history.getString("name") : history.getString("position.name");
        long promptId = AIPromptService.getPromptId(MATCH_PROMPT);
        List<DynamicObject> results = new ArrayList<>(standardResumes.length);
        for (DynamicObject standardResume : standardResumes) {
            Map<String, String> params = new HashMap<>(4);
            params.put("positionName", positionName);
            params.put("positionInfo", history.getString("jd"));
            params.put("resume", standardResume.getString("full_text"));
            Map<String, Object> llmResult = AIPromptService.syncCall(promptId, historyId, params);
            if (!Boolean.TRUE.equals(llmResult.get("status"))) {
                LOG.warn("PJMatchApp.match llm failed, resume:{}, msg:{}", standardResume.getLong("id"), llmResult.get("errMsg"));
                continue;
            }
            JSONObject answer = JSON.parseObject(String.valueOf(((Map<?, ?>) llmResult.get("data")).get("llmValue")));
            DynamicObject result = BusinessDataServiceHelper.newDynamicObject(RESULT_ENTITY);
            result.set("historyid", historyId);
            result.set("resume", standardResume.getLong("resume.id"));
            result.set("standard_resume", standardResume.getLong("id"));
            result.set("score", answer.getBigDecimal("score"));
            result.set("reason", answer.getString("summary"));
            result.set("matched_points", String.join("、", answer.getJSONArray("matchedPoints").toJavaList(String.class)));
            result.set("missing_points", String.join("、", answer.getJSONArray("missingPoints").toJavaList(String.class)));
            result.set("create_time", new Date());
            results.add(result);
        }
        SaveServiceHelper.save(results.toArray(new DynamicObject[0]));
        LOG.info("PJMatchApp.match history:{}, resumes:{}, results:{}", historyId, resumeIds.size(), results.size());
        return loadResults(historyId);
    }

    private static Map<String, Object> toResultMap(DynamicObject history, DynamicObject[] results) {
        List<Map<String, Object>> list = new ArrayList<>(results.length);
        for (DynamicObject result : results) {
            Map<String, Object> item = new HashMap<>(8);
            item.put("resumeId", result.getString("resume.id"));
            item.put("standardResumeId", result.getString("standard_resume.id"));
            item.put("name", result.getString("standard_resume.name"));
            BigDecimal score = result.getBigDecimal("score");
            item.put("score", score);
            item.put("reason", result.getString("reason"));
            item.put("matchedPoints", result.getString("matched_points"));
            item.put("missingPoints", result.getString("missing_points"));
            list.add(item);
        }
        Map<String, Object> map = new HashMap<>(4);
        map.put("historyId", history.getString("historyid"));
        map.put("total", list.size());
        map.put("list", list);
        return map;
    }
}
