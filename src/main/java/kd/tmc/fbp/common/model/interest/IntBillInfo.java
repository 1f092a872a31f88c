/*
 * Carries one interest amount; SuretyIntCalcHelper sets it rounded to two decimal places.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;

/**
 * 利息计算结果
 */
public class IntBillInfo {

    // 利息金额
    private BigDecimal amount;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
