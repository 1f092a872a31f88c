package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：数据库访问，SQL 经 JDBC 交给路由的 H2 库，在当前事务里执行，没有事务时自成一个事务。
 */
public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql) {
        try (TXHandle own = TX.current() == null ? TX.requiresNew() : null;
             Statement statement = TX.current().getConnection(dbRoute.getUrl()).createStatement()) {
            return new DataSet(statement.executeQuery(sql));
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void executeBatch(DBRoute dbRoute, String sql, List<Object[]> paramsList) {
        try (TXHandle own = TX.current() == null ? TX.requiresNew() : null;
             PreparedStatement statement = TX.current().getConnection(dbRoute.getUrl()).prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
