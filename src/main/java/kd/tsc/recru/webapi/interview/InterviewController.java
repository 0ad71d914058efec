/*
 * Serves the interview client under /openapi/interview: candidate login with encrypted
 * credentials, interview and position lookup, a status refresh for the current user, RTC token
 * issue, and a licence check. Login and interview lookup go through InterviewManageApp, and any
 * result map carrying a "code" key becomes a fail response with that code and "msg". RTC tokens
 * are built by createTokenMap from an app id and key read from project configuration. Each request
 * gets two tokens, one for the candidate and one for the digital interviewer, both in one room.
 * Apart from the logger, the controller keeps no fields.
 */
package kd.tsc.recru.webapi.interview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.tsc.recru.business.application.interview.InterviewManageApp;
import kd.tsc.recru.business.domain.config.PjConfigService;
import kd.tsc.recru.business.domain.position.PositionService;
import kd.tsc.recru.business.infra.util.EncryptUtil;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.webapi.interview.rtc.AccessToken;
import kd.tsc.recru.webapi.interview.rtc.Utils;

/**
 * @Description 在线面试UI端API控制类
 */
@ApiController(value = "interviewController", desc = "面试端接口")
@ApiMapping("/openapi/interview")
public class InterviewController {

    // 日志
    private static final Log LOG = LogFactory.getLog(InterviewController.class);

    /**
     * @Description POST方式调用
     * 面试端账号登录
     * @param paramMap 账号信息
     * @return Map
     */
    @ApiPostMapping(value = "/login")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> login(
            @ApiRequestBody("账号信息") Map<String, Object> paramMap) {

        // Both keys must be present. The blank check below then catches keys that are present but
        // empty, and both cases return the same localized message.
        if(paramMap == null || !paramMap.containsKey("account") || !paramMap.containsKey("password")){
            return CustomApiResult.fail("500", ResManager.loadKDString("账号或密码不能为空", "InterviewController_1",
                    "tsc-recru-webapi", new Object[0]));
        }

        String accountStr = String.valueOf(paramMap.get("account"));
        String passwordStr = String.valueOf(paramMap.get("password"));
        if(HRStringUtils.isBlank(accountStr) || HRStringUtils.isBlank(passwordStr)){
            return CustomApiResult.fail("500", ResManager.loadKDString("账号或密码不能为空", "InterviewController_1",
                    "tsc-recru-webapi", new Object[0]));
        }

        // The client sends account and password encrypted. They are decrypted only after the blank
        // check, so that check runs on the encrypted text.
        String account = EncryptUtil.decrypt(accountStr);
        String password = EncryptUtil.decrypt(passwordStr);
        InterviewManageApp interviewManageApp = new InterviewManageApp();
        Map<String, Object> loginInfo = interviewManageApp.login(account, password);
        // A "code" key from the app is a failure and is passed through as is. Without one, a
        // missing personInfo entry is treated as a wrong account or password.
        if(loginInfo.containsKey("code")){
            String msg = String.valueOf(loginInfo.get("msg"));
            String code = String.valueOf(loginInfo.get("code"));
            return CustomApiResult.fail(code, msg);
        }
        if(loginInfo.get("personInfo") == null){
            return CustomApiResult.fail("500", ResManager.loadKDString("账号或密码错误，请重新登录。",
                    "InterviewController_0", "tsc-recru-webapi", new Object[0]));
        }
        return CustomApiResult.success(loginInfo);
    }

    /**
     * @Description POST方式调用
     * 根据候选人获取面试详情
     * @param paramMap 候选人id
     * @return Map
     */
    @ApiPostMapping(value = "/getInterview")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getInterview(
            @ApiRequestBody("候选人") Map<String, Object> paramMap) {

        InterviewManageApp interviewManageApp = new InterviewManageApp();
        // candidateId is read from the value's string form, so the number 42 and the string "42"
        // both become 42L.
        long candidateId = Long.parseLong(String.valueOf(paramMap.get("candidateId")));
        Map<String, Object> interviewInfo = interviewManageApp.getInterview(candidateId);
        if(interviewInfo.containsKey("code")){
            String msg = String.valueOf(interviewInfo.get("msg"));
            String code = String.valueOf(interviewInfo.get("code"));
            return CustomApiResult.fail(code, msg);
        }
        return CustomApiResult.success(interviewInfo);
    }

    /**
     * @Description POST方式调用
     * 刷新当前用户的面试状态
     * @return Map
     */
    @ApiPostMapping(value = "/refreshInterview")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> refreshInterview(){
        InterviewManageApp interviewManageApp = new InterviewManageApp();
        // The refresh targets the current user rather than a request parameter, and success with a
        // null payload is returned once the call comes back.
        interviewManageApp.refreshInterviewStatusByUserId();
        return CustomApiResult.success(null);
    }

