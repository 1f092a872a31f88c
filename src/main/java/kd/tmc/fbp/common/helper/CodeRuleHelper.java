/*
 * Draws numbers from the code rule service until one is not yet used in the entity's billno field.
 * When the service gives no number, it falls back to the caller's default.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 编码规则
 */
public class CodeRuleHelper {

    /**
     * 按编码规则生成单据编号，同一实体内不重复；没有编码规则时取默认编号
     */
    public static String generateNumber(String entityName, DynamicObject bill, String orgId, String defaultNo) {
        String number;
        do {
            number = CodeRuleServiceHelper.getNumber(entityName, bill, orgId);
            // An empty or blank number ends the loop at once with defaultNo, which is not itself
            // checked against existing bills.
            if (EmptyUtil.isEmpty(number)) {
                return defaultNo;
            }
        } while (TmcDataServiceHelper.exists(entityName, new QFilter("billno", "=", number).toArray()));
        return number;
    }
}
