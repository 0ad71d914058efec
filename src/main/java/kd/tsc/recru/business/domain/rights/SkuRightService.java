/*
 * Passes paid state, remaining quota and usage reports through to SkuRightStore, keyed by right
 * code, and holds no state of its own.
 */
package kd.tsc.recru.business.domain.rights;

import kd.bos.billing.SkuRightStore;

/**
 * SKU权益服务：对接计费后台
 */
public class SkuRightService {
    /**
     * 是否已购买该权益
     */
    public boolean isPaid(String rightCode) {
        return SkuRightStore.isPaid(rightCode);
    }

    /**
     * 剩余额度
     */
    public int getRemainCount(String rightCode) {
        return SkuRightStore.getRemaining(rightCode);
    }

    /**
     * 上报已用数量，计费后台拒绝时返回 false
     */
    public boolean reportUsedCount(String rightCode, int count) {
        // The boolean comes straight from SkuRightStore.reportUsed; this method neither retries
        // nor records anything.
        return SkuRightStore.reportUsed(rightCode, count);
    }
}
