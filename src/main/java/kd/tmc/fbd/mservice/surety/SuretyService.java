/*
 * Keeps security-deposit bills (fbd_suretybill) linked to debt documents and to credit limits
 * (cfm_creditlimit). The debt documents are letters of credit, payable drafts and their
 * applications, letters of guarantee, and loan or lease contracts. generate first drops the
 * deposit links that already point at a source bill. It then turns each entry_surety row into a
 * SuretyBean and passes the list to saveSurety or saveSuretyCredit, which append rows to existing
 * deposit bills or create new disabled ones. confirm finds linked deposit bills still in saved
 * status, builds one from the source header when none exist, then numbers and enables them. Credit
 * limits use the entry_credit collection; every other type uses entry.
 */
package kd.tmc.fbd.mservice.surety;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.enums.PartyTypeEnum;
import kd.tmc.fbd.common.enums.RevenueWayEnum;
import kd.tmc.fbd.common.enums.SuretyStatusEnum;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbd.common.helper.SuretyIntCalcHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BillSourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.SuretyBizStatusEnum;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.SuretyHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.surety.SuretyBean;
import kd.tmc.fbp.common.model.surety.SuretyDebtEntryStatusInfo;
import kd.tmc.fbp.common.model.surety.SuretyEntryBean;
import kd.tmc.fbp.common.model.surety.SuretyEntryIntInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金服务类
 *
 */
public class SuretyService implements ISuretyService {

    /**
     * Comma-separated list "entry.debtbillid,entry.debttype,entry.applybillno": the three entry
     * fields dealDeleteEntry needs to decide which rows of a deposit bill to drop.
     */
    public static final String SURETY_BILL_ENTRY_PROPS = String.join(
            ",", String.join(".", "entry", "debtbillid"),
            String.join(".", "entry", "debttype"),
            String.join(".", "entry", "applybillno"));

    /**
     * Shared logger, used by updateDebtStatus and transferDebtStatus to record how many bills were
     * found and how a status was translated.
     */
    private static Log logger = LogFactory.getLog(SuretyService.class);

    /**
     * Header fields loaded by confirmDebitSurety and confirmCreditSurety: enough to test enable,
     * read org for the code rule, and write billno and bizstatus before saving.
     */
    private static final String SURETY_PROP = String.join(
            ",", "org", "billno",
            "billstatus", "enable", "bizstatus");

    /**
     * Entity names for which generate does anything. Only the first element of a batch is checked,
     * so that element's type decides for the whole array.
     */
    private static final List<String> APPROVE_BILL_LIST = new ArrayList<>();

    static {
        APPROVE_BILL_LIST.add("lc_lettercredit");
        APPROVE_BILL_LIST.add("cdm_payablebill");
        APPROVE_BILL_LIST.add("gm_letterofguarantee");
        APPROVE_BILL_LIST.add("cdm_payablebill_ap_manual");
        APPROVE_BILL_LIST.add("cfm_creditlimit");
        APPROVE_BILL_LIST.add("cfm_loancontractbill");
        APPROVE_BILL_LIST.add("fl_leasecontractbill");
    }

    /**
     * 生成保证金存入单据
     * @param dataEntities 生单的业务单据
     * @param formId 保证金生单来源单据标识，此时业务单据的实体标识与生单的源单实体标识不同
     */
    @Override
    public void generate(DynamicObject[] dataEntities, String formId) {

        // 只有列表中的单据需要生成保证金，比如：信用证、票据、保函、授信额度
        if (EmptyUtil.isEmpty(dataEntities) || !APPROVE_BILL_LIST.contains(dataEntities[0].getDataEntityType().getName())) {
            // A null or empty array, or a first bill whose entity is not listed, returns without
            // reading or writing any deposit bill.
            return;
        }

        // 特别处理额度保证金
        if (StringUtils.equals("cfm_creditlimit", dataEntities[0].getDataEntityType().getName())) {
            // Credit limits take a separate path because their links live in the deposit bill's
            // entry_credit rows rather than its entry rows, and they carry no rate, cap or debt
            // dates.
            generateCreditSurety(dataEntities);
        } else {
            // Every other listed type is a debt bill. A non-empty formId replaces the entity name
            // as the debt type written to the deposit row; see getDebitType.
            generateDebitSurety(dataEntities, formId);
        }

    }

    /**
     * 生成债务类保证金：每条保证金分录关联到对应的保证金存入单
     */
    private void generateDebitSurety(DynamicObject[] dataEntities, String formId) {

        // Field names are resolved once from the first bill's entity through
        // SuretyHelper.getBizPropName, so every bill in the batch is read with the same property
        // names.
        String entityName = dataEntities[0].getDataEntityType().getName();
        // 业务编号字段
        String bizNoProp = SuretyHelper.getBizPropName(entityName, "bizno");
        // 融资主体字段
        String orgProp = SuretyHelper.getBizPropName(entityName, "org");
        // 取授信额度字段
        String creditLimitProp = SuretyHelper.getBizPropName(entityName, "credit");
        // 起始日期
        String startDateProp = SuretyHelper.getBizPropName(entityName, "debtstartdate");
        // 到期日期
        String endDateProp = SuretyHelper.getBizPropName(entityName, "debtenddate");
        // 金额
        String amountProp = SuretyHelper.getBizPropName(entityName, "amount");
        // 融资主体 (cdm_payablebill_ap_manual 体现在分录上，其他的体现在表头上)
        String finOrgProp = SuretyHelper.getBizPropName(entityName, "finorginfo");
        // Collects one bean per usable deposit row across all source bills, so saveSurety writes
        // them in one batch at the end.
        List<SuretyBean> suretyList = new ArrayList<>(dataEntities.length);
        for (DynamicObject srcBill : dataEntities) {

            Long srcBillId = srcBill.getLong("id");
            // Read before dealDeleteEntry runs. The unlink happens even when the bill ends up with
            // no deposit rows, so clearing a bill's deposit table removes its old links on the
            // next generate.
            DynamicObjectCollection suretyEntry = srcBill.getDynamicObjectCollection("entry_surety");

            // 先删除以前的关联关系
            dealDeleteEntry(srcBillId);
            // 应付票据没有保证金分录时，根据关联的应付票据申请单加载保证金设置信息
            if ("cdm_payablebill".equals(entityName) && EmptyUtil.isEmpty(suretyEntry)) {
                // A payable draft with no deposit rows of its own borrows them from deposit bills
                // already linked to it, or to the application it came from. dealDeleteEntry keeps
                // cdm_payablebill rows that carry an apply bill number, which is why the lookup by
                // this draft's id can still find them. loadSuretyEntry appends to the same
                // collection and returns null when nothing is found.
                suretyEntry = loadSuretyEntry(suretyEntry, srcBillId, srcBill.getLong("sourcebillid"));
            }

            // 若没有填写保证金信息，则不生成保证金存入
            if (suretyEntry == null || EmptyUtil.isEmpty(suretyEntry)) {
                // Null covers loadSuretyEntry finding nothing; an empty collection covers a bill
                // with no deposit rows and no borrowed ones.
                continue;
            }

            String billNo = srcBill.getString("billno");
            DynamicObject org = srcBill.getDynamicObject(orgProp);
            DynamicObject creditLimit = srcBill.getDynamicObject(creditLimitProp);
            // The business status is derived once per source bill and shared by all of its deposit
            // rows.
            String bizStatus = SuretyBillHelper.getActDebtBizStatus(srcBill, entityName);
            // 保证金单据分录产生存入单一条
            for (DynamicObject surety : suretyEntry) {
                // Rows without a chosen deposit bill are skipped here. generateCreditSurety, in
                // contrast, still builds a bean for them, which becomes a new deposit bill.
                if (EmptyUtil.isEmpty(surety.getDynamicObject("suretybill"))) {
                    continue;
                }

                SuretyBean suretyBean = new SuretyBean();
                suretyBean.setSuretyBillId(surety.getDynamicObject("suretybill").getLong("id"));
                suretyBean.setSrcBillId(srcBillId);
                suretyBean.setSrcBillType(getDebitType(formId, srcBill));
                suretyBean.setSrcBillNo(billNo);
                suretyBean.setBizNo(srcBill.getString(bizNoProp));

                if (EmptyUtil.isNoEmpty(surety.getDynamicObject("suretyfinorg"))) {
                    suretyBean.setFinOrgId(surety.getDynamicObject("suretyfinorg").getLong("id"));
                }
                if (EmptyUtil.isNoEmpty(surety.getDynamicObject("suretycurrency"))) {
                    suretyBean.setCurrencyId(surety.getDynamicObject("suretycurrency").getLong("id"));
                }
                if (EmptyUtil.isNoEmpty(surety.getDynamicObject("suretyaccount"))) {
                    suretyBean.setSettleAccountId(surety.getDynamicObject("suretyaccount").getLong("id"));
                }
                suretyBean.setFinOrgOther(surety.getString("suretyfinorgother"));
                suretyBean.setInvestOrgType(surety.getString("suretyinvestorgtype"));
                // The surplus is read from the stored deposit bill, not from the row's
                // suretysurplusamount, and feeds both setSurplusAmount and the caps below.
                DynamicObject suretyDb = QueryServiceHelper.queryOne("fbd_suretybill",
                        "surplusamount",
                        new QFilter[]{new QFilter("id", "=", suretyBean.getSuretyBillId())});
                // 剩余金额取保证金单的剩余金额
                suretyBean.setSurplusAmount(suretyDb.getBigDecimal("surplusamount"));

                /**
                 * 获取业务单据的币别和金额
                 * 计算对应保证金币别和单据币别的汇率
                 * 判断单据金额 是否大于 保证金剩余金额*汇率，若大于，则取保证金剩余金额*汇率，否则取单据金额
                 */
                // 业务单据币别
                suretyBean.setDebtCurrencyId(getBizBillCurrencyId(srcBill));
                // 业务单据金额
                suretyBean.setDebtAmount(srcBill.getBigDecimal(amountProp));
                // This is the rate from the deposit row's currency to the source bill's business
                // currency. It is 1 when either currency is missing, when both are the same, or
                // when no rate is found.
                BigDecimal exchangeRate = getRate(surety.getDynamicObject("suretycurrency"), srcBill, entityName);

                // The branches below set the frozen amount (suretyMoney) and the counterparty per
                // source type. For letters of credit the debt amount is raised by amountscaleupper
                // percent, and the frozen amount is totalsuretymoney times the rate with no cap.
                // Example: an amount of 1000 with an upper percent of 10 gives 1000 × (1 +
                // 0.100000) = 1100. Draft applications set no frozen amount in this branch.
                if ("cdm_payablebill_ap_manual".equals(entityName)) {
                    DynamicObjectCollection entryEntity = srcBill.getDynamicObjectCollection("entryentity");
                    // For draft applications the financing org sits on the first entryentity row,
                    // and it overrides the financing org taken from the deposit row's suretyfinorg
                    // above.
                    if (EmptyUtil.isNoEmpty(entryEntity) && EmptyUtil.isNoEmpty(entryEntity.get(0).getDynamicObject(finOrgProp))) {
                        suretyBean.setFinOrgId(entryEntity.get(0).getDynamicObject(finOrgProp).getLong("id"));
                    }
                } else if ("cdm_payablebill".equals(entityName)) {
                    // 银行机构 -- 取 汇票开户行字段
                    DynamicObject drawerAccount = srcBill.getDynamicObject("draweraccount");
                    // The counterparty is the bank of the drawer account. The source application
                    // id is kept only when a drawer account is present, and it lets setSingleEntry
                    // reuse the deposit row already written for that application line.
                    if (EmptyUtil.isNoEmpty(drawerAccount)) {
                        DynamicObject bank = drawerAccount.getDynamicObject("bank");
                        if (EmptyUtil.isNoEmpty(bank)) {
                            suretyBean.setDebtFinOrgId(bank.getLong("id"));
                        }
                        suretyBean.setBizBillSrcId(srcBill.getLong("sourcebillid"));
                    }
                    // Payable drafts take the frozen amount straight from the bill's suretymoney
                    // field, with no cap and no rate conversion.
                    suretyBean.setSuretyMoney(srcBill.getBigDecimal("suretymoney"));
                } else if (Arrays.asList("cfm_loancontractbill", "fl_leasecontractbill").contains(entityName)) {
                    // 取债权人
                    BigDecimal suretySurplusAmount = suretyDb.getBigDecimal("surplusamount").multiply(exchangeRate);
                    // The frozen amount is the smaller of the debt amount and the surplus
                    // converted to debt terms. Example: a surplus of 100 at rate 7 gives 700; a
                    // debt of 1000 freezes 700, a debt of 500 freezes 500.
                    suretyBean.setSuretyMoney(suretyBean.getDebtAmount().compareTo(suretySurplusAmount) > 0 ? suretySurplusAmount : suretyBean.getDebtAmount());
                    // Loan and lease contracts hold the creditor as a plain id read with getLong,
                    // not as a referenced object.
                    suretyBean.setDebtFinOrgId(srcBill.getLong(finOrgProp));
                } else if ("lc_lettercredit".equals(entityName)) {
                    // 信用证金额=信用证金额*（1+金额上浮比例）
                    suretyBean.setDebtAmount(srcBill.getBigDecimal(amountProp)
                            .multiply(BigDecimal.ONE
                                    .add(srcBill.getBigDecimal("amountscaleupper")
                                            .divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP)))
                    );
                    // 保证金冻结金额=总保证保证金金额*汇率
                    suretyBean.setSuretyMoney(srcBill.getBigDecimal("totalsuretymoney").multiply(exchangeRate));
                    // 债权人
                    suretyBean.setDebtFinOrgId(srcBill.getDynamicObject(finOrgProp).getLong("id"));
                } else {
                    // Reached by gm_letterofguarantee, the one listed debt type without a branch
                    // of its own. It uses the same cap as loan and lease contracts, but the
                    // creditor is a referenced object.
                    BigDecimal suretySurplusAmount = suretyDb.getBigDecimal("surplusamount").multiply(exchangeRate);
                    suretyBean.setSuretyMoney(suretyBean.getDebtAmount().compareTo(suretySurplusAmount) > 0 ? suretySurplusAmount : suretyBean.getDebtAmount());
                    suretyBean.setDebtFinOrgId(srcBill.getDynamicObject(finOrgProp).getLong("id"));
                }

                // 金额
                suretyBean.setAmount(surety.getBigDecimal("suretyamount"));
                // The deposit terms (interest date, term, expiry and source) come from the deposit
                // row. The org comes from the source bill header and is read without a null check.
                suretyBean.setIntDate(surety.getDate("suretyintdate"));
                suretyBean.setTerm(surety.getString("suretyterm"));
                suretyBean.setExpireDate(surety.getDate("suretyexpiredate"));
                suretyBean.setOrgId(org.getLong("id"));
                suretyBean.setSuretySource(surety.getString("suretysource"));
                suretyBean.setBizStatus(bizStatus);

                // 设置授信额度
                if (EmptyUtil.isNoEmpty(creditLimit)) {
                    // The credit limit is copied only when the source references one;
                    // setSingleEntry and setSuretyEntryBean use it to find the audited credit-use
                    // bill.
                    suretyBean.setCreditId(creditLimit.getLong("id"));
                }

                // Draft applications read their debt start date from the first entryentity row;
                // other types read it from the header.
                if ("cdm_payablebill_ap_manual".equals(entityName)) {
                    DynamicObjectCollection entryEntity = srcBill.getDynamicObjectCollection("entryentity");
                    if (EmptyUtil.isNoEmpty(entryEntity)) {
                        suretyBean.setDebtStartDate(entryEntity.get(0).getDate(startDateProp));
                    }
                } else {
                    suretyBean.setDebtStartDate(srcBill.getDate(startDateProp));
                }

                // Draft applications also get per-row entry beans. newEntry writes them one row
                // each only when the application allows editing the deposit amount per row.
                if ("cdm_payablebill_ap_manual".equals(entityName)) {
                    DynamicObjectCollection entryEntity = srcBill.getDynamicObjectCollection("entryentity");
                    if (EmptyUtil.isNoEmpty(entryEntity)) {
                        suretyBean.setDebtEndDate(entryEntity.get(0).getDate(endDateProp));
                    }

                    // 设置保证金信息 多分录
                    setSuretyEntryBean(srcBill, suretyBean);

                } else {
                    suretyBean.setDebtEndDate(srcBill.getDate(endDateProp));
                }
                suretyList.add(suretyBean);
            }

        }

