package kd.tsc.recru.business.application.edu.interview;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 校招面试管理应用服务：面试记录和面试准备
 */
public class InterviewManageApp {
    /**
     * 获取面试记录
     */
    public List<Map<String, Object>> getInterViewRecord() {
        throw new KDBizException("GAP K");
    }

    /**
     * 面试预备，返回 success、data、errMsg 或 message
     */
    public Map<String, Object> interviewPrepare(long resumeId, Map<String, Object> jobInfo, List<String> config) {
        throw new KDBizException("GAP K");
    }
}
