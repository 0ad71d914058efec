package kd.tsc.recru.business.application.edu.interview;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 校招面试报告应用服务
 */
public class InterviewReportApp {
    /**
     * 获取面试报告，没有报告时返回 null
     */
    public Map<String, Object> getInterviewReports(long interviewId) {
        throw new KDBizException("GAP K");
    }

    /**
     * 生成面试分析报告
     */
    public void generateInterviewReport(long interviewId) {
        throw new KDBizException("GAP K");
    }
}
