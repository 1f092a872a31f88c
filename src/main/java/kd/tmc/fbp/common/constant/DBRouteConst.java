package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

/**
 * 数据库路由
 */
public class DBRouteConst {

    // 资金云业务库
    public static final DBRoute TMC = new DBRoute("tmc");

    // 系统库（基础资料）
    public static final DBRoute SYS = new DBRoute("sys");
}
