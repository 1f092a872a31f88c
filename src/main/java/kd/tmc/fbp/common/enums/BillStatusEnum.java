/*
 * Pairs each bill status with its stored code; the tests write A directly for SAVE.
 */
package kd.tmc.fbp.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {

    // 暂存
    SAVE("A"),

    // 已审核
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
