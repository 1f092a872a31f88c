package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.DataEntityType;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：元数据服务，实体类型只有标识。
 */
public class MetadataServiceHelper {

    public static DataEntityType getDataEntityType(String entityName) {
        return new DataEntityType(entityName);
    }
}
