/*
 * Endpoints for resume optimization and job matching; each validates its string ids, parses them
 * to long, then delegates to a new ResumeOptApp. The app returns a map whose "success" flag
 * decides between returning its "data" map and failing with "errMsg" under code "-1", while the
 * list endpoint returns the app's list directly. Parameter problems fail with localized messages
 * before the app is called, so the app only ever receives parsed numbers.
 */
package kd.tsc.recru.webapi.edu.optimize;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.edu.optimization.ResumeOptApp;

import org.apache.commons.lang.StringUtils;

@ApiController(value = "ResumeOptController", desc = "简历优化接口")
public class ResumeOptController {
    
    /**
     * 开始简历优化
     *
     * @param jobName  岗位名称
     * @param jd       岗位详情
     * @param resumeId 简历id
     * @return CustomApiResult<Map < String, Object>>
     */
    
    @ApiPostMapping(value = "/edu/resume_opt/start")
    public CustomApiResult<Map<String, Object>> executeOptimizing(
            @ApiParam("岗位名称") String jobName, @ApiParam("岗位详情") String jd, @ApiParam("简历id") String resumeId) {
        // All three values must be non-empty; jobName and jd are passed on as text, and only
        // resumeId is parsed.
        if (StringUtils.isEmpty(jobName) || StringUtils.isEmpty(jd) || StringUtils.isEmpty(resumeId)) {
            return CustomApiResult.fail("-1",
                    ResManager.loadKDString("参数不能为空", "ResumeOptController_0", "tsc-recru-webapi", new Object[0]));
        }
        long resumeIdLong;
        try {
            // Catching Exception here covers NumberFormatException, for example from "12a" or a
            // value beyond the long range.
            resumeIdLong = Long.parseLong(resumeId);
        } catch (Exception e) {
            return CustomApiResult.fail("-1",
                    ResManager.loadKDString("参数格式错误", "ResumeOptController_1", "tsc-recru-webapi", new Object[0]));
        }
        ResumeOptApp resumeOptApp = new ResumeOptApp();
        // 调用应用层执行具体的优化逻辑
        Map<String, Object> result = resumeOptApp.executeOptimizing(jobName, jd, resumeIdLong);
        // Success requires the "success" key to be present and true; otherwise "errMsg" is
        // returned, which is null text if the app gave none.
        if (result.get("success") == null || !((boolean) result.get("success"))) {
            return CustomApiResult.fail("-1", (String) result.get("errMsg"));
        }
        // "data" is returned as given, so a null data map gives a success with no payload.
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        return CustomApiResult.success(data);
    }
    
    /**
     * 使用推荐岗位开始简历优化
     *
     * @param jobId 岗位id
     * @param resumeId 简历ID
     * @return CustomApiResult<Map < String, Object>>
     */
    
    @ApiGetMapping(value = "/edu/resume_opt/rec_start")
    public CustomApiResult<Map<String, Object>> executeOptimizingById(
            @ApiParam(value = "岗位id", required = true, example = "123456") String jobId,
            @ApiParam(value = "简历id", required = true, example = "789456") String resumeId) {
    
        // The emptiness check comes first, so blank ids get the 参数不能为空 message instead of the
        // format one.
        if (StringUtils.isEmpty(jobId) || StringUtils.isEmpty(resumeId)) {
            return CustomApiResult.fail("-1",
                    ResManager.loadKDString("参数不能为空", "ResumeOptController_0", "tsc-recru-webapi", new Object[0]));
        }
        long resumeIdLong;
        long jobIdLong;
        try {
            resumeIdLong = Long.parseLong(resumeId);
            // Both ids are parsed in one try, so a bad value in either gives the same format error
            // without saying which one.
            jobIdLong = Long.parseLong(jobId);
        } catch (Exception e) {
            return CustomApiResult.fail("-1",
                    ResManager.loadKDString("参数格式错误", "ResumeOptController_1", "tsc-recru-webapi", new Object[0]));
        }
        ResumeOptApp resumeOptApp = new ResumeOptApp();
        // 调用应用层执行具体的优化逻辑
        Map<String, Object> result = resumeOptApp.executeOptimizingById(jobIdLong, resumeIdLong);
        if (result.get("success") == null || !((boolean) result.get("success"))) {
            return CustomApiResult.fail("-1", (String) result.get("errMsg"));
        }
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        return CustomApiResult.success(data);
    }
    

