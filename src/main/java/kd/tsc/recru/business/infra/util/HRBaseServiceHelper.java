/*
 * Binds one entity name at construction and forwards load, new-object and filtered-delete calls
 * for that entity to the platform service helpers.
 */
package kd.tsc.recru.business.infra.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 单个实体的数据访问帮助类
 */
public class HRBaseServiceHelper {

    /**
     * Set once in the constructor; every method uses it as the target entity.
     */
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        // Loads without an order clause, unlike callers that pass a sort field.
        return BusinessDataServiceHelper.load(entityName, selectFields, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    public void deleteByFilter(QFilter[] filters) {
        DeleteServiceHelper.delete(entityName, filters);
    }
}
