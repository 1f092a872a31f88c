/*
 * Holds a single counterparty kind, whose value is the financial institution entity identifier.
 */
package kd.tmc.fbd.common.enums;

/**
 * 交易方类型
 */
public enum PartyTypeEnum {

    // 金融机构
    bd_finorginfo("bd_finorginfo");

    private final String value;

    PartyTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
