/*
 * Serves job data from JobService: the full job list, and a single job looked up by numeric id. A
 * job without a non-empty "description" value is reported as a failure, the same as a missing job.
 */
package kd.tsc.recru.webapi.edu.job;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.domain.edu.job.JobService;

/**
 * @Description: 岗位Controller层
 */
@ApiController(value = "EduJobController", desc = "岗位接口")
public class EduJobController {
    private static final Log LOG = LogFactory.getLog(EduJobController.class);
    
    
    /**
     * 获取岗位列表
     *
     * @return 岗位列表
     */
    @ApiGetMapping(value = "/edu_interview/jobs_list")
    public CustomApiResult<List<Map<String, Object>>> getJobList() {
        JobService jobService = new JobService();
        List<Map<String, Object>> jobList = jobService.getJobList();
        // Null and empty lists both fail with "500"; the size is logged only on success.
        if (jobList == null || jobList.isEmpty()) {
            return CustomApiResult.fail("500", "The jobList is empty");
        }
        LOG.info("type count:{}", jobList.size());
        return CustomApiResult.success(jobList);
    }
    
    
    /**
     * 获取岗位详情
     *
     * @param jobId 岗位Id
     * @return 岗位信息
     */
    @ApiGetMapping(value = "/edu_interview/jobs")
    public CustomApiResult<Map<String, Object>> getJob(
            @ApiParam(value = "岗位ID", required = true, example = "987654321") String jobId) {
        // Null or empty ids are rejected before parsing, so the catch below only sees non-numeric
        // text or service errors.
        if (jobId == null || jobId.isEmpty()) {
            return CustomApiResult.fail("500", "The jobId is empty");
        }
        try {
            long jobIdLong = Long.parseLong(jobId);
            JobService jobService = new JobService();
            Map<String, Object> jobInfo = jobService.getJob(jobIdLong);
            if (jobInfo == null) {
                return CustomApiResult.fail("500", "The jobInfo is empty");
            }
            // String.valueOf lets a non-string description count. A whitespace-only " " passes
            // because only isEmpty is checked, while a null value or "" returns the same "jobInfo
            // is empty" failure as a missing job.
            Object descriptionValue = jobInfo.get("description");
            String description = descriptionValue == null ? null : String.valueOf(descriptionValue);
            if (description == null || description.isEmpty()) {
                return CustomApiResult.fail("500", "The jobInfo is empty");
            }
            return CustomApiResult.success(jobInfo);
        } catch (Exception exp) {
            LOG.warn("getJob error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }
}
