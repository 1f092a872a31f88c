/*
 * Carries one interest request: the deposit bill, the date interest runs to, and the amount it
 * accrues on. These match the inputs SuretyIntCalcHelper.callInt takes once the bill is loaded.
 */
package kd.tmc.fbp.common.model.surety;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 保证金计息传参
 */
public class SuretyEntryIntInfo {

    // 保证金存入单ID
    private Long suretyBillId;

    // 计息截止日
    private Date endDate;

    // 计息金额
    private BigDecimal repayAmt;

    public Long getSuretyBillId() {
        return suretyBillId;
    }

    public void setSuretyBillId(Long suretyBillId) {
        this.suretyBillId = suretyBillId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getRepayAmt() {
        return repayAmt;
    }

    public void setRepayAmt(BigDecimal repayAmt) {
        this.repayAmt = repayAmt;
    }
}
