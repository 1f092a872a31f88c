/*
 * Holds one revenue mode, no revenue, stored as the string norevenue.
 */
package kd.tmc.fbd.common.enums;

/**
 * 收益方式
 */
public enum RevenueWayEnum {

    // 无收益
    NOREVENUE("norevenue");

    private final String value;

    RevenueWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
