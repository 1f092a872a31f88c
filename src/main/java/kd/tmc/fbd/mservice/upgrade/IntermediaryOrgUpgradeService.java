/*
 * Registers the financial institutions used as underwriters on loan contract bills and initial
 * bills as rating agencies. Distinct underwriter ids are gathered from two TMC tables, their
 * number and Chinese name are read from the financial org tables on the system route, and ids that
 * already have a rating agency are dropped. The rest are batch-inserted as main rows plus Chinese
 * locale rows. The work runs in a new transaction that rolls back and records the error message if
 * any step throws.
 */
package kd.tmc.fbd.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;

public class IntermediaryOrgUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(IntermediaryOrgUpgradeService.class);

    // 功能描述: 升级
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        // A new transaction makes both batch inserts commit together, independent of any caller's
        // transaction.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                result.setLog("start upgrade IntermediaryOrgUpgradeService");
                intermediaryOrgUpgrade();
                result.setLog("end upgrade IntermediaryOrgUpgradeService");
            } catch(Exception e) {
                result.setErrorInfo(e.getMessage());
                result.setSuccess(false);
                // Rolling back undoes a main-row batch that already ran when the later locale
                // batch fails.
                txHandle.markRollback();
                logger.error(e.getMessage(), e);
                logger.info(result.getErrorInfo());
            }
        }
        return result;
    }

    private void intermediaryOrgUpgrade() {
        // The set drops ids that repeat across rows or across the two tables, so each org is
        // looked up and inserted once.
        Set<Long> funderWriterIds = new HashSet<>(16);
        String querySql  = "select funderwriterid from t_cfm_loancontractbill_uw where funderwriterid is not null and funderwriterid > 0";
        DataSet underWriter = DB.queryDataSet("upgradeWorkLoanContract", DBRouteConst.TMC, querySql);
        if (!underWriter.isEmpty()) {
            for (Row row : underWriter) {
                Long funderWriterId = row.getLong("funderwriterid");
                funderWriterIds.add(funderWriterId);
            }
        }
        underWriter.close();
        String querySqlInit  = "select funderwriterid from t_cfm_initbill_uw where funderwriterid is not null and funderwriterid > 0";
        DataSet underWriterInit = DB.queryDataSet("upgradeWorkLoanContractInit", DBRouteConst.TMC, querySqlInit);
        if (!underWriterInit.isEmpty()) {
            for (Row row : underWriterInit) {
                Long funderWriterId = row.getLong("funderwriterid");
                funderWriterIds.add(funderWriterId);
            }
        }
        underWriterInit.close();
        // With no ids the IN list below would be empty, so the method returns before building it.
        if (funderWriterIds.isEmpty()) {
            return;
        }
        StringJoiner sj = new StringJoiner(",");
        funderWriterIds.forEach(v -> sj.add(v.toString()));
        // The left join keeps orgs that have no zh_CN row; their fname and fpkid come back null.
        querySql = String.format("select A.fid fid,A.fnumber fnumber,B.fname fname,B.fpkid fpkid from t_bd_finorginfo A left join t_bd_finorginfo_l B on A.fid = B.fid and flocaleid = 'zh_CN' where A.fid in (%s)", sj.toString());
        DataSet finOrgInfos = DB.queryDataSet("queryFinOrg", DBRouteConst.SYS, querySql);
        // Each value holds the org number, Chinese name and locale row pk, in that order.
        Map<Long, String[]> finMap = new HashMap<>(16);
        for (Row row : finOrgInfos) {
            Long fid = row.getLong("fid");
            String fnumber = row.getString("fnumber");
            String fname = row.getString("fname");
            String fpkid = row.getString("fpkid");
            finMap.put(fid, new String[]{fnumber, fname, fpkid});
        }
        finOrgInfos.close();

        DynamicObjectCollection ratingAgencies = QueryServiceHelper.query("tbd_ratingagency", "id", new QFilter[]{new QFilter("id", "in", finMap.keySet())});
        // The merge function keeps the first object if the query returns an id twice.
        Map<Long, DynamicObject> idToRatingAgency = ratingAgencies.stream().collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(), (a, b) -> a));
        List<Object[]> ratingAgencyParams = new ArrayList<>(finMap.size());
        List<Object[]> ratingAgencyLocaleParams = new ArrayList<>(finMap.size());
        for (Map.Entry<Long, String[]> entry : finMap.entrySet()) {
            Long fid = entry.getKey();
            // Only orgs with no rating agency of the same id are inserted, so running the upgrade
            // again adds no duplicates.
            if (idToRatingAgency.get(fid) == null) {
                String[] finInfo = entry.getValue();
                // The org id serves as primary key, master id and underwriter name value; an org
                // numbered F001 gets number finorg_F001, status C, type underwriter and enable
                // flag 1.
                Object[] agencyParams = {fid, "C", fid, "finorg_" + finInfo[0], "underwriter", finInfo[1], fid, "1"};
                ratingAgencyParams.add(agencyParams);

                // 没有中文名称的金融机构不插多语言行
                if (finInfo[2] != null) {
                    // The locale row reuses the org's own locale pk and Chinese name for the new
                    // agency.
                    Object[] agencyLocaleParams = {finInfo[2], fid, "zh_CN", finInfo[1]};
                    ratingAgencyLocaleParams.add(agencyLocaleParams);
                }
            }
        }
        String insertSQL="insert into t_tbd_ratingagency(fid, fstatus, fmasterid, fnumber, forgtype, fname, funderwritername, fenable) values(?, ?, ?, ?, ?, ?, ?, ?)";
        // Each batch runs only when it has rows.
        if (ratingAgencyParams.size() > 0) {
            DB.executeBatch(DBRouteConst.TMC, insertSQL, ratingAgencyParams);
        }
        String insertSQL_l="insert into t_tbd_ratingagency_l(fpkid, fid, flocaleid, fname) values(?, ?, ?, ?)";
        if (ratingAgencyLocaleParams.size() > 0) {
            DB.executeBatch(DBRouteConst.TMC, insertSQL_l, ratingAgencyLocaleParams);
        }
    }
}
