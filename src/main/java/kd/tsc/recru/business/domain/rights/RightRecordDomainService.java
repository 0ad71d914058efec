/*
 * Writes one usage row per call to recru_right_record, stamped with the current user and time;
 * nothing here checks or deducts quota.
 */
package kd.tsc.recru.business.domain.rights;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 权益使用记录领域服务（recru_right_record：user、right_code、biz_ids、count、status、create_time）
 */
public class RightRecordDomainService {
    private static final String RIGHT_RECORD_ENTITY = "recru_right_record";

    /**
     * 记录一次权益使用，status 为 "1" 已上报、"0" 上报被拒
     */
    public void saveRecord(String rightCode, List<Long> bizIds, int count, boolean reported) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(RIGHT_RECORD_ENTITY);
        record.set("user", RequestContext.get().getCurrUserId());
        record.set("right_code", rightCode);
        // IDs are stored as one comma-joined string, e.g. [101, 102] becomes "101,102"; an empty
        // list gives "".
        record.set("biz_ids", bizIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        record.set("count", count);
        // A rejected report is still saved with status "0", so a record exists whether or not
        // billing accepted the count.
        record.set("status", reported ? "1" : "0");
        record.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{record});
    }
}
