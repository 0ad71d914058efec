/*
 * Keeps each user's privacy-statement consent as one record per user and scene, flipped between
 * signed and unsigned, and appends audit rows when sensitive recruiting data is viewed. Signing
 * creates the record on first use and otherwise reuses it, clearing any earlier unsign time.
 * Unsigning only updates an existing record and never creates one. The audit writer checks the
 * subject type and operation code against two fixed maps before saving, and returns a status map
 * instead of throwing on an unknown code.
 */
package kd.tsc.recru.business.domain.privacy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 隐私声明服务：签署、解除签署隐私声明（recru_privacy_sign，每个用户每个场景一条）
 * 和记录隐私数据操作日志（recru_privacy_oplog）
 */
public class PrivacyStatementService {

    private static final Log LOG = LogFactory.getLog(PrivacyStatementService.class);

    private static final String SIGN_ENTITY = "recru_privacy_sign";

    private static final String OP_LOG_ENTITY = "recru_privacy_oplog";

    /**
     * 操作对象类型：1010 人才简历画像，1020 面试报告
     */
    private static final Map<String, String> SUBJECT_TYPES = Map.of("1010", "人才简历画像", "1020", "面试报告");

    /**
     * 操作编码：1010 查看联系方式，1020 播放面试视频，1030 查看对象详情
     */
    private static final Map<String, String> OPERATIONS = Map.of("1010", "查看联系方式", "1020", "播放面试视频",
            "1030", "查看对象详情");

    /**
     * 签署隐私声明
     *
     * @param userId    签署用户id（客户端为当前用户，面试端为请求传入的用户）
     * @param signScene 签署场景：1 客户端，2 面试端
     * @return 签署记录：userId、signScene、status（1 已签署）、signTime
     */
    public Map<String, Object> signPrivacyStatement(long userId, String signScene) {
        // Looked up by user and scene, so signing again updates the same record.
        DynamicObject sign = findSign(userId, signScene);
        if (sign == null) {
            sign = BusinessDataServiceHelper.newDynamicObject(SIGN_ENTITY);
            sign.set("user_id", userId);
            sign.set("sign_scene", signScene);
        }
        // The status string "1" marks signed, and sign_time moves to now on each call.
        sign.set("status", "1");
        sign.set("sign_time", new Date());
        // Clearing unsign_time keeps a re-signed record from showing an unsignTime in the result.
        sign.set("unsign_time", null);
        SaveServiceHelper.save(new DynamicObject[]{sign});
        LOG.info("signPrivacyStatement: userId={}, signScene={}", userId, signScene);
        return toResult(userId, signScene, sign);
    }

    /**
     * 解除签署隐私声明
     *
     * @param userId    签署用户id
     * @param signScene 签署场景：1 客户端，2 面试端
     * @return 签署记录：userId、signScene、status（0 未签署）、signTime、unsignTime
     */
    public Map<String, Object> unSignPrivacyStatement(long userId, String signScene) {
        // With no record nothing is saved, and the result shows status "0" without any times.
        DynamicObject sign = findSign(userId, signScene);
        if (sign != null) {
            sign.set("status", "0");
            sign.set("unsign_time", new Date());
            SaveServiceHelper.save(new DynamicObject[]{sign});
            LOG.info("unSignPrivacyStatement: userId={}, signScene={}", userId, signScene);
        }
        return toResult(userId, signScene, sign);
    }

    /**
     * 记录隐私数据操作日志，成功时 status 为 "1"，失败时 status 为 "0"、msg 为原因
     */
    public Map<String, Object> writePrivacyOpData(String subjectType,
                                                  long subjectId,
                                                  String sessionId,
                                                  long operator,
                                                  Date operateTime,
                                                  String operateNumber,
                                                  String terminal,
                                                  String ip) {
        Map<String, Object> result = new HashMap<>(4);
        String msg = null;
        // The subject type is checked first, so when both codes are invalid only its message is
        // returned.
        if (!SUBJECT_TYPES.containsKey(subjectType)) {
            // The code is filled into the {0} placeholder of the localized message.
            msg = ResManager.loadKDString("操作对象类型编码【{0}】不存在。", "PrivacyStatementService_0",
                    "tsc-recru-business", subjectType);
        } else if (!OPERATIONS.containsKey(operateNumber)) {
            msg = ResManager.loadKDString("操作编码【{0}】不存在。", "PrivacyStatementService_1",
                    "tsc-recru-business", operateNumber);
        }
        if (msg != null) {
            LOG.warn("writePrivacyOpData: {}", msg);
            result.put("status", "0");
            result.put("msg", msg);
            return result;
        }
        // operateTime is stored as passed in, not taken from the server clock.
        DynamicObject opLog = BusinessDataServiceHelper.newDynamicObject(OP_LOG_ENTITY);
        opLog.set("subject_type", subjectType);
        opLog.set("subject_id", subjectId);
        opLog.set("session_id", sessionId);
        opLog.set("operator", operator);
        opLog.set("operate_time", operateTime);
        opLog.set("operate_number", operateNumber);
        opLog.set("operate_name", OPERATIONS.get(operateNumber));
        opLog.set("terminal", terminal);
        opLog.set("ip", ip);
        SaveServiceHelper.save(new DynamicObject[]{opLog});
        result.put("status", "1");
        // Read after the save so the returned id is that of the stored log row.
        result.put("id", opLog.getString("id"));
        return result;
    }

    private DynamicObject findSign(long userId, String signScene) {
        return BusinessDataServiceHelper.loadSingle(SIGN_ENTITY,
                new QFilter[]{new QFilter("user_id", "=", userId).and("sign_scene", "=", signScene)});
    }

    private Map<String, Object> toResult(long userId, String signScene, DynamicObject sign) {
        // A new formatter is built per call because SimpleDateFormat holds mutable state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> result = new HashMap<>(8);
        result.put("userId", String.valueOf(userId));
        result.put("signScene", signScene);
        // A missing record reports "0", the same as an unsigned one.
        result.put("status", sign == null ? "0" : sign.getString("status"));
        if (sign != null && sign.getDate("sign_time") != null) {
            result.put("signTime", format.format(sign.getDate("sign_time")));
        }
        if (sign != null && sign.getDate("unsign_time") != null) {
            result.put("unsignTime", format.format(sign.getDate("unsign_time")));
        }
        return result;
    }
}
