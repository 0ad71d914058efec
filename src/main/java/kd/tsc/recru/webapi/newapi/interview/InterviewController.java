/*
 * Serves the interview client over HTTP: credential login, fetching and refreshing interviews,
 * issuing RTC room tokens, license checks, answering interview questions, reports, and recruiter
 * actions that push, reject or invite. Most endpoints build a new InterviewManageApp,
 * InterviewControlApp, InterviewManageService or InterviewReportService per call, and no state is
 * shared besides the logger. Helpers report errors inside the returned map, either under
 * "code"/"msg" or under "errMsg", and these are turned into fail results. The later endpoints also
 * catch any exception and report it as code 500 with its message.
 */
package kd.tsc.recru.webapi.newapi.interview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.tsc.recru.business.application.interview.InterviewControlApp;
import kd.tsc.recru.business.application.interview.InterviewManageApp;
import kd.tsc.recru.business.domain.config.PjConfigService;
import kd.tsc.recru.business.domain.interview.InterviewManageService;
import kd.tsc.recru.business.domain.interview.InterviewReportService;
import kd.tsc.recru.business.infra.util.EncryptUtil;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.report.InterviewReport;
import kd.tsc.recru.webapi.interview.rtc.AccessToken;
import kd.tsc.recru.webapi.interview.rtc.Utils;

/**
 * 面试端 接口
 */
@ApiController(value = "interviewController", desc = "面试端接口")
public class InterviewController {
    private static final Log LOG = LogFactory.getLog(InterviewController.class);

    /* 账号密码登录 */
    @ApiPostMapping("/interview/login")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> login(
            @ApiRequestBody("账号信息") Map<String, Object> paramMap) {
        // 1、参数校验
        if (paramMap == null || !paramMap.containsKey("account") || !paramMap.containsKey("password")) {
            return CustomApiResult.fail(
                    "500",
                    ResManager.loadKDString("账号或密码不能为空",
                            "InterviewController_1", "tsc-recru-webapi"));
        }
        String accountStr = String.valueOf(paramMap.get("account"));
        String passwordStr = String.valueOf(paramMap.get("password"));
        if (HRStringUtils.isBlank(accountStr) || HRStringUtils.isBlank(passwordStr)) {
            return CustomApiResult.fail(
                    "500",
                    ResManager.loadKDString("账号或密码不能为空",
                            "InterviewController_1", "tsc-recru-webapi"));
        }

        // Both values arrive encrypted and are decrypted with EncryptUtil before use, so the blank
        // check above runs on the encrypted text.
        String account = EncryptUtil.decrypt(accountStr);
        String password = EncryptUtil.decrypt(passwordStr);

        // 2.获取登录信息
        InterviewManageApp interviewManageApp = new InterviewManageApp();
        Map<String, Object> loginInfo = interviewManageApp.login(account, password);
        // InterviewManageApp signals an error by putting a code key with a msg into the map; these
        // become the fail code and message.
        if (loginInfo.containsKey("code")) {
            String msg = String.valueOf(loginInfo.get("msg"));
            String code = String.valueOf(loginInfo.get("code"));
            return CustomApiResult.fail(code, msg);
        }
        // A result with no code but also no personInfo is treated as a wrong account or password,
        // and the user is asked to log in again.
        if (loginInfo.get("personInfo") == null) {
            return CustomApiResult.fail(
                    "500",
                    ResManager.loadKDString("账号或密码错误，请重新登录。",
                            "InterviewController_0", "tsc-recru-webapi"));
        }

        return CustomApiResult.success(loginInfo);
    }

    /* 获取面试信息 */
    @ApiGetMapping("/interview")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getInterview(
            @ApiParam(value = "候选人", required = true, example = "987654321") String candidateId) {
        InterviewManageApp interviewManageApp = new InterviewManageApp();

        // 获取面试信息
        long candidateIdLong = Long.parseLong(candidateId);
        Map<String, Object> interviewInfo = interviewManageApp.getInterview(candidateIdLong);
        // Same convention as login: a code key in the map means failure.
        if (interviewInfo.containsKey("code")) {
            String msg = String.valueOf(interviewInfo.get("msg"));
            String code = String.valueOf(interviewInfo.get("code"));
            return CustomApiResult.fail(code, msg);
        }
        return CustomApiResult.success(interviewInfo);
    }

    /* 刷新 */
    @ApiPostMapping("/interview/refresh")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> refreshInterview() {
        InterviewManageApp interviewManageApp = new InterviewManageApp();
        // The call takes no argument and returns nothing, so the endpoint reports success with
        // null data whenever it returns normally.
        interviewManageApp.refreshInterviewStatusByUserId();
        return CustomApiResult.success(null);
    }

