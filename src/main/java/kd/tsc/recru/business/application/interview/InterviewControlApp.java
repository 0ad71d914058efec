package kd.tsc.recru.business.application.interview;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 面试控制应用服务：人机在线面试问答
 */
public class InterviewControlApp {
    /**
     * 面试问答，失败时含 code、msg
     */
    public Map<String, Object> interviewChat(String interviewId, String seq, String message) {
        throw new KDBizException("GAP I");
    }
}
