package kd.tsc.recru.business.application.chat;

import kd.bos.exception.KDBizException;
import kd.tsc.recru.common.dto.TaskDto;

/**
 * 对话编排应用服务
 */
public class OrchestrationApp {
    /**
     * 编排对话的下一个任务节点
     */
    public static TaskDto taskOrchestration(String historyId, String source) {
        throw new KDBizException("GAP F");
    }
}
