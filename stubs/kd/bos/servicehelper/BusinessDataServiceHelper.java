/* 平台替身（host platform stand-in）：按实体读取业务数据（内存库 EntityStore），返回分离的副本；字段列表不限制所取字段。 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.EntityStore;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return load(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return load(entityName, selectFields, filters, orderBy, -1);
    }

    /**
     * selectFields is ignored here, so each returned copy carries every stored field. The
     * platform's own load fills only the listed fields, so code that reads an unlisted field can
     * work against this stub but not against the platform.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = query(entityName, filters, orderBy);
        if (top >= 0 && rows.size() > top) {
            rows = rows.subList(0, top);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** 按条件过滤并排序（"f1 desc, f2"） */
    public static List<DynamicObject> query(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject obj : EntityStore.all(entityName)) {
            if (QFilter.matches(obj, filters)) {
                rows.add(obj);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                Comparator<DynamicObject> next = (a, b) -> QFilter.compare(a.get(parts[0]), b.get(parts[0]));
                if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                    next = next.reversed();
                }
                order = order == null ? next : order.thenComparing(next);
            }
            rows.sort(order);
        }
        return rows;
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return pk == null || pk.toString().trim().isEmpty() ? null
                : EntityStore.find(entityName, Long.parseLong(pk.toString().trim()));
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectFields, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
