package kd.tsc.recru.business.domain.interview;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 面试管理服务：面试环节推进
 */
public class InterviewManageService {
    /**
     * 面试推进下一环节，失败时含 errMsg
     */
    public Map<String, Object> pushInterviewNextFlow(List<Long> interviewIds) {
        throw new KDBizException("GAP I");
    }

    /**
     * 拒绝面试进入下一环节，失败时含 errMsg
     */
    public Map<String, Object> rejectInterviewNextFlow(long interviewId, String rejectReason) {
        throw new KDBizException("GAP I");
    }
}
