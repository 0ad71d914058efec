/*
 * Reads campus mock-interview data: the configured question types and an interview record of the
 * current user. getConfig turns every question type, loaded through loadTypes, into an ordered map
 * for the client. loadUserInterview scopes an interview lookup to the caller.
 */
package kd.tsc.recru.business.domain.edu.interview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 校招面试控制服务：面试题型设置（预置实体 recru_edu_question_type）、模拟面试记录（recru_edu_interview，
 * 分录 questions 为题目及作答）读取
 */
public class InterviewControlService {

    public static final String INTERVIEW_ENTITY = "recru_edu_interview";

    public static final String REPORT_ENTITY = "recru_edu_interview_report";

    /** 面试状态：待开始、进行中、已结束 */
    public static final String STATUS_READY = "0";

    public static final String STATUS_RUNNING = "1";

    public static final String STATUS_ENDED = "2";

    /**
     * Preset entity holding the question types; its seq field sets the display order used by
     * loadTypes.
     */
    private static final String TYPE_ENTITY = "recru_edu_question_type";

    /**
     * 获取面试题型设置：id、number、name、description、questionCount
     */
    public List<Map<String, Object>> getConfig() {
        List<Map<String, Object>> config = new ArrayList<>();
        // Passing null loads every question type without a filter.
        for (DynamicObject type : loadTypes(null)) {
            // LinkedHashMap keeps the keys in the listed order in the response.
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", type.getString("id"));
            map.put("number", type.getString("number"));
            map.put("name", type.getString("name"));
            map.put("description", type.getString("description"));
            map.put("questionCount", type.getInt("question_count"));
            config.add(map);
        }
        return config;
    }

    /**
     * 按编码读取题型（按设置顺序），numbers 为 null 时读取全部
     */
    public DynamicObject[] loadTypes(List<String> numbers) {
        // A null filter array means no restriction; otherwise only the given numbers are loaded,
        // still sorted by seq and then id.
        QFilter[] filters = numbers == null ? null : new QFilter[]{new QFilter("number", "in", numbers)};
        return BusinessDataServiceHelper.load(TYPE_ENTITY, "id, number, name, description, question_count", filters, "seq, id");
    }

    /**
     * 读取当前用户的面试记录，不存在或不属于当前用户返回 null
     */
    public static DynamicObject loadUserInterview(long interviewId) {
        // Matching both id and current user means another user's interview id yields null rather
        // than the record.
        return BusinessDataServiceHelper.loadSingle(INTERVIEW_ENTITY, new QFilter[]{
                new QFilter("id", "=", interviewId).and("user", "=", RequestContext.get().getCurrUserId())});
    }
}
