/*
 * Looks up the raw text of one job by id through JobApp and returns it as a string. A null id, a
 * non-numeric id or no text found each gives a localized failure message under code "-1".
 */
package kd.tsc.recru.webapi.edu.job;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.edu.job.JobApp;

import org.apache.commons.lang.StringUtils;

@ApiController(value = "JobController", desc = "岗位来源接口")
public class JobController {

    @ApiGetMapping(value = "/edu/jobs/info")
    public CustomApiResult<String> getJobRawTextById(
            @ApiParam(value = "岗位ID", required = true, example = "132456") String jobId) {
        if (jobId == null) {
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数不能为空", "ResumeOptController_0", "tsc-recru-webapi", new Object[0]));
        }
        // An empty string reaches this parse and fails as a format error rather than as a missing
        // parameter.
        long jobIdLong;
        try {
            jobIdLong = Long.parseLong(jobId);
        } catch (Exception e) {
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数格式错误", "ResumeOptController_1", "tsc-recru-webapi", new Object[0]));
        }
        JobApp jobApp  = new JobApp();
        String jobRawText = jobApp.getJobRawTextById(jobIdLong);
        // Commons Lang isEmpty treats both null and "" as not found.
        if(StringUtils.isEmpty(jobRawText)){
            return CustomApiResult.fail("-1", ResManager.loadKDString("未查询到该岗位信息",  "JobController_0", "tsc-recru-webapi", new Object[0]));
        }
        return CustomApiResult.success(jobRawText);
    }
}
