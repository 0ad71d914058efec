/* 平台替身（host platform stand-in）：按条件删除内存库中的业务数据，返回删除条数。 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : BusinessDataServiceHelper.query(entityName, filters, null)) {
            if (EntityStore.delete(entityName, obj.getLong("id"))) {
                count++;
            }
        }
        return count;
    }
}
