/*
 * Holds one bill source, manual entry, stored as the string hand.
 */
package kd.tmc.fbp.common.enums;

/**
 * 单据来源
 */
public enum BillSourceEnum {

    // 手工
    HAND("hand");

    private final String value;

    BillSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
