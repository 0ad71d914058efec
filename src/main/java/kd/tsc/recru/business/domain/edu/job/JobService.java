/*
 * Serves the preset campus job catalogue: the full list ordered by seq then id, and a single job
 * by primary key. Both are shaped into the same map by toMap.
 */
package kd.tsc.recru.business.domain.edu.job;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 校招岗位服务：岗位列表和详情（预置实体 recru_edu_job）
 */
public class JobService {

    public static final String JOB_ENTITY = "recru_edu_job";

    /**
     * 获取岗位列表
     */
    public List<Map<String, Object>> getJobList() {
        List<Map<String, Object>> jobs = new ArrayList<>();
        // No filter is passed, so every job row is returned.
        for (DynamicObject job : BusinessDataServiceHelper.load(JOB_ENTITY, "id, name, category, city, education, description",
                null, "seq, id")) {
            jobs.add(toMap(job));
        }
        return jobs;
    }

    /**
     * 获取岗位详情，不存在返回 null
     */
    public Map<String, Object> getJob(long jobId) {
        // Loads by primary key; an unknown id gives null, which is passed through to the caller.
        DynamicObject job = BusinessDataServiceHelper.loadSingle(jobId, JOB_ENTITY);
        return job == null ? null : toMap(job);
    }

    private static Map<String, Object> toMap(DynamicObject job) {
        // LinkedHashMap keeps a fixed key order, and the id is returned as a string.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", job.getString("id"));
        map.put("name", job.getString("name"));
        map.put("category", job.getString("category"));
        map.put("city", job.getString("city"));
        map.put("education", job.getString("education"));
        map.put("description", job.getString("description"));
        return map;
    }
}
