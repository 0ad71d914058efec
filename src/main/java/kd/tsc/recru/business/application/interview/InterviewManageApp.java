/*
 * Manages interview records for both recruiters and candidates. inviteInterview resolves, for each
 * resume, a position created by the current user through findUserPosition. It reuses an unfinished
 * interview or has newInterview create one with a unique account from newAccount and a random
 * password. Candidates then sign in through login with that pair. getInterview,
 * getInterviewManagement and getCandidateInfo turn records into maps, mostly through toInfo.
 * refreshInterviewStatusByUserId moves the user's ongoing interviews back to pending. A
 * recruiter's scope is always positions whose creator is that user. Accounts and passwords share
 * one SecureRandom, and dates use DATE_FORMAT.
 */
package kd.tsc.recru.business.application.interview;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.domain.interview.InterviewManageService;
import kd.tsc.recru.business.domain.interview.InterviewReportService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 面试管理应用服务：面试端登录、面试信息和邀约
 */
public class InterviewManageApp {

    private static final Log LOG = LogFactory.getLog(InterviewManageApp.class);

    private static final String INTERVIEW = InterviewManageService.INTERVIEW_ENTITY;

    /** 面试密码字符（去掉易混淆的 0、O、1、l、I） */
    private static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 面试端账号登录，失败时含 code、msg；账号或密码错误时不含 personInfo
     */
    public Map<String, Object> login(String account, String password) {
        Map<String, Object> result = new HashMap<>(4);
        // A blank account or password returns the same empty map as wrong credentials, with no
        // code or personInfo.
        if (HRStringUtils.isBlank(account) || HRStringUtils.isBlank(password)) {
            return result;
        }
        DynamicObject interview = BusinessDataServiceHelper.loadSingle(INTERVIEW, new QFilter[]{
                new QFilter("account", "=", account.trim()).and("password", "=", password.trim())});
        if (interview == null) {
            LOG.info("login: 账号{}或密码错误", account);
            return result;
        }
        // A finished interview is found but refused with code and msg, so it never yields
        // personInfo.
        if (InterviewManageService.STATUS_FINISHED.equals(interview.getString("status"))) {
            result.put("code", "500");
            result.put("msg", "面试已结束，无需再次登录");
            return result;
        }
        Map<String, Object> personInfo = new HashMap<>(8);
        // candidateId is the resume id, the value getInterview expects.
        personInfo.put("candidateId", interview.getString("resume.id"));
        personInfo.put("interviewId", interview.getString("id"));
        personInfo.put("name", interview.getString("candidate_name"));
        personInfo.put("phone", interview.getString("phone"));
        personInfo.put("email", interview.getString("email"));
        result.put("personInfo", personInfo);
        return result;
    }

    /**
     * 根据候选人（简历库id）获取最近一次面试的详情，没有面试时含 code、msg
     */
    public Map<String, Object> getInterview(long candidateId) {
        // Sorting by invite_time descending with a limit of 1 returns only the latest interview
        // for the resume.
        DynamicObject[] interviews = BusinessDataServiceHelper.load(INTERVIEW, "id",
                new QFilter[]{new QFilter("resume", "=", candidateId)}, "invite_time desc", 1);
        Map<String, Object> result = new HashMap<>(16);
        if (interviews.length == 0) {
            result.put("code", "500");
            result.put("msg", "未找到候选人的面试");
            return result;
        }
        DynamicObject interview = interviews[0];
        result.put("interviewId", interview.getString("id"));
        result.put("candidateId", String.valueOf(candidateId));
        result.put("candidateName", interview.getString("candidate_name"));
        result.put("positionId", interview.getString("position.id"));
        result.put("positionName", interview.getString("position.name"));
        result.put("status", interview.getString("status"));
        result.put("total", InterviewReportService.getQaList(interview).size());
        return result;
    }

    /**
     * 刷新当前用户职位下的面试状态：开始后未结束的面试恢复为待面试，问答清空，候选人可重新面试
     */
    public void refreshInterviewStatusByUserId() {
        long userId = RequestContext.get().getCurrUserId();
        // Only ongoing interviews on positions created by the current user match; pending and
        // finished ones are left alone.
        DynamicObject[] interviews = BusinessDataServiceHelper.load(INTERVIEW, "id", new QFilter[]{
                new QFilter("position.creator", "=", userId).and("status", "=", InterviewManageService.STATUS_ONGOING)});
        for (DynamicObject interview : interviews) {
            interview.set("status", InterviewManageService.STATUS_PENDING);
            // Questions and answers and the start time are cleared along with the status, so the
            // candidate goes through start again.
            interview.set("qa_content", null);
            interview.set("start_time", null);
            interview.set("modify_time", new Date());
        }
        // All matches are saved in one call; with no matches the array is empty and the log
        // reports 0.
        SaveServiceHelper.save(interviews);
        LOG.info("refreshInterviewStatusByUserId: 用户{}的{}个面试恢复为待面试", userId, interviews.length);
    }

