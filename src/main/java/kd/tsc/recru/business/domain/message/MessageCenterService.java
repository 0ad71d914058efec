/*
 * Reads the business-type messages of one chat session from the message center entity, and marks
 * the unread ones as read. Both list methods and the read-marking method go through loadBizMsg,
 * which filters by session and business type and sorts by creation time. The list methods also
 * turn each record into a MessageVo with a formatted creation time.
 */
package kd.tsc.recru.business.domain.message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.enums.airecruit.agent.MsgTypeEnum;
import kd.tsc.recru.common.vo.MessageVo;

/**
 * 消息中心服务：业务消息的查询和已读
 */
public class MessageCenterService {

    private static final Log LOG = LogFactory.getLog(MessageCenterService.class);

    public static final String MESSAGE_ENTITY = "recru_message_center";

    /**
     * Stored in readstatus and matched exactly by loadBizMsg, so a record with any other value is
     * never returned as unread.
     */
    public static final String UNREAD = "unread";

    public static final String READ = "read";

    /**
     * 将会话下的业务消息标记为已读；会话为空时返回 false
     */
    public boolean updateBizMsg2ReadStatus(String sessionId) {
        // A blank session id returns false without touching storage. A session with no unread
        // messages still returns true, after an empty array is passed to save.
        if (HRStringUtils.isBlank(sessionId)) {
            return false;
        }
        // Only unread messages are loaded, so already-read messages keep their earlier modifytime.
        DynamicObject[] messages = loadBizMsg(sessionId, UNREAD);
        for (DynamicObject message : messages) {
            message.set("readstatus", READ);
            message.set("modifytime", new Date());
        }
        SaveServiceHelper.save(messages);
        LOG.info("会话{}的{}条业务消息标记为已读", sessionId, messages.length);
        return true;
    }

    /**
     * 未读业务消息列表
     */
    public List<MessageVo> getUnReadBizMsgList(String sessionId) {
        return toMessageVoList(sessionId, UNREAD);
    }

    /**
     * 全部业务消息列表
     */
    public List<MessageVo> getAllBizMsgList(String sessionId) {
        // A null status skips the readstatus condition, so read and unread messages are both
        // returned.
        return toMessageVoList(sessionId, null);
    }

    private List<MessageVo> toMessageVoList(String sessionId, String readStatus) {
        List<MessageVo> result = new ArrayList<>();
        if (HRStringUtils.isBlank(sessionId)) {
            return result;
        }
        // A formatter is created on each call because SimpleDateFormat holds mutable state and is
        // not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (DynamicObject message : loadBizMsg(sessionId, readStatus)) {
            MessageVo vo = new MessageVo();
            vo.setId(message.getString("id"));
            vo.setName(message.getString("name"));
            // The text comes from the content_tag field.
            vo.setContent(message.getString("content_tag"));
            vo.setSessionId(message.getString("session"));
            vo.setType(message.getString("type"));
            vo.setNotificationType(message.getString("notificationtype"));
            vo.setBizType(message.getString("biztype"));
            vo.setReadStatus(message.getString("readstatus"));
            Date createTime = message.getDate("createtime");
            // A missing create time stays null in the VO instead of being formatted as
            // year-month-day hour:minute:second.
            vo.setCreateTime(createTime == null ? null : sdf.format(createTime));
            result.add(vo);
        }
        return result;
    }

    /**
     * 会话下的业务消息，按创建时间排序；readStatus 为空时不限读取状态
     */
    private DynamicObject[] loadBizMsg(String sessionId, String readStatus) {
        QFilter filter = new QFilter("session", "=", sessionId)
                .and("type", "=", MsgTypeEnum.BUSINESS.getCode());
        // Only a non-null status adds a condition. An empty string would still add one.
        if (readStatus != null) {
            filter.and("readstatus", "=", readStatus);
        }
        // The sort key has no direction, so results come oldest first.
        return BusinessDataServiceHelper.load(MESSAGE_ENTITY, "id, name, content_tag, session, type, notificationtype,"
                + " biztype, readstatus, createtime", new QFilter[]{filter}, "createtime");
    }
}
