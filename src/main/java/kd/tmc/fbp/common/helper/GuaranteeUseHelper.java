package kd.tmc.fbp.common.helper;

/**
 * 担保使用公共方法
 */
public class GuaranteeUseHelper {

    /**
     * 取业务单据上对应含义的字段名
     * @param key bizcurrency 业务币别，debtor 债务人
     */
    public static String getBizPropName(String entityName, String key) {
        return SuretyHelper.getBizPropName(entityName, "bizcurrency".equals(key) ? "currency" : "org");
    }
}
