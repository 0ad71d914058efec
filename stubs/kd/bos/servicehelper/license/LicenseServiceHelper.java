/* 平台替身（host platform stand-in）：许可服务。此环境没有许可服务器，任何许可组的校验一律拒绝。 */
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    /**
     * Always denies; the platform checks real licenses.
     */
    public static LicenseCheckResult checkGroup(String groupNumber) {
        return new LicenseCheckResult(false, "未购买许可组 " + groupNumber + "，请联系管理员。");
    }
}
