/*
 * Exposes endpoints for the calling user's profile, per-user configuration and AI recruiting
 * licence check, each a thin wrapper around one business call. Every result is wrapped as success
 * without inspection, so any failure signalling is left to the map contents.
 */
package kd.tsc.recru.webapi.newapi.user;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.cert.UserCertApp;
import kd.tsc.recru.business.application.user.UserInfoApp;
import kd.tsc.recru.business.domain.user.UserInfoConfigService;

/**
 * Description . 用户信息接口类
 */

@ApiController(value = "userInfoController", desc = "用户信息")
public class UserInfoController {

    @ApiGetMapping("/users/get_cur")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getUserInfo(
    ) {

        // The endpoint takes no request input, and the whole map from UserInfoApp is returned as
        // success data.
        return CustomApiResult.success(UserInfoApp.getUserInfo());
    }

    @ApiGetMapping("/users/get_config")
    public CustomApiResult<@ApiResponseBody("响应结果") List<Map<String, Object>>> getUserConfigInfo(
    ) {
        // The user id comes from the request context, so each caller only gets the configuration
        // rows for their own account.
        long currUserId = RequestContext.get().getCurrUserId();
        List<Map<String, Object>> userInfo = UserInfoConfigService.getUserConfigInfo(currUserId);
        return CustomApiResult.success(userInfo);
    }

    /**
     * 校验当前用户的智能招聘许可，请求体不参与校验
     */
    @ApiPostMapping("/users/check_cert")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> checkUserCert(
            @ApiRequestBody("人员许可校验") Map<String, Object> userMap
    ) {

        return CustomApiResult.success(UserCertApp.checkUserAiRecruitCert());
    }
}
