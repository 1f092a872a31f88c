/*
 * Saves base data, a USD surety deposit bill entered by hand, two letters of credit and a credit
 * limit. It then puts each of the three bills through both validations before calling generate and
 * confirm, and skips any bill whose validations return an error. Next it lists every saved surety
 * deposit bill with its debt rows and credit rows, plus the credit limit's issurety flag.
 * runUpgrade loads the upgrade script on both database routes, inserts underwriter, financial
 * institution and rating agency rows, and runs the upgrade plugin. It prints the plugin's result
 * and each rating agency joined to its multilingual row.
 */
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbd.mservice.surety.ISuretyService;
import kd.tmc.fbd.mservice.surety.SuretyService;
import kd.tmc.fbd.mservice.upgrade.IntermediaryOrgUpgradeService;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 示例：代替宿主平台做它的那一份，保存其他资金应用的单据，按保存、审核操作的顺序调用保证金服务，
 * 打印生成的保证金存入单；再准备升级读取的表，运行中介机构升级插件，打印升级结果和评级机构。
 */
public class Example {

    public static void main(String[] args) {
        runSuretyService();
        runUpgrade();
    }

    private static void runSuretyService() {
        // 基础资料：资金组织、币别、金融机构、美元对人民币汇率
        DynamicObject org = save("bos_org", "name", "华东资金中心");
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject usd = save("bd_currency", "number", "USD");
        DynamicObject bank = save("bd_finorginfo", "name", "招商银行上海分行");
        // The rate is dated today. In the tests, a USD surety on a CNY letter of credit is
        // converted at the latest rate effective on or before today, so this rate is the one that
        // applies to letterCredit1.
        save("bd_exrate", "fromcurrency", usd.getPkValue(), "tocurrency", cny.getPkValue(),
                "rate", new BigDecimal("7.1"), "effectdate", DateUtils.getCurrentDate());

        // 手工录入、尚未审核的美元保证金存入单
        DynamicObject suretyBill = save("fbd_suretybill", "org", org.getPkValue(), "finorginfo", bank.getPkValue(),
                "currency", usd.getPkValue(), "amount", new BigDecimal(10000), "surplusamount", new BigDecimal(10000),
                "billstatus", BillStatusEnum.SAVE.getValue(), "enable", false);

        // 信用证一：选了这张保证金存入单；信用证二：没有选保证金，审核时由信用证生成
        String guarantee = "," + GuaranteeWayEnum.ENSUAMT.getNumberValue() + ",";
        // The surety currency is USD with a total of 10000. letterCredit has already saved this
        // bill, before the chosen-surety row below is added.
        DynamicObject letterCredit1 = letterCredit("LC-001", org, bank, cny, usd, new BigDecimal(10000), guarantee);
        DynamicObject suretyRow = letterCredit1.getDynamicObjectCollection("entry_surety").addNew();
        suretyRow.set("suretybill", suretyBill.getPkValue());
        suretyRow.set("suretycurrency", usd.getPkValue());
        suretyRow.set("suretyfinorg", bank.getPkValue());
        suretyRow.set("suretyamount", new BigDecimal(10000));
        // A second save is needed so that the entry_surety row reaches storage; the save inside
        // letterCredit ran without it.
        SaveServiceHelper.save(new DynamicObject[]{letterCredit1});
        DynamicObject letterCredit2 = letterCredit("LC-002", org, bank, cny, cny, new BigDecimal(50000), guarantee);

        // 授信额度：没有选保证金，审核时生成额度保证金
        DynamicObject creditLimit = save("cfm_creditlimit", "number", "CL-001", "org", org.getPkValue(),
                "finorginfo", bank.getPkValue(), "currency", cny.getPkValue(), "amount", new BigDecimal(5000000));

        // 宿主的保存、审核操作依次调用保证金服务
        ISuretyService suretyService = new SuretyService();
        // Each bill goes through as its own one-element array, so an error on one bill skips only
        // that bill and the loop moves on.
        for (DynamicObject bill : Arrays.asList(letterCredit1, letterCredit2, creditLimit)) {
            DynamicObject[] bills = new DynamicObject[]{bill};
            // The error maps are keyed by bill id, and an empty map means the bill passed.
            Map<Long, String> errors = suretyService.validateBeforeGenerate(bills);
            // The confirm-stage checks run only when the generate-stage checks passed, and both
            // run before generate. In the tests, validateBeforeConfirm reports an already
            // generated surety once generate has linked one, so checking after generate would
            // reject letterCredit1.
            if (errors.isEmpty()) {
                errors = suretyService.validateBeforeConfirm(bills);
            }
            if (!errors.isEmpty()) {
                System.out.println("校验不通过：" + errors);
                continue;
            }
            // Generate runs before confirm, the same order as save then audit. In the tests,
            // confirm after generate numbers and enables the chosen surety deposit bill instead of
            // creating another one.
            suretyService.generate(bills, null);
            suretyService.confirm(bills, null);
        }

        // The null filter selects every surety deposit bill, including the one saved by hand
        // above.
        for (DynamicObject bill : QueryServiceHelper.query("fbd_suretybill", "*", null)) {
            System.out.printf("保证金存入单 %s 状态 %s 启用 %s 业务状态 %s 金额 %s %s%n", bill.getString("billno"),
                    bill.getString("billstatus"), bill.getBoolean("enable"), bill.getString("bizstatus"),
                    amount(bill.getBigDecimal("amount")), bill.getDynamicObject("currency").getString("number"));
            for (DynamicObject row : bill.getDynamicObjectCollection("entry")) {
                // Following the tests' rule of amount times one plus amountscaleupper percent,
                // letterCredit1's debt amount works out to 1000000 × 1.1 = 1100000.00.
                System.out.printf("  债务 %s %s 债务金额 %s 保证金金额 %s 状态 %s%n", row.getString("debttype"),
                        row.getString("debtbillno"), amount(row.getBigDecimal("debtamt")),
                        amount(row.getBigDecimal("suretyamount")), row.getString("suretystatus"));
            }
            // Credit limits are linked through their own entry_credit collection rather than the
            // debt rows, so they are printed separately, by number.
            for (DynamicObject row : bill.getDynamicObjectCollection("entry_credit")) {
                System.out.printf("  授信额度 %s%n", row.getDynamicObject("creditbillid").getString("number"));
            }
        }
        // This reads the credit limit back by its id. The tests expect issurety to be true once
        // confirm has made a credit surety for it.
        System.out.println("授信额度已存保证金：" + QueryServiceHelper.queryOne("cfm_creditlimit", "issurety",
                new QFilter("id", "=", creditLimit.getPkValue()).toArray()).getBoolean("issurety"));
    }

