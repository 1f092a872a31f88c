/*
 * Computes simple interest on a deposit bill from its intdate to a given end date on an actual/360
 * basis, and returns the figure wrapped in an IntBillInfo.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.model.interest.IntBillInfo;

/**
 * 保证金利息计算
 */
public class SuretyIntCalcHelper {

    // 计息基准 Actual_360 的年天数
    private static final BigDecimal YEAR_DAYS = new BigDecimal(360);

    /**
     * 保证金存入单从起息日到截止日的利息：金额 * 年利率% * 实际天数 / 360，保留两位小数
     * @return 利息，保证金单据为空时返回 null
     */
    public static IntBillInfo callInt(DynamicObject suretyBill, Date endDate, BigDecimal amount) {
        if (suretyBill == null) {
            return null;
        }
        // Days are counted between calendar dates in the system time zone, so the time of day is
        // dropped; an end date before intdate gives negative days and negative interest.
        long days = ChronoUnit.DAYS.between(
                suretyBill.getDate("intdate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        IntBillInfo intBill = new IntBillInfo();
        // Division happens once, at the end, with two places HALF_UP; taking the rate as a
        // percent, as the Javadoc states, 10000 at 3.6 for 90 days gives 10000*3.6*90/36000 =
        // 90.00.
        intBill.setAmount(amount.multiply(suretyBill.getBigDecimal("interestrate"))
                .multiply(BigDecimal.valueOf(days))
                .divide(Constants.ONE_HUNDRED.multiply(YEAR_DAYS), 2, RoundingMode.HALF_UP));
        return intBill;
    }
}
