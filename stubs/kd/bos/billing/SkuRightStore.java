/*
 * 平台替身（host platform stand-in）：计费后台的 SKU 权益（额度）服务。
 * 购买记录存于实体 bos_sku_purchase（right_code、quantity、used），没有预置数据，也没有任何接口或产品代码写入它，
 * 所以任何权益都回答“未购买”；上报用量从已购额度中扣减。
 */
package kd.bos.billing;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SkuRightStore {
    private static final String PURCHASE_ENTITY = "bos_sku_purchase";

    private static DynamicObject purchase(String rightCode) {
        return BusinessDataServiceHelper.loadSingle(PURCHASE_ENTITY,
                new QFilter[]{new QFilter("right_code", "=", rightCode)});
    }

    /** 是否购买过该权益 */
    public static boolean isPaid(String rightCode) {
        return purchase(rightCode) != null;
    }

    /** 剩余额度，未购买为 0 */
    public static int getRemaining(String rightCode) {
        DynamicObject purchase = purchase(rightCode);
        return purchase == null ? 0 : purchase.getInt("quantity") - purchase.getInt("used");
    }

    /** 上报用量；未购买或额度不足返回 false */
    public static synchronized boolean reportUsed(String rightCode, int count) {
        DynamicObject purchase = purchase(rightCode);
        if (purchase == null || purchase.getInt("quantity") - purchase.getInt("used") < count) {
            return false;
        }
        purchase.set("used", purchase.getInt("used") + count);
        SaveServiceHelper.save(new DynamicObject[]{purchase});
        return true;
    }
}
