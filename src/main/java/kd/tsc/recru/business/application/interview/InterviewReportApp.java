package kd.tsc.recru.business.application.interview;

import kd.bos.exception.KDBizException;

/**
 * 面试报告应用服务
 */
public class InterviewReportApp {
    /**
     * 用户职位下的面试报告数
     */
    public Integer getReportCountByPositionUserId(long userId) {
        throw new KDBizException("GAP I");
    }
}
