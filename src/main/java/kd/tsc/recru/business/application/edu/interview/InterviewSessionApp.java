package kd.tsc.recru.business.application.edu.interview;

import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.OpenApiFile;

/**
 * 校招面试会话应用服务：面试中的文本和语音交互
 */
public class InterviewSessionApp {
    /**
     * 面试交互，失败时含 code、msg
     */
    public Map<String, Object> interviewChat(String interviewId,
                                             String seq,
                                             Map<String, Object> respParams,
                                             OpenApiFile voice) {
        throw new KDBizException("GAP K");
    }
}
