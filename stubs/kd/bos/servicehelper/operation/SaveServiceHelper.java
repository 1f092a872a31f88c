package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：保存服务，写内存存储并给新对象、新分录行分配 id。
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
    }
}
