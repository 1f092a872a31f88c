/*
 * Gives a deposit's two business states, deposit in progress and fully withdrawn, as stored
 * strings.
 */
package kd.tmc.fbp.common.enums;

/**
 * 保证金业务状态
 */
public enum SuretyBizStatusEnum {

    // 存入中
    SURETY_ING("surety_ing"),

    // 已全部存出
    SURETY_END("surety_end");

    private final String value;

    SuretyBizStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
