/*
 * Exposes the smart-matching web API: a POST that matches resumes against a position and four
 * GET-free reads of saved reports. The match request is checked for its required keys and then
 * against a per-user upload quota taken from configuration. It is then handed to SmartMatchApp,
 * whose map carries success, data and errMsg and is turned into a success or fail result. The
 * report list, detail and delete endpoints pass their parameters straight to SmartMatchApp, and
 * the class keeps no state beyond its logger.
 */
package kd.tsc.recru.webapi.newapi.smartmatch;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.resume.ResumeApp;
import kd.tsc.recru.business.application.smartmatch.SmartMatchApp;
import kd.tsc.recru.business.infra.util.CommonUtils;
import kd.tsc.recru.business.infra.util.HRStringUtils;

@ApiController(value = "SmartMatchController", desc = "智能匹配")
public class SmartMatchController {
    private static final Log LOG = LogFactory.getLog(SmartMatchController.class);
    @ApiPostMapping("/smart/match")
    public CustomApiResult<@ApiResponseBody("响应结果") List<Map<String, Object>>> smartMatch(@ApiRequestBody("匹配信息") Map<String, Object> matchInfo)
    {
        // The three keys only need to be present and non-null; their types and contents are not
        // checked here, so a missing body or any one absent key fails with code -1.
        if (matchInfo == null ||
            matchInfo.get("positionName") == null ||
            matchInfo.get("positionInfo") == null ||
            matchInfo.get("resumeIds") == null){
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数异常。", "SmartMatchController_0", "tsc-recru-webapi"));
        }
        ResumeApp resumeApp = new ResumeApp();
        // The quota compares how many resumes the current user has uploaded with a configured
        // limit, read as a string.
        int uploadResumeNum = resumeApp.getUploadResumeNumByUser();
        String maxUploadResumeNumStr = CommonUtils.getValueByConfigNum("maxUploadResumeNum");
        LOG.info("当前用户已上传简历数：{}, 最大限制数：{}", uploadResumeNum, maxUploadResumeNumStr);
        // A blank or missing config value means no limit is applied and matching always proceeds.
        if (HRStringUtils.isNotBlank(maxUploadResumeNumStr)) {
            LOG.info("maxUploadResumeNumStr size : {}", maxUploadResumeNumStr.length());
            int maxUploadResumeNum = Integer.parseInt(maxUploadResumeNumStr);
            // The comparison is inclusive: with a limit of "5", a user at 5 uploads is rejected
            // while a user at 4 may run one more match.
            if (uploadResumeNum >= maxUploadResumeNum) {
                return CustomApiResult.fail("-1", "超出可体验简历解析次数，请联系销售人员");
            }
        }

        Map<String, Object> result = SmartMatchApp.smartMatch(matchInfo);
        // The result map must carry a Boolean under "success"; on true, "data" is returned as the
        // list, and otherwise "errMsg" becomes the failure message.
        if ((Boolean) result.get("success")) {
            return CustomApiResult.success((List<Map<String, Object>>) result.get("data"));
        } else {
            return CustomApiResult.fail("-1", (String) result.get("errMsg"));
        }
    }

    @ApiGetMapping("/smart/reports_list")
    public CustomApiResult<@ApiResponseBody("响应结果") List<Map<String, String>>> getReportsList(
            @ApiParam("名称搜索内容") String search,
            @ApiParam("按匹配结果排序") String sortByMatch,
            @ApiParam("按时间排序") String sortByTime)
    {
        // Search text and both sort flags are forwarded as raw strings, with no checking or
        // defaults at this layer.
        List<Map<String, String>> result = SmartMatchApp.getReportsList(search, sortByMatch, sortByTime);
        return CustomApiResult.success(result);
    }

    @ApiGetMapping("/smart/get_detail_report")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getDetailInfoById(
            @ApiParam(value = "报告ID", required = true) long id)
    {
        return CustomApiResult.success(SmartMatchApp.getDetailInfoById(id));
    }

    @ApiGetMapping("/smart/delete")
    public CustomApiResult<@ApiResponseBody("响应结果") String> deleteReportById(
            @ApiParam(value = "报告ID", required = true) long id)
    {
        // A false return is reported as a localized failure, while success carries no data.
        boolean result = SmartMatchApp.deleteReportById(id);
        if (result) {
            return CustomApiResult.success(null);
        } else {
            return CustomApiResult.fail("-1", ResManager.loadKDString("删除失败。", "SmartMatchController_2", "tsc-recru-webapi"));
        }
    }
}
