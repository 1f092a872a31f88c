/*
 * Answers queries from an in-memory store and ignores selectFields, so rows carry every property
 * rather than only the listed fields.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：查询服务，读内存存储，给出整个对象的副本。
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(DataStore.query(entityName, filters));
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.query(entityName, filters).isEmpty();
    }
}
