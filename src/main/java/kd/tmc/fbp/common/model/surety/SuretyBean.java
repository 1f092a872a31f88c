/*
 * Carries one business bill's data in the shape of a deposit bill: header fields for the deposit,
 * debt fields for the bill it secures, and a list of entry beans. It is a plain mutable holder
 * with no validation. Every field starts null except multiEntry, which starts false, so callers
 * fill what they need and readers must check for null before unboxing.
 */
package kd.tmc.fbp.common.model.surety;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 保证金存入传参：业务单据转化为保证金单据的结构
 */
public class SuretyBean {

    // 保证金存入单ID
    private Long suretyBillId;

    // 来源单据ID
    private Long srcBillId;

    // 来源单据类型
    private String srcBillType;

    // 来源单据编号
    private String srcBillNo;

    // 业务编号
    private String bizNo;

    // 资金组织
    private Long orgId;

    // 融资主体（金融机构）
    private Long finOrgId;

    // 融资主体名称
    private String finOrgOther;

    // 融资主体类型
    private String investOrgType;

    // 保证金币别
    private Long currencyId;

    // 结算账户
    private Long settleAccountId;

    // 保证金金额
    private BigDecimal amount;

    // 剩余金额
    private BigDecimal surplusAmount;

    // 起息日
    private Date intDate;

    // 期限
    private String term;

    // 到期日
    private Date expireDate;

    // 保证金来源
    private String suretySource;

    // 额度保证金来源
    private String creditSource;

    // 债务状态
    private String bizStatus;

    // 授信额度
    private Long creditId;

    // 债务币别
    private Long debtCurrencyId;

    // 债务金额
    private BigDecimal debtAmount;

    // 债权人
    private Long debtFinOrgId;

    // 业务单据的来源单据ID
    private Long bizBillSrcId;

    // 保证金冻结金额
    private BigDecimal suretyMoney;

    // 债务起始日期
    private Date debtStartDate;

    // 债务到期日期
    private Date debtEndDate;

    // 是否按票据逐行生成分录
    private boolean multiEntry;

    // 保证金分录
    private List<SuretyEntryBean> suretyEntries;

    public Long getSuretyBillId() {
        return suretyBillId;
    }

    /**
     * Null until set; a Long 0 also counts as empty to EmptyUtil, so EmptyUtil.isEmpty treats both
     * as no deposit bill.
     */
    public void setSuretyBillId(Long suretyBillId) {
        this.suretyBillId = suretyBillId;
    }

    public Long getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(Long srcBillId) {
        this.srcBillId = srcBillId;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcBillNo() {
        return srcBillNo;
    }

    public void setSrcBillNo(String srcBillNo) {
        this.srcBillNo = srcBillNo;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getFinOrgId() {
        return finOrgId;
    }

    public void setFinOrgId(Long finOrgId) {
        this.finOrgId = finOrgId;
    }

    public String getFinOrgOther() {
        return finOrgOther;
    }

    public void setFinOrgOther(String finOrgOther) {
        this.finOrgOther = finOrgOther;
    }

    public String getInvestOrgType() {
        return investOrgType;
    }

    public void setInvestOrgType(String investOrgType) {
        this.investOrgType = investOrgType;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getSettleAccountId() {
        return settleAccountId;
    }

    public void setSettleAccountId(Long settleAccountId) {
        this.settleAccountId = settleAccountId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * amount and surplusAmount are set separately, and the bean does not tie one to the other or
     * check scale or sign.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSurplusAmount() {
        return surplusAmount;
    }

    public void setSurplusAmount(BigDecimal surplusAmount) {
        this.surplusAmount = surplusAmount;
    }

    public Date getIntDate() {
        return intDate;
    }

    /**
     * The same Date object is kept, so later changes made through the caller's reference show in
     * this bean.
     */
    public void setIntDate(Date intDate) {
        this.intDate = intDate;
    }

    public String getTerm() {
        return term;
    }

    /**
     * Accepts any string; TermHelper.callTermLargeEqualZore produces terms in the form 90d.
     */
    public void setTerm(String term) {
        this.term = term;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getSuretySource() {
        return suretySource;
    }

    public void setSuretySource(String suretySource) {
        this.suretySource = suretySource;
    }

    public String getCreditSource() {
        return creditSource;
    }

    public void setCreditSource(String creditSource) {
        this.creditSource = creditSource;
    }

    public String getBizStatus() {
        return bizStatus;
    }

    /**
     * Accepts any string; SuretyBillHelper.getActDebtBizStatus yields either the settled or the
     * guaranteeing value of SuretyStatusEnum.
     */
    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }

    public Long getCreditId() {
        return creditId;
    }

    public void setCreditId(Long creditId) {
        this.creditId = creditId;
    }

    public Long getDebtCurrencyId() {
        return debtCurrencyId;
    }

    public void setDebtCurrencyId(Long debtCurrencyId) {
        this.debtCurrencyId = debtCurrencyId;
    }

    public BigDecimal getDebtAmount() {
        return debtAmount;
    }

    /**
     * Held apart from the deposit amount and currencyId, with its own debtCurrencyId, so the two
     * amounts need not share a currency.
     */
    public void setDebtAmount(BigDecimal debtAmount) {
        this.debtAmount = debtAmount;
    }

    public Long getDebtFinOrgId() {
        return debtFinOrgId;
    }

    public void setDebtFinOrgId(Long debtFinOrgId) {
        this.debtFinOrgId = debtFinOrgId;
    }

    public Long getBizBillSrcId() {
        return bizBillSrcId;
    }

    public void setBizBillSrcId(Long bizBillSrcId) {
        this.bizBillSrcId = bizBillSrcId;
    }

    public BigDecimal getSuretyMoney() {
        return suretyMoney;
    }

    public void setSuretyMoney(BigDecimal suretyMoney) {
        this.suretyMoney = suretyMoney;
    }

    public Date getDebtStartDate() {
        return debtStartDate;
    }

    /**
     * No order against debtEndDate is enforced; TermHelper would turn an end date before the start
     * into 0d.
     */
    public void setDebtStartDate(Date debtStartDate) {
        this.debtStartDate = debtStartDate;
    }

    public Date getDebtEndDate() {
        return debtEndDate;
    }

    public void setDebtEndDate(Date debtEndDate) {
        this.debtEndDate = debtEndDate;
    }

    public boolean isMultiEntry() {
        return multiEntry;
    }

    /**
     * A primitive boolean, so a bean that never calls this reads false rather than null.
     */
    public void setMultiEntry(boolean multiEntry) {
        this.multiEntry = multiEntry;
    }

    public List<SuretyEntryBean> getSuretyEntries() {
        return suretyEntries;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later additions change the bean; null is
     * accepted, so getSuretyEntries can return null.
     */
    public void setSuretyEntries(List<SuretyEntryBean> suretyEntries) {
        this.suretyEntries = suretyEntries;
    }
}
