/*
 * Declares the deposit service contract. Two operations take bills plus a form identifier, and
 * three validation methods take business bills and return a Long-to-String map. The rest cancel
 * links, compute interest per Long key from SuretyEntryIntInfo items, query a repay flag, write
 * back a pay bill and update debt status.
 */
package kd.tmc.fbd.mservice.surety;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.model.surety.SuretyDebtEntryStatusInfo;
import kd.tmc.fbp.common.model.surety.SuretyEntryIntInfo;

/**
 * 保证金服务接口：其他资金应用在单据保存、审核、关闭、付款时调用
 */
public interface ISuretyService {

    void generate(DynamicObject[] dataEntities, String formId);

    void confirm(DynamicObject[] dataEntities, String formId);

    Map<Long, String> unConfirmValidate(DynamicObject[] bizBills);

    Map<Long, String> validateBeforeConfirm(DynamicObject[] bizBills);

    Map<Long, String> validateBeforeGenerate(DynamicObject[] bizBills);

    void cancelLink(DynamicObject[] bizBills);

    Map<Long, BigDecimal> calIntForCdm(List<SuretyEntryIntInfo> paramList);

    boolean getIsInterestRepay(Long suretyBillId);

    void writeBackPayBill(String entityName, String entityNo, String srcBillNo);

    void updateDebtStatus(SuretyDebtEntryStatusInfo param);
}
