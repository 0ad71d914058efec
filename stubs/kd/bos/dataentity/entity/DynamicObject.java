/*
 * 平台替身（host platform stand-in）：动态实体对象。字段值存在 Map 中；引用字段存目标 id，
 * get 支持 "ref.field" 路径；取值遵循平台字段默认值（null 读作 0、false、BigDecimal.ZERO）。
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.id.ID;
import kd.bos.orm.store.EntityStore;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void set(String field, Object value) {
        String target = EntityStore.refTarget(entityName, field);
        if ("id".equals(field) || target != null) {
            values.put(field, toId(value));
        } else if (value instanceof DynamicObject) {
            values.put(field, ((DynamicObject) value).getLong("id"));
        } else {
            values.put(field, value);
        }
    }

    private static Long toId(Object value) {
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }

    /** 取值；引用字段返回目标对象，"a.b" 路径沿引用取值 */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (EntityStore.refTarget(entityName, path) != null) {
                return getDynamicObject(path);
            }
            if (EntityStore.isEntry(entityName, path)) {
                return getDynamicObjectCollection(path);
            }
            return values.get(path);
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        if ("id".equals(rest) && EntityStore.refTarget(entityName, head) != null) {
            return values.get(head);
        }
        DynamicObject target = getDynamicObject(head);
        return target == null ? null : target.get(rest);
    }

    public DynamicObject getDynamicObject(String field) {
        Object value = values.get(field);
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        String target = EntityStore.refTarget(entityName, field);
        if (value == null || target == null) {
            return null;
        }
        return EntityStore.find(target, ((Number) value).longValue());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String field) {
        Object value = values.get(field);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection(entityName + "." + field);
            values.put(field, value);
        }
        return (DynamicObjectCollection) value;
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getLong("id"));
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        return toDecimal(get(path)).longValue();
    }

    public int getInt(String path) {
        return toDecimal(get(path)).intValue();
    }

    public BigDecimal getBigDecimal(String path) {
        return toDecimal(get(path));
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String path) {
        return toDate(get(path));
    }

    /** 数值取值：null 或空串为 0，引用取其 id */
    public static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof DynamicObject) {
            return BigDecimal.valueOf(((DynamicObject) value).getLong("id"));
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    /** 日期取值：Date、毫秒数或 yyyy-MM-dd[ HH:mm:ss] */
    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** 深拷贝（分录一并复制） */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getEntityName());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy());
                }
                value = rows;
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }

    /** 保存前给自身及分录行分配主键 */
    public void assignIds() {
        if (getLong("id") == 0L) {
            values.put("id", ID.genLongId());
        }
        for (Object value : values.values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    row.assignIds();
                }
            }
        }
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
