/*
 * Records which resume an applicant, identified by openid, submitted to a position. addApplyRecord
 * looks up the openid and position pair first and updates that record instead of adding another.
 * getApplyRecord checks that the position exists before reporting whether such a record was found.
 */
package kd.tsc.recru.business.domain.position;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 职位申请记录服务（recru_apply_record：openid、position、resume、create_time）
 */
public class ApplyRecordService {
    private static final Log LOG = LogFactory.getLog(ApplyRecordService.class);

    private static final String APPLY_RECORD_ENTITY = "recru_apply_record";

    /**
     * 获取申请记录：职位不存在返回 null；未申请返回 applied=false；已申请另带 applyRecordId、resumeId、applyTime
     */
    public Map<String, Object> getApplyRecord(long positionId, String openId) {
        // A missing position yields null. This is distinct from an existing position with no
        // application, which yields a map with applied=false.
        if (BusinessDataServiceHelper.loadSingle(positionId, PositionService.POSITION_ENTITY) == null) {
            return null;
        }
        DynamicObject record = loadRecord(openId, positionId);
        // Sized for the at most six keys put below.
        Map<String, Object> result = new HashMap<>(8);
        result.put("positionId", String.valueOf(positionId));
        result.put("openId", openId);
        result.put("applied", record != null);
        if (record != null) {
            result.put("applyRecordId", record.getString("id"));
            // Reads the id of the referenced resume, not the record itself.
            result.put("resumeId", record.getString("resume.id"));
            // Returned as a Date object, unformatted.
            result.put("applyTime", record.getDate("create_time"));
        }
        return result;
    }

    /**
     * 新增申请记录；同一 openId 再次申请同一职位时改为最新的简历
     */
    public void addApplyRecord(String openId, long positionId, Long resumeId) {
        DynamicObject record = loadRecord(openId, positionId);
        if (record == null) {
            record = BusinessDataServiceHelper.newDynamicObject(APPLY_RECORD_ENTITY);
            record.set("openid", openId);
            // openid and position are set only when the record is created. An existing record
            // keeps them.
            record.set("position", positionId);
        }
        record.set("resume", resumeId);
        // A repeat application also overwrites create_time, so applyTime shows the latest
        // application, not the first.
        record.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{record});
        LOG.info("ApplyRecordService.addApplyRecord openId:{}, positionId:{}, resumeId:{}", openId, positionId, resumeId);
    }

    /**
     * Matches on both openid and position id, and shares that lookup between getApplyRecord and
     * addApplyRecord.
     */
    private DynamicObject loadRecord(String openId, long positionId) {
        return BusinessDataServiceHelper.loadSingle(APPLY_RECORD_ENTITY,
                new QFilter[]{new QFilter("openid", "=", openId), new QFilter("position.id", "=", positionId)});
    }
}
