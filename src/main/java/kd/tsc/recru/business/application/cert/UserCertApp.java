/*
 * Asks the license service whether the current user holds the AI recruiting group license, logs
 * the raw result and returns it as a map with hasLicense and message. On success the service's own
 * text is replaced by "success".
 */
package kd.tsc.recru.business.application.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 用户许可应用服务：校验当前用户的智能招聘许可
 */
public class UserCertApp {

    private static final Log LOG = LogFactory.getLog(UserCertApp.class);

    /**
     * 智能招聘许可组
     */
    private static final String AI_RECRUIT_LICENSE_GROUP = "HR_AIRECRUIT_KIT";

    /**
     * 校验当前用户的智能招聘许可
     *
     * @return hasLicense 是否有许可；message 许可服务给出的说明
     */
    public static Map<String, Object> checkUserAiRecruitCert() {
        LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkGroup(AI_RECRUIT_LICENSE_GROUP);
        LOG.info("checkUserAiRecruitCert: hasLicense={}, msg={}", licenseCheckResult.getHasLicense(),
                licenseCheckResult.getMsg());
        // The service message reaches callers only when the license is missing. A caller that
        // shows message therefore sees "success" instead of the service text whenever hasLicense
        // is true.
        Map<String, Object> result = new HashMap<>(4);
        result.put("hasLicense", licenseCheckResult.getHasLicense());
        result.put("message", licenseCheckResult.getHasLicense() ? "success" : licenseCheckResult.getMsg());
        return result;
    }
}
