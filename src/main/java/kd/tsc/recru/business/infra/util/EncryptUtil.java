package kd.tsc.recru.business.infra.util;

import kd.bos.exception.KDBizException;

/**
 * 加解密工具：面试端登录信息的传输解码
 */
public class EncryptUtil {
    /**
     * 解码客户端传来的密文
     */
    public static String decrypt(String text) {
        throw new KDBizException("GAP I");
    }
}
