package kd.bos.dataentity.resource;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：多语言资源，只有中文原文。
 */
public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return description;
    }
}
