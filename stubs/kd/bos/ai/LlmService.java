/*
 * 平台替身（host platform stand-in）：大模型服务。此环境没有模型，它只依据提示词文本作答，不含任何预设回复：
 * - 提示词以 JSON 示例结尾时，按示例的结构作答，各值取自提示词的输入部分：姓名、手机、邮箱、日期按模式提取；
 *   数值为输入中最长两段文本（空行分隔）词重合度的 0-100 分；列表取输入中与键最相关的行；其余文本取与键最接近的输入句子。
 * - 否则返回输入的前几句。
 * 输入部分 = JSON 示例之前、不是指令（以“请/你是/要求/注意/输出/返回/#”等开头）的行。
 */
package kd.bos.ai;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * No language model is called here, unlike a model service: a prompt that ends in a JSON example
 * gets that same structure back, filled from the prompt's own input lines by regex matches and
 * word-overlap scores (numbers get a 0-100 score, booleans are true from 60), and any other prompt
 * gets its first three input sentences back, so a given prompt always yields the same reply.
 */
public class LlmService {
    private static final Pattern INSTRUCTION = Pattern.compile(
            "^(#|请|你是|你需要|要求|注意|输出|返回|以下|按照|根据|示例|格式|Please|You are|Return|Output|Answer)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PHONE = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern DATE = Pattern.compile("\\d{4}[-./年]\\d{1,2}([-./月]\\d{1,2}日?)?");
    private static final Pattern NAME = Pattern.compile("(姓名|名字|候选人|name)\\s*[:：]\\s*([^\\s,，;；]{1,20})", Pattern.CASE_INSENSITIVE);
    private static final Pattern LABELED = Pattern.compile("([^：:]{1,12})[：:]\\s*(.+)");
    private static final Pattern NUMBERING = Pattern.compile("^\\s*([-*•]|\\d+[.、)）]|[（(]\\d+[)）])\\s*");

    /**
     * 对话：messages 为 role/content 列表，依据最后一条 user 消息作答。
     */
    public static String chat(List<Map<String, String>> messages) {
        String prompt = "";
        // Only the last message whose role is not assistant is answered, a trailing system message
        // included, and earlier turns are dropped, whereas a chat model reads the whole
        // conversation.
        for (Map<String, String> message : messages) {
            if (!"assistant".equals(message.get("role"))) {
                prompt = String.valueOf(message.get("content"));
            }
        }
        return complete(prompt);
    }

    public static String complete(String prompt) {
        int start = exampleStart(prompt);
        String inputText = start < 0 ? prompt : prompt.substring(0, start);
        List<String> lines = inputLines(inputText);
        if (start < 0) {
            List<String> sentences = sentences(lines);
            return String.join("", sentences.subList(0, Math.min(3, sentences.size())));
        }
        Object example = JSON.parse(prompt.substring(start, prompt.lastIndexOf(prompt.charAt(start) == '{' ? '}' : ']') + 1));
        List<String> blocks = new ArrayList<>();
        for (String block : inputText.split("\\n\\s*\\n")) {
            blocks.add(String.join(" ", inputLines(block)));
        }
        return JSON.toJSONString(fill("", example, lines, score(blocks)));
    }

    /** 结尾 JSON 示例的起始位置（与结尾的 } 或 ] 配对的括号），没有返回 -1 */
    private static int exampleStart(String prompt) {
        String trimmed = prompt.replaceAll("[\\s`]+$", "");
        if (trimmed.isEmpty()) {
            return -1;
        }
        char close = trimmed.charAt(trimmed.length() - 1);
        if (close != '}' && close != ']') {
            return -1;
        }
        char open = close == '}' ? '{' : '[';
        int depth = 0;
        for (int i = trimmed.length() - 1; i >= 0; i--) {
            char c = trimmed.charAt(i);
            depth += c == close ? 1 : c == open ? -1 : 0;
            if (depth == 0) {
                try {
                    JSON.parse(trimmed.substring(i));
                    return i;
                } catch (RuntimeException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private static List<String> inputLines(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            String clean = line.replace("```json", "").replace("```", "").trim();
            if (!clean.isEmpty() && !INSTRUCTION.matcher(clean).find()) {
                lines.add(clean);
            }
        }
        return lines;
    }

    private static Object fill(String key, Object example, List<String> lines, int score) {
        if (example instanceof JSONObject) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((JSONObject) example).entrySet()) {
                result.put(entry.getKey(), fill(entry.getKey(), entry.getValue(), lines, score));
            }
            return result;
        }
        if (example instanceof JSONArray) {
            JSONArray array = (JSONArray) example;
            Object item = array.isEmpty() ? "" : array.get(0);
            List<Object> result = new ArrayList<>();
            for (String line : closest(lines, key + " " + JSON.toJSONString(item), Math.max(3, array.size()))) {
                String text = NUMBERING.matcher(line).replaceFirst("");
                result.add(item instanceof String ? text : fill(key, item, List.of(text), score(List.of(text, key))));
            }
            return result;
        }
        if (example instanceof Number) {
            return score;
        }
        if (example instanceof Boolean) {
            return score >= 60;
        }
        return text(key.toLowerCase() + " " + example, lines);
    }

    private static String text(String hint, List<String> lines) {
        String all = String.join("\n", lines);
        Matcher matcher = null;
        if (hint.matches(".*(phone|mobile|tel|手机|电话).*")) {
            matcher = PHONE.matcher(all);
        } else if (hint.matches(".*(mail|邮箱).*")) {
            matcher = EMAIL.matcher(all);
        } else if (hint.matches(".*(date|time|日期|时间|年月).*")) {
            matcher = DATE.matcher(all);
        } else if (hint.matches(".*(name|姓名|名字).*")) {
            Matcher name = NAME.matcher(all);
            if (name.find()) {
                return name.group(2);
            }
        }
        if (matcher != null) {
            return matcher.find() ? matcher.group() : "";
        }
        List<String> best = closest(sentences(lines), hint, 1);
        if (best.isEmpty()) {
            return "";
        }
        // “标签：值”且标签与键相关时只取值
        Matcher labeled = LABELED.matcher(best.get(0));
        return labeled.matches() && overlap(tokens(labeled.group(1)), tokens(hint)) > 0 ? labeled.group(2) : best.get(0);
    }

    /** 与提示最相关的 n 行（按词重合度，同分保持原顺序） */
    private static List<String> closest(List<String> lines, String hint, int n) {
        Set<String> hintTokens = tokens(hint);
        List<String> sorted = new ArrayList<>(lines);
        sorted.sort((a, b) -> Integer.compare(overlap(tokens(b), hintTokens), overlap(tokens(a), hintTokens)));
        return sorted.subList(0, Math.min(n, sorted.size()));
    }

    /** 输入中最长两段文本（空行分隔）的词重合度，0-100 */
    private static int score(List<String> lines) {
        List<Set<String>> sets = new ArrayList<>();
        for (String line : lines) {
            sets.add(tokens(line));
        }
        sets.sort((a, b) -> Integer.compare(b.size(), a.size()));
        if (sets.size() < 2 || sets.get(1).isEmpty()) {
            return 0;
        }
        return Math.min(100, Math.round(100f * overlap(sets.get(0), sets.get(1)) / sets.get(1).size()));
    }

    private static int overlap(Set<String> a, Set<String> b) {
        Set<String> common = new HashSet<>(a);
        common.retainAll(b);
        return common.size();
    }

    /** 词：英文单词与数字取整词，中文取相邻两字 */
    private static Set<String> tokens(String text) {
        Set<String> tokens = new HashSet<>();
        Matcher words = Pattern.compile("[A-Za-z][A-Za-z0-9+#.]*|\\d+").matcher(text);
        while (words.find()) {
            tokens.add(words.group().toLowerCase());
        }
        Matcher han = Pattern.compile("\\p{IsHan}+").matcher(text);
        while (han.find()) {
            String run = han.group();
            for (int i = 0; i + 1 < run.length(); i++) {
                tokens.add(run.substring(i, i + 2));
            }
            if (run.length() == 1) {
                tokens.add(run);
            }
        }
        return tokens;
    }

    private static List<String> sentences(List<String> lines) {
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            for (String sentence : line.split("(?<=[。！？!?；;])")) {
                if (!sentence.trim().isEmpty()) {
                    result.add(sentence.trim());
                }
            }
        }
        return result;
    }
}
