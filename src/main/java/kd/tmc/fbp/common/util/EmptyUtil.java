/*
 * Tests many kinds of value for emptiness in one call, checking the types in order and returning
 * false for any other type.
 */
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 判空工具：null、空白字符串、空数组、空集合、空 Map 以及未保存单据的 ID（Long 0）都为空
 */
public class EmptyUtil {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof String) {
            // Whitespace-only strings are empty, because trim reduces them to the empty string.
            return ((String) obj).trim().isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Only a Long is tested for zero, so an Integer 0 or a BigDecimal zero counts as not
        // empty.
        return obj instanceof Long && (Long) obj == 0L;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
