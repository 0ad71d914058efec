/*
 * Counts a user's unread business-type messages per business type and returns a map that holds
 * every MsgBizTypeEnum code, with zero where there are none.
 */
package kd.tsc.recru.business.application.message;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.recru.business.domain.message.MessageCenterService;
import kd.tsc.recru.common.enums.airecruit.agent.MsgBizTypeEnum;
import kd.tsc.recru.common.enums.airecruit.agent.MsgTypeEnum;

/**
 * 消息中心应用服务：消息计数
 */
public class MessageCenterApp {
    /**
     * 用户的未读业务消息数，键为业务类型（MsgBizTypeEnum 的编码），值为条数
     */
    public Map<String, Integer> getUnReadBizMsgCount(long userId) {
        // The LinkedHashMap keeps the enum's declaration order, and filling it with 0 first means
        // a type with no unread messages still appears in the result.
        Map<String, Integer> countMap = new LinkedHashMap<>();
        for (MsgBizTypeEnum bizType : MsgBizTypeEnum.values()) {
            countMap.put(bizType.getCode(), 0);
        }
        QFilter filter = new QFilter("user", "=", userId)
                .and("type", "=", MsgTypeEnum.BUSINESS.getCode())
                .and("readstatus", "=", MessageCenterService.UNREAD);
        DynamicObject[] messages = BusinessDataServiceHelper.load(MessageCenterService.MESSAGE_ENTITY, "id, biztype",
                new QFilter[]{filter});
        for (DynamicObject message : messages) {
            // merge adds 1 to the existing count; a biztype code outside the enum gets its own
            // entry starting at 1, placed after the enum codes.
            countMap.merge(message.getString("biztype"), 1, Integer::sum);
        }
        return countMap;
    }
}
