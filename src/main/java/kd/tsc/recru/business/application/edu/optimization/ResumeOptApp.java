package kd.tsc.recru.business.application.edu.optimization;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 简历优化应用服务
 */
public class ResumeOptApp {
    /**
     * 按岗位开始简历优化
     */
    public Map<String, Object> executeOptimizing(String jobName, String jd, long resumeId) {
        throw new KDBizException("GAP K");
    }

    /**
     * 按推荐岗位开始简历优化
     */
    public Map<String, Object> executeOptimizingById(long jobId, long resumeId) {
        throw new KDBizException("GAP K");
    }

    /**
     * 简历优化记录列表
     */
    public List<Map<String, String>> getOptRecordList(boolean isThisWeek, Integer pageNo, Integer pageSize) {
        throw new KDBizException("GAP K");
    }

    /**
     * 简历与外部岗位的匹配度分析
     */
    public Map<String, Object> resumeEvaluateByExternalJd(long jobId, long resumeId) {
        throw new KDBizException("GAP K");
    }

    /**
     * 简历优化详情
     */
    public Map<String, Object> getOptimizeDetail(long optId) {
        throw new KDBizException("GAP K");
    }
}
