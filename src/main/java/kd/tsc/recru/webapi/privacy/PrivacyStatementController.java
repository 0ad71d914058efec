/*
 * Records users' privacy-statement consent and logs access to privacy-sensitive data for the
 * recruiting agent, under /privacystmt. The sign endpoint validates the scene and status codes and
 * picks whose consent is recorded. The caller is used by default, or the supplied userId for the
 * interview scene. It then either signs or unsigns through PrivacyStatementService. The log
 * endpoint stamps each operation with the server time, the caller and the login IP, and maps the
 * service's status field to success or failure.
 */
package kd.tsc.recru.webapi.privacy;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.domain.privacy.PrivacyStatementService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 招聘智能体的隐私声明上报Controller
 */
@ApiController(value = "PrivacyStatementController", desc = "招聘智能体的隐私声明api")
@ApiMapping("/privacystmt")
public class PrivacyStatementController {

    /**
     * The logger is an instance field, created with each controller object rather than shared
     * statically.
     */
    private final Log LOGGER = LogFactory.getLog(PrivacyStatementController.class);

    /**
     * 签署隐私申明
     *
     * @param signScene 签署场景：1：客户端；2：面试端；
     * @param status    签署状态：1：签署；0：解除签署；
     * @return 签署结果
     */
    @ApiPostMapping("/sign")
    public CustomApiResult<Map<String, Object>> signPrivacyStatement(
            @ApiParam(value = "签署场景，1：客户端，2：面试端", required = true, example = "1") String signScene,
            @ApiParam(value = "设置签署状态，1：签署，0：解除签署", required = true, example = "1") String status,
            @ApiParam(value = "用户id", required = false, example = "1") String userId) {
        // Only scene "1"/"2" and status "1"/"0" pass; for example, scene "3" or status "2" is
        // rejected, and so are nulls, because equals is called on the literals.
        if (!("1".equals(signScene) || "2".equals(signScene)) || !("1".equals(status) || "0".equals(status))) {
            return CustomApiResult.fail("-1", "params error");
        }
        // The caller's id is the default operator and stays in effect for scene "1".
        long operator = RequestContext.get().getCurrUserId();
        // signScene is known to be non-null here because validation has passed.
        if (signScene.equals("2")) {
            // 签署场景是2：面试端，则从请求参数获取签署用户的userId
            if (HRStringUtils.isBlank(userId)) { // 如果签署场景是面试端，则userId不能为空
                return CustomApiResult.fail("-1", "userId error");
            }
            try {
                // A non-numeric id such as "abc" throws, and the error is logged and turned into
                // the same "userId error" failure.
                operator = Long.parseLong(userId);
            } catch (Exception e) {
                LOGGER.error("userId error", e);
                return CustomApiResult.fail("-1", "userId error");
            }
        }

        PrivacyStatementService service = new PrivacyStatementService();
        Map<String, Object> result;
        // After validation, status can only be "1" or "0", so the else branch always unsigns.
        if ("1".equals(status)) { // 1：签署；
            result = service.signPrivacyStatement(operator, signScene);
        } else { // 0：解除签署；
            result = service.unSignPrivacyStatement(operator, signScene);
        }
        // The service map is returned as success whatever it contains.
        return CustomApiResult.success(result);
    }

    /**
     * 记录隐私数据操作日志
     *
     * @param subjectTypeNumber 操作对象类型编码，1010：人才简历画像；1020：面试报告
     * @param subjectId         操作对象单据id
     * @param sessionId         会话ID
     * @param operateNumber     操作编码，1010：查看联系方式；1020：播放面试视频；1030：查看对象详情；
     * @param terminal          终端：1：客户端，2：PC端；
     * @return 上报成功或失败
     */
    @ApiPostMapping("/writeOpLog")
    public CustomApiResult<Map<String, Object>> writePrivacyOpData(
            @ApiParam(value = "操作对象类型编码，1010：人才简历画像，1020：面试报告", required = true, example = "1010") String subjectTypeNumber,
            @ApiParam(value = "操作对象单据id", required = true, example = "62136548721") String subjectId,
            @ApiParam(value = "会话id", required = false, example = "1134654564") String sessionId,
            @ApiParam(value = "操作编码，1010：查看联系方式，1020：播放面试视频，1030：查看对象详情", required = true, example = "1020") String operateNumber,
            @ApiParam(value = "终端，1：客户端，2：PC端", required = true, example = "1") String terminal) {
        PrivacyStatementService service = new PrivacyStatementService();
        long operator = RequestContext.get().getCurrUserId();
        // The operation time is taken on the server when the request is handled, not supplied by
        // the client.
        Date operateTime = new Date();
        long subId = 0L;
        try {
            // If subjectId is missing or not numeric, the error is logged and subId stays 0, and
            // the log is still written.
            subId = Long.parseLong(subjectId);
        } catch (Exception e) {
            LOGGER.error("subjectId error", e);
        }

        // The caller's login IP from the request context is stored with the log entry; the other
        // string parameters are passed on unvalidated.
        String ipAddress = RequestContext.get().getLoginIP();
        Map<String, Object> result = service.writePrivacyOpData(subjectTypeNumber, subId, sessionId, operator, operateTime, operateNumber, terminal, ipAddress);

        String status = (String) result.get("status");
        // Only status "1" in the service result counts as success; any other value, including a
        // missing one, returns fail with the service's "msg".
        if ("1".equals(status)) {
            return CustomApiResult.success(result);
        }
        return CustomApiResult.fail("-1", (String) result.get("msg"));
    }

}
