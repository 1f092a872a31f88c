/*
 * Maps a debt bill's business status to a deposit entry status. A fixed table, keyed by entity
 * identifier, lists which business statuses count as settled, and any other status reads as still
 * guaranteeing.
 */
package kd.tmc.fbd.common.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.enums.SuretyStatusEnum;

/**
 * 保证金单据公共方法
 */
public class SuretyBillHelper {

    // 债务单据已结清的业务状态：信用证已关闭，应付票据已付清、已退票，保函已终止、已理赔
    private static final Map<String, List<String>> SETTLED_BIZ_STATUS = new HashMap<>(3);

    static {
        SETTLED_BIZ_STATUS.put(DebtBillTypeEnum.LC_LETTERCREDIT.getValue(), Collections.singletonList("done_close"));
        SETTLED_BIZ_STATUS.put(DebtBillTypeEnum.CDM_PAYABLEBILL.getValue(), Arrays.asList("payoffed", "sendback"));
        SETTLED_BIZ_STATUS.put(DebtBillTypeEnum.GM_LETTEROFGUARANTEE.getValue(), Arrays.asList("cancelled", "claimed"));
    }

    /**
     * 债务单据业务状态对应的保证金状态：已结清或担保中
     */
    public static String getActDebtBizStatus(DynamicObject bill, String entityName) {
        // An entity missing from the table gets an empty list, so every bill of that kind reads as
        // guaranteeing; for example, a cfm_creditlimit bill with any bizstatus gives guaranteeing.
        List<String> settledStatus = SETTLED_BIZ_STATUS.getOrDefault(entityName, Collections.emptyList());
        return settledStatus.contains(bill.getString("bizstatus"))
                ? SuretyStatusEnum.SETTLED.getValue() : SuretyStatusEnum.GUARANTING.getValue();
    }
}
