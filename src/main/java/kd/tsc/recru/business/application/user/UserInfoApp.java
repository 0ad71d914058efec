package kd.tsc.recru.business.application.user;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 用户信息应用服务：当前用户信息
 */
public class UserInfoApp {
    /**
     * 获取当前用户信息
     */
    public static Map<String, Object> getUserInfo() {
        throw new KDBizException("GAP C");
    }
}
