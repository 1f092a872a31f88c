/*
 * Holds one guarantee way, the deposit, identified by a number code rather than a word key.
 */
package kd.tmc.fbp.common.enums;

/**
 * 担保方式，取值为编号
 */
public enum GuaranteeWayEnum {

    // 保证金
    ENSUAMT("4");

    private final String numberValue;

    GuaranteeWayEnum(String numberValue) {
        this.numberValue = numberValue;
    }

    public String getNumberValue() {
        return numberValue;
    }
}
