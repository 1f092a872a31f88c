/*
 * Lists the three debt bill kinds a deposit can secure. Each carries the entity identifier that
 * SuretyBillHelper uses as its lookup key.
 */
package kd.tmc.fbd.common.enums;

/**
 * 债务单据类型，取值为单据实体标识
 */
public enum DebtBillTypeEnum {

    // 信用证
    LC_LETTERCREDIT("lc_lettercredit"),

    // 应付票据
    CDM_PAYABLEBILL("cdm_payablebill"),

    // 保函
    GM_LETTEROFGUARANTEE("gm_letterofguarantee");

    private final String value;

    DebtBillTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
