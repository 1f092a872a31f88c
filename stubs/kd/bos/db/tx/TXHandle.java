/*
 * Keeps one manual-commit JDBC connection per URL; on close, each connection is committed or
 * rolled back, then closed.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：事务句柄，每个库一个连接，关闭时提交，标记了回滚则回滚。
 */
public class TXHandle implements AutoCloseable {

    private final Map<String, Connection> connections = new HashMap<>();

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public Connection getConnection(String url) throws SQLException {
        Connection conn = connections.get(url);
        if (conn == null) {
            conn = DriverManager.getConnection(url);
            conn.setAutoCommit(false);
            connections.put(url, conn);
        }
        return conn;
    }

    @Override
    public void close() {
        TX.CURRENT.remove();
        for (Connection conn : connections.values()) {
            try (Connection closing = conn) {
                if (rollback) {
                    closing.rollback();
                } else {
                    closing.commit();
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
