package kd.tsc.recru.business.domain.init;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 初始化配置服务：更新配置项
 */
public class InitConfigService {
    /**
     * 更新配置项，返回更新失败的信息列表
     */
    public List<String> updateConfigItem(Map<String, String> configItems) {
        throw new KDBizException("GAP C");
    }
}
