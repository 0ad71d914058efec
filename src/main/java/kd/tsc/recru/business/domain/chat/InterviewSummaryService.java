package kd.tsc.recru.business.domain.chat;

import kd.bos.exception.KDBizException;

/**
 * 对话汇总服务：记录简历下载渠道
 */
public class InterviewSummaryService {
    private static final InterviewSummaryService INSTANCE = new InterviewSummaryService();

    /**
     * 获取单例
     */
    public static InterviewSummaryService getInstance() {
        return INSTANCE;
    }

    /**
     * 记录简历下载渠道
     */
    public void addDownLoadChannel(long distributeChannelId, String sessionId, int count, String downLoadType) {
        throw new KDBizException("GAP D");
    }
}