    /* 生成RTC token */
    @ApiPostMapping("/interview/generate_rtc")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getRtcToken(
            @ApiRequestBody("手机号") Map<String, Object> paramMap) {
        // 1、参数校验
        if (paramMap == null || !paramMap.containsKey("phone")) {
            return CustomApiResult.fail("500", "The phone cannot be empty");
        }
        // The value is turned to text as is, so a phone sent as a number works too.
        String phone = String.valueOf(paramMap.get("phone"));

        // 2、参数校验并获取rtc配置信息
        String rtcAppid = PjConfigService.getValueByConfig("rtc_appid");
        if (HRStringUtils.isEmpty(rtcAppid)) {
            return CustomApiResult.fail("500", "The rtcAppid is empty");
        }
        String rtcAppKey = PjConfigService.getValueByConfig("rtc_appkey");
        if (HRStringUtils.isEmpty(rtcAppKey)) {
            return CustomApiResult.fail("500", "The rtcAppkey is empty");
        }

        // 3、拼装RTC中必要参数
        String roomId = "rid_" + phone;
        String userId = "userid_" + phone;
        String digitalManId = "digitalid_" + phone;

        // 4、生成RTC的token
        Map<String, String> userMap = createTokenMap(rtcAppid, rtcAppKey, roomId, userId);
        Map<String, String> digitalMap = createTokenMap(rtcAppid, rtcAppKey, roomId, digitalManId);
        List<Map<String, String>> tokens = new ArrayList<>(10);
        tokens.add(userMap);
        tokens.add(digitalMap);

        // 5、结果封装
        Map<String, Object> resultMap = new HashMap<>(16);
        // The client receives both tokens, each tagged with its userId, plus the room id and app
        // id needed to join.
        resultMap.put("tokens", tokens);
        resultMap.put("roomId", roomId);
        resultMap.put("appId", rtcAppid);

        return CustomApiResult.success(resultMap);
    }

    /**
     * Returns a map holding the serialized token and the userId it was issued for.
     */
    private Map<String, String> createTokenMap(String rtcAppid, String rtcAppKey, String roomId, String userId) {
        /* 注意 token生成步骤不能少:
        1.创建token
        2.设置登录房间过期时间
        3.设置房间权限
        4.设置发布音视频过期时间
        5.生成token */
        AccessToken token = new AccessToken(rtcAppid, rtcAppKey, roomId, userId);
        token.ExpireTime(Utils.getTimestamp() + 7200); // 将字段 ExpireTime 的值设置为当前时间戳加上 7200 秒，也就是说，新的过期时间将在当前时间基础上增加 2 小时。
        // 设置用户房间的基本权限
        token.AddPrivilege(AccessToken.Privileges.PrivSubscribeStream, 0);
        token.AddPrivilege(AccessToken.Privileges.PrivPublishStream, Utils.getTimestamp() + 7200);
        // 服务端生成token
        String tokenStr = token.Serialize();
        Map<String, String> tokenMap = new HashMap<>(16);
        // token 返回给客户端，用于校验客户端登录房间是否有权限
        tokenMap.put("token", tokenStr);
        tokenMap.put("userId", userId);
        return tokenMap;
    }

    /* 校验面试权限 */
    @ApiGetMapping("/interview/check_permission")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> checkInterviewPermission() {
        // A non-blank AIDHCert config value skips the license check altogether and falls through
        // to code 200.
        String cert = PjConfigService.getValueByConfig("AIDHCert");
        Map<String, Object> result = new HashMap<>(10);
        if (HRStringUtils.isBlank(cert)) {
            LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkGroup("HR_AIDH_KIT");
            LOG.info("checkInterviewPermission.licenseCheckResult:{}", licenseCheckResult);
            // 未返回校验结果时视为许可校验异常
            if (null == licenseCheckResult) {
                String msg = ResManager.loadKDString("许可校验异常，请联系管理员。",
                        "InterviewController_6", "tsc-recru-webapi");
                result.put("code", "403");
                result.put("message", msg);
                // Denials are still wrapped in a success result; the 403 and its message live
                // inside the data map, so clients must read the inner code.
                return CustomApiResult.success(result);
            }
            if (!licenseCheckResult.getHasLicense()) {
                result.put("code", "403");
                // The license service's own message is passed on here rather than a localized one.
                result.put("message", licenseCheckResult.getMsg());
                return CustomApiResult.success(result);
            }
        }
        result.put("code", "200");
        result.put("message", "success");
        return CustomApiResult.success(result);
    }

    /* 候选人回答面试问题 */
    @ApiPostMapping("/interview/chat")
    public CustomApiResult<Map<String, Object>> chat(
            @ApiParam(value = "面试管理id", required = true, example = "123456789") String interviewId,
            @ApiParam(value = "面试序号", required = true, example = "start/end/1/2/3/") String seq,
            @ApiParam(value = "候选人回答内容", required = false, example = "text") String message) {

        InterviewControlApp interviewControlApp = new InterviewControlApp();
        // seq selects the step, such as start, end or a question number as in the parameter
        // example; message is optional and may be null.
        Map<String, Object> result = interviewControlApp.interviewChat(interviewId, seq, message);
        // Same convention as login: a code key in the returned map means failure.
        if (result.containsKey("code")) {
            String msg = String.valueOf(result.get("msg"));
            String code = String.valueOf(result.get("code"));
            return CustomApiResult.fail(code, msg);
        }

        return CustomApiResult.success(result);
    }

