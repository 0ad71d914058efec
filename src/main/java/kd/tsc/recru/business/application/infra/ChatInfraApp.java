package kd.tsc.recru.business.application.infra;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 通用对话智能体应用服务
 */
public class ChatInfraApp {
    /**
     * 发起对话
     */
    public Map<String, Object> chat(Map<String, Object> param) {
        throw new KDBizException("GAP G");
    }

    /**
     * 获取对话历史
     */
    public List<Map<String, Object>> getHistory(String agentId) {
        throw new KDBizException("GAP G");
    }

    /**
     * 获取智能体信息
     */
    public Map<String, Object> getAIInfo(String agentId) {
        throw new KDBizException("GAP G");
    }
}
