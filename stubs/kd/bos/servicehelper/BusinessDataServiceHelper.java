/*
 * Serves loads from an in-memory store and ignores selectProperties, returning whole objects,
 * whereas the platform loads only the listed properties.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：业务数据服务，读内存存储，给出整个对象的副本。
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }
}
