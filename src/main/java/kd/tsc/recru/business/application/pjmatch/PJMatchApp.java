/*
 * Matches every fully parsed resume received in a chat session against the position tied to that
 * session's confirmed JD, then returns the stored match reports sorted by score. pjMatch and
 * repeatMatch both check the session through getHistory and pass it to match; they differ only in
 * whether resumes that already have a report are matched again. match reads report entities before
 * and after running SmartMatchApp, so the returned list shows whatever reports the smart match
 * wrote.
 */
package kd.tsc.recru.business.application.pjmatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.recru.business.application.smartmatch.SmartMatchApp;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 人岗匹配应用服务：对话中收到的已解析简历与对话确认JD所建的职位逐一智能匹配（匹配报告即智能匹配报告），按得分排序
 */
public class PJMatchApp {

    private static final Log LOG = LogFactory.getLog(PJMatchApp.class);

    /**
     * 人岗匹配：尚无匹配报告的简历先匹配，返回全部简历的匹配结果
     */
    public static Map<String, Object> pjMatch(String historyId) {
        return match(getHistory(historyId), false);
    }

    /**
     * 人岗匹配重试：全部简历重新匹配
     */
    public static Map<String, Object> repeatMatch(String historyId) {
        return match(getHistory(historyId), true);
    }

    /**
     * Rejects a blank id without querying, and rejects a session whose jd field is blank, because
     * matching needs the position built from the confirmed JD.
     */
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

    private static Map<String, Object> match(DynamicObject history, boolean again) {
        String historyId = history.getString("historyid");
        long positionId = history.getLong("position.id");
        DynamicObject[] resumes = BusinessDataServiceHelper.load(ResumeService.RESUME_ENTITY, "id",
                new QFilter[]{new QFilter("session_id", "=", historyId),
                        new QFilter("parse_status", "=", ResumeService.PARSE_STATUS_DONE)});
        // Resume ids are collected into a set; if the session has no parsed resumes, the set is
        // empty and no matching runs.
        Set<Long> resumeIds = Arrays.stream(resumes).map(resume -> resume.getLong("id")).collect(Collectors.toSet());
        // The reports already stored for this position decide which resumes a first match can
        // skip.
        Set<Long> matchedIds = Arrays.stream(loadReports(positionId, resumeIds))
                .map(report -> report.getLong("resume.id")).collect(Collectors.toSet());
        SmartMatchApp smartMatchApp = new SmartMatchApp();
        for (Long resumeId : resumeIds) {
            // With again true, every resume is matched again; otherwise only resumes without a
            // report are matched, e.g. resumes 1, 2 and 3 with a report for 2 match only 1 and 3.
            if (again || !matchedIds.contains(resumeId)) {
                smartMatchApp.smartMatchForInterview(resumeId, positionId);
            }
        }
        // The reports are loaded again after matching so that newly written reports are included,
        // in the score-descending order set by loadReports.
        DynamicObject[] reports = loadReports(positionId, resumeIds);
        LOG.info("PJMatchApp.match history:{}, resumes:{}, reports:{}", historyId, resumeIds.size(), reports.length);

        List<Map<String, Object>> list = new ArrayList<>(reports.length);
        for (DynamicObject report : reports) {
            Map<String, Object> item = new HashMap<>(8);
            item.put("resumeId", report.getString("resume.id"));
            item.put("name", report.getString("name"));
            item.put("score", report.getInt("score"));
            item.put("reason", report.getString("summary"));
            // matched_points and missing_points are stored as JSON array strings and parsed here
            // into lists of strings.
            item.put("matchedPoints", JSON.parseArray(report.getString("matched_points"), String.class));
            item.put("missingPoints", JSON.parseArray(report.getString("missing_points"), String.class));
            list.add(item);
        }
        Map<String, Object> map = new HashMap<>(4);
        map.put("historyId", historyId);
        map.put("total", list.size());
        map.put("list", list);
        return map;
    }

    /**
     * Limits reports to this position and the session's resumes; score desc gives the order of the
     * returned list.
     */
    private static DynamicObject[] loadReports(long positionId, Set<Long> resumeIds) {
        return BusinessDataServiceHelper.load(SmartMatchApp.REPORT_ENTITY, "resume, name, score, summary, matched_points, missing_points",
                new QFilter[]{new QFilter("position.id", "=", positionId), new QFilter("resume.id", "in", resumeIds)},
                "score desc");
    }
}
