/*
 * 平台替身（host platform stand-in）：计费后台的 SKU 权益（额度）服务。
 * 内存中的购买记录，初始为空，所以任何权益都回答“未购买”；上报用量从已购额度中扣减。
 * recordPurchase 只供测试代码记录一次购买，产品代码不调用。
 */
package kd.bos.billing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SkuRightStore {
    /** 权益编码 -> {已购数量, 已用数量} */
    private static final Map<String, int[]> PURCHASES = new ConcurrentHashMap<>();

    /** 是否购买过该权益 */
    public static boolean isPaid(String rightCode) {
        return PURCHASES.containsKey(rightCode);
    }

    /** 剩余额度，未购买为 0 */
    public static int getRemaining(String rightCode) {
        int[] quota = PURCHASES.get(rightCode);
        synchronized (PURCHASES) {
            return quota == null ? 0 : quota[0] - quota[1];
        }
    }

    /** 上报用量；未购买或额度不足返回 false */
    public static boolean reportUsed(String rightCode, int count) {
        int[] quota = PURCHASES.get(rightCode);
        synchronized (PURCHASES) {
            if (quota == null || quota[0] - quota[1] < count) {
                return false;
            }
            quota[1] += count;
            return true;
        }
    }

    /** 记录一次购买（仅测试调用） */
    public static void recordPurchase(String rightCode, int count) {
        synchronized (PURCHASES) {
            PURCHASES.computeIfAbsent(rightCode, k -> new int[2])[0] += count;
        }
    }
}
