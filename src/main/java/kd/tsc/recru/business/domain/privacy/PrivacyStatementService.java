package kd.tsc.recru.business.domain.privacy;

import java.util.Date;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 隐私声明服务：签署、解除签署隐私声明和记录隐私数据操作日志
 */
public class PrivacyStatementService {
    /**
     * 签署隐私声明
     */
    public Map<String, Object> signPrivacyStatement(long userId, String signScene) {
        throw new KDBizException("GAP C");
    }

    /**
     * 解除签署隐私声明
     */
    public Map<String, Object> unSignPrivacyStatement(long userId, String signScene) {
        throw new KDBizException("GAP C");
    }

    /**
     * 记录隐私数据操作日志，成功时 status 为 "1"，失败时 msg 为原因
     */
    public Map<String, Object> writePrivacyOpData(String subjectType,
                                                  long subjectId,
                                                  String sessionId,
                                                  long operator,
                                                  Date operateTime,
                                                  String operateNumber,
                                                  String terminal,
                                                  String ip) {
        throw new KDBizException("GAP C");
    }
}
