package kd.bos.db.tx;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：事务，替身的每条 SQL 自动提交。
 */
public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
