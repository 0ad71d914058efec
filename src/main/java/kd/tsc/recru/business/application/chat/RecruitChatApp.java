/*
 * Chat entry points for the recruiter side. getNextNodeInfo reads historyId and source from a map
 * and hands them to OrchestrationApp. makeSure confirms a JD: it sends the text to an AI prompt
 * that extracts position fields, creates a position through PositionApp, tags that position with
 * the chat id, and stores the JD and position on the history. The history and position are saved
 * together. Once makeSure succeeds the history's jd is non-blank, so the next orchestration moves
 * past jd_draft.
 */
package kd.tsc.recru.business.application.chat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.application.position.PositionApp;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;
import kd.tsc.recru.business.domain.position.PositionService;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.TaskDto;

/**
 * 招聘对话应用服务：C端取下一个节点、确认JD
 */
public class RecruitChatApp {

    private static final Log LOG = LogFactory.getLog(RecruitChatApp.class);

    /** 把JD抽取为职位各字段的提示词编号（与职位解析共用） */
    private static final String JD_FIELDS_PROMPT = "jdStructuredPrompt";

    /**
     * 获取对话的下一个节点，参数 historyId、source
     */
    public static TaskDto getNextNodeInfo(Map<String, Object> talkMap) {
        // Missing keys become null, and any other value becomes its string form. A null historyId
        // makes the orchestration throw rather than return.
        Object historyId = talkMap.get("historyId");
        Object source = talkMap.get("source");
        return OrchestrationApp.taskOrchestration(historyId == null ? null : historyId.toString(),
                source == null ? null : source.toString());
    }

    /**
     * 确认JD：JD（为空时取确认内容）记到对话上，并据此新建属于该对话的职位；返回 success、historyId、positionId、errMsg
     */
    public static Map<String, Object> makeSure(String historyId, String makeSureContent, String jd) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("historyId", historyId);
        // jd takes priority, and makeSureContent is used only when jd is blank. For example, jd ""
        // with content "Java developer..." confirms the content.
        String confirmedJd = HRStringUtils.isBlank(jd) ? makeSureContent : jd;
        DynamicObject history = HRStringUtils.isBlank(historyId) ? null : SessionHistoryService.loadHistory(historyId);
        // Validation returns a failure map instead of throwing. A missing history is reported
        // before an empty JD.
        if (history == null || HRStringUtils.isBlank(confirmedJd)) {
            result.put("success", false);
            result.put("errMsg", history == null ? "对话不存在" : "JD不能为空");
            return result;
        }
        Map<String, String> params = new HashMap<>(2);
        params.put("jdText", confirmedJd);
        Map<String, Object> llmResult = AIPromptService.syncCall(AIPromptService.getPromptId(JD_FIELDS_PROMPT),
                historyId, params);
        // The fields are parsed from data.llmValue only when status is Boolean TRUE. Any other
        // status gives an empty object, so every extracted field reads as null and the position is
        // still requested with only the JD and a name.
        JSONObject fields = Boolean.TRUE.equals(llmResult.get("status"))
                ? JSON.parseObject(String.valueOf(((Map<?, ?>) llmResult.get("data")).get("llmValue"))) : new JSONObject();
        // When no position name was extracted, the chat history's own name is used instead.
        String positionName = HRStringUtils.isBlank(fields.getString("positionName"))
                ? history.getString("name") : fields.getString("positionName");
        Map<String, Object> position = new PositionApp().addPositionByTextPosition(positionName,
                fields.getString("salary"), fields.getString("workaddress"), fields.getString("anoposrequirement"),
                fields.getString("education"), confirmedJd, fields.getString("workexperience"));
        // The new position is reloaded by its returned id so the chat id can be set on it. It is
        // then saved in the same call as the history.
        DynamicObject created = BusinessDataServiceHelper.loadSingle(position.get("positionId"), PositionService.POSITION_ENTITY);
        created.set("session_id", historyId);
        history.set("jd", confirmedJd);
        history.set("position", position.get("positionId"));
        history.set("modify_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{history, created});
        LOG.info("RecruitChatApp.makeSure history:{}, position:{}", historyId, position.get("positionId"));
        result.put("success", true);
        result.put("positionId", position.get("positionId"));
        return result;
    }
}