    /**
     * 获取用户职位下的面试管理信息，按邀约时间倒序
     */
    public List<Map<String, Object>> getInterviewManagement(long userId) {
        DynamicObject[] interviews = BusinessDataServiceHelper.load(INTERVIEW, "id",
                new QFilter[]{new QFilter("position.creator", "=", userId)}, "invite_time desc");
        List<Map<String, Object>> result = new ArrayList<>(interviews.length);
        for (DynamicObject interview : interviews) {
            Map<String, Object> info = toInfo(interview);
            // score is null when the interview has no report yet.
            DynamicObject report = InterviewReportService.getReport(interview.getLong("id"));
            info.put("score", report == null ? null : report.getString("score"));
            info.put("flowStatus", interview.getString("flow_status"));
            info.put("rejectReason", interview.getString("reject_reason"));
            result.add(info);
        }
        return result;
    }

    /**
     * 简历库邀约面试：每份投递了当前用户职位的简历生成一条带账号密码的面试记录（已有未完成的面试时沿用）。
     * 返回 successList（面试信息）、failList（resumeId、reason）
     */
    public Map<String, Object> inviteInterview(List<Long> resumeIds) {
        long userId = RequestContext.get().getCurrUserId();
        List<Map<String, Object>> successList = new ArrayList<>();
        List<Map<String, Object>> failList = new ArrayList<>();
        // Each id lands in exactly one list: failList when the resume is missing or no position of
        // this user is found, otherwise successList.
        for (Long resumeId : resumeIds) {
            DynamicObject resume = BusinessDataServiceHelper.loadSingle(resumeId, "recru_resume");
            DynamicObject position = resume == null ? null : findUserPosition(resume, userId);
            if (position == null) {
                Map<String, Object> fail = new HashMap<>(4);
                fail.put("resumeId", String.valueOf(resumeId));
                fail.put("reason", resume == null ? "简历不存在" : "简历未投递您的职位");
                failList.add(fail);
                continue;
            }
            // Any non-finished interview for the same resume and position is reused, so inviting
            // twice returns the same account and password.
            DynamicObject interview = BusinessDataServiceHelper.loadSingle(INTERVIEW, new QFilter[]{
                    new QFilter("resume", "=", resumeId).and("position", "=", position.getLong("id"))
                            .and("status", "!=", InterviewManageService.STATUS_FINISHED)});
            if (interview == null) {
                // A new interview is created only when no unfinished one exists; a finished
                // interview does not block a new invitation.
                interview = newInterview(resume, position, userId);
            }
            successList.add(toInfo(interview));
        }
        LOG.info("inviteInterview: 邀约成功{}份，失败{}份", successList.size(), failList.size());
        Map<String, Object> result = new HashMap<>(4);
        result.put("successList", successList);
        result.put("failList", failList);
        return result;
    }

