package kd.bos.dataentity.metadata;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：实体类型，只有实体标识。
 */
public class DataEntityType {

    private final String name;

    public DataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
