/*
 * Exposes POST endpoints under /openapi/user that return user information, the current user's
 * configuration entries and a certificate-check result, each wrapped in a success result. No
 * handler reads its request body map. User identity comes only from the request context or from
 * the called methods, so callers need send no particular fields.
 */
package kd.tsc.recru.webapi.user;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.cert.UserCertApp;
import kd.tsc.recru.business.application.user.UserInfoApp;
import kd.tsc.recru.business.domain.user.UserInfoConfigService;

@ApiController(value = "userInfoController", desc = "用户信息")
@ApiMapping("/openapi/user")
public class UserInfoController {

    /**
     * The result comes from the no-argument UserInfoApp.getUserInfo call and is always wrapped as
     * success, since this method has no error branch.
     */
    @ApiPostMapping("/getUserInfo")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getUserInfo(@ApiRequestBody("人员信息")Map<String,Object> userMap) {
        return CustomApiResult.success(UserInfoApp.getUserInfo());
    }

    @ApiPostMapping("/getUserConfigInfo")
    public CustomApiResult<@ApiResponseBody("响应结果") List<Map<String, Object>>> getUserConfigInfo(@ApiRequestBody("人员信息")Map<String,Object> userMap) {
        // The user id is taken from the request context rather than the body, so the body cannot
        // select a different user.
        long currUserId = RequestContext.get().getCurrUserId();

        List<Map<String, Object>> userInfo = UserInfoConfigService.getUserConfigInfo(currUserId);
        return CustomApiResult.success(userInfo);
    }

    @ApiPostMapping("/setUserNextSetOverConfig")
    public CustomApiResult<@ApiResponseBody("响应结果") String> setUserNextSetOverConfig(@ApiRequestBody("人员信息")Map<String,Object> userMap) {
        UserInfoConfigService.setNextSetOver(RequestContext.get().getCurrUserId());
        return CustomApiResult.success("success");
    }

    /**
     * The certificate check result is returned unchanged inside a success wrapper; userMap is
     * unused.
     */
    @ApiPostMapping("/checkUserCert")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> checkUserCert(@ApiRequestBody("人员许可校验")Map<String,Object> userMap) {
        return CustomApiResult.success(UserCertApp.checkUserAiRecruitCert());
    }
}
