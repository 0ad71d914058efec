/*
 * Stores and serves each user's recruiting chat sessions, one record per client-supplied
 * historyId. saveHistory creates the record on first save, fixing owner, creation time and a title
 * derived from the content; later saves replace only content and modify time. Listing groups a
 * user's sessions into today, the previous six days and earlier by modify time. Detail and rename
 * go through getUserHistory, which rejects missing or foreign sessions. contentText and
 * collectTexts flatten JSON chat content into plain text, which is used here for default titles.
 */
package kd.tsc.recru.business.domain.chat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 对话历史服务：招聘对话（recru_session_history）的保存、列表、详情、改名、删除与关闭
 */
public class SessionHistoryService {

    private static final Log LOG = LogFactory.getLog(SessionHistoryService.class);

    public static final String ENTITY = "recru_session_history";

    /**
     * Maximum number of characters kept from the content text for a default title.
     */
    private static final int NAME_LENGTH = 20;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 保存对话历史：按 historyId 新增或更新当前用户的对话内容
     */
    public static void saveHistory(Map<String, Object> historyMap) {
        // historyMap must carry historyId; it is the lookup key that ties later saves to the same
        // record.
        String historyId = historyMap.get("historyId").toString();
        Object contentObj = historyMap.get("content");
        // Non-string content, such as a list of messages, is serialized to JSON so the stored
        // column always holds text.
        String content = contentObj instanceof String ? (String) contentObj : JSON.toJSONString(contentObj);
        DynamicObject history = loadHistory(historyId);
        Date now = new Date();
        // Owner, closed flag, creation time and title are set only here, on first save. Later
        // saves never touch the title, so a rename made through updateName survives them.
        if (history == null) {
            history = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            history.set("historyid", historyId);
            history.set("user", RequestContext.get().getCurrUserId());
            history.set("closed", false);
            history.set("create_time", now);
            Object name = historyMap.get("name");
            // A missing or blank name falls back to defaultName, which takes the first 20
            // characters of the content text.
            history.set("name", name == null || HRStringUtils.isBlank(name.toString()) ? defaultName(content) : name.toString());
        }
        history.set("content", content);
        history.set("modify_time", now);
        SaveServiceHelper.save(new DynamicObject[]{history});
        LOG.info("SessionHistoryService.saveHistory historyId:{}", historyId);
    }

    /**
     * 获取对话列表：当前用户的对话，按 historyId 或标题/内容关键字过滤，按最近修改时间分为 today、week、earlier 三组
     */
    public static Map<String, List<Map<String, Object>>> getHistoryList(long userId, String historyId, String search) {
        // Filtering on the given user keeps other users' sessions out, even when a historyId is
        // supplied.
        QFilter filter = new QFilter("user.id", "=", userId);
        if (HRStringUtils.isNotBlank(historyId)) {
            filter.and("historyid", "=", historyId);
        }
        if (HRStringUtils.isNotBlank(search)) {
            // The keyword is matched as a substring of either the title or the raw stored content,
            // so text inside stored JSON content can also match.
            filter.and(new QFilter("name", "like", "%" + search + "%").or("content", "like", "%" + search + "%"));
        }
        DynamicObject[] histories = BusinessDataServiceHelper.load(ENTITY, "historyid, name, node, closed, modify_time",
                new QFilter[]{filter}, "modify_time desc");
        // LinkedHashMap with all three groups pre-created keeps the order today, week, earlier,
        // and every key is present even when no rows match.
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        result.put("today", new ArrayList<>());
        result.put("week", new ArrayList<>());
        result.put("earlier", new ArrayList<>());
        long todayStart = startOfToday();
        for (DynamicObject history : histories) {
            Date modifyTime = history.getDate("modify_time");
            long time = modifyTime == null ? 0L : modifyTime.getTime();
            // With today starting at local midnight, "week" covers the six days before it: on a
            // Wednesday, rows from last Thursday 00:00 through Tuesday land here. A missing modify
            // time counts as 0 and lands in "earlier".
            String group = time >= todayStart ? "today" : time >= todayStart - 6 * DAY_MILLIS ? "week" : "earlier";
            Map<String, Object> item = new HashMap<>();
            item.put("historyId", history.getString("historyid"));
            item.put("name", history.getString("name"));
            item.put("node", history.getString("node"));
            item.put("closed", history.getBoolean("closed"));
            item.put("modifyTime", format(modifyTime));
            // Rows arrive newest first, so each group stays sorted by modify time descending.
            result.get(group).add(item);
        }
        return result;
    }

