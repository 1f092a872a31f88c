/*
 * Gives the creditor kinds as string values; FINORG uses the same bd_finorginfo value as
 * PartyTypeEnum.
 */
package kd.tmc.fbp.common.enums;

/**
 * 债权人类型，取值为债权人的表单标识
 */
public enum CreditorTypeEnum {

    // 金融机构
    FINORG("bd_finorginfo"),

    // 其他
    OTHER("other");

    private final String formId;

    CreditorTypeEnum(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}
