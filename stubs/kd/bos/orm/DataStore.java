package kd.bos.orm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：平台数据库的内存存储。
 * 保存时给新对象和新分录行分配 id（整个存储内唯一），存一份副本；读取时给出副本，改动保存后才生效。
 */
public final class DataStore {

    private static final Map<Long, DynamicObject> OBJECTS = new LinkedHashMap<>();

    private static long lastId = 100000L;

    private DataStore() {
    }

    public static synchronized void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            assignId(dataEntity);
            OBJECTS.put(dataEntity.getLong("id"), dataEntity.copy());
        }
    }

    private static void assignId(DynamicObject obj) {
        long id = obj.getLong("id");
        if (id == 0L) {
            obj.set("id", ++lastId);
        } else {
            lastId = Math.max(lastId, id);
        }
        obj.entries().forEach(rows -> rows.forEach(DataStore::assignId));
    }

    public static synchronized List<DynamicObject> query(String entityName, QFilter[] filters) {
        return OBJECTS.values().stream()
                .filter(o -> entityName.equals(o.getDataEntityType().getName()) && QFilter.matches(o, filters))
                .map(DynamicObject::copy).collect(Collectors.toList());
    }

    public static synchronized DynamicObject find(long id) {
        DynamicObject obj = OBJECTS.get(id);
        return obj == null ? null : obj.copy();
    }
}
