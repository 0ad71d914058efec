/*
 * Keeps a per-user running total of downloaded resumes in one record for each combination of
 * distribution channel, session and download type. A single shared instance exposes one
 * synchronized method. That method looks up the current user's record, creates it when absent,
 * adds the new count and saves it back.
 */
package kd.tsc.recru.business.domain.chat;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 对话汇总服务：记录简历下载渠道（recru_resume_download：user、distribute_channel、session_id、download_type、count、modify_time）
 */
public class InterviewSummaryService {
    private static final Log LOG = LogFactory.getLog(InterviewSummaryService.class);

    private static final String DOWNLOAD_ENTITY = "recru_resume_download";

    private static final InterviewSummaryService INSTANCE = new InterviewSummaryService();

    /**
     * 获取单例
     */
    public static InterviewSummaryService getInstance() {
        return INSTANCE;
    }

    /**
     * 记录简历下载渠道：按当前用户、发布渠道、会话和下载类型累计简历数
     */
    public synchronized void addDownLoadChannel(long distributeChannelId, String sessionId, int count, String downLoadType) {
        // Null session or type become empty strings, so the lookup and a newly created record use
        // the same key; a call with null values then matches its own earlier record.
        String session = sessionId == null ? "" : sessionId;
        String type = downLoadType == null ? "" : downLoadType;
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject record = BusinessDataServiceHelper.loadSingle(DOWNLOAD_ENTITY, new QFilter[]{
                new QFilter("user", "=", userId), new QFilter("distribute_channel", "=", String.valueOf(distributeChannelId)),
                new QFilter("session_id", "=", session), new QFilter("download_type", "=", type)});
        if (record == null) {
            record = BusinessDataServiceHelper.newDynamicObject(DOWNLOAD_ENTITY);
            record.set("user", userId);
            // The channel id is stored and queried as a string, so the lookup above and this field
            // must convert it the same way.
            record.set("distribute_channel", String.valueOf(distributeChannelId));
            record.set("session_id", session);
            record.set("download_type", type);
        }
        // This is a read-modify-write: with 3 stored and count 2, the record is saved with 5.
        // Synchronized keeps two callers on this instance from both reading 3.
        record.set("count", record.getInt("count") + count);
        record.set("modify_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{record});
        LOG.info("addDownLoadChannel channel:{}, session:{}, type:{}, count:{}", distributeChannelId, session, type, record.getInt("count"));
    }
}
