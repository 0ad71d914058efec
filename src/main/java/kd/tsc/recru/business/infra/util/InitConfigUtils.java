package kd.tsc.recru.business.infra.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 初始化配置工具：秘钥编码。
 * 秘钥类配置项（recru_config 中 encrypted 为 true 的项）以此编码保存，读取时反向解码为明文。
 */
public class InitConfigUtils {

    /**
     * 对秘钥编码（UTF-8 字节的 Base64），reverse 为 true 时反向解码
     *
     * @param secretKey 秘钥明文，reverse 时为编码后的秘钥
     * @param reverse   是否反向解码
     * @return 编码后的秘钥，reverse 时为明文
     */
    public static String encode(String secretKey, boolean reverse) {
        if (!reverse) {
            return Base64.getEncoder().encodeToString(secretKey.getBytes(StandardCharsets.UTF_8));
        }
        try {
            return new String(Base64.getDecoder().decode(secretKey.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new KDBizException(ResManager.loadKDString("秘钥不是有效的编码，无法解码！",
                    "InitConfigUtils_0", "tsc-recru-business"));
        }
    }
}
