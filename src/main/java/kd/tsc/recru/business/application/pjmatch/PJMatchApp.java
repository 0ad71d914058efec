package kd.tsc.recru.business.application.pjmatch;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 人岗匹配应用服务：对话中的人岗匹配
 */
public class PJMatchApp {
    /**
     * 人岗匹配
     */
    public static Map<String, Object> pjMatch(String historyId) {
        throw new KDBizException("GAP F");
    }

    /**
     * 人岗匹配重试
     */
    public static Map<String, Object> repeatMatch(String historyId) {
        throw new KDBizException("GAP F");
    }
}
