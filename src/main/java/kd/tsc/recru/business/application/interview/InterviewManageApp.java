package kd.tsc.recru.business.application.interview;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 面试管理应用服务：面试端登录、面试信息和邀约
 */
public class InterviewManageApp {
    /**
     * 面试端账号登录，失败时含 code、msg
     */
    public Map<String, Object> login(String account, String password) {
        throw new KDBizException("GAP I");
    }

    /**
     * 根据候选人获取面试详情
     */
    public Map<String, Object> getInterview(long candidateId) {
        throw new KDBizException("GAP I");
    }

    /**
     * 刷新当前用户的面试状态
     */
    public void refreshInterviewStatusByUserId() {
        throw new KDBizException("GAP I");
    }

    /**
     * 获取用户的面试管理信息
     */
    public List<Map<String, Object>> getInterviewManagement(long userId) {
        throw new KDBizException("GAP I");
    }

    /**
     * 简历库邀约面试
     */
    public Map<String, Object> inviteInterview(List<Long> resumeIds) {
        throw new KDBizException("GAP I");
    }

    /**
     * 根据openId获取候选人信息
     */
    public Map<String, Object> getCandidateInfo(String openId) {
        throw new KDBizException("GAP I");
    }
}
