package kd.tsc.recru.business.domain.position;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 职位申请记录服务
 */
public class ApplyRecordService {
    /**
     * 获取申请记录
     */
    public Map<String, Object> getApplyRecord(long positionId, String openId) {
        throw new KDBizException("GAP E");
    }

    /**
     * 新增申请记录
     */
    public void addApplyRecord(String openId, long positionId, Long resumeId) {
        throw new KDBizException("GAP E");
    }
}
