/*
 * 平台替身（host platform stand-in）：内存中的业务数据库。每个实体一张表（id -> DynamicObject），
 * 第一次访问时读入预置数据 data/<entity>.json；引用字段和分录由 metadata.json 声明。线程安全。
 * 保存读出的对象时只写回读出后改过的字段（分录整体写回），不覆盖别处其间保存的其他字段。
 */
package kd.bos.orm.store;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EntityStore {
    private static final Map<String, ConcurrentSkipListMap<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    /** 读出（或保存）时各对象的字段快照，按对象身份（DynamicObject 不重写 equals） */
    private static final Map<DynamicObject, Map<String, Object>> SNAPSHOTS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final JSONObject METADATA = readJson("metadata.json", JSONObject.class, new JSONObject());

    /** 引用字段的目标实体；entity 可为 "主实体.分录名"。不是引用返回 null。 */
    public static String refTarget(String entity, String field) {
        Object value = fieldMeta(entity, field);
        return value instanceof String ? (String) value : null;
    }

    /** 字段是否为分录集合 */
    public static boolean isEntry(String entity, String field) {
        return fieldMeta(entity, field) instanceof JSONObject;
    }

    private static Object fieldMeta(String entity, String field) {
        String[] parts = entity.split("\\.");
        JSONObject meta = METADATA.getJSONObject(parts[0]);
        for (int i = 1; i < parts.length && meta != null; i++) {
            Object entry = meta.get(parts[i]);
            meta = entry instanceof JSONObject ? (JSONObject) entry : null;
        }
        return meta == null ? null : meta.get(field);
    }

    private static ConcurrentSkipListMap<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, EntityStore::loadPreset);
    }

    private static ConcurrentSkipListMap<Long, DynamicObject> loadPreset(String entity) {
        ConcurrentSkipListMap<Long, DynamicObject> rows = new ConcurrentSkipListMap<>();
        JSONArray records = readJson("data/" + entity + ".json", JSONArray.class, new JSONArray());
        for (int i = 0; i < records.size(); i++) {
            DynamicObject obj = fromJson(entity, records.getJSONObject(i));
            rows.put(obj.getLong("id"), obj);
        }
        return rows;
    }

    private static DynamicObject fromJson(String entity, JSONObject record) {
        DynamicObject obj = new DynamicObject(entity);
        for (Map.Entry<String, Object> field : record.entrySet()) {
            if (field.getValue() instanceof JSONArray && isEntry(entity, field.getKey())) {
                DynamicObjectCollection entries = obj.getDynamicObjectCollection(field.getKey());
                JSONArray rows = (JSONArray) field.getValue();
                for (int i = 0; i < rows.size(); i++) {
                    entries.add(fromJson(entity + "." + field.getKey(), rows.getJSONObject(i)));
                }
            } else {
                obj.set(field.getKey(), field.getValue());
            }
        }
        return obj;
    }

    private static <T> T readJson(String resource, Class<T> type, T empty) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            return in == null ? empty : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource + ": " + e.getMessage(), e);
        }
    }

    /** 按主键读取分离的副本，不存在返回 null */
    public static DynamicObject find(String entity, long id) {
        DynamicObject obj = table(entity).get(id);
        return obj == null ? null : detach(obj);
    }

    /** 读取全部记录的分离副本（按主键顺序） */
    public static List<DynamicObject> all(String entity) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : table(entity).values()) {
            result.add(detach(obj));
        }
        return result;
    }

    private static DynamicObject detach(DynamicObject row) {
        DynamicObject copy = row.copy();
        SNAPSHOTS.put(copy, new HashMap<>(copy.getValues()));
        return copy;
    }

    /** 写回记录，首次保存时分配主键 */
    public static DynamicObject save(DynamicObject obj) {
        obj.assignIds();
        Map<String, Object> snapshot = SNAPSHOTS.get(obj);
        DynamicObject written = obj.copy();
        table(obj.getEntityName()).compute(obj.getLong("id"), (id, current) -> {
            if (current == null || snapshot == null) {
                return written;
            }
            DynamicObject merged = current.copy();
            for (Map.Entry<String, Object> field : obj.getValues().entrySet()) {
                Object value = field.getValue();
                if (value instanceof DynamicObjectCollection || !Objects.equals(value, snapshot.get(field.getKey()))) {
                    merged.getValues().put(field.getKey(), written.getValues().get(field.getKey()));
                }
            }
            for (String field : snapshot.keySet()) {
                if (!obj.getValues().containsKey(field)) {
                    merged.getValues().remove(field);
                }
            }
            return merged;
        });
        SNAPSHOTS.put(obj, new HashMap<>(obj.getValues()));
        return obj;
    }

    public static boolean delete(String entity, long id) {
        return table(entity).remove(id) != null;
    }
}