    /* 获取面试报告 */
    @ApiGetMapping("/interview/reports")
    public CustomApiResult<Map<String, Object>> getReport(
            @ApiParam(value = "面试管理id", required = true, example = "123456789") String interviewId) {
        try {
            InterviewReportService reportService = new InterviewReportService();
            long interviewIdLong = Long.parseLong(interviewId);
            InterviewReport data = reportService.getInterviewReportCtrlData(interviewIdLong);
            // The report DTO is round-tripped through JSON to turn it into a plain Map for the
            // response.
            Map<String, Object> result = (Map<String, Object>) SerializationUtils.fromJsonString(
                    SerializationUtils.toJsonString(data), Map.class);
            return CustomApiResult.success(result);
        } catch (Exception exp) {
            LOG.warn("InterviewChatController.getReport: error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }

    /* 获取登录人面试管理信息 */
    @ApiGetMapping("/interview/manage")
    public CustomApiResult<@ApiResponseBody("响应结果") List<Map<String, Object>>> getInterviewManagement() {
        try {
            // The interviews listed belong to the logged-in user taken from the request context,
            // not to a request parameter.
            long currUserId = RequestContext.get().getCurrUserId();
            InterviewManageApp interviewManageApp = new InterviewManageApp();
            List<Map<String, Object>> interviewManagement = interviewManageApp.getInterviewManagement(currUserId);
            return CustomApiResult.success(interviewManagement);
        } catch (Exception exp) {
            LOG.warn("getInterviewManagement: error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }

    /* 面试推进下一环节 */
    @ApiPostMapping("/interview/next_flow/push")
    public CustomApiResult<Void> pushInterviewNextFlow(
            @ApiParam(value = "面试管理id", required = true, example = "123456789") List<String> interviewIds) {
        try {
            LOG.info("pushInterviewNextFlow: interviewIds={}", interviewIds);
            // All ids are parsed before the service runs, so one non-numeric id sends the whole
            // batch to the catch block with nothing pushed.
            List<Long> interviewIdList = interviewIds.stream().map(Long::parseLong).collect(Collectors.toList());
            InterviewManageService interviewService = new InterviewManageService();
            Map<String, Object> result = interviewService.pushInterviewNextFlow(interviewIdList);
            // This service reports failure under errMsg rather than code; on success the endpoint
            // returns no data.
            if (result.containsKey("errMsg")) {
                return CustomApiResult.fail("500", String.valueOf(result.get("errMsg")));
            }
            return CustomApiResult.success(null);
        } catch (Exception exp) {
            LOG.warn("pushInterviewNextFlow: error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }

    /* 拒绝面试进入下一环节 */
    @ApiPostMapping("/interview/next_flow/reject")
    public CustomApiResult<Void> rejectInterviewNextFlow(
            @ApiParam(value = "面试管理id", required = true, example = "123456789") String interviewId,
            @ApiParam(value = "不合适原因", required = true, example = "123456789") String rejectReason) {
        try {
            LOG.info("rejectInterviewNextFlow: interviewId={}, rejectReason={}", interviewId, rejectReason);
            long interviewIdLong = Long.parseLong(interviewId);
            InterviewManageService interviewService = new InterviewManageService();
            Map<String, Object> result = interviewService.rejectInterviewNextFlow(interviewIdLong, rejectReason);
            // Same errMsg convention as the push endpoint; a non-numeric interviewId is caught
            // below as code 500.
            if (result.containsKey("errMsg")) {
                return CustomApiResult.fail("500", String.valueOf(result.get("errMsg")));
            }
            return CustomApiResult.success(null);
        } catch (Exception exp) {
            LOG.warn("rejectInterviewNextFlow: error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }

    /* 简历库邀约面试 */
    @ApiPostMapping("/interview/invite")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> inviteInterview(
            @ApiParam(value = "简历库id", required = true) List<String> resumeIds) {
        try {
            List<Long> resumeIdList = resumeIds.stream().map(Long::parseLong).collect(Collectors.toList());
            InterviewManageApp interviewManageApp = new InterviewManageApp();
            // The result map is returned as success without being checked for error keys, unlike
            // the push and reject endpoints.
            Map<String, Object> result = interviewManageApp.inviteInterview(resumeIdList);
            return CustomApiResult.success(result);
        } catch (Exception exp) {
            LOG.warn("InterviewChatController.inviteInterview: error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }

    /* 根据openId获取候选人信息 */
    @ApiGetMapping("/interview/candidate_info")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getCandidateInfo(
            @ApiParam(value = "用户openId", required = true) String openId) {
        try {
            InterviewManageApp interviewManageApp = new InterviewManageApp();
            // openId is passed through unchanged, and any exception from the lookup becomes code
            // 500 with its message.
            Map<String, Object> result = interviewManageApp.getCandidateInfo(openId);
            return CustomApiResult.success(result);
        } catch (Exception exp) {
            LOG.warn("InterviewChatController.getCandidateInfo: error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }
}
