package kd.bos.dataentity.utils;

import java.util.Objects;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：字符串工具。
 */
public class StringUtils {

    public static boolean equals(String str1, String str2) {
        return Objects.equals(str1, str2);
    }
}
