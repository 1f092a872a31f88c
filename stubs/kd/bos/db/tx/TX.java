package kd.bos.db.tx;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：事务，当前线程的事务句柄。
 */
public class TX {

    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle requiresNew() {
        CURRENT.set(new TXHandle());
        return CURRENT.get();
    }

    public static TXHandle current() {
        return CURRENT.get();
    }
}
