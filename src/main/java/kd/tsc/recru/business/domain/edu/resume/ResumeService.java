/*
 * Reads a student's resume and pages through resume-optimization records of the current user.
 * getOptimizedResumeList narrows listOptRecords to finished records. listOptRecords loads rows
 * newest first and cuts out one page, and toOptMap flattens each row into string fields with a
 * formatted time.
 */
package kd.tsc.recru.business.domain.edu.resume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 校招简历服务：学生简历（recru_edu_resume）读取、简历优化记录（recru_edu_resume_opt）分页查询
 */
public class ResumeService {

    public static final String RESUME_ENTITY = "recru_edu_resume";

    public static final String OPT_ENTITY = "recru_edu_resume_opt";

    /** 优化状态：优化中、已完成、失败 */
    public static final String OPT_RUNNING = "0";

    public static final String OPT_DONE = "1";

    public static final String OPT_FAILED = "2";

    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * 查询当前用户已完成优化的简历（按时间倒序分页，页码默认 1，每页默认 20 条）
     */
    public static List<Map<String, String>> getOptimizedResumeList(Integer pageNo, Integer pageSize) {
        // Only records in the done state are listed; running and failed ones are excluded.
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("status", "=", OPT_DONE);
        return listOptRecords(filter, pageNo, pageSize);
    }

    /**
     * 读取当前用户的简历，不存在或不属于当前用户返回 null
     */
    public static DynamicObject loadUserResume(long resumeId) {
        // Filtering on the current user makes another user's resume id return null.
        return BusinessDataServiceHelper.loadSingle(RESUME_ENTITY, new QFilter[]{
                new QFilter("id", "=", resumeId).and("user", "=", RequestContext.get().getCurrUserId())});
    }

    /**
     * 按条件分页查询优化记录（按时间倒序）
     */
    public static List<Map<String, String>> listOptRecords(QFilter filter, Integer pageNo, Integer pageSize) {
        // A null page number means page 1; a null or non-positive size falls back to 20.
        int page = pageNo == null ? 1 : pageNo;
        int size = pageSize == null || pageSize <= 0 ? DEFAULT_PAGE_SIZE : pageSize;
        // The query fetches the first page*size rows and the loop keeps the tail. For page 3 and
        // size 20 it loads up to 60 rows and returns indices 40 to 59, or fewer on the last page.
        DynamicObject[] records = BusinessDataServiceHelper.load(OPT_ENTITY,
                "id, resume, job_name, score, status, create_time", new QFilter[]{filter}, "create_time desc, id desc", page * size);
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < records.length; i++) {
            list.add(toOptMap(records[i]));
        }
        return list;
    }

    /**
     * 优化记录的概要：optId、resumeId、resumeName、jobName、score、status、createTime
     */
    public static Map<String, String> toOptMap(DynamicObject opt) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("optId", opt.getString("id"));
        map.put("resumeId", opt.getString("resume.id"));
        map.put("resumeName", opt.getString("resume.file_name"));
        map.put("jobName", opt.getString("job_name"));
        // The score is shown only for finished optimizations; other states give an empty string.
        map.put("score", OPT_DONE.equals(opt.getString("status")) ? opt.getString("score") : "");
        map.put("status", opt.getString("status"));
        map.put("createTime", formatTime(opt.getDate("create_time")));
        return map;
    }

    /**
     * 时间格式化为 yyyy-MM-dd HH:mm:ss，空时为空串
     */
    public static String formatTime(Date time) {
        return time == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }
}
