/*
 * Exposes three POST endpoints under /interview for the machine-led online interview: one chat
 * turn, saving an interview's video path, and reading its report. Each call builds a fresh
 * business object, and the controller keeps no state between requests. The chat endpoint relays to
 * InterviewControlApp. The other two parse the interview id to a long, use InterviewReportService,
 * and turn any exception into a fail result with code -1 and the exception message.
 */
package kd.tsc.recru.webapi.interview;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.interview.InterviewControlApp;
import kd.tsc.recru.business.domain.interview.InterviewReportService;
import kd.tsc.recru.common.dto.report.InterviewReport;

/**
 * @Description 在线面试UI端问答 API控制类
 */
@ApiController(value = "InterviewChatController", desc = "进行面试API接口")
@ApiMapping("/interview")
public class InterviewChatController {

    // 日志
    private static final Log LOG = LogFactory.getLog(InterviewChatController.class);

    /**
     * @Description POST方式调用
     * 人机在线面试问答
     * @param interviewId: 面试管理id
     * @param seq: 序号
     * @param message: 候选人回答内容
     * @return CustomApiResult<Map < String, Object>>
     */
    @ApiPostMapping("chat")
    public CustomApiResult<Map<String, Object>> chat(
            @ApiParam(value = "面试管理id", required = true, example = "123456789") String interviewId,
            @ApiParam(value = "面试序号", required = true, example = "start/end/1/2/3/") String seq,
            @ApiParam(value = "候选人回答内容", required = false, example = "text") String message) {
        // A new app object is created on every request, so this controller carries nothing from
        // one chat turn to the next; interviewId and seq are passed through unchanged.
        InterviewControlApp interviewControlApp = new InterviewControlApp();
        Map<String, Object> result = interviewControlApp.interviewChat(interviewId, seq, message);
        // A "code" key in the returned map marks a failure, and its "code" and "msg" values become
        // the fail result. Any other map is returned whole as the success payload.
        if(result.containsKey("code")){
            String msg = String.valueOf(result.get("msg"));
            String code = String.valueOf(result.get("code"));
            return CustomApiResult.fail(code, msg);
        }
        return CustomApiResult.success(result);
    }

    /**
     * 保存视频路径
     *
     * @param interviewId 面试管理id
     * @param videoUrl    视频路径
     * @return CustomApiResult<String>
     */
    @ApiPostMapping("saveVideoUrl")
    public CustomApiResult<String> saveVideoUrl(
            @ApiParam(value = "面试管理id", required = true, example = "123456789") String interviewId,
            @ApiParam(value = "视频路径地址", required = true, example = "123456789/test_123.mp4") String videoUrl) {
        try {
            InterviewReportService reportService = new InterviewReportService();
            // A non-numeric id throws NumberFormatException here, which the catch below turns into
            // a fail result with code -1 and the exception message.
            long interviewIdLong = Long.parseLong(interviewId);
            boolean isSuccess = reportService.saveInterviewVideoUrl(interviewIdLong, videoUrl);
            if(isSuccess){
                return CustomApiResult.success("success");
            }
            // A false return from the service is reported with the same -1 code as an exception,
            // but with a fixed message instead of the exception text.
            return CustomApiResult.fail("-1", "failed to save, parameter check required");
        } catch (Exception exp) {
            LOG.error("InterviewChatController.saveVideoUrl: error", exp);
            return CustomApiResult.fail("-1", exp.getMessage());
        }
    }

    /**
     * 获取面试报告
     * @param interviewId 面试管理id
     * @return Map<String, Object>
     */
    @ApiPostMapping("getReport")
    public CustomApiResult<Map<String, Object>> getReport(
            @ApiParam(value = "面试管理id", required = true, example = "123456789") String interviewId) {
        try {
            InterviewReportService reportService = new InterviewReportService();
            long interviewIdLong = Long.parseLong(interviewId);
            InterviewReport data = reportService.getInterviewReportCtrlData(interviewIdLong);
            // Serializing the report to JSON and reading it back gives a plain map of its fields,
            // which matches the Map payload this endpoint returns.
            Map<String, Object> result = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(data), Map.class);
            return CustomApiResult.success(result);
        }catch (Exception exp){
            LOG.error("InterviewChatController.getReport: error", exp);
            return CustomApiResult.fail("-1", exp.getMessage());
        }
    }
}
