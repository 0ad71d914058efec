/*
 * Thin entry point that delegates configuration lookup by number to CommonUtils.
 */
package kd.tsc.recru.business.domain.config;

import kd.tsc.recru.business.infra.util.CommonUtils;

/**
 * 招聘配置项服务
 */
public class PjConfigService {

    /**
     * 按编码读取配置项的值（recru_config），未配置返回 null
     */
    public static String getValueByConfig(String number) {
        return CommonUtils.getValueByConfigNum(number);
    }
}
