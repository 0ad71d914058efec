/*
 * Records that a job was published successfully on a recruiting channel. It saves a new publish
 * row holding the channel, the chat history id and the channel-side position id. When the history
 * can be loaded, the chat's position is copied onto the row. OrchestrationApp treats any publish
 * row for a history as proof that the job was published.
 */
package kd.tsc.recru.business.application.channel;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;

/**
 * 渠道应用服务：记录职位在招聘渠道发布成功的回传
 */
public class ChannelApp {

    private static final Log LOG = LogFactory.getLog(ChannelApp.class);

    public static final String PUBLISH_ENTITY = "recru_channel_publish";

    /**
     * 渠道发布成功信息回传：记录渠道、对话与渠道上的职位ID，对话的职位随之关联到该发布记录
     */
    public static void publishSuccessChannel(String channelId, String historyId, String publishChannelPositionId) {
        DynamicObject publish = BusinessDataServiceHelper.newDynamicObject(PUBLISH_ENTITY);
        publish.set("channel_id", channelId);
        publish.set("historyid", historyId);
        publish.set("publish_position_id", publishChannelPositionId);
        publish.set("create_time", new Date());
        // A null historyId skips the load entirely. The row is still saved, but without a
        // position.
        DynamicObject history = historyId == null ? null : SessionHistoryService.loadHistory(historyId);
        if (history != null) {
            // A position id of 0 is stored as null rather than as a reference to id 0. For
            // example, position.id 0 gives a null position and 12345 gives 12345.
            publish.set("position", history.getLong("position.id") == 0L ? null : history.getLong("position.id"));
        }
        SaveServiceHelper.save(new DynamicObject[]{publish});
        LOG.info("ChannelApp.publishSuccessChannel channel:{}, history:{}, channelPosition:{}", channelId, historyId,
                publishChannelPositionId);
    }
}
