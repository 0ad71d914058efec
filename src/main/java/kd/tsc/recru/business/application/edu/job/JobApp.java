/*
 * Loads a campus job by id and returns its stored full JD text, or null when no job has that id.
 */
package kd.tsc.recru.business.application.edu.job;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.recru.business.domain.edu.job.JobService;

/**
 * 校招岗位应用服务
 */
public class JobApp {
    /**
     * 获取岗位原始文本（完整JD），岗位不存在返回 null
     */
    public String getJobRawTextById(long jobId) {
        DynamicObject job = BusinessDataServiceHelper.loadSingle(jobId, JobService.JOB_ENTITY);
        return job == null ? null : job.getString("raw_text");
    }
}
