/*
 * Holds one interest rate type, fixed, stored as the string fixed.
 */
package kd.tmc.fbp.common.enums;

/**
 * 利率类型
 */
public enum InterestTypeEnum {

    // 固定利率
    FIXED("fixed");

    private final String value;

    InterestTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
