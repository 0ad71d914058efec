package kd.tsc.recru.business.domain.interview;

import kd.bos.exception.KDBizException;
import kd.tsc.recru.common.dto.report.InterviewReport;

/**
 * 面试报告服务：面试视频和报告数据
 */
public class InterviewReportService {
    /**
     * 保存面试视频路径
     */
    public boolean saveInterviewVideoUrl(long interviewId, String videoUrl) {
        throw new KDBizException("GAP I");
    }

    /**
     * 获取面试报告
     */
    public InterviewReport getInterviewReportCtrlData(long interviewId) {
        throw new KDBizException("GAP I");
    }
}
