/*
 * Shared BigDecimal constants for one hundred and zero.
 */
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

/**
 * 公共常量
 */
public class Constants {

    public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    public static final BigDecimal ZERO = BigDecimal.ZERO;
}
