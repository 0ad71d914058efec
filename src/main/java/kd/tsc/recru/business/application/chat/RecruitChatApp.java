package kd.tsc.recru.business.application.chat;

import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.tsc.recru.common.dto.TaskDto;

/**
 * 招聘对话应用服务：对话节点流转和确认
 */
public class RecruitChatApp {
    /**
     * 获取对话的下一个节点
     */
    public static TaskDto getNextNodeInfo(Map<String, Object> talkMap) {
        throw new KDBizException("GAP F");
    }

    /**
     * 对话确认
     */
    public static Map<String, Object> makeSure(String historyId, String makeSureContent, String jd) {
        throw new KDBizException("GAP F");
    }
}