    /**
     * @Description POST方式调用
     * 根据岗位ID获取岗位详情
     * @param paramMap 岗位ID
     * @return Map
     */
    @ApiPostMapping(value = "/getPosition")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getPosition(
            @ApiRequestBody("岗位ID") Map<String, Object> paramMap) {

        if(paramMap == null || !paramMap.containsKey("positionId")){
            return CustomApiResult.fail("500", "The positionId cannot be empty");
        }

        PositionService positionService = new PositionService();
        // The id is passed on as a string. A null or empty map from the service becomes a fail
        // result rather than an empty success.
        Map<String, Object> positionInfo = positionService.getPosition(String.valueOf(paramMap.get("positionId")));
        if(positionInfo == null || positionInfo.isEmpty()){
            return CustomApiResult.fail("500", "The positionInfo is empty");
        }
        return CustomApiResult.success(positionInfo);
    }

    /**
     * @Description POST方式调用
     * 获取RTC Token
     * @param paramMap 手机号
     * @return Map
     */
    @ApiPostMapping(value = "/getRtcToken")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getRtcToken(
            @ApiRequestBody("手机号") Map<String, Object> paramMap) {

        if(paramMap == null || !paramMap.containsKey("phone")){
            return CustomApiResult.fail("500", "The phone cannot be empty");
        }

        String phone = String.valueOf(paramMap.get("phone"));
        // Both the RTC app id and the key come from project configuration, and if either is empty
        // no token is created.
        String rtcAppid = PjConfigService.getValueByConfig("rtc_appid");
        if(HRStringUtils.isEmpty(rtcAppid)){
            return CustomApiResult.fail("500", "The rtcAppid is empty");
        }

        String rtcAppKey = PjConfigService.getValueByConfig("rtc_appkey");
        if(HRStringUtils.isEmpty(rtcAppKey)){
            return CustomApiResult.fail("500", "The rtcAppkey is empty");
        }

        // All three ids derive from the phone. For example, phone 100 gives room rid_100, user
        // userid_100 and digital man digitalid_100, so the candidate and the digital interviewer
        // join the same room.
        String roomId = "rid_" + phone;
        String userId = "userid_" + phone;
        String digitalManId = "digitalid_" + phone;

        Map<String, String> userMap = createTokenMap(rtcAppid, rtcAppKey, roomId, userId);
        Map<String, String> digitalMap = createTokenMap(rtcAppid, rtcAppKey, roomId, digitalManId);
        // The list holds the candidate's token first and the digital interviewer's second.
        // resultMap adds the shared roomId and the appId the client needs to connect.
        List<Map<String, String>> tokens = new ArrayList<>(10);
        tokens.add(userMap);
        tokens.add(digitalMap);
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("tokens", tokens);
        resultMap.put("roomId", roomId);
        resultMap.put("appId", rtcAppid);

        return CustomApiResult.success(resultMap);
    }

    /**
     * 创建RTC令牌
     * @param rtcAppid 应用
     * @param rtcAppKey key
     * @param roomId 房间
     * @param userId 用户
     * @return Map
     */
    private Map<String, String> createTokenMap(String rtcAppid, String rtcAppKey, String roomId, String userId){
        // Each call builds one token for a single user in the given room, using the same app id
        // and key for both users of a request.
        AccessToken token = new AccessToken(rtcAppid, rtcAppKey, roomId, userId);
        // The token expiry and the publish privilege both use Utils.getTimestamp() plus 7200, read
        // in two separate calls. The subscribe privilege is given 0 instead.
        token.ExpireTime(Utils.getTimestamp() + 7200);
        token.AddPrivilege(AccessToken.Privileges.PrivSubscribeStream, 0);
        token.AddPrivilege(AccessToken.Privileges.PrivPublishStream, Utils.getTimestamp() + 7200);
        // The serialized token goes back together with the userId it was issued for, so the client
        // can match each token to its identity.
        String tokenStr = token.Serialize();
        Map<String, String> tokenMap = new HashMap<>(16);
        tokenMap.put("token", tokenStr);
        tokenMap.put("userId", userId);
        return tokenMap;
    }

    /**
     * @Description GET方式调用
     * 获取是否有权限
     * @return Map
     */
    @ApiGetMapping(value = "/checkInterviewPermission")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> checkInterviewPermission(){
        // A non-blank AIDHCert config value skips the licence check entirely, and the method then
        // reports code 200.
        String cert = PjConfigService.getValueByConfig("AIDHCert");
        Map<String, Object> result = new HashMap<>(10);
        if(HRStringUtils.isBlank(cert)){
            // Licence failures are still wrapped in a success result, so the client must read the
            // inner code. That code is 403 for a null check result or a missing licence, and 200
            // otherwise.
            LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkGroup("HR_AIDH_KIT");
            LOG.info("checkInterviewPermission.licenseCheckResult:{}", licenseCheckResult);
            if (null == licenseCheckResult) {
                String msg = ResManager.loadKDString("许可校验异常，请联系管理员。", "InterviewController_6",
                        "tsc-recru-webapi", new Object[0]);
                result.put("code", "403");
                result.put("message", msg);
                return CustomApiResult.success(result);
            }
            // When no licence is held, the message comes from the licence check result itself
            // rather than a localized resource.
            if (!licenseCheckResult.getHasLicense()) {
                result.put("code", "403");
                result.put("message", licenseCheckResult.getMsg());
                return CustomApiResult.success(result);
            }
        }
        result.put("code", "200");
        result.put("message", "success");
        return CustomApiResult.success(result);
    }
}
