/*
 * Decides which step a recruiting chat has reached and builds that step's content. It checks, in
 * this order, whether the chat is closed, whether a JD is stored, whether a publish record exists
 * and whether any resume carries the chat id. For the draft step it asks an AI prompt to write a
 * JD from the chat text. For the publish and collect steps it returns the position and JD as JSON,
 * and for matching it delegates to PJMatchApp. Every call writes the chosen node and a new modify
 * time back onto the history and saves it.
 */
package kd.tsc.recru.business.application.chat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.application.channel.ChannelApp;
import kd.tsc.recru.business.application.pjmatch.PJMatchApp;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.TaskDto;

/**
 * 招聘对话编排：按对话的进展给出下一个节点及其内容。
 * 节点顺序：jd_draft（起草JD，待用户确认）-> publish_channel（JD已确认，待发布到渠道）
 * -> collect_resume（已发布，等待渠道简历）-> pj_match（已收到简历，人岗匹配）；对话关闭后为 end。
 */
public class OrchestrationApp {

    private static final Log LOG = LogFactory.getLog(OrchestrationApp.class);

    public static final String NODE_JD_DRAFT = "jd_draft";

    public static final String NODE_PUBLISH_CHANNEL = "publish_channel";

    public static final String NODE_COLLECT_RESUME = "collect_resume";

    public static final String NODE_PJ_MATCH = "pj_match";

    public static final String NODE_END = "end";

    /** 根据对话内容起草JD的提示词编号 */
    private static final String JD_DRAFT_PROMPT = "recruit_jd_draft";

    /**
     * 对话编排：计算对话当前所处节点，记录到对话上并返回节点内容
     */
    public static TaskDto taskOrchestration(String historyId, String source) {
        // A blank id skips the load, so it is reported the same way as a missing history: a
        // KDBizException carrying the id as given.
        DynamicObject history = HRStringUtils.isBlank(historyId) ? null : SessionHistoryService.loadHistory(historyId);
        if (history == null) {
            throw new KDBizException("对话不存在：" + historyId);
        }
        TaskDto task = new TaskDto();
        task.setHistoryId(historyId);
        // Order matters here. A closed chat ends even if it has a JD and resumes, and the JD check
        // comes before the publish check, so a publish row without a stored JD still yields
        // jd_draft.
        if (history.getBoolean("closed")) {
            task.setNode(NODE_END);
            task.setContent("对话已关闭");
        } else if (HRStringUtils.isBlank(history.getString("jd"))) {
            task.setNode(NODE_JD_DRAFT);
            task.setContent(draftJd(history));
        } else if (!isPublished(historyId)) {
            task.setNode(NODE_PUBLISH_CHANNEL);
            task.setContent(JSON.toJSONString(positionContent(history)));
        } else {
            // Resumes are counted by loading the id of every row whose session_id is this chat and
            // taking the array length. Any count above zero moves the chat to pj_match.
            long resumeCount = BusinessDataServiceHelper.load(ResumeService.RESUME_ENTITY, "id",
                    new QFilter[]{new QFilter("session_id", "=", historyId)}).length;
            if (resumeCount == 0) {
                task.setNode(NODE_COLLECT_RESUME);
                Map<String, Object> content = positionContent(history);
                // resumeCount is always 0 here, because this branch only runs when no resume
                // matched.
                content.put("resumeCount", 0);
                task.setContent(JSON.toJSONString(content));
            } else {
                task.setNode(NODE_PJ_MATCH);
                task.setContent(JSON.toJSONString(PJMatchApp.pjMatch(historyId)));
            }
        }
        // The node is saved on every call, including end, so this method is never read-only, even
        // for a closed chat.
        history.set("node", task.getNode());
        history.set("modify_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{history});
        LOG.info("OrchestrationApp.taskOrchestration history:{}, source:{}, node:{}", historyId, source, task.getNode());
        return task;
    }

    private static boolean isPublished(String historyId) {
        return BusinessDataServiceHelper.loadSingle(ChannelApp.PUBLISH_ENTITY,
                new QFilter[]{new QFilter("historyid", "=", historyId)}) != null;
    }

    /**
     * Reads the position id and name through the history's position reference, together with the
     * stored JD. The returned map is mutable so the collect step can add resumeCount to it.
     */
    private static Map<String, Object> positionContent(DynamicObject history) {
        Map<String, Object> content = new HashMap<>(4);
        content.put("positionId", history.getString("position.id"));
        content.put("positionName", history.getString("position.name"));
        content.put("jd", history.getString("jd"));
        return content;
    }

    /**
     * 依据对话内容起草JD
     */
    private static String draftJd(DynamicObject history) {
        // The stored chat content is converted by SessionHistoryService.contentText and passed as
        // the prompt's content variable. The history's historyid field goes along with the prompt
        // code.
        Map<String, String> params = new HashMap<>(2);
        params.put("content", SessionHistoryService.contentText(history.getString("content")));
        return AIPromptService.callForText(JD_DRAFT_PROMPT, history.getString("historyid"), params);
    }
}
