/*
 * Exposes interview endpoints over the open API; each handler creates a fresh application or
 * domain object per request and turns its output into a CustomApiResult. Identifier parameters
 * arrive as strings and are parsed to long before being passed on. Parse errors and other
 * exceptions inside the try blocks become code "500" carrying the exception message, and a warning
 * is logged. Prepare and chat read flag keys such as "success", "message" and "code" from their
 * result maps to choose between success and failure. Apart from the shared logger, no state is
 * kept between calls.
 */
package kd.tsc.recru.webapi.edu.interview;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.tsc.recru.business.application.edu.interview.InterviewManageApp;
import kd.tsc.recru.business.application.edu.interview.InterviewReportApp;
import kd.tsc.recru.business.application.edu.interview.InterviewSessionApp;
import kd.tsc.recru.business.domain.edu.interview.InterviewControlService;

/**
 * @Description: 面试Controller层
 */
@ApiController(value = "EduInterviewController", desc = "面试接口")
public class EduInterviewController {
    private static final Log LOG = LogFactory.getLog(EduInterviewController.class);
    
    /**
     * 获取面试题型设置
     *
     * @return 面试题型设置列表
     */
    @ApiGetMapping(value = "/edu_interview/config")
    public CustomApiResult<List<Map<String, Object>>> getConfig() {
        InterviewControlService interviewControlService = new InterviewControlService();
        List<Map<String, Object>> config = interviewControlService.getConfig();
        // Both null and an empty list are reported as failure code "500", so a caller never
        // receives a success with no question-type settings.
        if (config == null || (config.size() == 0)) {
            return CustomApiResult.fail("500", "config is empty");
        }
        return CustomApiResult.success(config);
    }
    
    /**
     * 获取面试记录
     *
     * @return 面试记录
     */
    @ApiGetMapping(value = "/edu_interview/interview_records")
    public CustomApiResult<List<Map<String, Object>>> getInterViewRecord() {
        InterviewManageApp interviewManageApp = new InterviewManageApp();
        List<Map<String, Object>> interviewRecord = interviewManageApp.getInterViewRecord();
        // This follows the same rule as getConfig: an empty record list is a failure, not an empty
        // success.
        if (interviewRecord == null || interviewRecord.isEmpty()) {
            return CustomApiResult.fail("500", "The interviewRecord is empty");
        }
        return CustomApiResult.success(interviewRecord);
    }
    
    
    /**
     * 面试预备阶段
     */
    