    /**
     * 获取简历优化记录列表
     *
     * @param isThisWeek 是否获取本周的
     * @param pageNo     页号
     * @param pageSize   页面大小
     * @return CustomApiResult<List < Map < String, String>>>
     */
    
    @ApiGetMapping(value = "/edu/resume_opt/list")
    public CustomApiResult<List<Map<String, String>>> getOptRecordList(
            @ApiParam(value = "是否本周", required = true) boolean isThisWeek,
            @ApiParam(value = "页码", example = "1") Integer pageNo,
            @ApiParam(value = "每页数量", example = "20") Integer pageSize) {
        // Only a pageNo of zero or below is rejected; a null pageNo and any pageSize, including
        // null, reach getOptRecordList unchanged.
        if (pageNo != null && pageNo <= 0) {
            return CustomApiResult.fail("-1",
                    ResManager.loadKDString("当前页必须大于0", "ResumeController_2", "tsc-recru-webapi", new Object[0]));
        }
        ResumeOptApp resumeOptApp = new ResumeOptApp();
        // 调用应用层的方法获取优化记录列表
        List<Map<String, String>> result = resumeOptApp.getOptRecordList(isThisWeek, pageNo, pageSize);
        // The list is returned as success with no null or emptiness check, unlike the map results
        // of the other endpoints here.
        return CustomApiResult.success(result);
    }
    
    
    /**
     * 获取匹配度，返回匹配度预测分析
     *
     * @param externalJdId 外部岗位id
     * @param resumeId     简历id
     * @return CustomApiResult<Map < String, Object>>
     */
    
    @ApiGetMapping(value = "/edu/resumes/match")
    public CustomApiResult<Map<String, Object>> resumeEvaluateByExternalJd(
            @ApiParam(value = "外部岗位ID", required = true, example = "123456") String externalJdId,
            @ApiParam(value = "简历ID", required = true, example = "123456") String resumeId) {
        // There is no emptiness check here: a null or empty id fails in Long.parseLong and is
        // reported as a format error.
        long resumeIdLong;
        long jobId;
        try {
            resumeIdLong = Long.parseLong(resumeId);
            // externalJdId is parsed into jobId and passed to the app first, ahead of the resume
            // id.
            jobId = Long.parseLong(externalJdId);
        } catch (Exception e) {
            return CustomApiResult.fail("-1",
                    ResManager.loadKDString("参数格式错误", "ResumeOptController_1", "tsc-recru-webapi", new Object[0]));
        }
        ResumeOptApp resumeOptApp = new ResumeOptApp();
        Map<String, Object> result = resumeOptApp.resumeEvaluateByExternalJd(jobId, resumeIdLong);
        if (result.get("success") == null || !((boolean) result.get("success"))) {
            return CustomApiResult.fail("-1", (String) result.get("errMsg"));
        }
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        return CustomApiResult.success(data);
    }

    
    /**
     * 获取优化详情
     *
     * @param optId 优化记录id
     * @return CustomApiResult<Map < String, Object>>
     */
    @ApiGetMapping(value = "/edu/resume_opt/detail")
    public CustomApiResult<Map<String, Object>> getOptimizeDetail(
            @ApiParam(value = "优化记录ID", required = true, example = "123456") String optId) {
        long optIdLong;
        try {
            optIdLong = Long.parseLong(optId);
        } catch (Exception e) {
            return CustomApiResult.fail("-1",
                    ResManager.loadKDString("参数格式错误", "ResumeOptController_1", "tsc-recru-webapi", new Object[0]));
        }
        ResumeOptApp resumeOptApp = new ResumeOptApp();
        Map<String, Object> result = resumeOptApp.getOptimizeDetail(optIdLong);
        // Result handling matches the other optimization endpoints: the flag check, then either
        // "errMsg" or "data".
        if (result.get("success") == null || !((boolean) result.get("success"))) {
            return CustomApiResult.fail("-1", (String) result.get("errMsg"));
        }
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        return CustomApiResult.success(data);
    }
}
