package kd.tsc.recru.business.application.message;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 消息中心应用服务：消息计数
 */
public class MessageCenterApp {
    /**
     * 用户的未读业务消息数
     */
    public Map<String, Integer> getUnReadBizMsgCount(long userId) {
        throw new KDBizException("GAP G");
    }
}
