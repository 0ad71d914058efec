/*
 * Calls a numbered prompt on the language model with cleaned variables and turns the reply into a
 * JSON object, folding every caught failure into null.
 */
package kd.tsc.recru.business.domain.edu;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;

/**
 * 校招AI服务：按提示词编号调用大模型并解析JSON结果
 */
public class EduAiService {

    private static final Log LOG = LogFactory.getLog(EduAiService.class);

    /**
     * 调用提示词，返回大模型回答的JSON对象；调用失败或回答不是JSON时返回 null。
     * 变量中的空行会合并，保证每个输入在提示词中是一段。
     */
    public static JSONObject callJson(String promptNumber, Map<String, String> vars) {
        Map<String, String> params = new HashMap<>(vars.size());
        // Null values become empty strings, and runs of blank lines collapse: "a\n\n  \nb" becomes
        // "a\nb". Each value is then trimmed.
        vars.forEach((key, value) -> params.put(key, value == null ? "" : value.replaceAll("\\n\\s*\\n", "\n").trim()));
        try {
            String llmValue = AIPromptService.callForText(promptNumber, RequestContext.get().getGlobalSessionId(), params);
            // The reply may wrap the JSON in other text, so the slice runs from the first '{' to
            // the last '}'.
            int start = llmValue.indexOf('{');
            int end = llmValue.lastIndexOf('}');
            return start < 0 || end < start ? null : JSON.parseObject(llmValue.substring(start, end + 1));
        } catch (RuntimeException e) {
            LOG.warn("提示词 {} 调用异常", promptNumber, e);
            return null;
        }
    }
}
