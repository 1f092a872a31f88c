package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：查询结果，读出时即取完全部行。
 */
public class DataSet implements Iterable<Row> {

    private final List<Row> rows = new ArrayList<>();

    public DataSet(ResultSet resultSet) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        while (resultSet.next()) {
            Map<String, Object> values = new HashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                values.put(meta.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
            }
            rows.add(new Row(values));
        }
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public void close() {
        rows.clear();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }
}