    @ApiPostMapping(value = "/edu_interview/interview_prepare")
    public CustomApiResult<Map<String, Object>> interviewPrepare(
            @ApiParam(value = "简历ID", required = true, example = "987654321") String resumeId,
            @ApiParam(value = "岗位信息", required = true) Map<String, Object> jobInfo,
            @ApiParam(value = "面试配置", required = true) List<String> config) {
        try {
            // A non-numeric or null resumeId throws NumberFormatException here, and the catch
            // below turns it into a "500" result.
            long resumeIdLong = Long.parseLong(resumeId);
            InterviewManageApp interviewManageApp = new InterviewManageApp();
            Map<String, Object> result = interviewManageApp.interviewPrepare(resumeIdLong, jobInfo, config);
            // The "message" key is checked first, so whenever it is present the call fails with
            // its text even if "success" is true. For example, {success=true, message="x"} yields
            // fail("-1", "x").
            if (result.get("message") != null) {
                return CustomApiResult.fail("-1", (String) result.get("message"));
            }
            // "success" must be present and true for the "data" map to be returned; a missing or
            // false flag falls through to "errMsg".
            if (result.get("success") != null && ((boolean) result.get("success"))) {
                return CustomApiResult.success((Map<String, Object>) result.get("data"));
            }
            return CustomApiResult.fail("-1", (String) result.get("errMsg"));
        } catch (Exception exp) {
            // This also catches a null result map or a value of the wrong type in the casts above.
            LOG.warn("interviewPrepare error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }
    
    
    /**
     * 聊天交互接口
     * 用于处理面试过程中的文本和语音交互
     *
     * @param interviewId 面试流程记录Id
     * @param seq         面试流程步骤序号
     * @param message     候选人回答内容
     * @param start       回答开始时间
     * @param end         回答结束时间
     * @param voice       回答音频文件
     * @return 面试交互结果，包含下一步操作、提示信息等
     */
    @ApiPostMapping(value = "/edu_interview/chat")
    public CustomApiResult<Map<String, Object>> chat(
            @ApiParam(value = "面试流程记录id", required = true, example = "123456789") String interviewId,
            @ApiParam(value = "面试流程步骤序号", required = true, example = "start/end/1/2/3/") String seq,
            @ApiParam(value = "候选人回答内容", required = false, example = "text") String message,
            @ApiParam(value = "回答开始时间", required = false, example = "2025-12-02") Date start,
            @ApiParam(value = "回答结束时间", required = false, example = "2025-12-02") Date end,
            @ApiParam(value = "回答音频文件", required = false) OpenApiFile voice) {
        InterviewSessionApp sessionApp = new InterviewSessionApp();
        // Only the text answer and its time span go into respParams, and the voice file is passed
        // separately. interviewId and seq are forwarded as strings without parsing.
        Map<String, Object> respParams = new HashMap<>(16);
        respParams.put("message", message);
        respParams.put("start", start);
        respParams.put("end", end);
        Map<String, Object> result = sessionApp.interviewChat(interviewId, seq, respParams, voice);
        // Any "code" key marks failure, whatever its value. "code" and "msg" are converted with
        // String.valueOf, so a missing "msg" becomes the text "null".
        if (result.containsKey("code")) {
            String msg = String.valueOf(result.get("msg"));
            String code = String.valueOf(result.get("code"));
            return CustomApiResult.fail(code, msg);
        }
        return CustomApiResult.success(result);
    }
    
    /**
     * 获取面试报告
     *
     * @param interviewId 面试流程记录Id
     * @return 结构化面试报告
     */
    @ApiGetMapping(value = "/edu_interview/reports")
    public CustomApiResult<Map<String, Object>> getInterviewReports(
            @ApiParam(value = "面试流程记录id", required = true, example = "123456789") String interviewId) {
        try {
            long interviewIdLong = Long.parseLong(interviewId);
            InterviewReportApp interviewReportApp = new InterviewReportApp();
            Map<String, Object> interviewReports = interviewReportApp.getInterviewReports(interviewIdLong);
            // A missing report is not treated as a failure: the result is success with null data
            // and the localized text 获取报告失败 as its message, so callers must test for empty data.
            if (interviewReports == null) {
                CustomApiResult<Map<String, Object>> result = CustomApiResult.success(null);
                result.setMessage(
                        ResManager.loadKDString("获取报告失败", "EduInterviewController_0", "tsc-recru-webapi", new Object[0]));
                return result;
            }
            return CustomApiResult.success(interviewReports);
        } catch (Exception exp) {
            LOG.warn("getInterviewReports error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }
    
    
    /**
     * 生成面试分析报告
     *
     * @param interviewId 面试流程记录Id
     * @return 生成结果
     */
    @ApiPostMapping(value = "/edu_interview/gen_reports")
    public CustomApiResult<Void> generateInterviewReport(
            @ApiParam(value = "面试流程记录id", required = true, example = "123456789") String interviewId) {
        try {
            long interviewIdLong = Long.parseLong(interviewId);
            InterviewReportApp interviewReportApp = new InterviewReportApp();
            // Generation runs before the result is built, so a success reply is sent only after
            // generateInterviewReport returns without throwing.
            interviewReportApp.generateInterviewReport(interviewIdLong);
            CustomApiResult<Void> result = CustomApiResult.success(null);
            result.setMessage(ResManager.loadKDString("生成成功", "EduInterviewController_1", "tsc-recru-webapi", new Object[0]));
            return result;
        } catch (Exception exp) {
            // An unparsable id, or any exception from generation, ends here with code "500".
            LOG.warn("generateInterviewReport error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }
}
