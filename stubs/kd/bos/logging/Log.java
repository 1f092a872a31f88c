package kd.bos.logging;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：日志。
 */
public interface Log {

    void info(String message);

    void error(String message, Throwable throwable);
}
