package kd.tsc.recru.business.application.right;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;

/**
 * SKU权益应用服务：人才额度查询和用量上报
 */
public class SkuRightApp {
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
        throw new KDBizException("GAP D");
    }

    /**
     * 向计费后台上报人才用量
     */
    public Map<String, Object> reportTalentUsedCountToCbb(List<Long> resumeIds, String bizType, int count) {
        throw new KDBizException("GAP D");
    }
}
