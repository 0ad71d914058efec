/*
 * Runs conversations between the current user and a stored agent whose record supplies a name,
 * greeting and prompt. chat loads the agent and, for status "new", first deletes the user's
 * earlier records with that agent. It rebuilds a transcript from the remaining records in creation
 * order and sends it with the new content to the agent's prompt. The answer is saved as one more
 * record and returned. getHistory and getAIInfo read the same records and agent. recordFilters
 * scopes every read and delete to one agent plus one user, so histories never mix between users or
 * agents.
 */
package kd.tsc.recru.business.application.infra;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;

/**
 * 通用对话智能体应用服务：按 agentId 与预置智能体（recru_chat_agent：名称、开场白、提示词编号）对话，
 * 每轮对话记录（recru_chat_record）按用户和智能体保存
 */
public class ChatInfraApp {

    private static final Log LOG = LogFactory.getLog(ChatInfraApp.class);

    private static final String AGENT_ENTITY = "recru_chat_agent";

    private static final String RECORD_ENTITY = "recru_chat_record";

    /**
     * 对话状态：开始新对话，此前的对话记录清空；其它值（如 continue）为继续对话
     */
    public static final String STATUS_NEW = "new";

    /**
     * 发起对话：param 含 agentId、status、content，返回本轮对话（id、question、answer、createTime）
     */
    public Map<String, Object> chat(Map<String, Object> param) {
        // All three keys must be present: a missing one makes toString throw NullPointerException
        // before anything is loaded or deleted.
        String agentId = param.get("agentId").toString();
        String status = param.get("status").toString();
        String content = param.get("content").toString();
        // The agent is loaded first, so an unknown agentId throws KDBizException before any
        // records are deleted.
        DynamicObject agent = loadAgent(agentId);
        long userId = RequestContext.get().getCurrUserId();
        QFilter[] recordFilters = recordFilters(agentId, userId);
        // Deleting before the history query means a "new" conversation sends an empty history; any
        // other status keeps all prior turns.
        if (STATUS_NEW.equals(status)) {
            int count = DeleteServiceHelper.delete(RECORD_ENTITY, recordFilters);
            LOG.info("用户{}与智能体{}开始新对话，清除{}条记录", userId, agentId, count);
        }

        StringBuilder history = new StringBuilder();
        // Ascending create_time puts the oldest turn first, so the transcript reads in
        // conversation order.
        for (DynamicObject record : BusinessDataServiceHelper.load(RECORD_ENTITY, "question, answer", recordFilters,
                "create_time")) {
            // Each stored turn becomes two lines. For example, question "hi" with agent name
            // "Helper" and answer "hello" adds "用户：hi\nHelper：hello\n".
            history.append("用户：").append(record.getString("question")).append('\n')
                    .append(agent.getString("name")).append("：").append(record.getString("answer")).append('\n');
        }
        Map<String, String> vars = new HashMap<>();
        vars.put("content", content);
        vars.put("history", history.toString());
        // The agent's prompt field is passed as the prompt to call. The second argument is built
        // per agent and user, e.g. agent 5 and user 100 give "common_chat_5_100".
        String answer = AIPromptService.callForText(agent.getString("prompt"), "common_chat_" + agentId + "_" + userId, vars);

        // The current turn is saved only after the answer arrives, so it is not part of the
        // history just sent. A failed call leaves no record.
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(RECORD_ENTITY);
        record.set("user", userId);
        record.set("agent", agent);
        record.set("question", content);
        record.set("answer", answer);
        record.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{record});
        return toTurn(record);
    }

    /**
     * 获取当前用户与智能体的对话历史，按时间先后
     */
    public List<Map<String, Object>> getHistory(String agentId) {
        List<Map<String, Object>> turns = new ArrayList<>();
        // The agent is not loaded here, so an unknown agentId yields an empty list instead of an
        // exception.
        for (DynamicObject record : BusinessDataServiceHelper.load(RECORD_ENTITY, "id, question, answer, create_time",
                recordFilters(agentId, RequestContext.get().getCurrUserId()), "create_time")) {
            turns.add(toTurn(record));
        }
        return turns;
    }

    /**
     * 获取智能体信息：agentId、name、greeting
     */
    public Map<String, Object> getAIInfo(String agentId) {
        DynamicObject agent = loadAgent(agentId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("agentId", agent.getString("id"));
        info.put("name", agent.getString("name"));
        info.put("greeting", agent.getString("greeting"));
        return info;
    }

    /**
     * Throws KDBizException naming the id when no agent matches; callers rely on a non-null
     * return.
     */
    private static DynamicObject loadAgent(String agentId) {
        DynamicObject agent = BusinessDataServiceHelper.loadSingle(AGENT_ENTITY, "id, name, greeting, prompt",
                new QFilter[]{new QFilter("id", "=", agentId)});
        if (agent == null) {
            throw new KDBizException("智能体不存在：" + agentId);
        }
        return agent;
    }

    /**
     * Both filters are applied together, limiting records to one agent and one user.
     */
    private static QFilter[] recordFilters(String agentId, long userId) {
        return new QFilter[]{new QFilter("agent", "=", agentId), new QFilter("user", "=", userId)};
    }

    private static Map<String, Object> toTurn(DynamicObject record) {
        Map<String, Object> turn = new LinkedHashMap<>();
        turn.put("id", record.getString("id"));
        turn.put("question", record.getString("question"));
        turn.put("answer", record.getString("answer"));
        // A new formatter is created on each call rather than shared.
        turn.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getDate("create_time")));
        return turn;
    }
}
