package kd.bos.db.tx;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：事务句柄，关闭时无事可做。
 */
public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
