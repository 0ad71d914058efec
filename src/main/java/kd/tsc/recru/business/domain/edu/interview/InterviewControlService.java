package kd.tsc.recru.business.domain.edu.interview;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 校招面试控制服务：面试题型设置
 */
public class InterviewControlService {
    /**
     * 获取面试题型设置
     */
    public List<Map<String, Object>> getConfig() {
        throw new KDBizException("GAP K");
    }
}
