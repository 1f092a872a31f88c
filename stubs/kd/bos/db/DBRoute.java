package kd.bos.db;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：数据库路由。
 * 路由的 JDBC 地址是设置项 kd.db.路由.url，默认是以路由命名的 H2 内存库。
 */
public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    String getUrl() {
        return System.getProperty("kd.db." + routeKey + ".url", "jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1");
    }
}
