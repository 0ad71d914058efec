package kd.tsc.recru.business.application.smartmatch;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 智能匹配应用服务：简历与职位的智能匹配和报告
 */
public class SmartMatchApp {
    /**
     * 智能匹配，返回 success、data（匹配结果列表）、errMsg
     */
    public static Map<String, Object> smartMatch(Map<String, Object> matchInfo) {
        throw new KDBizException("GAP H");
    }

    /**
     * 匹配报告列表
     */
    public static List<Map<String, String>> getReportsList(String search, String sortByMatch, String sortByTime) {
        throw new KDBizException("GAP H");
    }

    /**
     * 匹配报告详情
     */
    public static Map<String, Object> getDetailInfoById(long id) {
        throw new KDBizException("GAP H");
    }

    /**
     * 删除匹配报告
     */
    public static boolean deleteReportById(long id) {
        throw new KDBizException("GAP H");
    }

    /**
     * 为投递的简历生成智能匹配记录
     */
    public void smartMatchForInterview(Long resumeId, long positionId) {
        throw new KDBizException("GAP H");
    }
}
