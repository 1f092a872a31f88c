/*
 * Translates a field meaning into the property name each business bill uses, and detaches business
 * bills from the deposit bills that reference them. getBizPropName returns the key itself except
 * for contracts, the credit limit bill and the payable bill application. cancelSuretiesLink loads,
 * edits and saves deposit bills once per business bill.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 保证金公共方法
 */
public class SuretyHelper {

    // 借款合同、租赁合同：债权人存为ID，另有债权人类型
    private static final List<String> CONTRACT_BILL_LIST = Arrays.asList("cfm_loancontractbill", "fl_leasecontractbill");

    /**
     * 取业务单据上对应含义的字段名，单据没有该字段时返回 null
     * @param entityName 业务单据实体标识
     * @param key 字段含义：bizno、billno、org、credit、finorginfo、investorgtype、currency、amount、debtstartdate、debtenddate
     */
    public static String getBizPropName(String entityName, String key) {
        boolean isContract = CONTRACT_BILL_LIST.contains(entityName);
        boolean isApply = "cdm_payablebill_ap_manual".equals(entityName);
        switch (key) {
            case "billno":
                return "cfm_creditlimit".equals(entityName) ? "number" : key;
            case "finorginfo":
                return isContract ? "creditor" : key;
            case "investorgtype":
                // Non-contract bills get null here, so callers must handle it; for example,
                // investorgtype on cdm_payablebill gives null.
                return isContract ? "creditortype" : null;
            // 票据申请的日期在票据分录上
            case "debtstartdate":
                return isApply ? "issuedate" : key;
            case "debtenddate":
                return isApply ? "draftbillexpiredate" : key;
            default:
                return key;
        }
    }

    /**
     * 业务单据取消与保证金存入单的关联：删除保证金存入单上该单据的分录
     */
    public static void cancelSuretiesLink(DynamicObject[] bizBills) {
        for (DynamicObject bizBill : bizBills) {
            long bizBillId = bizBill.getLong("id");
            // 授信额度关联在额度分录上，其他单据关联在债务分录上
            boolean isCredit = "cfm_creditlimit".equals(bizBill.getDataEntityType().getName());
            // Credit limit bills are matched through entry_credit.creditbillid and other bills
            // through entry.debtbillid; the same two names feed both the query filter and the row
            // removal, so they must agree.
            String entryName = isCredit ? "entry_credit" : "entry";
            String idProp = isCredit ? "creditbillid" : "debtbillid";
            DynamicObject[] suretyBills = TmcDataServiceHelper.load("fbd_suretybill", entryName,
                    new QFilter[]{new QFilter(entryName + "." + idProp, "=", bizBillId)});
            for (DynamicObject suretyBill : suretyBills) {
                // Only rows pointing at this bill are removed; other rows stay, and the deposit
                // bill is saved even if no rows are left.
                suretyBill.getDynamicObjectCollection(entryName).removeIf(e -> e.getLong(idProp) == bizBillId);
            }
            // Saving happens inside the loop, so a deposit bill linked to several of the given
            // bills is loaded and saved once for each of them.
            TmcDataServiceHelper.save(suretyBills);
        }
    }
}
