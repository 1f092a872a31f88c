/*
 * Holds one interest basis, actual days over 360, which SuretyIntCalcHelper applies.
 */
package kd.tmc.fbp.common.enums;

/**
 * 计息基准
 */
public enum BasisEnum {

    // 实际天数/360
    Actual_360("actual_360");

    private final String value;

    BasisEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
