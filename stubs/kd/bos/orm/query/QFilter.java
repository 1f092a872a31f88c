/*
 * Filters in-memory objects: and() nests conditions into this filter, matches flattens them, and
 * conditions under a collection field must all hold on one row.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：过滤条件。
 * 运算符 =、!=、in、is not null；属性可以是经过分录和引用的路径（entry.debtbillid、entry_credit.creditbillid.isclose），
 * 同一分录上的条件须由同一行满足，如同平台的关联查询。
 */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    // 替身存储用：对象是否满足全部条件
    public static boolean matches(DynamicObject obj, QFilter[] filters) {
        List<QFilter> conditions = new ArrayList<>();
        if (filters != null) {
            Arrays.stream(filters).forEach(filter -> filter.collect(conditions));
        }
        return matches(obj, conditions);
    }

    private void collect(List<QFilter> conditions) {
        conditions.add(new QFilter(property, cp, value));
        nests.forEach(nest -> nest.collect(conditions));
    }

    private static boolean matches(DynamicObject obj, List<QFilter> conditions) {
        // 分录上的条件按分录归组，由同一行满足
        Map<String, List<QFilter>> entryConditions = new LinkedHashMap<>();
        for (QFilter condition : conditions) {
            String[] path = condition.property.split("\\.", 2);
            if (obj.get(path[0]) instanceof DynamicObjectCollection) {
                entryConditions.computeIfAbsent(path[0], k -> new ArrayList<>())
                        .add(new QFilter(path.length > 1 ? path[1] : "", condition.cp, condition.value));
            } else if (!condition.test(valueOf(obj, condition.property))) {
                return false;
            }
        }
        return entryConditions.entrySet().stream().allMatch(e -> ((DynamicObjectCollection) obj.get(e.getKey()))
                .stream().anyMatch(row -> matches(row, e.getValue())));
    }

    private static Object valueOf(DynamicObject obj, String path) {
        if (path.isEmpty()) {
            return obj;
        }
        String[] names = path.split("\\.");
        DynamicObject current = obj;
        for (int i = 0; i < names.length - 1 && current != null; i++) {
            current = current.getDynamicObject(names[i]);
        }
        return current == null ? null : current.get(names[names.length - 1]);
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "is not null":
                return actual != null;
            case "=":
                return same(actual, value);
            case "!=":
                return actual != null && !same(actual, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> same(actual, v));
            default:
                // Any other operator throws here, whereas the platform's QFilter also accepts
                // operators such as > and like.
                throw new UnsupportedOperationException(cp);
        }
    }

    private static boolean same(Object actual, Object expected) {
        // 引用比较其 id，未填的布尔为 false，数值按大小比较
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        if (actual == null && expected instanceof Boolean) {
            actual = Boolean.FALSE;
        }
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return Objects.equals(actual, expected);
    }
}
