package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.orm.DataStore;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：实体数据对象。
 * 属性按名存值；未填的分录读作空集合（并留在对象上），未填的数值读作 0，布尔读作 false；
 * 按 id 存的引用经 getDynamicObject 读作存储中该 id 的对象，没有时读作只有 id 的对象。
 */
public class DynamicObject {

    private final DataEntityType dataEntityType;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public long getLong(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = values.get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) values.get(name);
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = values.get(name);
        if (!(value instanceof Number)) {
            return (DynamicObject) value;
        }
        long id = ((Number) value).longValue();
        if (id == 0L) {
            return null;
        }
        DynamicObject stored = DataStore.find(id);
        if (stored == null) {
            stored = new DynamicObject(null);
            stored.set("id", value);
        }
        return stored;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    // 替身存储用：对象上的各个分录
    public List<DynamicObjectCollection> entries() {
        return values.values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .map(v -> (DynamicObjectCollection) v).collect(Collectors.toList());
    }

    // 替身存储用：复制一份，分录逐行复制，引用的对象共用
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.values.put(name, value);
        });
        return copy;
    }
}