    /**
     * Every letter of credit here has amount 1000000, amountscaleupper 10 and promisrate 5. The
     * tests' confirm validation accepts a positive promisrate together with the margin way wrapped
     * in commas in guarantee.
     */
    private static DynamicObject letterCredit(String billNo, DynamicObject org, DynamicObject bank, DynamicObject currency,
                                              DynamicObject suretyCurrency, BigDecimal totalSuretyMoney, String guarantee) {
        // The end date keeps the current time of day, while the start date from getCurrentDate is
        // cut to midnight. Calendar carries the 90 days across month and year ends.
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DAY_OF_MONTH, 90);
        return save("lc_lettercredit", "billno", billNo, "bizno", billNo, "org", org.getPkValue(),
                "finorginfo", bank.getPkValue(), "currency", currency.getPkValue(), "amount", new BigDecimal(1000000),
                "amountscaleupper", new BigDecimal(10), "suretycur", suretyCurrency.getPkValue(),
                "totalsuretymoney", totalSuretyMoney, "guarantee", guarantee, "promisrate", new BigDecimal(5),
                "debtstartdate", DateUtils.getCurrentDate(), "debtenddate", endDate.getTime());
    }

    // 新建并保存一张单据，参数为成对的属性名与值
    private static DynamicObject save(String entityName, Object... properties) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entityName);
        // Arguments are read as name/value pairs, two at a time. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < properties.length; i += 2) {
            bill.set((String) properties[i], properties[i + 1]);
        }
        // Callers read getPkValue from the returned object right after this save, to link other
        // bills to it.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static String amount(BigDecimal amount) {
        // Rounds to two decimals, half up, and prints without an exponent: 10000 becomes 10000.00
        // and 1.005 becomes 1.01.
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static void runUpgrade() {
        // 宿主库里的表：借款合同、期初单据的承销商，金融机构及中文名，其中中金公司已是评级机构
        for (DBRoute route : Arrays.asList(DBRouteConst.TMC, DBRouteConst.SYS)) {
            DB.executeBatch(route, "runscript from 'classpath:/kd/tmc/fbd/mservice/upgrade/IntermediaryOrgUpgradeService.sql'",
                    Collections.singletonList(new Object[0]));
        }
        // Id 9002 is an underwriter in both tables, 9001 only in the loan contract table and 9003
        // only in the opening bill table.
        DB.executeBatch(DBRouteConst.TMC, "insert into t_cfm_loancontractbill_uw values (?)",
                Arrays.asList(new Object[]{9001L}, new Object[]{9002L}));
        DB.executeBatch(DBRouteConst.TMC, "insert into t_cfm_initbill_uw values (?)",
                Arrays.asList(new Object[]{9002L}, new Object[]{9003L}));
        DB.executeBatch(DBRouteConst.SYS, "insert into t_bd_finorginfo values (?, ?)",
                Arrays.asList(new Object[]{9001L, "FI-001"}, new Object[]{9002L, "FI-002"}, new Object[]{9003L, "FI-003"}));
        // Each zh_CN name row points back to an institution id through its second column.
        DB.executeBatch(DBRouteConst.SYS, "insert into t_bd_finorginfo_l values (?, ?, ?, ?)",
                Arrays.asList(new Object[]{"L9001", 9001L, "zh_CN", "中信证券"}, new Object[]{"L9002", 9002L, "zh_CN", "华泰证券"},
                        new Object[]{"L9003", 9003L, "zh_CN", "中金公司"}));
        // Only id 9003 starts out as a rating agency. Its number is finorg_ followed by the
        // institution number FI-003, and its type is underwriter.
        DB.executeBatch(DBRouteConst.TMC, "insert into t_tbd_ratingagency values (?, ?, ?, ?, ?, ?, ?, ?)",
                Collections.singletonList(new Object[]{9003L, "C", 9003L, "finorg_FI-003", "underwriter", "中金公司", 9003L, "1"}));
        // The same id 9003 is also saved through the entity layer, with a matching number and
        // name.
        save("tbd_ratingagency", "id", 9003L, "number", "finorg_FI-003", "name", "中金公司");

        // 宿主的升级工具调用升级插件
        IUpgradeService upgradeService = new IntermediaryOrgUpgradeService();
        // Called once, the way the upgrade tool calls it before running the named SQL script. The
        // result carries the success flag, the log and the error text.
        UpgradeResult result = upgradeService.beforeExecuteSqlWithResult("1.0", "1", "tmc", "IntermediaryOrgUpgradeService.sql");
        System.out.printf("升级结果：成功 %s 日志 %s 错误 %s%n", result.isSuccess(), result.getLog(), result.getErrorInfo());
        // The left join keeps agencies that have no multilingual row, and their fpkid prints as
        // null. Ordering by fid lists the agencies in id order.
        DataSet ratingAgencies = DB.queryDataSet("example", DBRouteConst.TMC, "select a.fid, a.fnumber, a.forgtype, a.fname, l.fpkid"
                + " from t_tbd_ratingagency a left join t_tbd_ratingagency_l l on a.fid = l.fid order by a.fid");
        for (Row row : ratingAgencies) {
            System.out.printf("评级机构 %s %s %s %s 多语言 %s%n", row.getLong("fid"), row.getString("fnumber"),
                    row.getString("forgtype"), row.getString("fname"), row.getString("fpkid"));
        }
        // Closes the DataSet after every row has been read.
        ratingAgencies.close();
    }
}
