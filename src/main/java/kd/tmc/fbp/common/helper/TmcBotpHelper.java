/*
 * Finds a bill generated from a source bill by matching its sourcebilltype and sourcebillid,
 * loading only the id.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 单据转换（上下游）公共方法
 */
public class TmcBotpHelper {

    /**
     * 取由源单生成的目标单，没有时返回 null
     */
    public static DynamicObject getTargetBill(String srcEntityName, Object srcBillId, String targetEntityName) {
        QFilter filter = new QFilter("sourcebilltype", "=", srcEntityName).and("sourcebillid", "=", srcBillId);
        // With several matches, only the first one loaded is returned.
        return TmcDataServiceHelper.loadSingle(targetEntityName, "id", filter.toArray());
    }
}
