/*
 * Gives the two status strings a deposit's debt entry can hold; SuretyBillHelper returns one of
 * them.
 */
package kd.tmc.fbd.common.enums;

/**
 * 保证金分录上债务的状态
 */
public enum SuretyStatusEnum {

    // 担保中
    GUARANTING("guaranting"),

    // 已结清
    SETTLED("settled");

    private final String value;

    SuretyStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
