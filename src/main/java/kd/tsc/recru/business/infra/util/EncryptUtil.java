/*
 * Decodes login text from the interview client, sent as standard Base64, into a UTF-8 string; no
 * key or cipher is involved.
 */
package kd.tsc.recru.business.infra.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 加解密工具：面试端登录信息的传输解码
 * 传输编码：客户端把 UTF-8 文本做标准 Base64 编码后传输，服务端在此解码。
 */
public class EncryptUtil {

    private static final Log LOG = LogFactory.getLog(EncryptUtil.class);

    /**
     * 解码客户端传来的密文（UTF-8 文本的标准 Base64），不是合法编码时返回 null
     */
    public static String decrypt(String text) {
        try {
            // Surrounding whitespace is trimmed before decoding; malformed input is logged and
            // returns null, so callers must check for null.
            return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LOG.warn("EncryptUtil.decrypt: 不是合法的传输编码：{}", e.getMessage());
            return null;
        }
    }
}
