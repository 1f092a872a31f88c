/*
 * Wraps the platform's load, query, save and new-object calls so that bill code goes through one
 * place. The loadSingle overloads chain down to the filter form, which takes the first result of
 * load.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 资金云数据服务：经平台的服务加载、保存业务单据
 */
public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }

    public static DynamicObject[] load(Object[] ids, DataEntityType type) {
        // Uses the type's name as the entity and requests only the id property for the given IDs.
        return load(type.getName(), "id", new QFilter("id", "in", ids).toArray());
    }

    public static DynamicObject loadSingle(Object id, String entityName) {
        return loadSingle(id, entityName, "id");
    }

    // 单据不存在时返回 null，由调用方判断
    public static DynamicObject loadSingle(Object id, String entityName, String selectProperties) {
        return loadSingle(entityName, selectProperties, new QFilter("id", "=", id).toArray());
    }

    // 取第一张，没有时返回 null
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] bills = load(entityName, selectProperties, filters);
        // No ordering is requested, so with several matches the first comes from whatever order
        // the loader returns; an empty result gives null.
        return bills.length == 0 ? null : bills[0];
    }

    public static void save(DynamicObject[] dataEntities) {
        // Saves all the bills in the array in a single call; SuretyHelper uses it after removing
        // entry rows.
        SaveServiceHelper.save(dataEntities);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }
}
