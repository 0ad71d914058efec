package kd.tsc.recru.business.infra.util;

import kd.bos.exception.KDBizException;

/**
 * 初始化配置工具：秘钥编码
 */
public class InitConfigUtils {
    /**
     * 对秘钥编码，reverse 为 true 时反向解码
     */
    public static String encode(String secretKey, boolean reverse) {
        throw new KDBizException("GAP C");
    }
}
