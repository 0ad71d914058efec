/*
 * Turns a prompt number and parameters into a model answer. callForText resolves the number to an
 * id with getPromptId. syncCall then loads the template, fills its ${name} placeholders through
 * fillTemplate, sends the text to LlmService.chat as one user message and wraps the answer in a
 * status map. callForText unwraps data.llmValue or throws. The sessionId is only written to the
 * log.
 */
package kd.tsc.recru.business.infra.aiplatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.ai.LlmService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * AI提示词服务：按编号查找提示词（recru_ai_prompt）、填充 ${变量} 并调用大模型
 */
public class AIPromptService {

    private static final Log LOG = LogFactory.getLog(AIPromptService.class);

    private static final String PROMPT_ENTITY = "recru_ai_prompt";

    /**
     * Captures the text between ${ and the next }, e.g. "${resumeText}" gives group 1
     * "resumeText".
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * 按提示词编号获取提示词ID，不存在时抛出业务异常
     */
    public static long getPromptId(String promptNumber) {
        DynamicObject prompt = BusinessDataServiceHelper.loadSingle(PROMPT_ENTITY, "id, number",
                new QFilter[]{new QFilter("number", "=", promptNumber)});
        if (prompt == null) {
            throw new KDBizException("提示词不存在：" + promptNumber);
        }
        return prompt.getLong("id");
    }

    /**
     * 同步调用大模型，返回 status、errCode、errMsg、requestId、data（llmValue、promptTokens、completionTokens、totalTokens、taskId）
     */
    public static Map<String, Object> syncCall(long promptId, String sessionId, Map<String, String> params) {
        Map<String, Object> result = new HashMap<>();
        // requestId is set first, so even the missing-prompt result carries one.
        result.put("requestId", UUID.randomUUID().toString());
        DynamicObject prompt = BusinessDataServiceHelper.loadSingle(promptId, PROMPT_ENTITY);
        // A missing prompt is reported in the map with errCode "-1" rather than thrown;
        // callForText turns status false into an exception.
        if (prompt == null) {
            result.put("status", false);
            result.put("errCode", "-1");
            result.put("errMsg", "提示词不存在：" + promptId);
            return result;
        }
        String promptText = fillTemplate(prompt.getString("template"), params);
        List<Map<String, String>> messages = new ArrayList<>();
        Map<String, String> message = new HashMap<>();
        message.put("role", "user");
        message.put("content", promptText);
        messages.add(message);
        LOG.info("调用大模型，提示词：{}，会话：{}", prompt.getString("number"), sessionId);
        String llmValue = LlmService.chat(messages);

        Map<String, Object> data = new HashMap<>();
        data.put("llmValue", llmValue);
        // Token counts are character lengths returned as strings, e.g. a 120-character prompt and
        // a 30-character answer give "120", "30" and "150".
        data.put("promptTokens", String.valueOf(promptText.length()));
        data.put("completionTokens", String.valueOf(llmValue.length()));
        data.put("totalTokens", String.valueOf(promptText.length() + llmValue.length()));
        // taskId is a new random UUID on each call, separate from requestId.
        data.put("taskId", UUID.randomUUID().toString());
        result.put("status", true);
        result.put("errCode", "0");
        result.put("errMsg", "");
        result.put("data", data);
        return result;
    }

    /**
     * 按提示词编号调用大模型，返回回答文本（data.llmValue）；调用失败时抛出业务异常
     */
    public static String callForText(String promptNumber, String sessionId, Map<String, String> params) {
        // getPromptId throws first for an unknown number, so syncCall's own missing-prompt branch
        // is reached only if the prompt vanishes between the two lookups.
        Map<String, Object> result = syncCall(getPromptId(promptNumber), sessionId, params);
        if (!Boolean.TRUE.equals(result.get("status"))) {
            LOG.warn("提示词{}调用失败：{}", promptNumber, result.get("errMsg"));
            throw new KDBizException("大模型调用失败：" + result.get("errMsg"));
        }
        return String.valueOf(((Map<?, ?>) result.get("data")).get("llmValue"));
    }

    /**
     * 用参数替换模板中的 ${变量}，缺少的变量替换为空串
     */
    private static String fillTemplate(String template, Map<String, String> params) {
        Matcher matcher = VARIABLE.matcher(template == null ? "" : template);
        StringBuilder text = new StringBuilder();
        while (matcher.find()) {
            // Names are trimmed before lookup, so ${ resumeText } matches key resumeText; a null
            // params map or an absent key inserts "".
            String value = params == null ? null : params.get(matcher.group(1).trim());
            // quoteReplacement keeps $ and \ in the value literal; otherwise text containing $1
            // would be read as a group reference.
            matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(text);
        return text.toString();
    }
}