        // No save is issued when every row was skipped.
        if (EmptyUtil.isNoEmpty(suretyList)) {
            saveSurety(suretyList);
        }
    }

    /**
     * 获取保证金设置信息
     * @param suretyEntry 保证金分录
     * @param id 应付单ID
     * @param srcBillId 应付单申请ID
     * @return 保证金信息
     */
    private DynamicObjectCollection loadSuretyEntry(DynamicObjectCollection suretyEntry, Long id, Long srcBillId) {
        // Columns copied into the synthetic entry_surety rows below. The entry.* fields are loaded
        // for getSuretySource.
        String column = String.join(",",
                "finorginfo", "currency", "amount", "surplusamount", "finorgother", "investorgtype", "settleaccount",
                "intdate", "term", "expiredate", "entry.debtbillid", "entry.suretysource");
        // First looks for deposit bills already linked to the draft itself.
        QFilter idFilter = new QFilter("entry.debtbillid", "=", id);
        DynamicObject[] suretyBills = TmcDataServiceHelper.load("fbd_suretybill", column, new QFilter[]{idFilter});
        if (EmptyUtil.isEmpty(suretyBills)) {
            // Otherwise it resolves the originating application. srcBillId is first treated as an
            // entry-row id of cdm_payablebill_ap_manual, then as a header id of
            // cdm_payablebill_apply.
            idFilter = new QFilter("entryentity.id", "=", srcBillId);
            DynamicObject payableBillApply = QueryServiceHelper.queryOne("cdm_payablebill_ap_manual", "id", new QFilter[]{idFilter});
            if (EmptyUtil.isEmpty(payableBillApply)) {
                QFilter oldIdFilter = new QFilter("id", "=", srcBillId);
                payableBillApply = QueryServiceHelper.queryOne("cdm_payablebill_apply", "id", new QFilter[]{oldIdFilter});
            }
            if (EmptyUtil.isEmpty(payableBillApply)) {
                // With no application found, null tells the caller to skip this draft.
                return null;
            }
            // The parameter is reassigned to the application header id, so the second search finds
            // deposit bills linked to the application rather than to the draft.
            srcBillId = payableBillApply.getLong("id");
            idFilter = new QFilter("entry.debtbillid", "=", srcBillId);
            suretyBills = TmcDataServiceHelper.load("fbd_suretybill", column, new QFilter[]{idFilter});
        }
        if (EmptyUtil.isEmpty(suretyBills)) {
            return null;
        }

        // 设置保证金分录
        for (DynamicObject suretyBill : suretyBills) {
            // Each deposit bill found becomes one new row appended to the caller's collection. It
            // is filled from the deposit bill's header, so generateDebitSurety treats it like a
            // row typed on the draft.
            DynamicObject suretyEntryObj = suretyEntry.addNew();
            suretyEntryObj.set("suretybill", suretyBill);
            suretyEntryObj.set("suretyfinorg", suretyBill.getDynamicObject("finorginfo"));
            suretyEntryObj.set("suretyfinorgother", suretyBill.getString("finorgother"));
            suretyEntryObj.set("suretyinvestorgtype", suretyBill.getString("investorgtype"));
            suretyEntryObj.set("suretycurrency", suretyBill.getDynamicObject("currency"));
            suretyEntryObj.set("suretyamount", suretyBill.getBigDecimal("amount"));
            suretyEntryObj.set("suretysurplusamount", suretyBill.getBigDecimal("surplusamount"));
            suretyEntryObj.set("suretyaccount", suretyBill.getDynamicObject("settleaccount"));
            suretyEntryObj.set("suretyintdate", suretyBill.getDate("intdate"));
            suretyEntryObj.set("suretyterm", suretyBill.getString("term"));
            suretyEntryObj.set("suretyexpiredate", suretyBill.getDate("expiredate"));
            // The source is looked up by the draft id, not the application id. A deposit bill
            // found only through the application therefore has no matching row and falls back to
            // the manual-entry value.
            suretyEntryObj.set("suretysource", getSuretySource(id, suretyBill));
        }

        // Returns the same collection instance it was given, now holding one row per deposit bill
        // found.
        return suretyEntry;
    }

    /**
     * 获取分录上的保证金来源
     * @param id 应付单ID
     * @param suretyBill 保证金单
     * @return 保证金来源
     */
    private String getSuretySource(Long id, DynamicObject suretyBill) {

        // Returns the suretysource of the first entry whose debtbillid equals id. With no match,
        // or no entries, it falls back to the manual-entry source value.
        DynamicObjectCollection entryList = suretyBill.getDynamicObjectCollection("entry");
        for (DynamicObject entry : entryList) {
            Long debtBillId = entry.getLong("debtbillid");
            if (id.equals(debtBillId)) {
                return entry.getString("suretysource");
            }
        }

        return BillSourceEnum.HAND.getValue();

    }

    /**
     * Returns the rate TmcBusinessBaseHelper gives from fromCurrency to the bill's business
     * currency, at the debtor org and today's date. Field names here come from GuaranteeUseHelper,
     * not SuretyHelper. Any missing currency, equal currencies or a null rate give 1, so amounts
     * pass through unchanged.
     */
    private BigDecimal getRate(DynamicObject fromCurrency, DynamicObject srcBill, String entityName) {
        // 单据币别
        DynamicObject tarCurrency = srcBill.getDynamicObject(GuaranteeUseHelper.getBizPropName(entityName, "bizcurrency"));

        if (EmptyUtil.isEmpty(fromCurrency) || EmptyUtil.isEmpty(tarCurrency)) {
            return BigDecimal.ONE;
        }
        Long fromCurrencyId = fromCurrency.getLong("id");
        Long tarCurrencyId = tarCurrency.getLong("id");
        if (fromCurrencyId.equals(tarCurrencyId)) {
            return BigDecimal.ONE;
        }
        // 债务人
        Long orgId = srcBill.getDynamicObject(GuaranteeUseHelper.getBizPropName(entityName, "debtor")).getLong("id");
        // Runs only when the two currency ids differ; the debtor org chosen above selects which
        // rate is used.
        BigDecimal rate = TmcBusinessBaseHelper.getExchangeRate(fromCurrencyId, tarCurrencyId, orgId,
                DateUtils.getCurrentDate());
        if (rate == null) {
            return BigDecimal.ONE;
        }
        return rate;
    }

    /**
     * 设置保证金 多分录
     *
     * @param srcBill    应付单申请
     * @param suretyBean 保证金传参
     */
    private void setSuretyEntryBean(DynamicObject srcBill, SuretyBean suretyBean) {
        // multiEntry decides in newEntry whether these entry beans are written one row each
        // (setMultiEntry) or left aside in favour of a single row (setSingleEntry).
        suretyBean.setMultiEntry(srcBill.getBoolean("iseditsuretyamount"));
        DynamicObjectCollection entryEntity = srcBill.getDynamicObjectCollection("entryentity");
        List<SuretyEntryBean> suretyEntryBeans = new ArrayList<>(entryEntity.size());
        // Rows flagged invalid are dropped, so fewer beans than entryentity rows may be built; the
        // list capacity above only sizes the list.
        List<DynamicObject> suretyEntityEntries = entryEntity.stream().filter(d -> !d.getBoolean("invalid")).collect(Collectors.toList());

        // 代开链路时，代开票据的币种以额度使用单的 实占币种为准
        Long creditCurrencyId = null;
        // When a credit limit is set, the audited credit-use bill for that limit and this source
        // bill number supplies the currency every row carries. Without such a bill
        // creditCurrencyId stays null.
        if (EmptyUtil.isNoEmpty(suretyBean.getCreditId())) {
            // 已审核的额度使用单
            QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
            qFilter.and(new QFilter("creditlimit", "=", suretyBean.getCreditId()))
                    .and(new QFilter("sourcebillno", "=", suretyBean.getSrcBillNo()));
            // Only currency is used from the credit-use bill here; the credit amount comes from
            // each row's entry_amountofcredit instead of realamt.
            DynamicObject creditUse = TmcDataServiceHelper.loadSingle("cfm_credituse", "currency,realamt", qFilter.toArray());
            if (EmptyUtil.isNoEmpty(creditUse)) {
                creditCurrencyId = creditUse.getDynamicObject("currency").getLong("id");
            }
        }

        for (DynamicObject entry : suretyEntityEntries) {
            SuretyEntryBean suretyEntryBean = new SuretyEntryBean();
            // 保证金申请单
            suretyEntryBean.setApplyBillId(entry.getLong("id"));
            // 负债金额
            suretyEntryBean.setDebtAmount(entry.getBigDecimal("amount"));
            // 保证金金额
            suretyEntryBean.setSuretyAmount(entry.getBigDecimal("entry_suretyamount"));

            suretyEntryBean.setSrcBillType(suretyBean.getSrcBillType());
            // The counterparty depends on the draft type's settlement type; see setDebitFinOrgId.
            setDebitFinOrgId(srcBill, suretyBean, entry, suretyEntryBean);
            suretyEntryBean.setDebtCurrencyId(getBizBillCurrencyId(srcBill));
            suretyEntryBean.setSrcBillId(srcBill.getLong("id"));
            suretyEntryBean.setSrcBillNo(srcBill.getString("billno"));
            suretyEntryBean.setBizNo(suretyBean.getBizNo());
            // Per-row beans always start as guaranteeing with a manual source, whatever status and
            // source the parent bean carries.
            suretyEntryBean.setBizStatus(SuretyStatusEnum.GUARANTING.getValue());
            suretyEntryBean.setSuretySource(BillSourceEnum.HAND.getValue());
            // The application's own bill number becomes applyBillNo. dealDeleteEntry keeps a row
            // only when applybillno is non-empty and its debttype is cdm_payablebill.
            suretyEntryBean.setApplyBillNo(srcBill.getString("billno"));

            // 开票日期 -- 保证金起始日期
            suretyEntryBean.setDebtStartDate(entry.getDate("issuedate"));
            // 票据到期日期 -- 保证金到期日期
            suretyEntryBean.setDebtEndDate(entry.getDate("draftbillexpiredate"));

            // 授信ID
            suretyEntryBean.setCreditId(suretyBean.getCreditId());
            // All rows share the one credit-use currency, while the credit amount differs per row.
            suretyEntryBean.setCreditCurrencyId(creditCurrencyId);
            suretyEntryBean.setCreditAmt(entry.getBigDecimal("entry_amountofcredit"));

            suretyEntryBeans.add(suretyEntryBean);
        }
        // Replaces any earlier entry list on the bean.
        suretyBean.setSuretyEntries(suretyEntryBeans);
    }

    /**
     * 获取业务单据的币种
     * @param srcBill 单据
     * @return 币种ID
     */
    private Long getBizBillCurrencyId(DynamicObject srcBill) {
        // The currency field is resolved per entity through SuretyHelper. A missing currency
        // yields id 0 rather than null, so callers always get a number.
        String entityName = srcBill.getDataEntityType().getName();
        String currencyProp = SuretyHelper.getBizPropName(entityName, "currency");
        DynamicObject currency = srcBill.getDynamicObject(currencyProp);
        return EmptyUtil.isEmpty(currency) ? 0 : currency.getLong("id");

    }

    /**
     * Only cdm_payablebill_ap_manual rows get a counterparty here; for any other entity the entry
     * bean's debtFinOrgId stays unset.
     */
    private static void setDebitFinOrgId(
            DynamicObject srcBill, SuretyBean suretyBean, DynamicObject entry, SuretyEntryBean suretyEntryBean) {
        String entityName = srcBill.getDataEntityType().getName();
        // 融资主体 (cdm_payablebill_ap_manual 体现在分录上，其他的体现在表头上)
        String finOrgProp = SuretyHelper.getBizPropName(entityName, "finorginfo");
        // 结算方式为5或6时取保证金的融资主体，否则债务单据融资主体从对应债务单据分录体现
        if ("cdm_payablebill_ap_manual".equals(entityName)) {
            DynamicObject draftBillType = srcBill.getDynamicObject("draftbilltype");
            // Without a draft type no counterparty is set.
            if (EmptyUtil.isEmpty(draftBillType)) {
                return;
            }

            String settlementType = draftBillType.getString("settlementtype");
            // Settlement types "5" and "6" take the parent bean's financing org. Other types take
            // the org on this entry row under the entity's finorginfo field, and leave the
            // counterparty unset if that org is empty.
            if ("5".equals(settlementType) || "6".equals(settlementType)) {
                suretyEntryBean.setDebtFinOrgId(suretyBean.getFinOrgId());
            } else {
                DynamicObject finOrg = entry.getDynamicObject(finOrgProp);
                if (EmptyUtil.isEmpty(finOrg)) {
                    return;
                }
                suretyEntryBean.setDebtFinOrgId(finOrg.getLong("id"));
            }
        }
    }

    /**
     * 生成额度保证金
     */
    private void generateCreditSurety(DynamicObject[] dataEntities) {

        // Follows the shape of generateDebitSurety for credit limits, but produces entry_credit
        // links and applies no exchange rate, cap or debt dates.
        String entityName = dataEntities[0].getDataEntityType().getName();
        // 业务编号字段
        String bizNoProp = SuretyHelper.getBizPropName(entityName, "bizno");
        // 融资主体字段
        String orgProp = SuretyHelper.getBizPropName(entityName, "org");
        List<SuretyBean> suretyList = new ArrayList<>(dataEntities.length);
        for (DynamicObject srcBill : dataEntities) {
            Long srcBillId = srcBill.getLong("id");
            String srcBillType = srcBill.getDataEntityType().getName();
            // Read before dealDeleteCreditEntry runs, so a limit with no deposit rows still loses
            // its old links.
            DynamicObjectCollection suretyEntry = srcBill.getDynamicObjectCollection("entry_surety");

            // 先删除以前的关联关系
            dealDeleteCreditEntry(srcBillId);

            if (!EmptyUtil.isEmpty(suretyEntry)) {
                for (DynamicObject surety : suretyEntry) {
                    SuretyBean suretyBean = new SuretyBean();
                    // A row without a chosen deposit bill still yields a bean. With no
                    // suretyBillId set, saveSuretyCredit creates a new deposit bill for it.
                    if (EmptyUtil.isNoEmpty(surety.getDynamicObject("suretybill"))) {
                        suretyBean.setSuretyBillId(surety.getDynamicObject("suretybill").getLong("id"));
                    }
                    suretyBean.setSrcBillId(srcBillId);
                    suretyBean.setSrcBillType(srcBillType);
                    // Credit limits carry their bill number in "number" rather than "billno".
                    suretyBean.setSrcBillNo(srcBill.getString("number"));
                    suretyBean.setBizNo(srcBill.getString(bizNoProp));
                    DynamicObject finOrg = surety.getDynamicObject("suretyfinorg");
                    // A missing financing org or org is stored as null instead of being read.
                    suretyBean.setFinOrgId(EmptyUtil.isEmpty(finOrg) ? null : finOrg.getLong("id"));
                    DynamicObject currency = surety.getDynamicObject("suretycurrency");
                    if (EmptyUtil.isNoEmpty(currency)) {
                        suretyBean.setCurrencyId(currency.getLong("id"));
                    }

                    if (EmptyUtil.isNoEmpty(surety.getDynamicObject("suretyaccount"))) {
                        suretyBean.setSettleAccountId(surety.getDynamicObject("suretyaccount").getLong("id"));
                    }
                    suretyBean.setFinOrgOther(surety.getString("suretyfinorgother"));
                    suretyBean.setInvestOrgType(surety.getString("suretyinvestorgtype"));
                    DynamicObject org = srcBill.getDynamicObject(orgProp);
                    suretyBean.setOrgId(EmptyUtil.isEmpty(org) ? null : org.getLong("id"));

                    suretyBean.setIntDate(surety.getDate("suretyintdate"));
                    suretyBean.setTerm(surety.getString("suretyterm"));
                    suretyBean.setExpireDate(surety.getDate("suretyexpiredate"));
                    suretyBean.setSuretySource(surety.getString("suretysource"));
                    // The surplus comes from the row itself, not re-read from the database as on
                    // the debit path.
                    suretyBean.setSurplusAmount(surety.getBigDecimal("suretysurplusamount"));
                    suretyBean.setAmount(surety.getBigDecimal("suretyamount"));
                    // The row's suretysource doubles as creditSource, which newEntryCredit writes
                    // to the entry_credit row.
                    suretyBean.setCreditSource(surety.getString("suretysource"));

                    suretyList.add(suretyBean);
                }
            }

        }

        // No save is issued when no limit had deposit rows.
        if (EmptyUtil.isNoEmpty(suretyList)) {
            saveSuretyCredit(suretyList);
        }

    }

    /**
     * 删除单据关联的保证金分录
     *
     * @param srcBillId 单据ID
     */
    private void dealDeleteEntry(Long srcBillId) {
        // 因为同一个分录，有可能被其他或者不同的保证金关联
        QFilter idFilter = new QFilter("entry.debtbillid", "=", srcBillId);
        // Loads only the entry fields needed for the removal test, from every deposit bill that
        // has a row pointing at the source.
        DynamicObject[] suretyBills = TmcDataServiceHelper.load("fbd_suretybill", SURETY_BILL_ENTRY_PROPS, new QFilter[]{idFilter});
        if (EmptyUtil.isEmpty(suretyBills)) {
            return;
        }

        for (DynamicObject suretyBill : suretyBills) {

            DynamicObjectCollection debtEntries = suretyBill.getDynamicObjectCollection("entry");
            // A row is removed only if it points at srcBillId and it either has no applybillno or
            // is not of type cdm_payablebill. Example: a cdm_payablebill row with applybillno set
            // is kept. The same row with an empty applybillno is removed, as is any
            // letter-of-credit row for this bill.
            debtEntries.removeIf(e -> srcBillId.equals(e.getLong("debtbillid"))
                    && (!EmptyUtil.isNoEmpty(e.getString("applybillno"))
                    || !"cdm_payablebill".equals(e.getString("debttype"))));

        }
        // Every loaded bill is saved, including one that lost no rows.
        TmcDataServiceHelper.save(suretyBills);
    }

    /**
     * 删除单据关联的保证金分录 额度保证金
     *
     * @param srcBillId 单据ID
     */
    private void dealDeleteCreditEntry(Long srcBillId) {
        // 因为同一个分录，有可能被其他或者不同的保证金关联
        QFilter idFilter = new QFilter("entry_credit.creditbillid", "=", srcBillId);
        // Only entry_credit.creditbillid is loaded, which is all the removal below reads.
        DynamicObject[] suretyBills = TmcDataServiceHelper.load(
                "fbd_suretybill", String.join(",", "entry_credit.creditbillid"), new QFilter[]{idFilter});
        if (EmptyUtil.isEmpty(suretyBills)) {
            return;
        }

        for (DynamicObject suretyBill : suretyBills) {

            DynamicObjectCollection debtEntries = suretyBill.getDynamicObjectCollection("entry_credit");
            // creditbillid is a reference here, so the id is read from the referenced object,
            // unlike debtbillid on entry rows, which is a plain long.
            debtEntries.removeIf(e -> srcBillId.equals(e.getDynamicObject("creditbillid").getLong("id")));

        }

        TmcDataServiceHelper.save(suretyBills);

    }

    /**
     * 审核时，若没有选择输入存入的保证金单据，则根据填写的保证金信息进行生单
     *
     * @param srcBill  应付单、信用证等单据
     * @param debitType 应付单、信用证
     */
    private void confirmDebitSuretyBill(DynamicObject srcBill, String debitType) {
        // A deposit bill is built from the source's header fields only when the source has no
        // deposit rows. With rows present nothing is created here.
        DynamicObjectCollection suretyEntry = srcBill.getDynamicObjectCollection("entry_surety");
        if (EmptyUtil.isEmpty(suretyEntry)) {
            // generateDebitSuretyBean sets no suretyBillId, so saveSurety creates a new deposit
            // bill for this bean.
            SuretyBean suretyBean = generateDebitSuretyBean(srcBill, debitType);
            List<SuretyBean> suretyList = new ArrayList<>(1);
            suretyList.add(suretyBean);
            saveSurety(suretyList);
        }
    }

    /**
     * 审核时，若没有选择输入存入的保证金单据，则根据填写的保证金信息进行生单 额度保证金
     */
    private void confirmSuretyCreditBill(DynamicObject srcBill) {
        // Same rule for credit limits: a bill is built only when the limit has no deposit rows.
        DynamicObjectCollection suretyEntry = srcBill.getDynamicObjectCollection("entry_surety");
        if (EmptyUtil.isEmpty(suretyEntry)) {
            SuretyBean suretyBean = generateCreditSuretyBean(srcBill);
            List<SuretyBean> suretyList = new ArrayList<>(1);
            suretyList.add(suretyBean);
            saveSuretyCredit(suretyList);
            // After the deposit bill is saved, the limit is flagged issurety and saved again
            // through SaveServiceHelper.
            srcBill.set("issurety", true);
            SaveServiceHelper.save(new DynamicObject[]{srcBill});
        }
    }

    /**
     * 生成保证金存入的传值实体-债务类单据转化为保证金结构
     */
    private SuretyBean generateDebitSuretyBean(DynamicObject srcBill, String debitType) {
        // Builds a complete bean from header fields alone, for sources that never picked a deposit
        // bill. Amount, surplus, currency, counterparty, dates and term are all derived below.
        SuretyBean suretyBean = new SuretyBean();
        String entityName = srcBill.getDataEntityType().getName();
        // 业务编号字段
        String bizNoProp = SuretyHelper.getBizPropName(entityName, "bizno");
        // 融资主体字段
        String orgProp = SuretyHelper.getBizPropName(entityName, "org");
        // 取授信额度字段
        String creditLimitProp = SuretyHelper.getBizPropName(entityName, "credit");

        // 设置来源单据信息
        suretyBean.setSrcBillId(srcBill.getLong("id"));
        // debitType is the result of getDebitType, so it may be a formId rather than the entity
        // name.
        suretyBean.setSrcBillType(debitType);
        suretyBean.setSrcBillNo(srcBill.getString("billno"));
        // 设置业务编号
        suretyBean.setBizNo(srcBill.getString(bizNoProp));
        String finOrgProp = SuretyHelper.getBizPropName(entityName, "finorginfo");
        String investOrgTypeProp = SuretyHelper.getBizPropName(entityName, "investorgtype");
        // The investor type defaults to the financial-org creditor type when the entity has no
        // investorgtype mapping. Settlement types "5" and "6" below overwrite it.
        setInvestOrgType(srcBill, suretyBean, investOrgTypeProp);
        if (EmptyUtil.isNoEmpty(finOrgProp)) {
            // 票据类单据按结算方式取承兑方作为融资主体，否则从对应债务单据体现
            if ("cdm_payablebill_ap_manual".equals(entityName)
                    || "cdm_payablebill".equals(entityName)) {
                // For drafts and draft applications the settlement type decides the financing org;
                // draftbilltype is read without a null check.
                String settlementType = srcBill.getDynamicObject("draftbilltype")
                        .getString("settlementtype");
                // Settlement type "5": the accepter company becomes the financing org, its name
                // the free-text org, and the investor type OTHER. No debt counterparty is set on
                // this path.
                if ("5".equals(settlementType)) {
                    DynamicObject acceptCompany = srcBill.getDynamicObject("acceptercompany");
                    if (EmptyUtil.isNoEmpty(acceptCompany)) {
                        suretyBean.setFinOrgId(acceptCompany.getLong("id"));
                        suretyBean.setFinOrgOther(acceptCompany.getString("name"));
                    }
                    suretyBean.setInvestOrgType(CreditorTypeEnum.OTHER.getFormId());
                } else if ("6".equals(settlementType)) {
                    // Settlement type "6": the accepter financial org is both the financing org
                    // and the debt counterparty, with investor type FINORG.
                    long accepterFinOrg = srcBill.getDynamicObject("accepterfinorg").getLong("id");
                    suretyBean.setInvestOrgType(CreditorTypeEnum.FINORG.getFormId());
                    // 融资主体
                    suretyBean.setFinOrgId(accepterFinOrg);
                    suretyBean.setDebtFinOrgId(accepterFinOrg);
                    suretyBean.setFinOrgOther(srcBill.getDynamicObject("accepterfinorg").getString("name"));
                } else if ("cdm_payablebill_ap_manual".equals(entityName)) {
                    // For other settlement types, applications take the org from the first entry
                    // row and drafts take it from the header.
                    DynamicObjectCollection entryEntity = srcBill.getDynamicObjectCollection("entryentity");
                    if (EmptyUtil.isNoEmpty(entryEntity) && EmptyUtil.isNoEmpty(entryEntity.get(0).getDynamicObject(finOrgProp))) {
                        suretyBean.setFinOrgId(entryEntity.get(0).getDynamicObject(finOrgProp).getLong("id"));
                        suretyBean.setDebtFinOrgId(entryEntity.get(0).getDynamicObject(finOrgProp).getLong("id"));
                        suretyBean.setFinOrgOther(entryEntity.get(0).getDynamicObject(finOrgProp).getString("name"));
                    }
                } else if ("cdm_payablebill".equals(entityName)) {
                    suretyBean.setFinOrgId(srcBill.getDynamicObject(finOrgProp).getLong("id"));
                    suretyBean.setDebtFinOrgId(srcBill.getDynamicObject(finOrgProp).getLong("id"));
                    suretyBean.setFinOrgOther(srcBill.getDynamicObject(finOrgProp).getString("name"));
                }
            } else {
                // Loan and lease contracts store the creditor as a plain id, and its name in
                // textcreditor.
                if (Arrays.asList("cfm_loancontractbill", "fl_leasecontractbill").contains(entityName)) {
                    suretyBean.setFinOrgId(srcBill.getLong(finOrgProp));
                    suretyBean.setDebtFinOrgId(srcBill.getLong(finOrgProp));
                    suretyBean.setFinOrgOther(srcBill.getString("textcreditor"));
                } else {
                    // Every remaining type sets the org only when the referenced financing org is
                    // present.
                    if (EmptyUtil.isNoEmpty(srcBill.getDynamicObject(finOrgProp))) {
                        // 融资主体
                        suretyBean.setFinOrgId(srcBill.getDynamicObject(finOrgProp).getLong("id"));
                        suretyBean.setDebtFinOrgId(srcBill.getDynamicObject(finOrgProp).getLong("id"));
                        suretyBean.setFinOrgOther(srcBill.getDynamicObject(finOrgProp).getString("name"));
                    }
                }
            }
        }
        // 设置业务金额
        String amountProp = SuretyHelper.getBizPropName(entityName, "amount");
        // suretyMoney defaults to the debt amount and is replaced below for drafts, applications
        // and letters of credit.
        suretyBean.setDebtAmount(srcBill.getBigDecimal(amountProp));
        suretyBean.setSuretyMoney(suretyBean.getDebtAmount());
        if ("cdm_payablebill".equals(entityName)) {
            // A draft's deposit expires with the draft's own expiry date.
            Date draftBillExpireDate = srcBill.getDate("draftbillexpiredate");
            suretyBean.setExpireDate(draftBillExpireDate);
            suretyBean.setBizBillSrcId(srcBill.getLong("sourcebillid"));
            suretyBean.setSuretyMoney(srcBill.getBigDecimal("suretymoney"));
        } else if ("cdm_payablebill_ap_manual".equals(entityName)) {
            Date draftBillExpireDate;
            DynamicObjectCollection entryEntitys = srcBill.getDynamicObjectCollection("entryentity");
            if (entryEntitys != null && entryEntitys.size() >= 1) {
                // Sorts the entry rows by expiry date, latest first, so the deposit expires with
                // the last-maturing draft. Example: rows expiring in 90 and in 180 days give the
                // 180-day one. The sort reorders the bill's entryentity collection in place, which
                // changes which row is first for the date and org reads below.
                Collections.sort(entryEntitys, (o1, o2) -> o2.getDate("draftbillexpiredate")
                        .compareTo(o1.getDate("draftbillexpiredate")));
                draftBillExpireDate = entryEntitys.get(0).getDate("draftbillexpiredate");
            } else {
                // With no rows the expiry falls back to the current date and time.
                draftBillExpireDate = new Date();
            }
            suretyBean.setExpireDate(draftBillExpireDate);
            suretyBean.setSuretyMoney(srcBill.getBigDecimal("suretymoney"));
        } else if ("lc_lettercredit".equals(entityName)) {

            // 信用证金额=信用证金额*（1+金额上浮比例）
            suretyBean.setDebtAmount(srcBill.getBigDecimal(amountProp)
                    .multiply(BigDecimal.ONE
                            .add(srcBill.getBigDecimal("amountscaleupper")
                                    .divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP)))
            );

            // Letters of credit convert their own deposit currency (suretycur) into the business
            // currency before scaling totalsuretymoney.
            BigDecimal exchangeRate = getRate(srcBill.getDynamicObject("suretycur"), srcBill, entityName);
            // 保证金冻结金额=总保证保证金金额*汇率
            suretyBean.setSuretyMoney(srcBill.getBigDecimal("totalsuretymoney").multiply(exchangeRate));

        }

        // 设置币种
        String currencyProp = SuretyHelper.getBizPropName(entityName, "currency");
        // The deposit currency is the bill's currency, except for letters of credit, which use
        // suretycur. The debt currency is always the bill's currency.
        suretyBean.setCurrencyId(srcBill.getDynamicObject(currencyProp).getLong("id"));
        if ("lc_lettercredit".equals(entityName)) {
            suretyBean.setCurrencyId(srcBill.getDynamicObject("suretycur").getLong("id"));
        }
        suretyBean.setDebtCurrencyId(srcBill.getDynamicObject(currencyProp).getLong("id"));

        if ("cdm_payablebill_ap_manual".equals(entityName)
                || "cdm_payablebill".equals(entityName)) {
            // Applications with per-row editing use the sum of entry_suretyamount over all
            // entryentity rows, including ones flagged invalid. Example: rows of 30 and 70 give
            // 100. Drafts and other applications use suretymoney. A new deposit starts with its
            // whole amount as surplus.
            suretyBean.setAmount(
                    "cdm_payablebill_ap_manual".equals(entityName)
                            && srcBill.containsProperty("iseditsuretyamount")
                            && srcBill.getBoolean("iseditsuretyamount")
                            ? srcBill.getDynamicObjectCollection("entryentity").stream().
                                map(e -> e.getBigDecimal("entry_suretyamount")).reduce(BigDecimal.ZERO, BigDecimal::add)
                            : srcBill.getBigDecimal("suretymoney"));
        } else if ("lc_lettercredit".equals(entityName)) {
            // 总保证金金额
            suretyBean.setAmount(srcBill.getBigDecimal("totalsuretymoney"));
        } else {

            // 金额
            suretyBean.setAmount(srcBill.getBigDecimal(amountProp));
        }
        // 剩余金额
        suretyBean.setSurplusAmount(suretyBean.getAmount());

        // 融资主体
        DynamicObject org = srcBill.getDynamicObject(orgProp);
        // The org is read without a null check, so the source must have one set.
        suretyBean.setOrgId(org.getLong("id"));

        // Deposits built here are marked as manual source.
        suretyBean.setSuretySource(BillSourceEnum.HAND.getValue());
        String bizStatus = SuretyBillHelper.getActDebtBizStatus(srcBill, entityName);
        suretyBean.setBizStatus(bizStatus);

        // Credit limits never link to themselves; other types copy the credit limit reference when
        // present.
        setCreditLimit(srcBill, creditLimitProp, suretyBean);
        // 设置起始日期、到期日期、
        String startDateProp = SuretyHelper.getBizPropName(entityName, "debtstartdate");
        String endDateProp = SuretyHelper.getBizPropName(entityName, "debtenddate");

        // Applications again read their dates from the first entry row, which after the sort above
        // is the latest-expiring one, and add per-row entry beans.
        if ("cdm_payablebill_ap_manual".equals(entityName)) {
            DynamicObjectCollection entryEntity = srcBill.getDynamicObjectCollection("entryentity");
            if (EmptyUtil.isNoEmpty(entryEntity)) {
                suretyBean.setDebtStartDate(entryEntity.get(0).getDate(startDateProp));
                suretyBean.setDebtEndDate(entryEntity.get(0).getDate(endDateProp));
            }

            // 保证金分录的新增
            setSuretyEntryBean(srcBill, suretyBean);

        } else {
            suretyBean.setDebtStartDate(srcBill.getDate(startDateProp));
            suretyBean.setDebtEndDate(srcBill.getDate(endDateProp));
        }

        // Interest starts on the debt start date. The term is computed by TermHelper only when
        // both that date and the expiry are known.
        suretyBean.setIntDate(suretyBean.getDebtStartDate());
        // 期限必为整数
        if (EmptyUtil.isNoEmpty(suretyBean.getIntDate()) && EmptyUtil.isNoEmpty(suretyBean.getExpireDate())) {
            suretyBean.setTerm(TermHelper.callTermLargeEqualZore(suretyBean.getIntDate(), suretyBean.getExpireDate()));
        }

        return suretyBean;
    }

    /**
     * With no investorgtype mapping for the entity, FINORG is used; otherwise the bill's own field
     * value is copied, even when empty.
     */
    private static void setInvestOrgType(DynamicObject srcBill, SuretyBean suretyBean,
                                         String investOrgTypeProp) {
        if (EmptyUtil.isEmpty(investOrgTypeProp)) {
            suretyBean.setInvestOrgType(CreditorTypeEnum.FINORG.getFormId());
        } else {
            suretyBean.setInvestOrgType(srcBill.getString(investOrgTypeProp));
        }
    }

    /**
     * 生成保证金存入的传值实体-授信额度转化为保证金结构
     */
    private SuretyBean generateCreditSuretyBean(DynamicObject srcBill) {
        // Minimal bean for a credit limit without deposit rows: no surplus, term or expiry,
        // interest starting today, and the investor type fixed to financial org.
        SuretyBean suretyBean = new SuretyBean();
        String entityName = srcBill.getDataEntityType().getName();
        // 业务编号字段
        String bizNoProp = SuretyHelper.getBizPropName(entityName, "bizno");
        // 融资主体字段
        String orgProp = SuretyHelper.getBizPropName(entityName, "org");
        // The bill number field is resolved per entity rather than read from "billno".
        String srcBillNoProp = SuretyHelper.getBizPropName(entityName, "billno");
        // 融资主体
        String finOrgProp = SuretyHelper.getBizPropName(entityName, "finorginfo");
        // 币种
        String currencyProp = SuretyHelper.getBizPropName(entityName, "currency");
        // 金额
        String amountProp = SuretyHelper.getBizPropName(entityName, "amount");

        // 设置来源单据信息
        suretyBean.setSrcBillId(srcBill.getLong("id"));
        suretyBean.setSrcBillNo(srcBill.getString(srcBillNoProp));
        // 设置业务编号
        suretyBean.setBizNo(srcBill.getString(bizNoProp));

        if (EmptyUtil.isNoEmpty(srcBill.getDynamicObject(finOrgProp))) {
            suretyBean.setFinOrgId(srcBill.getDynamicObject(finOrgProp).getLong("id"));
            suretyBean.setFinOrgOther(srcBill.getDynamicObject(finOrgProp).getString("name"));
        }

        // The investor type comes from PartyTypeEnum, not CreditorTypeEnum as on the debit path.
        suretyBean.setInvestOrgType(PartyTypeEnum.bd_finorginfo.getValue());

        // 设置币种
        suretyBean.setCurrencyId(srcBill.getDynamicObject(currencyProp).getLong("id"));
        // 金额
        suretyBean.setAmount(srcBill.getBigDecimal(amountProp));
        // 融资主体
        suretyBean.setOrgId(srcBill.getDynamicObject(orgProp).getLong("id"));
        // The credit source is marked manual; newEntryCredit writes it to the new entry_credit
        // row.
        suretyBean.setCreditSource(BillSourceEnum.HAND.getValue());

        // Interest starts on the current date, not on any date from the limit.
        suretyBean.setIntDate(DateUtils.getCurrentDate());
        return suretyBean;
    }

    /**
     * 设置授信额度
     */
    private void setCreditLimit(DynamicObject srcBill, String creditLimitProp, SuretyBean suretyBean) {
        // Credit limits are excluded, so a limit never records itself as its own credit.
        if (!StringUtils.equals("cfm_creditlimit", srcBill.getDataEntityType().getName())) {
            DynamicObject creditLimit = srcBill.getDynamicObject(creditLimitProp);
            if (EmptyUtil.isNoEmpty(creditLimit)) {
                suretyBean.setCreditId(creditLimit.getLong("id"));
            }
        }
    }

    /**
     * 审核后，校验完成后进行确认，修改保证金单据的状态
     *
     * @param dataEntities 生单的业务单据
     * @param formId       保证金生单来源单据标识，此时业务单据的实体标识与生单的源单实体标识不同
     */
    @Override
    public void confirm(DynamicObject[] dataEntities, String formId) {
        // Dispatch follows generate, but without the APPROVE_BILL_LIST check, so any entity type
        // reaches confirmDebitSurety.
        if (EmptyUtil.isEmpty(dataEntities)) {
            return;
        }
        // The type of the first bill decides the path for the whole array.
        if (StringUtils.equals("cfm_creditlimit", dataEntities[0].getDataEntityType().getName())) {
            confirmCreditSurety(dataEntities);
        } else {
            confirmDebitSurety(dataEntities, formId);
        }
    }

    /**
     * 反审核的验证
     *
     * @param bizBills 应付单、信用证等单据
     */
    @Override
    public Map<Long, String> unConfirmValidate(DynamicObject[] bizBills) {
        // One message is recorded per bill that existSuretyFromDb reports as already linked to a
        // deposit bill. Bills that pass are absent from the map, so an empty map means every bill
        // may be un-approved.
        Map<Long, String> errorMsgMap = new HashMap<>();

        for (DynamicObject bizBill : bizBills) {
            Long bizBillId = bizBill.getLong("id");

            // 数据库中是否已经存在下游保证金单据
            boolean existSurety = existSuretyFromDb(bizBill, true);
            if (existSurety) {
                errorMsgMap.put(bizBillId, ResManager.loadKDString("已存在下游保证金单据。", "SuretyService_2",
                        "tmc-fbd-mservice"));
            }
        }

        return errorMsgMap;
    }

    /**
     * 审核前校验，校验保证金关联信息
     *
     * @param bizBills 应付单、信用证等单据
     */
    @Override
    public Map<Long, String> validateBeforeConfirm(DynamicObject[] bizBills) {
        // Only the first bill in the array is checked.
        DynamicObject bizBill = bizBills[0];
        Long bizBillId = bizBill.getLong("id");
        Map<Long, String> errorMsgMap = new HashMap<>(2);
        // 数据库中是否已经存在下游保证金单据
        boolean existSurety = existSuretyFromDb(bizBill, true);
        // An existing linked deposit stops the check immediately, with no further validation.
        if (existSurety) {
            errorMsgMap.put(bizBillId, ResManager.loadKDString("已经存在生成的保证金单据。", "SuretyService_0",
                    "tmc-fbd-mservice"));
            return errorMsgMap;
        }

        // 若为应付单，若为开票存入，则需要校验开票存入上是否都有数据
        String entityName = bizBill.getDataEntityType().getName();
        if ("cdm_payablebill_ap_manual".equals(entityName)
                || "cdm_payablebill".equals(entityName)) {
            // Reloads the draft from the database, so the draft type and accepter fields are
            // checked as stored rather than as held in memory.
            DynamicObject[] payBills = TmcDataServiceHelper.load(entityName,
                    String.join(",", "id", "draftbilltype",
                            "acceptercompany", "accepterfinorg", "entry_surety"),
                    new QFilter[]{new QFilter("id", "=", bizBill.getLong("id"))});

            // The settlement type is read without checks; the stored draft must exist and have a
            // draft type.
            String settlementType = payBills[0]
                    .getDynamicObject("draftbilltype")
                    .getString("settlementtype");

            // 按结算方式校验承兑人信息
            if ("5".equals(settlementType)) {
                // Settlement type "5" needs an accepter company, and "6" needs an accepter
                // financial org. Other settlement types pass.
                DynamicObject accepterCompany = payBills[0].getDynamicObject("acceptercompany");
                if (EmptyUtil.isEmpty(accepterCompany)) {
                    errorMsgMap.put(bizBillId, ResManager.loadKDString("开票存入保证金请先填写承兑人全称。",
                            "SuretyService_4", "tmc-fbd-mservice"));
                    return errorMsgMap;
                }
            } else if ("6".equals(settlementType)) {
                DynamicObject accepterFinOrg = payBills[0].getDynamicObject("accepterfinorg");
                if (EmptyUtil.isEmpty(accepterFinOrg)) {
                    errorMsgMap.put(bizBillId, ResManager.loadKDString("开票存入保证金请先填写承兑人全称。",
                            "SuretyService_4", "tmc-fbd-mservice"));
                    return errorMsgMap;
                }
            }
        } else if ("lc_lettercredit".equals(entityName)) {
            // 信用证存入保证金必须是保证方式包含保证金，且保证金比例大于0的情况
            DynamicObject letterCredit = QueryServiceHelper.queryOne(entityName, "id,guarantee,promisrate",
                    new QFilter[]{new QFilter("id", "=", bizBill.getLong("id"))});

            // 保证方式
            String guaWay = letterCredit.getString("guarantee");
            // The guarantee field holds comma-separated guarantee ways; blank pieces from leading
            // or doubled commas are dropped. Example: ",a,b," gives [a, b].
            List<String> guaWayList = Arrays.stream(guaWay.split(",")).filter(r -> EmptyUtil.isNoEmpty(r)).collect(Collectors.toList());
            // 保证金比例
            BigDecimal proMisRate = letterCredit.getBigDecimal("promisrate");
            // Fails when the ways lack the deposit way (ENSUAMT), or when the rate is empty or
            // zero. A negative rate passes this comparison.
            if (!guaWayList.contains(GuaranteeWayEnum.ENSUAMT.getNumberValue()) || EmptyUtil.isEmpty(proMisRate) || proMisRate.compareTo(Constants.ZERO) == 0) {
                errorMsgMap.put(bizBillId, ResManager.loadKDString("只有担保方式包含保证金，且保证金比例大于0，才允许存入保证金。",
                        "SuretyService_6", "tmc-fbd-mservice"));
                return errorMsgMap;
            }

        }

        // An immutable empty map means the bill passed.
        return Collections.emptyMap();
    }

    /**
     * 生成保证金前校验，提示是否关联保证金
     * @param bizBills 应付单、信用证等单据
     */
    @Override
    public Map<Long, String> validateBeforeGenerate(DynamicObject[] bizBills) {
        // Delegates to isSuretyExist and returns an immutable empty map when it finds nothing.
        Map<Long, String> suretyExist = isSuretyExist(bizBills);

        if (EmptyUtil.isNoEmpty(suretyExist)) {
            return suretyExist;
        }

        return Collections.emptyMap();
    }

    /**
     * 生成保证金时，提取是否已经关联保证金。因为保证金的额度保证金有特殊性，需要特殊处理
     *
     * @param bizBills 应付单、信用证等单据
     */
    private Map<Long, String> isSuretyExist(DynamicObject[] bizBills) {
        // Only the first bill in the array is checked.
        DynamicObject bizBill = bizBills[0];
        Long bizBillId = bizBill.getLong("id");
        // 校验保证金分录
        DynamicObjectCollection suretyEntry = bizBill.getDynamicObjectCollection("entry_surety");
        Map<Long, String> errorMsgMap = new HashMap<>(2);

        // More than one deposit row is refused before any other test.
        if (suretyEntry.size() > 1) {
            errorMsgMap.put(bizBillId, ResManager.loadKDString("只能关联一笔保证金。", "SuretyService_3",
                    "tmc-fbd-mservice"));
            return errorMsgMap;
        }

        // No rows, or a row without a chosen deposit bill, passes.
        if (EmptyUtil.isEmpty(suretyEntry)) {
            return Collections.emptyMap();
        }

        DynamicObject entrySuretyBill = suretyEntry.get(0).getDynamicObject("suretybill");
        if (EmptyUtil.isEmpty(entrySuretyBill)) {
            return Collections.emptyMap();
        }
        Object pkValue = entrySuretyBill.getPkValue();
        // 对于额度保证金，因为保证金是多对多，关联了以前的保证金了，那么后台要检验对应保证金是否已经被关联
        if (StringUtils.equals("cfm_creditlimit", bizBill.getDataEntityType().getName())) {
            // For credit limits this fails if the chosen deposit bill has an entry_credit row
            // whose linked credit bill is not closed. When this bill has an id, a row for the bill
            // itself does not count.
            QFilter qFilter = new QFilter("id", "=", pkValue).and("entry_credit", "is not null", null)
                    .and(String.join(".", "entry_credit", "creditbillid", "isclose"), "=", false);
            if (EmptyUtil.isNoEmpty(bizBillId)) {
                qFilter.and("entry_credit.creditbillid", "!=", bizBillId);
            }
            boolean exists = QueryServiceHelper.exists("fbd_suretybill", new QFilter[]{qFilter});
            if (exists) {
                errorMsgMap.put(bizBillId, ResManager.loadKDString("额度保证金已被其它单据关联，请更换。",
                        "SuretyService_1", "tmc-fbd-mservice"));
                return errorMsgMap;
            }
        }

        // Every type fails when the chosen deposit bill's bizstatus is SURETY_END. A deposit bill
        // that no longer exists passes this test.
        DynamicObject suretyBill = QueryServiceHelper.queryOne("fbd_suretybill", "bizstatus",
                new QFilter[]{new QFilter("id", "=", pkValue)});
        if (EmptyUtil.isNoEmpty(suretyBill) && SuretyBizStatusEnum.SURETY_END.getValue().equals(suretyBill
                .getString("bizstatus"))) {
            errorMsgMap.put(bizBillId, ResManager.loadKDString("该笔保证金已全部存出，请重新选择保证金存入单。",
                    "SuretyService_5", "tmc-fbd-mservice"));
            return errorMsgMap;
        }

        return Collections.emptyMap();
    }

    /**
     * 业务单据取消关联
     *
     * @param bizBills 信用证、承兑汇票等业务单据
     */
    @Override
    public void cancelLink(DynamicObject[] bizBills) {
        // Unlinking is left entirely to SuretyHelper.cancelSuretiesLink.
        SuretyHelper.cancelSuretiesLink(bizBills);
    }

    /**
     * 外部调用，保证金计算利息
     * @param paramList 保证金利息传参
     * @return 保证金利息
     */
    @Override
    public Map<Long, BigDecimal> calIntForCdm(List<SuretyEntryIntInfo> paramList) {
        // Keyed by deposit bill id; an empty or null parameter list returns an empty map.
        Map<Long, BigDecimal> result = new HashMap<>(10);
        if (EmptyUtil.isEmpty(paramList)) {
            return result;
        }

        // Each distinct deposit bill is loaded once; the interest is then computed per parameter
        // against that loaded bill.
        Set<Long> suretyBillIds = paramList.stream().map(s -> s.getSuretyBillId()).collect(Collectors.toSet());
        DynamicObject[] suretyBillArr = TmcDataServiceHelper.load(suretyBillIds.toArray(), MetadataServiceHelper.getDataEntityType("fbd_suretybill"));
        Map<Long, DynamicObject> suretyBillMap = Arrays.stream(suretyBillArr)
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v));

        for (SuretyEntryIntInfo param : paramList) {
            // Several parameters for the same deposit bill overwrite each other, so the last
            // non-null result wins. A null IntBillInfo leaves that bill out of the map.
            IntBillInfo intBill = SuretyIntCalcHelper.callInt(suretyBillMap.get(param.getSuretyBillId()),
                    param.getEndDate(), param.getRepayAmt());
            if (intBill != null) {
                result.put(param.getSuretyBillId(), intBill.getAmount());
            }
        }

        return result;
    }

    @Override
    public boolean getIsInterestRepay(Long suretyBillId) {
        // Returns true only when the deposit bill exists and its revenue way equals NOREVENUE; a
        // missing bill gives false.
        DynamicObject suretyBill = TmcDataServiceHelper.loadSingle(suretyBillId, "fbd_suretybill", "revenueway");
        return EmptyUtil.isNoEmpty(suretyBill) && RevenueWayEnum.NOREVENUE.getValue().equals(suretyBill.getString("revenueway"));
    }

    /**
     * 业务单据生成付款单的时候，回写付款单到保证金存出单
     */
    @Override
    public void writeBackPayBill(String entityName, String entityNo, String srcBillNo) {
        // Finds the business bill by bill number, then the cas_paybill that
        // TmcBotpHelper.getTargetBill reports as generated from it.
        DynamicObject srcEntity = TmcDataServiceHelper.loadSingle(
                entityName, "id", new QFilter[]{new QFilter("billno", "=", entityNo)});

        DynamicObject payBill = TmcBotpHelper.getTargetBill(entityName, srcEntity.getPkValue(), "cas_paybill");
        if (EmptyUtil.isNoEmpty(payBill)) {
            // Release bills are matched by srcBillNo on their entry rows, and only those rows get
            // the pay bill reference.
            QFilter qFilter = new QFilter("entry.debtbillno", "=", srcBillNo);
            DynamicObject[] releaseBills = TmcDataServiceHelper.load(
                    "fbd_suretyreleasebill", "id,entry", qFilter.toArray());
            if (EmptyUtil.isNoEmpty(releaseBills)) {
                for (DynamicObject releaseBill : releaseBills) {
                    DynamicObjectCollection entrys = releaseBill.getDynamicObjectCollection("entry");
                    writeBackPayBillEntry(entrys, srcBillNo, payBill);
                }
                // Saved only when at least one release bill matched.
                TmcDataServiceHelper.save(releaseBills);
            }
        }
    }

    /**
     * 业务单据修改状态，如果为关闭、付清、退票、终止或理赔，保证金状态需要修改为已结清
     */
    @Override
    public void updateDebtStatus(SuretyDebtEntryStatusInfo param) {

        // The entry fields that doUpdateDebtStatus reads and writes.
        String selectProps = "entry,entry.debtbillid,entry.debttype,entry.suretystatus";
        // Both the debt bill id and its entity name must match. doUpdateDebtStatus checks them
        // again per row, because a matched bill can also hold rows for other debts.
        QFilter qFilter = new QFilter("entry.debtbillid", "=", param.getId());
        qFilter.and("entry.debttype", "=", param.getEntityName());

        // 存入单
        DynamicObject[] suretyBills = TmcDataServiceHelper.load(
                "fbd_suretybill", selectProps, qFilter.toArray());
        logger.info("debtbillid : " + param.getId() + "可更新保证金存入单据：" + suretyBills.length + "条记录");
        // Deposit bills (fbd_suretybill) and release bills (fbd_suretyreleasebill) are updated
        // with the same filter and the same status.
        doUpdateDebtStatus(suretyBills, param);

        // 存出单
        DynamicObject[] suretyReleaseBills = TmcDataServiceHelper.load(
                "fbd_suretyreleasebill", selectProps, qFilter.toArray());
        logger.info("debtbillid : " + param.getId() + "可更新保证金存出单据：" + suretyReleaseBills.length + "条记录");
        doUpdateDebtStatus(suretyReleaseBills, param);

    }

    /**
     * 更新保证金分录上对应的债务单据状态
     */
    private void doUpdateDebtStatus(DynamicObject[] bizBills, SuretyDebtEntryStatusInfo param) {

        // The target status is computed once and written to every matching row of every loaded
        // bill.
        String debtStatus = transferDebtStatus(param);
        for (DynamicObject bizBill : bizBills) {
            DynamicObjectCollection entrys = bizBill.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                Long debtBillId = entry.getLong("debtbillid");
                String debtType = entry.getString("debttype");
                // Only rows for this exact debt are changed; rows for other debts on the same bill
                // keep their status.
                if (debtType.equals(param.getEntityName()) && debtBillId.equals(param.getId())) {
                    entry.set("suretystatus", debtStatus);
                }
            }
        }

        // All loaded bills are saved, even an empty array.
        TmcDataServiceHelper.save(bizBills);
    }

    /**
     * 根据不同的债务单据，进行不同的状态转换
     */
    private String transferDebtStatus(SuretyDebtEntryStatusInfo param) {

        // The default is guaranteeing, so any status not listed below sets the row back to
        // guaranteeing. Example: a letter of credit with done_close, a payable draft with payoffed
        // or sendback, and a guarantee with cancelled or claimed all give settled. A draft with
        // any other status gives guaranteeing.
        String debtStatus = SuretyStatusEnum.GUARANTING.getValue();
        if (DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(param.getEntityName())
                && "done_close".equals(param.getBizStatus())) {

            // 信用证状态为已关闭的，保证金状态需更新为已结清
            debtStatus =  SuretyStatusEnum.SETTLED.getValue();

        } else if (DebtBillTypeEnum.CDM_PAYABLEBILL.getValue().equals(param.getEntityName())) {

            // 当应付票据单的状态为已付清或已退票的，保证金状态需更新为已结清
            String draftStatus = param.getBizStatus();
            if ("payoffed".equals(draftStatus) || "sendback".equals(draftStatus)) {
                debtStatus =  SuretyStatusEnum.SETTLED.getValue();
            }

        } else if (DebtBillTypeEnum.GM_LETTEROFGUARANTEE.getValue().equals(param.getEntityName())) {

            // 当保函状态为已终止或已理赔的，保证金状态需更新为已结清
            String guaranteeStatus = param.getBizStatus();
            if ("cancelled".equals(guaranteeStatus) || "claimed".equals(guaranteeStatus)) {
                debtStatus =  SuretyStatusEnum.SETTLED.getValue();
            }
        }

        logger.info("转换债务单据状态--->> 转换前状态：" + param.getBizStatus() + ", 转换后状态：" + debtStatus);
        return debtStatus;
    }

    /**
     * Sets the pay bill reference on each row whose debtbillno equals srcBillNo; an empty
     * collection is left as is.
     */
    private void writeBackPayBillEntry(DynamicObjectCollection entrys, String srcBillNo, DynamicObject payBill) {
        if (EmptyUtil.isEmpty(entrys)) {
            return;
        }
        for (DynamicObject entry : entrys) {
            String debtBillNo = entry.getString("debtbillno");
            if (srcBillNo.equals(debtBillNo)) {
                entry.set("paybill", payBill.getPkValue());
            }
        }
    }

    /**
     * 保存保证金存入单据
     */
    public static void saveSurety(List<SuretyBean> suretyList) {
        // Each bean either adds rows to an existing deposit bill or creates a new one, and all of
        // them are saved in one SaveServiceHelper call.
        List<DynamicObject> suretyDOList = new ArrayList<>(suretyList.size());
        for (SuretyBean suretyBean : suretyList) {
            // An existing bill is loaded whole, so the new rows are appended to its current entry
            // collection.
            if (EmptyUtil.isNoEmpty(suretyBean.getSuretyBillId())) {
                DynamicObject suretyBill = TmcDataServiceHelper.loadSingle(
                        suretyBean.getSuretyBillId(), "fbd_suretybill");
                newEntry(suretyBean, suretyBill);
                suretyDOList.add(suretyBill);
            } else {
                // New bills start in saved status and disabled, with actual/360 basis and fixed
                // interest. confirm later gives them a number and enables them.
                DynamicObject newDO = TmcDataServiceHelper.newDynamicObject("fbd_suretybill");
                newDO.set("org", suretyBean.getOrgId());
                newDO.set("finorginfo", suretyBean.getFinOrgId());
                newDO.set("investorgtype", suretyBean.getInvestOrgType());
                newDO.set("finorgother", suretyBean.getFinOrgOther());
                newDO.set("surplusamount", suretyBean.getSurplusAmount());
                newDO.set("settleaccount", suretyBean.getSettleAccountId());
                newDO.set("currency", suretyBean.getCurrencyId());
                newDO.set("amount", suretyBean.getAmount());
                newDO.set("intdate", suretyBean.getIntDate());
                newDO.set("term", suretyBean.getTerm());
                newDO.set("expiredate", suretyBean.getExpireDate());
                newDO.set("basis", BasisEnum.Actual_360.getValue());
                newDO.set("interesttype", InterestTypeEnum.FIXED.getValue());
                // bizdate is today with the time part truncated.
                newDO.set("bizdate", DateUtils.truncateDate(new Date()));
                newDO.set("billstatus", BillStatusEnum.SAVE.getValue());
                // The creator is the current request's user.
                newDO.set("creator", RequestContext.get().getCurrUserId());
                newDO.set("enable", false);
                newEntry(suretyBean, newDO);
                suretyDOList.add(newDO);

            }
        }
        if (EmptyUtil.isNoEmpty(suretyDOList)) {
            SaveServiceHelper.save(suretyDOList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 保证金存入 额度保证金单保存
     *
     * @param suretyList 保证金bean
     */
    public static void saveSuretyCredit(List<SuretyBean> suretyList) {
        // Same as saveSurety, except that links are written to entry_credit through
        // newEntryCredit.
        List<DynamicObject> suretyDOList = new ArrayList<>(suretyList.size());
        for (SuretyBean suretyBean : suretyList) {
            if (EmptyUtil.isNoEmpty(suretyBean.getSuretyBillId())) {
                DynamicObject suretyBill = TmcDataServiceHelper.loadSingle(
                        suretyBean.getSuretyBillId(), "fbd_suretybill");
                newEntryCredit(suretyBean, suretyBill);
                suretyDOList.add(suretyBill);
            } else {
                DynamicObject newDO = TmcDataServiceHelper.newDynamicObject("fbd_suretybill");
                newDO.set("org", suretyBean.getOrgId());
                newDO.set("finorginfo", suretyBean.getFinOrgId());
                newDO.set("investorgtype", suretyBean.getInvestOrgType());
                newDO.set("finorgother", suretyBean.getFinOrgOther());
                newDO.set("surplusamount", suretyBean.getSurplusAmount());
                newDO.set("settleaccount", suretyBean.getSettleAccountId());
                newDO.set("currency", suretyBean.getCurrencyId());
                newDO.set("amount", suretyBean.getAmount());
                newDO.set("intdate", suretyBean.getIntDate());
                newDO.set("term", suretyBean.getTerm());
                newDO.set("expiredate", suretyBean.getExpireDate());
                newDO.set("basis", BasisEnum.Actual_360.getValue());
                newDO.set("interesttype", InterestTypeEnum.FIXED.getValue());
                newDO.set("bizdate", DateUtils.truncateDate(new Date()));
                newDO.set("billstatus", BillStatusEnum.SAVE.getValue());
                newDO.set("creator", RequestContext.get().getCurrUserId());
                newDO.set("enable", false);
                newEntryCredit(suretyBean, newDO);

                suretyDOList.add(newDO);
            }
        }
        if (EmptyUtil.isNoEmpty(suretyDOList)) {
            SaveServiceHelper.save(suretyDOList.toArray(new DynamicObject[0]));
        }
    }

    private static void newEntry(SuretyBean suretyBean, DynamicObject suretyBill) {
        // Only draft applications with per-row editing get one row per application line;
        // everything else gets a single row. srcBillType may be a formId from getDebitType, and a
        // formId other than the entity name sends an application down the single-row path.
        if (suretyBean.getSrcBillType().equals("cdm_payablebill_ap_manual") && suretyBean.isMultiEntry()) {
            setMultiEntry(suretyBean, suretyBill);
        } else {
            setSingleEntry(suretyBean, suretyBill);
        }
    }

    private static void setMultiEntry(SuretyBean suretyBean, DynamicObject suretyBill) {
        // Appends one row per entry bean and reuses none, which is why generate strips old rows in
        // dealDeleteEntry first.
        DynamicObjectCollection entry = suretyBill.getDynamicObjectCollection("entry");
        for (SuretyEntryBean suretyEntryBean : suretyBean.getSuretyEntries()) {
            DynamicObject row = entry.addNew();
            row.set("debttype", suretyEntryBean.getSrcBillType());
            row.set("debtbillno", suretyEntryBean.getSrcBillNo());
            row.set("bizno", suretyEntryBean.getBizNo());
            row.set("debtbillid", suretyEntryBean.getSrcBillId());
            row.set("counterparty", suretyEntryBean.getDebtFinOrgId());
            row.set("debtcurrency", suretyEntryBean.getDebtCurrencyId());
            row.set("debtamt", suretyEntryBean.getDebtAmount());
            row.set("debtstartdate", suretyEntryBean.getDebtStartDate());
            row.set("debtenddate", suretyEntryBean.getDebtEndDate());
            row.set("suretysource", suretyEntryBean.getSuretySource());
            row.set("suretystatus", suretyEntryBean.getBizStatus());

            row.set("applybillid", suretyEntryBean.getApplyBillId());
            row.set("applybillno", suretyEntryBean.getApplyBillNo());
            row.set("suretyamount", suretyEntryBean.getSuretyAmount());

            row.set("credit", suretyEntryBean.getCreditId());
            row.set("creditcurrency", suretyEntryBean.getCreditCurrencyId());
            row.set("creditamount", suretyEntryBean.getCreditAmt());
        }
    }

    private static void setSingleEntry(SuretyBean suretyBean, DynamicObject suretyBill) {
        // Writes one row for the bean, either reusing a row left by the draft's application or
        // adding a new one.
        DynamicObjectCollection entry = suretyBill.getDynamicObjectCollection("entry");
        // 保证金分录：因保证金分录来源可能是手输的或者是关联开票存入的
        List<DynamicObject> debitEntries = new ArrayList<>(1);
        // For a draft that came from an application, this looks for the row already written for
        // that application line, whose applybillid equals the draft's source id. The draft then
        // updates that row instead of adding another.
        if (suretyBean.getSrcBillType().equals("cdm_payablebill") && EmptyUtil.isNoEmpty(suretyBean.getBizBillSrcId())) {
            debitEntries = entry.stream().filter(d -> d.getLong("applybillid") == suretyBean.getBizBillSrcId()).collect(Collectors.toList());
        }

        DynamicObject debitEntry;
        // Only the first matching row is reused.
        if (EmptyUtil.isNoEmpty(debitEntries)) {
            debitEntry = debitEntries.get(0);
        } else {
            // Currency, source and status are set only on new rows, so a reused application row
            // keeps its own values.
            debitEntry = entry.addNew();
            debitEntry.set("debtcurrency", suretyBean.getDebtCurrencyId());
            debitEntry.set("suretysource", suretyBean.getSuretySource());
            debitEntry.set("suretystatus", suretyBean.getBizStatus());
        }

        // Identity, counterparty, dates and amounts are overwritten on both new and reused rows.
        // Example: a reused application row ends up with debttype cdm_payablebill and the draft's
        // id. It then survives later dealDeleteEntry calls for that draft while its applybillno is
        // set.
        debitEntry.set("debttype", suretyBean.getSrcBillType());
        debitEntry.set("debtbillno", suretyBean.getSrcBillNo());
        debitEntry.set("bizno", suretyBean.getBizNo());
        debitEntry.set("debtbillid", suretyBean.getSrcBillId());
        debitEntry.set("counterparty", suretyBean.getDebtFinOrgId());
        debitEntry.set("debtstartdate", suretyBean.getDebtStartDate());
        debitEntry.set("debtenddate", suretyBean.getDebtEndDate());
        debitEntry.set("debtamt", suretyBean.getDebtAmount());
        // The row's deposit amount is the frozen amount (suretyMoney), not the bean's amount.
        debitEntry.set("suretyamount", suretyBean.getSuretyMoney());
        // 代开链路时，代开票据的币种以额度使用单的 实占币种为准
        if (EmptyUtil.isNoEmpty(suretyBean.getCreditId())) {
            debitEntry.set("credit", suretyBean.getCreditId());
            // 已审核的额度使用单
            QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
            qFilter.and(new QFilter("creditlimit", "=", suretyBean.getCreditId()))
                    .and(new QFilter("sourcebillno", "=", suretyBean.getSrcBillNo()));
            // The audited credit-use bill for this limit and source bill number supplies the
            // credit currency and its realamt. Without such a bill only the credit reference is
            // written.
            DynamicObject creditUse = TmcDataServiceHelper.loadSingle("cfm_credituse", "currency,realamt", qFilter.toArray());
            if (EmptyUtil.isNoEmpty(creditUse)) {
                debitEntry.set("creditcurrency", creditUse.getDynamicObject("currency").getPkValue());
                debitEntry.set("creditamount", creditUse.getBigDecimal("realamt"));
            }
        }
    }

    private static void newEntryCredit(SuretyBean suretyBean, DynamicObject suretyBill) {
        // Always appends a new entry_credit row holding the credit bill id and its source.
        DynamicObjectCollection entry = suretyBill.getDynamicObjectCollection("entry_credit");
        DynamicObject row = entry.addNew();
        row.set("creditbillid", suretyBean.getSrcBillId());
        row.set("creditsource", suretyBean.getCreditSource());
    }

    /**
     * 更新保证金存入单据状态
     *
     * @param dataEntities 应付单、信用证等单据
     */
    private void confirmDebitSurety(DynamicObject[] dataEntities, String formId) {
        // Only the first bill of the array is used.
        DynamicObject srcBill = dataEntities[0];
        String debitType = getDebitType(formId, srcBill);
        Long bizId = srcBill.getLong("id");
        // 根据业务单据ID，从保证金中找到对应的单据，并变更其对应的信息
        QFilter qFilter = new QFilter("entry.debtbillid", "=", bizId);
        // Only deposit bills still in saved status are picked up, so submitted or audited ones are
        // left alone.
        qFilter.and("billstatus", "=", BillStatusEnum.SAVE.getValue());
        DynamicObject[] suretyBills = TmcDataServiceHelper.load(
                "fbd_suretybill", SURETY_PROP,
                new QFilter[]{qFilter});

        // 存入保证金为空，自动生成保证金存入单据
        if (EmptyUtil.isEmpty(suretyBills)) {
            // The source is reloaded in full before a bean is built from its header. The same
            // query then runs again to pick up the new deposit bill.
            DynamicObject bizBill = TmcDataServiceHelper.loadSingle(bizId, srcBill.getDataEntityType().getName());
            confirmDebitSuretyBill(bizBill, debitType);
            suretyBills = TmcDataServiceHelper.load(
                    "fbd_suretybill", SURETY_PROP,
                    new QFilter[]{qFilter});
        }

        for (DynamicObject suretyBill : suretyBills) {
            // Already-enabled bills are saved unchanged. Disabled ones get a number from the code
            // rule for their org, become enabled, and move to SURETY_ING.
            if (!suretyBill.getBoolean("enable")) {
                suretyBill.set("billno", CodeRuleHelper.generateNumber("fbd_suretybill", suretyBill, suretyBill.getDynamicObject("org").getString("id"), ""));
                suretyBill.set("enable", true);
                suretyBill.set("bizstatus", SuretyBizStatusEnum.SURETY_ING.getValue());
            }
        }
        TmcDataServiceHelper.save(suretyBills);
    }

    private static String getDebitType(String formId, DynamicObject srcBill) {
        // formId wins when given; otherwise the entity name is used. Example: an application
        // confirmed with formId cdm_payablebill is recorded as cdm_payablebill.
        return EmptyUtil.isEmpty(formId) ? srcBill.getDataEntityType().getName() : formId;
    }

    /**
     * 额度保证金生单
     *
     * @param dataEntities 授信额度单据
     */
    private void confirmCreditSurety(DynamicObject[] dataEntities) {
        String entityName = dataEntities[0].getDataEntityType().getName();
        // Only the first limit of the array is used.
        Long bizId = dataEntities[0].getLong("id");
        // 根据授信额度ID，从保证金中找到对应的单据，并变更其对应的信息
        QFilter qFilter = new QFilter("entry_credit.creditbillid", "=", bizId);
        // As on the debit path, only deposit bills in saved status linked through entry_credit are
        // picked up.
        qFilter.and("billstatus", "=", BillStatusEnum.SAVE.getValue());
        DynamicObject[] suretyBills = TmcDataServiceHelper.load(
                "fbd_suretybill", SURETY_PROP, new QFilter[]{qFilter});

        // 额度保证金为空，自动生成保证金存入单据
        if (EmptyUtil.isEmpty(suretyBills)) {
            // Reloads the limit, builds a deposit bill from its header when it has no deposit
            // rows, then repeats the query.
            DynamicObject bizBill = TmcDataServiceHelper.loadSingle(bizId, entityName);
            confirmSuretyCreditBill(bizBill);
            suretyBills = TmcDataServiceHelper.load(
                    "fbd_suretybill", SURETY_PROP, new QFilter[]{qFilter});
        }

        for (DynamicObject suretyBill : suretyBills) {
            // Disabled bills are numbered by the code rule for their org, enabled, and moved to
            // SURETY_ING; enabled ones are saved unchanged.
            if (!suretyBill.getBoolean("enable")) {
                suretyBill.set("billno", CodeRuleHelper.generateNumber("fbd_suretybill", suretyBill, suretyBill.getDynamicObject("org").getString("id"), ""));
                suretyBill.set("enable", true);
                suretyBill.set("bizstatus", SuretyBizStatusEnum.SURETY_ING.getValue());
            }
        }
        TmcDataServiceHelper.save(suretyBills);
    }

    /**
     * 校验是否存在下游保证金单据
     *
     * @param enable 是否已经启用
     */
    private static boolean existSuretyFromDb(DynamicObject bizBill, boolean enable) {
        // A null bill or a bill without an id counts as having no deposit.
        if (EmptyUtil.isEmpty(bizBill)) {
            return false;
        }

        Long bizBillId = bizBill.getLong("id");
        if (EmptyUtil.isEmpty(bizBillId)) {
            return false;
        }

        // The enable filter applies to credit limits. The first debt lookup uses a fresh filter on
        // debtbillid alone, and the application fallback adds enable again.
        QFilter idFilter = new QFilter("enable", "=", enable);
        if (StringUtils.equals("cfm_creditlimit", bizBill.getDataEntityType().getName())) {
            // 对于授信额度，数据库的数据在存入分录上
            idFilter.and("entry_credit.creditbillid", "=", bizBillId);
            // Credit limits are looked up through their entry_credit rows.
            return TmcDataServiceHelper.exists("fbd_suretybill", idFilter.toArray());
        } else {
            // 从保证金存入单的分录，源单ID进行查找
            idFilter = new QFilter("entry.debtbillid", "=", bizBillId);
            // Debt bills are looked up through deposit rows whose debtbillid is this bill's id.
            boolean hasExists = TmcDataServiceHelper.exists("fbd_suretybill", idFilter.toArray());
            if (!hasExists) {
                // 应付票据来源于应付票据申请单时，按申请单ID查找保证金存入单
                idFilter = new QFilter("id", "=", bizBillId);
                // Fallback for drafts: the draft's sourcebillid is treated as an application
                // entry-row id, and deposit bills linked to that application count as existing.
                DynamicObject payableBill = QueryServiceHelper.queryOne("cdm_payablebill", "sourcebillid", new QFilter[]{idFilter});
                if (EmptyUtil.isEmpty(payableBill)) {
                    return false;
                }
                Long entryId = payableBill.getLong("sourcebillid");
                idFilter = new QFilter("entryentity.id", "=", entryId);
                DynamicObject payableBillApply = QueryServiceHelper.queryOne("cdm_payablebill_ap_manual", "id", new QFilter[]{idFilter});
                if (EmptyUtil.isEmpty(payableBillApply)) {
                    return false;
                }
                idFilter = new QFilter("entry.debtbillid", "=",
                        payableBillApply.getLong("id"));
                // Only deposit bills whose enable flag equals the argument count in this fallback.
                idFilter.and("enable", "=", enable);
                hasExists = TmcDataServiceHelper.exists("fbd_suretybill", idFilter.toArray());
            }
            return hasExists;
        }
    }

}