    /**
     * 获取对话详情，不存在或不属于该用户时抛出业务异常
     */
    public static Map<String, Object> getHistoryDetail(long userId, String historyId) {
        // Throws if the session is missing or belongs to another user, so the fields below are
        // read only from an owned record.
        DynamicObject history = getUserHistory(userId, historyId);
        Map<String, Object> result = new HashMap<>();
        result.put("historyId", historyId);
        result.put("name", history.getString("name"));
        result.put("content", history.getString("content"));
        result.put("node", history.getString("node"));
        result.put("closed", history.getBoolean("closed"));
        result.put("jd", history.getString("jd"));
        result.put("positionId", history.getString("position.id"));
        result.put("createTime", format(history.getDate("create_time")));
        result.put("modifyTime", format(history.getDate("modify_time")));
        return result;
    }

    /**
     * 修改对话标题
     */
    public static void updateName(long userId, String historyId, String name) {
        DynamicObject history = getUserHistory(userId, historyId);
        history.set("name", name);
        // Renaming also bumps the modify time, which moves the session to the top of the "today"
        // group.
        history.set("modify_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{history});
    }

    /**
     * 删除对话
     */
    public static Map<String, Object> deleteHistory(String historyId) {
        int count = DeleteServiceHelper.delete(ENTITY, new QFilter[]{new QFilter("historyid", "=", historyId)});
        Map<String, Object> result = new HashMap<>();
        result.put("historyId", historyId);
        // deleted is false when no record matched the historyId.
        result.put("deleted", count > 0);
        return result;
    }

    /**
     * 关闭对话：关闭后对话编排进入结束节点
     */
    public static Map<String, Object> close(String historyId) {
        DynamicObject history = loadHistory(historyId);
        Map<String, Object> result = new HashMap<>();
        result.put("historyId", historyId);
        // An unknown historyId is not an error; the result just reports closed as false.
        if (history != null) {
            history.set("closed", true);
            history.set("modify_time", new Date());
            SaveServiceHelper.save(new DynamicObject[]{history});
        }
        result.put("closed", history != null);
        return result;
    }

    /**
     * 按 historyId 读取对话，不存在返回 null
     */
    public static DynamicObject loadHistory(String historyId) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{new QFilter("historyid", "=", historyId)});
    }

    private static DynamicObject getUserHistory(long userId, String historyId) {
        DynamicObject history = loadHistory(historyId);
        // Missing and foreign sessions raise the same message, so callers cannot tell them apart.
        if (history == null || history.getLong("user.id") != userId) {
            throw new KDBizException("对话不存在：" + historyId);
        }
        return history;
    }

    /**
     * 对话内容中的文字：客户端保存的 JSON 内容取其中的文本值逐行拼接（标识符样的值如角色 user 不算文字），其它内容原样返回
     */
    public static String contentText(String content) {
        // Null and non-JSON text are returned unchanged; only text that parses as a JSON object or
        // array is flattened.
        if (content == null || !(JSON.isValidObject(content) || JSON.isValidArray(content))) {
            return content;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(JSON.parse(content), texts);
        return String.join("\n", texts);
    }

    private static void collectTexts(Object node, List<String> texts) {
        if (node instanceof Map) {
            // For an object only its values are walked, in the parsed map's order; keys never
            // become text.
            node = ((Map<?, ?>) node).values();
        }
        if (node instanceof Collection) {
            for (Object child : (Collection<?>) node) {
                collectTexts(child, texts);
            }
        } else if (node instanceof String && !((String) node).matches("[A-Za-z_][\\w-]*")) {
            texts.add((String) node);
        }
    }

    private static String defaultName(String content) {
        // Example: ["user","Write a job description for a Java engineer"] flattens to the
        // sentence, runs of whitespace become single spaces, and the title is "Write a job
        // descript".
        String text = content == null ? "" : contentText(content).replaceAll("\\s+", " ").trim();
        return text.isEmpty() ? "新对话" : text.substring(0, Math.min(NAME_LENGTH, text.length()));
    }

    private static long startOfToday() {
        long now = System.currentTimeMillis();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Zeroing the time fields in the default time zone gives local midnight of the current
        // day, the boundary of the "today" group.
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static String format(Date date) {
        // A fresh formatter is built on each call; an absent date becomes an empty string.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
