/*
 * Describes the next dialogue node handed to the client: the dialogue history ID it belongs to,
 * the node code and the node's content, all as strings with plain getters and setters.
 */
package kd.tsc.recru.common.dto;

import java.io.Serializable;

/**
 * 招聘对话任务节点信息：对话编排返回给客户端的下一个节点
 */
public class TaskDto implements Serializable {

    private static final long serialVersionUID = 6354097815240183571L;

    /**
     * 对话历史ID
     */
    private String historyId;

    /**
     * 节点编码
     */
    private String node;

    /**
     * 节点内容
     */
    private String content;

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    /**
     * The node is a code string, and nothing here restricts which codes are allowed.
     */
    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
