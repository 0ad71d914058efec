/*
 * Carries one message-center business message: ID, title, content, client session ID, type,
 * notification type, business type, read state and creation time. The three type fields hold the
 * code strings of MsgTypeEnum, MsgNotificationTypeEnum and MsgBizTypeEnum rather than the enums
 * themselves, and nothing here checks them.
 */
package kd.tsc.recru.common.vo;

import java.io.Serializable;

/**
 * 消息中心的业务消息
 */
public class MessageVo implements Serializable {

    private static final long serialVersionUID = 2295316806043128117L;

    /**
     * 消息ID
     */
    private String id;

    /**
     * 消息标题
     */
    private String name;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 客户端会话sessionId
     */
    private String sessionId;

    /**
     * 消息类型，见 MsgTypeEnum
     */
    private String type;

    /**
     * 通知类型，见 MsgNotificationTypeEnum
     */
    private String notificationType;

    /**
     * 业务类型，见 MsgBizTypeEnum
     */
    private String bizType;

    /**
     * 读取状态：unread、read
     */
    private String readStatus;

    /**
     * 创建时间，yyyy-MM-dd HH:mm:ss
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The name is the message title, not a sender name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * Per the field comment, the read state is the string "unread" or "read", but the setter
     * accepts any text.
     */
    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * The creation time is preformatted text in yyyy-MM-dd HH:mm:ss, so sorting by it lexically
     * works only while every value keeps that zero-padded pattern.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