    /**
     * 根据openId获取候选人信息：姓名、电话、邮箱和各投递的面试情况（applyList）
     */
    public Map<String, Object> getCandidateInfo(String openId) {
        Map<String, Object> result = new HashMap<>(8);
        if (HRStringUtils.isBlank(openId)) {
            return result;
        }
        DynamicObject[] records = BusinessDataServiceHelper.load("recru_apply_record", "id, position, resume, create_time",
                new QFilter[]{new QFilter("openid", "=", openId)}, "create_time desc");
        List<Map<String, Object>> applyList = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            long resumeId = record.getLong("resume");
            long positionId = record.getLong("position");
            // Personal data is filled only once. The standardized resume's name is preferred over
            // the raw resume's name, and phone and email come only from the standardized resume.
            if (!result.containsKey("name")) {
                DynamicObject standard = InterviewManageService.getStandardResume(resumeId);
                DynamicObject resume = BusinessDataServiceHelper.loadSingle(resumeId, "recru_resume");
                result.put("name", standard != null ? standard.getString("name") : resume == null ? null : resume.getString("name"));
                result.put("phone", standard == null ? null : standard.getString("phone"));
                result.put("email", standard == null ? null : standard.getString("email"));
            }
            DynamicObject position = BusinessDataServiceHelper.loadSingle(positionId, "recru_position");
            DynamicObject[] interviews = BusinessDataServiceHelper.load(INTERVIEW, "id", new QFilter[]{
                    new QFilter("resume", "=", resumeId).and("position", "=", positionId)}, "invite_time desc", 1);
            // Without an interview the entry holds only the application keys; otherwise it starts
            // from the latest interview's info.
            Map<String, Object> apply = interviews.length == 0 ? new HashMap<>(8) : toInfo(interviews[0]);
            apply.put("resumeId", String.valueOf(resumeId));
            apply.put("positionId", String.valueOf(positionId));
            apply.put("positionName", position == null ? null : position.getString("name"));
            apply.put("applyTime", format(record.getDate("create_time")));
            applyList.add(apply);
        }
        // openId and applyList are always set; with no applications the list is empty and no name
        // key exists.
        result.put("openId", openId);
        result.put("applyList", applyList);
        return result;
    }

    /**
     * 简历投递的、属于该用户的职位：简历的职位优先，其次按投递记录从新到旧
     */
    private DynamicObject findUserPosition(DynamicObject resume, long userId) {
        // The resume's own position is checked first, then positions from its applications, newest
        // first. Duplicate ids are simply checked again.
        List<Long> positionIds = new ArrayList<>();
        positionIds.add(resume.getLong("position"));
        for (DynamicObject record : BusinessDataServiceHelper.load("recru_apply_record", "id, position",
                new QFilter[]{new QFilter("resume", "=", resume.getLong("id"))}, "create_time desc")) {
            positionIds.add(record.getLong("position"));
        }
        for (Long positionId : positionIds) {
            // An id of 0 is skipped without a load.
            DynamicObject position = positionId == 0L ? null : BusinessDataServiceHelper.loadSingle(positionId, "recru_position");
            // The first position created by this user wins; null means none of the resume's
            // positions belong to the user.
            if (position != null && position.getLong("creator") == userId) {
                return position;
            }
        }
        return null;
    }

    /**
     * 新建面试记录：候选人信息取自解析后的简历，生成唯一账号和随机密码
     */
    private DynamicObject newInterview(DynamicObject resume, DynamicObject position, long userId) {
        DynamicObject standard = InterviewManageService.getStandardResume(resume.getLong("id"));
        DynamicObject interview = BusinessDataServiceHelper.newDynamicObject(INTERVIEW);
        interview.set("resume", resume.getLong("id"));
        interview.set("position", position.getLong("id"));
        interview.set("creator", userId);
        String name = standard == null ? null : standard.getString("name");
        // A blank standardized name falls back to the raw resume's name.
        interview.set("candidate_name", HRStringUtils.isBlank(name) ? resume.getString("name") : name);
        interview.set("phone", standard == null ? null : standard.getString("phone"));
        interview.set("email", standard == null ? null : standard.getString("email"));
        interview.set("account", newAccount());
        StringBuilder password = new StringBuilder();
        // Draws six independent characters from PASSWORD_CHARS with the shared SecureRandom.
        for (int i = 0; i < 6; i++) {
            password.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
        }
        interview.set("password", password.toString());
        interview.set("status", InterviewManageService.STATUS_PENDING);
        // A new invitation starts with pending status and pending flow status, and invite_time
        // drives the newest-first lists.
        interview.set("flow_status", InterviewManageService.FLOW_PENDING);
        interview.set("invite_time", new Date());
        interview.set("modify_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{interview});
        return interview;
    }

    /**
     * 8 位数字面试账号，不与已有账号重复
     */
    private String newAccount() {
        String account;
        do {
            // 10000000 plus a value from 0 to 89999999 always gives eight digits, from 10000000 to
            // 99999999. The loop retries until no interview holds the account.
            account = String.valueOf(10000000 + RANDOM.nextInt(90000000));
        } while (BusinessDataServiceHelper.loadSingle(INTERVIEW, new QFilter[]{new QFilter("account", "=", account)}) != null);
        return account;
    }

    /**
     * Built as a HashMap, so key order is not kept. Both account and password are included, which
     * is what invitation results return.
     */
    private Map<String, Object> toInfo(DynamicObject interview) {
        Map<String, Object> info = new HashMap<>(16);
        info.put("interviewId", interview.getString("id"));
        info.put("resumeId", interview.getString("resume.id"));
        info.put("candidateName", interview.getString("candidate_name"));
        info.put("phone", interview.getString("phone"));
        info.put("email", interview.getString("email"));
        info.put("positionId", interview.getString("position.id"));
        info.put("positionName", interview.getString("position.name"));
        info.put("account", interview.getString("account"));
        info.put("password", interview.getString("password"));
        info.put("status", interview.getString("status"));
        info.put("inviteTime", format(interview.getDate("invite_time")));
        return info;
    }

    /**
     * A null date gives null instead of throwing, so unset invite_time or create_time values pass
     * through.
     */
    private static String format(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_FORMAT).format(date);
    }
}
