/*
 * A mutable carrier for one surety entry row. It groups the application row, the source bill, the
 * debt terms (creditor, currency, amount, surety amount, start and end dates, status), the surety
 * source and the credit limit usage into a single object. Every field is an object type with no
 * default value, so anything left unset reads back as null rather than zero or false. The class
 * holds no logic: getters return the field and setters overwrite it with no checks on nulls,
 * ranges or date order.
 */
package kd.tmc.fbp.common.model.surety;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 保证金分录传参：票据申请的每张票据一行
 */
public class SuretyEntryBean {

    // 申请单分录ID
    private Long applyBillId;

    // 申请单编号
    private String applyBillNo;

    // 来源单据类型
    private String srcBillType;

    // 来源单据ID
    private Long srcBillId;

    // 来源单据编号
    private String srcBillNo;

    // 业务编号
    private String bizNo;

    // 债权人
    private Long debtFinOrgId;

    // 债务币别
    private Long debtCurrencyId;

    // 债务金额
    private BigDecimal debtAmount;

    // 保证金金额
    private BigDecimal suretyAmount;

    // 债务起始日期
    private Date debtStartDate;

    // 债务到期日期
    private Date debtEndDate;

    // 债务状态
    private String bizStatus;

    // 保证金来源
    private String suretySource;

    // 授信额度
    private Long creditId;

    // 授信币别
    private Long creditCurrencyId;

    // 授信占用金额
    private BigDecimal creditAmt;

    public Long getApplyBillId() {
        return applyBillId;
    }

    public void setApplyBillId(Long applyBillId) {
        this.applyBillId = applyBillId;
    }

    public String getApplyBillNo() {
        return applyBillNo;
    }

    public void setApplyBillNo(String applyBillNo) {
        this.applyBillNo = applyBillNo;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public Long getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(Long srcBillId) {
        this.srcBillId = srcBillId;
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

    public Long getDebtFinOrgId() {
        return debtFinOrgId;
    }

    public void setDebtFinOrgId(Long debtFinOrgId) {
        this.debtFinOrgId = debtFinOrgId;
    }

    public Long getDebtCurrencyId() {
        return debtCurrencyId;
    }

    public void setDebtCurrencyId(Long debtCurrencyId) {
        this.debtCurrencyId = debtCurrencyId;
    }

    /**
     * BigDecimal is immutable, so handing out the stored amount cannot change this bean.
     */
    public BigDecimal getDebtAmount() {
        return debtAmount;
    }

    public void setDebtAmount(BigDecimal debtAmount) {
        this.debtAmount = debtAmount;
    }

    public BigDecimal getSuretyAmount() {
        return suretyAmount;
    }

    public void setSuretyAmount(BigDecimal suretyAmount) {
        this.suretyAmount = suretyAmount;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this bean.
     */
    public Date getDebtStartDate() {
        return debtStartDate;
    }

    /**
     * Keeps a reference to the caller's Date rather than a copy, so later changes to that Date
     * show up here.
     */
    public void setDebtStartDate(Date debtStartDate) {
        this.debtStartDate = debtStartDate;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this bean.
     */
    public Date getDebtEndDate() {
        return debtEndDate;
    }

    public void setDebtEndDate(Date debtEndDate) {
        this.debtEndDate = debtEndDate;
    }

    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }

    public String getSuretySource() {
        return suretySource;
    }

    public void setSuretySource(String suretySource) {
        this.suretySource = suretySource;
    }

    public Long getCreditId() {
        return creditId;
    }

    public void setCreditId(Long creditId) {
        this.creditId = creditId;
    }

    public Long getCreditCurrencyId() {
        return creditCurrencyId;
    }

    public void setCreditCurrencyId(Long creditCurrencyId) {
        this.creditCurrencyId = creditCurrencyId;
    }

    /**
     * Null when the row uses no credit limit, because nothing sets a default.
     */
    public BigDecimal getCreditAmt() {
        return creditAmt;
    }

    public void setCreditAmt(BigDecimal creditAmt) {
        this.creditAmt = creditAmt;
    }
}
