/* 平台替身（host platform stand-in）：保存业务数据到内存库，首次保存分配主键，返回保存后的对象。 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.EntityStore;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            EntityStore.save(obj);
        }
        return objects;
    }
}
