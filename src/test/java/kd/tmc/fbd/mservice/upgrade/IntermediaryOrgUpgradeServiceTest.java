/*
 * Tests the intermediary-org upgrade service through the IUpgradeService entry point, with each
 * case on its own pair of H2 in-memory databases for the tmc and sys routes. A before-each hook
 * points both routes at databases named after the test, and an after-each hook clears those
 * settings, so each case reads only the database rows it wrote. Cases load the schema script, seed
 * underwriter ids, financial orgs and their localized names, and call beforeExecuteSqlWithResult.
 * They then check the success flag, the error text and the rows left in the rating-agency tables.
 */
package kd.tmc.fbd.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 中介机构升级：升级工具经 IUpgradeService 调用，每个用例用自己的 H2 库
 */
class IntermediaryOrgUpgradeServiceTest {

    private final IUpgradeService upgradeService = new IntermediaryOrgUpgradeService();

    @BeforeEach
    void useOwnDatabases(TestInfo testInfo) {
        for (String route : Arrays.asList("tmc", "sys")) {
            // Non-word characters are stripped from the display name, so
            // "failureIsReportedInResult()" gives
            // jdbc:h2:mem:tmc_failureIsReportedInResult;DB_CLOSE_DELAY=-1. H2 keeps an in-memory
            // database with that delay alive between connections.
            System.setProperty("kd.db." + route + ".url",
                    "jdbc:h2:mem:" + route + "_" + testInfo.getDisplayName().replaceAll("\\W", "") + ";DB_CLOSE_DELAY=-1");
        }
    }

    @AfterEach
    void useDefaultDatabases() {
        // With the properties cleared, DBRoute falls back to its default database named after the
        // route.
        System.clearProperty("kd.db.tmc.url");
        System.clearProperty("kd.db.sys.url");
    }

    @Test
    void makesRatingAgencyOfEachUnderwriterNotYetOne() {
        createTables();
        // The underwriter ids include a zero, and 7002 is also in the init table. The expected
        // output has no row for zero and only one row for 7002.
        DB.executeBatch(DBRouteConst.TMC, "insert into t_cfm_loancontractbill_uw values (?)",
                Arrays.asList(new Object[]{7001L}, new Object[]{7002L}, new Object[]{0L}));
        DB.executeBatch(DBRouteConst.TMC, "insert into t_cfm_initbill_uw values (?)",
                Arrays.asList(new Object[]{7002L}, new Object[]{7003L}));
        DB.executeBatch(DBRouteConst.SYS, "insert into t_bd_finorginfo values (?, ?)",
                Arrays.asList(new Object[]{7001L, "F1"}, new Object[]{7002L, "F2"}, new Object[]{7003L, "F3"}));
        // 7001 also has an en_US name, but the expected localized rows hold only the zh_CN ones,
        // L1 and L2.
        DB.executeBatch(DBRouteConst.SYS, "insert into t_bd_finorginfo_l values (?, ?, ?, ?)",
                Arrays.asList(new Object[]{"L1", 7001L, "zh_CN", "中信证券"}, new Object[]{"E1", 7001L, "en_US", "CITIC"},
                        new Object[]{"L2", 7002L, "zh_CN", "华泰证券"}, new Object[]{"L3", 7003L, "zh_CN", "中金公司"}));
        // 7003 已是评级机构
        DynamicObject ratingAgency = TmcDataServiceHelper.newDynamicObject("tbd_ratingagency");
        // The preset id is kept on save, and the expected output has no agency row for 7003.
        ratingAgency.set("id", 7003L);
        SaveServiceHelper.save(new DynamicObject[]{ratingAgency});

        UpgradeResult result = upgradeService.beforeExecuteSqlWithResult("1.0", "1", "tmc", "upgrade.sql");
        assertTrue(result.isSuccess());
        assertNull(result.getErrorInfo());
        // In the first expected row, fid, fmasterid and funderwritername all carry underwriter id
        // 7001. fnumber is "finorg_" followed by the org number F1, fname is the zh_CN name, and
        // fstatus and fenable are the constants C and 1.
        assertEquals(Arrays.asList("7001,C,7001,finorg_F1,underwriter,中信证券,7001,1",
                "7002,C,7002,finorg_F2,underwriter,华泰证券,7002,1"), rows("select * from t_tbd_ratingagency order by fid",
                "fid", "fstatus", "fmasterid", "fnumber", "forgtype", "fname", "funderwritername", "fenable"));
        // The localized rows keep the fpkid of their source rows, L1 and L2.
        assertEquals(Arrays.asList("L1,7001,zh_CN,中信证券", "L2,7002,zh_CN,华泰证券"),
                rows("select * from t_tbd_ratingagency_l order by fid", "fpkid", "fid", "flocaleid", "fname"));
    }

    @Test
    void failedLocalizedInsertRollsBackAgencies() {
        createTables();
        execute(DBRouteConst.TMC, "insert into t_cfm_loancontractbill_uw values (7001)");
        execute(DBRouteConst.SYS, "insert into t_bd_finorginfo values (7001, 'F1')");
        execute(DBRouteConst.SYS, "insert into t_bd_finorginfo_l values ('L1', 7001, 'zh_CN', '中信证券')");
        // 多语言表里已有同一主键的行，第二批插入失败
        execute(DBRouteConst.TMC, "insert into t_tbd_ratingagency_l values ('L1', 6001, 'zh_CN', '旧机构')");

        UpgradeResult result = upgradeService.beforeExecuteSqlWithResult("1.0", "1", "tmc", "upgrade.sql");
        assertFalse(result.isSuccess());
        assertEquals(Collections.emptyList(), rows("select * from t_tbd_ratingagency", "fid"));
    }

    @Test
    void failureIsReportedInResult() {
        // 库里没有承销商表
        UpgradeResult result = upgradeService.beforeExecuteSqlWithResult("1.0", "1", "tmc", "upgrade.sql");
        assertFalse(result.isSuccess());
        // H2 reports unquoted table names in upper case. The error text is passed as the assertion
        // message so a failure shows it.
        assertTrue(result.getErrorInfo().contains("T_CFM_LOANCONTRACTBILL_UW"), result.getErrorInfo());
    }

    private static void createTables() {
        // H2's runscript runs the same schema script on both routes, so each database holds every
        // table.
        String schema = "runscript from 'classpath:/kd/tmc/fbd/mservice/upgrade/IntermediaryOrgUpgradeService.sql'";
        execute(DBRouteConst.TMC, schema);
        execute(DBRouteConst.SYS, schema);
    }

    private static void execute(DBRoute route, String sql) {
        // One empty parameter array runs the statement exactly once as a one-item batch.
        DB.executeBatch(route, sql, Collections.singletonList(new Object[0]));
    }

    private static List<String> rows(String sql, String... columns) {
        List<String> rows = new ArrayList<>();
        // Only the tmc route is read. Column values are joined with commas, and a null value
        // appears as the text null.
        for (Row row : DB.queryDataSet("test", DBRouteConst.TMC, sql)) {
            List<String> values = new ArrayList<>();
            for (String column : columns) {
                values.add(row.getString(column));
            }
            rows.add(String.join(",", values));
        }
        return rows;
    }
}
