package kd.tsc.recru.business.application.channel;

import kd.bos.exception.KDBizException;

/**
 * 渠道应用服务：渠道发布结果回传
 */
public class ChannelApp {
    /**
     * 记录渠道发布成功信息
     */
    public static void publishSuccessChannel(String channelId, String historyId, String publishChannelPositionId) {
        throw new KDBizException("GAP F");
    }
}
