/*
 * Reads the "serverDomain" entry through CommonUtils.getValueByConfigNum and exposes it as a POST
 * endpoint under /config. It returns the value as the success payload, or a failure result with
 * code "-1" when nothing usable is configured.
 */
package kd.tsc.recru.webapi.config;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.infra.util.CommonUtils;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 招聘智能体配置文件的api接口
 */
@ApiController(value = "AIRecruConfigController", desc = "招聘智能体的配置信息api")
@ApiMapping(value = "/config")
public class AIRecruConfigController {
    
    /**
     * 获取配置的智能体访问域名，如果没有配置，则返回失败结果
     *
     * @return 智能体访问域名
     */
    @ApiPostMapping(value = "/getServerDomain")
    public CustomApiResult<String> getRecruServerDomain() {
        String domain = CommonUtils.getValueByConfigNum("serverDomain");
        // Any value that HRStringUtils.isBlank rejects reaches the caller as code "-1" rather than
        // as an empty domain.
        if (HRStringUtils.isBlank(domain)) {
            return CustomApiResult.fail("-1", "domain not found");
        }
        return CustomApiResult.success(domain);
    }
}
