package kd.tsc.recru.business.domain.user;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 用户配置信息服务
 */
public class UserInfoConfigService {
    /**
     * 获取用户的配置信息
     */
    public static List<Map<String, Object>> getUserConfigInfo(long userId) {
        throw new KDBizException("GAP C");
    }
}
