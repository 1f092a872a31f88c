package kd.bos.algo;

import java.util.Map;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：结果集的一行，列名不分大小写。
 */
public class Row {

    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String field) {
        Object value = values.get(field.toLowerCase());
        return value == null ? null : ((Number) value).longValue();
    }

    public String getString(String field) {
        Object value = values.get(field.toLowerCase());
        return value == null ? null : value.toString();
    }
}
