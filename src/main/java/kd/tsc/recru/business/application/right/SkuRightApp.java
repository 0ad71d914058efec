/*
 * Answers two talent-quota questions for a SKU right: whether quota is still available, and
 * reporting consumed quota to the billing side. Both methods first map a business type to a right
 * code through the mapping service, then ask the SKU right service. Reporting also writes a local
 * record through the record service. Results are small maps whose status is "1" for success and
 * "0" otherwise, with a message that is empty on success.
 */
package kd.tsc.recru.business.application.right;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;

/**
 * SKU权益应用服务：人才额度查询和用量上报
 */
public class SkuRightApp {
    private static final Log LOG = LogFactory.getLog(SkuRightApp.class);

    private final RightRecordDomainService rightRecordDomainService;

    private final BizReqMappingDomainService bizReqMappingDomainService;

    private final SkuRightService skuRightService;

    /**
     * 构造
     */
    public SkuRightApp(RightRecordDomainService rightRecordDomainService,
                       BizReqMappingDomainService bizReqMappingDomainService,
                       SkuRightService skuRightService) {
        this.rightRecordDomainService = rightRecordDomainService;
        this.bizReqMappingDomainService = bizReqMappingDomainService;
        this.skuRightService = skuRightService;
    }

    /**
     * 查询人才额度，status 为 "1" 有额度、"0" 无额度，message 为提示
     */
    public Map<String, Object> getTalentQuota() {
        // Null is passed as the business type here, and the one returned code serves both checks
        // below.
        String rightCode = bizReqMappingDomainService.getRightCode(null);
        Map<String, Object> result = new HashMap<>(4);
        // Purchase is checked before the remaining count, so an unpaid right gets the
        // not-purchased message rather than the used-up one.
        if (!skuRightService.isPaid(rightCode)) {
            result.put("status", "0");
            result.put("message", "未购买人才额度，请联系销售人员购买");
            return result;
        }
        if (skuRightService.getRemainCount(rightCode) <= 0) {
            result.put("status", "0");
            result.put("message", "人才额度已用完，请联系销售人员购买");
            return result;
        }
        result.put("status", "1");
        result.put("message", "");
        return result;
    }

    /**
     * 向计费后台上报人才用量
     */
    public Map<String, Object> reportTalentUsedCountToCbb(List<Long> resumeIds, String bizType, int count) {
        Map<String, Object> result = new HashMap<>(4);
        // A null or empty id list returns status "0" without contacting billing or saving a
        // record.
        if (resumeIds == null || resumeIds.isEmpty()) {
            result.put("status", "0");
            result.put("message", "没有需要上报的简历");
            return result;
        }
        String rightCode = bizReqMappingDomainService.getRightCode(bizType);
        // The reported amount is the given count, not the size of resumeIds. A record is saved
        // whether or not billing accepted the report, with the accepted flag stored alongside.
        boolean reported = skuRightService.reportUsedCount(rightCode, count);
        rightRecordDomainService.saveRecord(rightCode, resumeIds, count, reported);
        LOG.info("reportTalentUsedCountToCbb rightCode:{}, resumeIds:{}, count:{}, reported:{}", rightCode, resumeIds, count, reported);
        result.put("status", reported ? "1" : "0");
        result.put("message", reported ? "" : "计费后台拒绝上报：额度不足");
        return result;
    }
}
