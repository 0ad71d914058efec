package kd.tsc.recru.business.domain.message;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.tsc.recru.common.vo.MessageVo;

/**
 * 消息中心服务：业务消息的查询和已读
 */
public class MessageCenterService {
    /**
     * 将会话下的业务消息标记为已读
     */
    public boolean updateBizMsg2ReadStatus(String sessionId) {
        throw new KDBizException("GAP G");
    }

    /**
     * 未读业务消息列表
     */
    public List<MessageVo> getUnReadBizMsgList(String sessionId) {
        throw new KDBizException("GAP G");
    }

    /**
     * 全部业务消息列表
     */
    public List<MessageVo> getAllBizMsgList(String sessionId) {
        throw new KDBizException("GAP G");
    }
}
