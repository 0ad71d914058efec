package kd.tsc.recru.business.domain.chat;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 对话历史服务
 */
public class SessionHistoryService {
    /**
     * 保存对话历史
     */
    public static void saveHistory(Map<String, Object> historyMap) {
        throw new KDBizException("GAP F");
    }

    /**
     * 获取对话列表
     */
    public static Map<String, List<Map<String, Object>>> getHistoryList(long userId, String historyId, String search) {
        throw new KDBizException("GAP F");
    }

    /**
     * 获取对话详情
     */
    public static Map<String, Object> getHistoryDetail(long userId, String historyId) {
        throw new KDBizException("GAP F");
    }

    /**
     * 修改对话标题
     */
    public static void updateName(long userId, String historyId, String name) {
        throw new KDBizException("GAP F");
    }

    /**
     * 删除对话
     */
    public static Map<String, Object> deleteHistory(String historyId) {
        throw new KDBizException("GAP F");
    }

    /**
     * 关闭对话
     */
    public static Map<String, Object> close(String historyId) {
        throw new KDBizException("GAP F");
    }
}
