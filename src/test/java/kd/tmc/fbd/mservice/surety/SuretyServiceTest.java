/*
 * JUnit 5 tests that call SuretyService through ISuretyService. Before each test, base data is
 * saved fresh; each test then builds bills with the save, addRow and choose helpers, calls one
 * service method and reloads saved bills by primary key to check rows, amounts and statuses.
 * Top-level tests cover one service operation each, Validation checks the error messages, and
 * DebtRows checks amounts, row contents and status changes. All helpers take alternating
 * name/value pairs, and amounts are compared by value so that scale does not matter.
 */
package kd.tmc.fbd.mservice.surety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.surety.SuretyDebtEntryStatusInfo;
import kd.tmc.fbp.common.model.surety.SuretyEntryIntInfo;

/**
 * 保证金服务：宿主保存其他应用的单据，按操作调用服务，再读回保存的保证金单据
 */
class SuretyServiceTest {

    private final ISuretyService service = new SuretyService();

    /**
     * These are reassigned in saveBaseData before every test, nested ones included.
     */
    private DynamicObject org;

    private DynamicObject cny;

    private DynamicObject usd;

    private DynamicObject bank;

    @BeforeEach
    void saveBaseData() {
        org = save("bos_org", "name", "资金中心");
        cny = save("bd_currency", "number", "CNY");
        usd = save("bd_currency", "number", "USD");
        bank = save("bd_finorginfo", "name", "招商银行");
    }

    // ---------- 每个作业一个用例 ----------

    @Test
    void generateLinksDebtBillToChosenSurety() {
        DynamicObject suretyBill = suretyBill(cny, "5000");
        // The letter of credit's totalsuretymoney is 2000, which is the surety amount expected on
        // the debt row, well inside the 5000 surplus.
        DynamicObject letterCredit = choose(letterCredit(cny), suretyBill, cny);
        service.generate(bills(letterCredit), null);

        // The bill is reloaded so the assertions see what generate saved, not the object held in
        // memory.
        DynamicObjectCollection entry = reload(suretyBill).getDynamicObjectCollection("entry");
        assertEquals(1, entry.size());
        assertEquals("lc_lettercredit", entry.get(0).getString("debttype"));
        assertEquals(letterCredit.getLong("id"), entry.get(0).getLong("debtbillid"));
        // The counterparty is expected to be the letter of credit's finorginfo bank.
        assertEquals(bank.getLong("id"), entry.get(0).getLong("counterparty"));
        assertAmount("2000", entry.get(0).getBigDecimal("suretyamount"));
    }

    @Test
    void generateAddsCreditRowToChosenSurety() {
        DynamicObject suretyBill = suretyBill(cny, "5000");
        DynamicObject creditLimit = choose(creditLimit(), suretyBill, cny);
        service.generate(bills(creditLimit), null);

        // A credit limit is expected to be linked in entry_credit, not as a debt row in entry.
        DynamicObjectCollection credit = reload(suretyBill).getDynamicObjectCollection("entry_credit");
        assertEquals(1, credit.size());
        assertEquals(creditLimit.getLong("id"), credit.get(0).getLong("creditbillid"));
    }

    @Test
    void confirmMakesNumberedSuretyFromPayableBillWhenNoneLinked() {
        // Settlement type 1, suretymoney 3000, a start date of today and a draft expiry 180 days
        // ahead; term is expected as 180d from these two dates.
        DynamicObject payableBill = payableBill("1");
        // Confirm is called without generate, so no surety deposit bill is linked yet and one has
        // to be created.
        service.confirm(bills(payableBill), null);

        DynamicObject[] sureties = suretiesOf(payableBill);
        assertEquals(1, sureties.length);
        assertTrue(sureties[0].getString("billno").startsWith("FBD_SURETYBILL-"));
        assertTrue(sureties[0].getBoolean("enable"));
        assertEquals("surety_ing", sureties[0].getString("bizstatus"));
        assertEquals("180d", sureties[0].getString("term"));
        assertAmount("3000", sureties[0].getBigDecimal("amount"));
        assertAmount("3000", sureties[0].getDynamicObjectCollection("entry").get(0).getBigDecimal("suretyamount"));
    }

    @Test
    void confirmMakesCreditSuretyAndMarksCreditLimit() {
        DynamicObject creditLimit = creditLimit();
        service.confirm(bills(creditLimit), null);

        DynamicObject[] sureties = suretiesOf(creditLimit);
        assertEquals(1, sureties.length);
        assertTrue(sureties[0].getBoolean("enable"));
        // The new credit surety takes the credit limit's full amount of 800000.
        assertAmount("800000", sureties[0].getBigDecimal("amount"));
        assertTrue(reload(creditLimit).getBoolean("issurety"));
    }

    @Test
    void validateBeforeGenerateAcceptsOneOpenSurety() {
        // A single chosen surety that still has a 5000 surplus passes.
        DynamicObject letterCredit = choose(letterCredit(cny), suretyBill(cny, "5000"), cny);
        assertTrue(service.validateBeforeGenerate(bills(letterCredit)).isEmpty());
    }

    @Test
    void validateBeforeConfirmAcceptsLetterCreditWithMarginGuarantee() {
        // guarantee contains the margin way and promisrate is 5, so the bill passes with no chosen
        // surety.
        assertTrue(service.validateBeforeConfirm(bills(letterCredit(cny))).isEmpty());
    }

    @Test
    void unConfirmValidateReportsBillWithDownstreamSurety() {
        DynamicObject confirmed = letterCredit(cny);
        service.confirm(bills(confirmed), null);
        // Both letters of credit carry the billno LC-1, so only their ids tell them apart in the
        // error map.
        DynamicObject fresh = letterCredit(cny);

        Map<Long, String> errors = service.unConfirmValidate(new DynamicObject[]{confirmed, fresh});
        // Only the confirmed bill has a downstream surety, so the map holds just its id and the
        // fresh bill is left out.
        assertEquals(Collections.singletonMap(confirmed.getLong("id"), "已存在下游保证金单据。"), errors);
    }

    @Test
    void cancelLinkRemovesDebtAndCreditRows() {
        DynamicObject suretyBill = suretyBill(cny, "5000");
        DynamicObject letterCredit = choose(letterCredit(cny), suretyBill, cny);
        DynamicObject creditLimit = choose(creditLimit(), suretyBill, cny);
        service.generate(bills(letterCredit), null);
        service.generate(bills(creditLimit), null);

        // Both bills are passed in one call; afterwards the shared surety deposit bill should have
        // neither its debt row nor its credit row.
        service.cancelLink(new DynamicObject[]{letterCredit, creditLimit});
        assertTrue(reload(suretyBill).getDynamicObjectCollection("entry").isEmpty());
        assertTrue(reload(suretyBill).getDynamicObjectCollection("entry_credit").isEmpty());
    }

    @Test
    void calIntForCdmOnActual360Basis() {
        // intdate is 100 days before today, and the interest runs to the end date of today set by
        // intInfo.
        DynamicObject suretyBill = save("fbd_suretybill", "intdate", day(-100), "interestrate", new BigDecimal("3.6"),
                "basis", "actual_360");
        SuretyEntryIntInfo known = intInfo(suretyBill.getLong("id"));
        // Id -1 has no surety deposit bill and is expected to be left out of the result, not
        // mapped to zero.
        SuretyEntryIntInfo unknown = intInfo(-1L);

        Map<Long, BigDecimal> interest = service.calIntForCdm(Arrays.asList(known, unknown));
        // 10000 * 3.6% * 100 / 360
        assertEquals(Collections.singletonMap(suretyBill.getLong("id"), new BigDecimal("100.00")), interest);
    }

    @Test
    void getIsInterestRepayForNoRevenueSurety() {
        // norevenue gives true, revenue gives false, and an id with no bill gives false.
        assertTrue(service.getIsInterestRepay(save("fbd_suretybill", "revenueway", "norevenue").getLong("id")));
        assertFalse(service.getIsInterestRepay(save("fbd_suretybill", "revenueway", "revenue").getLong("id")));
        assertFalse(service.getIsInterestRepay(-1L));
    }

    @Test
    void writeBackPayBillIntoMatchingReleaseRows() {
        DynamicObject payableBill = save("cdm_payablebill", "billno", "PB-WB");
        // The pay bill is tied to the payable bill only through sourcebilltype and sourcebillid.
        DynamicObject payBill = save("cas_paybill", "sourcebilltype", "cdm_payablebill",
                "sourcebillid", payableBill.getPkValue());
        DynamicObject releaseBill = save("fbd_suretyreleasebill");
        addRow(releaseBill, "entry", "debtbillno", "PB-WB");
        addRow(releaseBill, "entry", "debtbillno", "PB-OTHER");
        SaveServiceHelper.save(bills(releaseBill));

        // Only the release row whose debtbillno is PB-WB should get the pay bill; the PB-OTHER row
        // must stay null.
        service.writeBackPayBill("cdm_payablebill", "PB-WB", "PB-WB");
        DynamicObjectCollection entry = reload(releaseBill).getDynamicObjectCollection("entry");
        assertEquals(payBill.getPkValue(), entry.get(0).get("paybill"));
        assertNull(entry.get(1).get("paybill"));
    }

    @Test
    void updateDebtStatusSettlesClosedLetterCreditInSuretyAndReleaseBills() {
        DynamicObject letterCredit = letterCredit(cny);
        DynamicObject suretyBill = debtRow(save("fbd_suretybill"), letterCredit);
        DynamicObject releaseBill = debtRow(save("fbd_suretyreleasebill"), letterCredit);

        // done_close on a letter of credit is expected to settle the matching debt rows in both
        // the surety bill and the release bill.
        service.updateDebtStatus(statusInfo(letterCredit, "done_close"));
        assertEquals("settled", reload(suretyBill).getDynamicObjectCollection("entry").get(0).getString("suretystatus"));
        assertEquals("settled", reload(releaseBill).getDynamicObjectCollection("entry").get(0).getString("suretystatus"));
    }

    // ---------- 校验规则 ----------

    @Nested
    class Validation {

        @Test
        void generateErrors() {
            // choose returns the bill it was given, so two choose calls give one letter of credit
            // two entry_surety rows.
            DynamicObject twoSureties = choose(choose(letterCredit(cny), suretyBill(cny, "1"), cny), suretyBill(cny, "1"), cny);
            // firstError takes the first value, which is enough here because only one bill is
            // validated.
            assertEquals("只能关联一笔保证金。", firstError(service.validateBeforeGenerate(bills(twoSureties))));

            // The surplus is zero and bizstatus is surety_end, which should bring the
            // fully-deposited-out error.
            DynamicObject released = suretyBill(cny, "0");
            released.set("bizstatus", "surety_end");
            SaveServiceHelper.save(bills(released));
            assertEquals("该笔保证金已全部存出，请重新选择保证金存入单。",
                    firstError(service.validateBeforeGenerate(bills(choose(letterCredit(cny), released, cny)))));
        }

        @Test
        void creditSuretyMayNotServeAnotherOpenCreditLimit() {
            DynamicObject suretyBill = suretyBill(cny, "5000");
            DynamicObject other = choose(creditLimit(), suretyBill, cny);
            // After generate, other holds the surety through its credit row.
            service.generate(bills(other), null);
            DynamicObject creditLimit = choose(creditLimit(), suretyBill, cny);

            assertEquals("额度保证金已被其它单据关联，请更换。",
                    firstError(service.validateBeforeGenerate(bills(creditLimit))));
            // 已关闭的额度不再占用保证金，自身的关联也不算
            assertTrue(service.validateBeforeGenerate(bills(other)).isEmpty());
            // Once other is closed, it no longer holds the surety, so the second credit limit
            // passes.
            other.set("isclose", true);
            SaveServiceHelper.save(bills(other));
            assertTrue(service.validateBeforeGenerate(bills(creditLimit)).isEmpty());
        }

        @Test
        void confirmErrorForAlreadyGeneratedSurety() {
            DynamicObject letterCredit = choose(letterCredit(cny), suretyBill(cny, "5000"), cny);
            // Once generate has linked the surety, the confirm-stage check reports it.
            service.generate(bills(letterCredit), null);
            assertEquals("已经存在生成的保证金单据。", firstError(service.validateBeforeConfirm(bills(letterCredit))));
        }

        @Test
        void confirmErrorForPayableBillWithoutAccepter() {
            String error = "开票存入保证金请先填写承兑人全称。";
            // Payable bills with settlement types 5 and 6 both fail while they have no
            // accepterfinorg.
            assertEquals(error, firstError(service.validateBeforeConfirm(bills(payableBill("5")))));
            assertEquals(error, firstError(service.validateBeforeConfirm(bills(payableBill("6")))));
            DynamicObject withAccepter = payableBill("6");
            // Setting accepterfinorg and saving is what clears the error for type 6.
            withAccepter.set("accepterfinorg", bank.getPkValue());
            SaveServiceHelper.save(bills(withAccepter));
            assertTrue(service.validateBeforeConfirm(bills(withAccepter)).isEmpty());
        }

        @Test
        void confirmErrorForLetterCreditWithoutMarginGuaranteeOrRate() {
            String error = "只有担保方式包含保证金，且保证金比例大于0，才允许存入保证金。";
            DynamicObject noMargin = letterCredit(cny);
            // The guarantee list is replaced with ,1,; the other bill keeps the margin way but has
            // promisrate 0. One message covers both failures.
            noMargin.set("guarantee", ",1,");
            DynamicObject noRate = letterCredit(cny);
            noRate.set("promisrate", BigDecimal.ZERO);
            // Both bills are saved in one call before either is validated.
            SaveServiceHelper.save(new DynamicObject[]{noMargin, noRate});
            assertEquals(error, firstError(service.validateBeforeConfirm(bills(noMargin))));
            assertEquals(error, firstError(service.validateBeforeConfirm(bills(noRate))));
        }
    }

    // ---------- 金额、分录与状态规则 ----------

    @Nested
    class DebtRows {

        @Test
        void letterCreditRaisesDebtAndConvertsSuretyAtLatestRate() {
            // Rates are dated 10 days ago, yesterday and 5 days ahead. The service should take
            // 7.0: the future rate is not yet effective, and 6.5 is older.
            saveRate("6.5", -10);
            saveRate("7.0", -1);
            saveRate("7.5", 5);
            DynamicObject letterCredit = letterCredit(usd);
            // This is set only in memory; choose saves it. It is what makes the debt row's status
            // settled.
            letterCredit.set("bizstatus", "done_close");
            DynamicObject suretyBill = suretyBill(usd, "5000");
            service.generate(bills(choose(letterCredit, suretyBill, usd)), null);

            DynamicObject row = reload(suretyBill).getDynamicObjectCollection("entry").get(0);
            // 100000 * (1 + 10%)，2000 美元 * 7.0
            assertAmount("110000", row.getBigDecimal("debtamt"));
            assertAmount("14000", row.getBigDecimal("suretyamount"));
            assertEquals("settled", row.getString("suretystatus"));
        }

        @Test
        void loanContractSuretyIsCappedAtSuretySurplus() {
            DynamicObject small = suretyBill(cny, "1000");
            DynamicObject large = suretyBill(cny, "9000");
            // Both loan contracts are for 5000 and go through one call. The surety is min(5000,
            // 1000) = 1000 on the small bill and min(5000, 9000) = 5000 on the large one.
            service.generate(new DynamicObject[]{choose(loanContract(), small, cny), choose(loanContract(), large, cny)}, null);

            assertAmount("1000", reload(small).getDynamicObjectCollection("entry").get(0).getBigDecimal("suretyamount"));
            DynamicObject row = reload(large).getDynamicObjectCollection("entry").get(0);
            assertAmount("5000", row.getBigDecimal("suretyamount"));
            // For a loan contract, the counterparty comes from its creditor.
            assertEquals(bank.getLong("id"), row.getLong("counterparty"));
        }

        @Test
        void draftApplyWritesOneRowPerValidDraft() {
            DynamicObject suretyBill = suretyBill(cny, "5000");
            DynamicObject apply = draftApply(suretyBill);

            DynamicObjectCollection entry = reload(suretyBill).getDynamicObjectCollection("entry");
            DynamicObjectCollection drafts = apply.getDynamicObjectCollection("entryentity");
            // Three drafts are entered but the third is invalid, so two rows are expected, with
            // surety amounts 100 × 1 and 100 × 2.
            assertEquals(2, entry.size());
            for (int i = 0; i < 2; i++) {
                assertEquals(drafts.get(i).getLong("id"), entry.get(i).getLong("applybillid"));
                // The debt type is the application's entity name, and bizno is copied from the
                // application.
                assertEquals("cdm_payablebill_ap_manual", entry.get(i).getString("debttype"));
                assertEquals("BIZ-AP-1", entry.get(i).getString("bizno"));
                assertAmount(i == 0 ? "100" : "200", entry.get(i).getBigDecimal("suretyamount"));
            }
        }

        @Test
        void payableBillReloadsSuretyFromItsApply() {
            DynamicObject suretyBill = suretyBill(cny, "5000");
            DynamicObject apply = draftApply(suretyBill);
            DynamicObject payableBill = payableBill("1");
            // The payable bill points to the second draft row, the one with a surety of 200.
            payableBill.set("sourcebillid", apply.getDynamicObjectCollection("entryentity").get(1).getPkValue());
            payableBill.set("draweraccount", save("bd_accountbanks", "bank", bank.getPkValue()).getPkValue());
            SaveServiceHelper.save(bills(payableBill));
            service.generate(bills(payableBill), null);

            DynamicObjectCollection entry = reload(suretyBill).getDynamicObjectCollection("entry");
            // The row count stays at two, and the second row now names the payable bill with its
            // own suretymoney of 3000.
            assertEquals(2, entry.size());
            assertEquals("cdm_payablebill", entry.get(1).getString("debttype"));
            assertEquals(payableBill.getLong("id"), entry.get(1).getLong("debtbillid"));
            assertAmount("3000", entry.get(1).getBigDecimal("suretyamount"));
        }

        @Test
        void creditLimitGeneratedTwiceKeepsOneCreditRow() {
            DynamicObject suretyBill = suretyBill(cny, "5000");
            DynamicObject creditLimit = choose(creditLimit(), suretyBill, cny);
            service.generate(bills(creditLimit), null);
            // A second generate on the same credit limit must not add another credit row.
            service.generate(bills(creditLimit), null);
            assertEquals(1, reload(suretyBill).getDynamicObjectCollection("entry_credit").size());
        }

        @Test
        void creditLimitWithTypedSuretyGetsNewSuretyBill() {
            DynamicObject creditLimit = creditLimit();
            // The row has a currency and an amount but no suretybill, so generate is expected to
            // create a new surety deposit bill of 700.
            addRow(creditLimit, "entry_surety", "suretycurrency", cny.getPkValue(), "suretyamount", new BigDecimal(700));
            SaveServiceHelper.save(bills(creditLimit));
            service.generate(bills(creditLimit), null);

            DynamicObject[] sureties = suretiesOf(creditLimit);
            assertEquals(1, sureties.length);
            assertAmount("700", sureties[0].getBigDecimal("amount"));
            // The new bill is not enabled, because only confirm enables one.
            assertFalse(sureties[0].getBoolean("enable"));
        }

        @Test
        void confirmNumbersLinkedSavedSurety() {
            DynamicObject suretyBill = suretyBill(cny, "5000");
            DynamicObject letterCredit = choose(letterCredit(cny), suretyBill, cny);
            service.generate(bills(letterCredit), null);
            service.confirm(bills(letterCredit), null);

            // No second surety is created: confirm numbers and enables the one chosen by hand.
            assertEquals(1, suretiesOf(letterCredit).length);
            assertTrue(reload(suretyBill).getBoolean("enable"));
            assertTrue(reload(suretyBill).getString("billno").startsWith("FBD_SURETYBILL-"));
        }

        @Test
        void updateDebtStatusFollowsEachBillTypesClosingStates() {
            // Each case gives the entity, the status passed in and the row status expected. A
            // letter of credit marked payoffed is expected to stay guaranting.
            String[][] cases = {{"cdm_payablebill", "sendback", "settled"}, {"gm_letterofguarantee", "claimed", "settled"},
                    {"lc_lettercredit", "payoffed", "guaranting"}};
            for (String[] c : cases) {
                DynamicObject bill = save(c[0]);
                DynamicObject suretyBill = debtRow(save("fbd_suretybill"), bill);
                service.updateDebtStatus(statusInfo(bill, c[1]));
                // The entity name is the assertion message, so a failure shows which case broke.
                assertEquals(c[2], reload(suretyBill).getDynamicObjectCollection("entry").get(0).getString("suretystatus"), c[0]);
            }
        }
    }

    // ---------- 宿主保存的单据 ----------

    private DynamicObject suretyBill(DynamicObject currency, String surplusAmount) {
        // Amount and surplus are equal, and billstatus A is the code BillStatusEnum.SAVE holds.
        return save("fbd_suretybill", "org", org.getPkValue(), "currency", currency.getPkValue(),
                "amount", new BigDecimal(surplusAmount), "surplusamount", new BigDecimal(surplusAmount),
                "billstatus", "A", "enable", false);
    }

    /**
     * Every letter of credit here has amount 100000, amountscaleupper 10, totalsuretymoney 2000
     * and promisrate 5; only the surety currency changes.
     */
    private DynamicObject letterCredit(DynamicObject suretyCurrency) {
        return save("lc_lettercredit", "billno", "LC-1", "org", org.getPkValue(), "finorginfo", bank.getPkValue(),
                "currency", cny.getPkValue(), "amount", new BigDecimal(100000), "amountscaleupper", BigDecimal.TEN,
                "suretycur", suretyCurrency.getPkValue(), "totalsuretymoney", new BigDecimal(2000),
                "guarantee", "," + GuaranteeWayEnum.ENSUAMT.getNumberValue() + ",", "promisrate", new BigDecimal(5),
                "debtstartdate", day(0));
    }

    /**
     * Each call saves a new draft bill type with the given settlement type. The expiry date is 180
     * days after the start date.
     */
    private DynamicObject payableBill(String settlementType) {
        return save("cdm_payablebill", "billno", "PB-1", "org", org.getPkValue(), "finorginfo", bank.getPkValue(),
                "currency", cny.getPkValue(), "amount", new BigDecimal(10000), "suretymoney", new BigDecimal(3000),
                "draftbilltype", save("cdm_draftbilltype", "settlementtype", settlementType).getPkValue(),
                "debtstartdate", day(0), "draftbillexpiredate", day(180));
    }

    private DynamicObject creditLimit() {
        return save("cfm_creditlimit", "number", "CL-1", "org", org.getPkValue(), "finorginfo", bank.getPkValue(),
                "currency", cny.getPkValue(), "amount", new BigDecimal(800000));
    }

    private DynamicObject loanContract() {
        return save("cfm_loancontractbill", "billno", "LN-1", "org", org.getPkValue(), "creditor", bank.getPkValue(),
                "textcreditor", "招商银行", "creditortype", "bd_finorginfo", "currency", cny.getPkValue(),
                "amount", new BigDecimal(5000));
    }

    // 票据申请：三张票据，其中一张作废，按票据填写保证金
    private DynamicObject draftApply(DynamicObject suretyBill) {
        // iseditsuretyamount is true, so each draft's entry_suretyamount supplies the surety
        // amount.
        DynamicObject apply = save("cdm_payablebill_ap_manual", "billno", "AP-1", "bizno", "BIZ-AP-1", "org", org.getPkValue(),
                "currency", cny.getPkValue(), "amount", new BigDecimal(30000), "iseditsuretyamount", true,
                "draftbilltype", save("cdm_draftbilltype", "settlementtype", "1").getPkValue());
        for (int i = 1; i <= 3; i++) {
            // The drafts get entry surety amounts of 100, 200 and 300, and only the third one is
            // marked invalid.
            addRow(apply, "entryentity", "finorginfo", bank.getPkValue(), "amount", new BigDecimal(10000),
                    "entry_suretyamount", new BigDecimal(100 * i), "invalid", i == 3,
                    "issuedate", day(0), "draftbillexpiredate", day(90));
        }
        // The application is saved before generate, and generate writes its draft rows into the
        // surety bill's entry.
        service.generate(bills(choose(apply, suretyBill, cny)), null);
        return apply;
    }

    private static DynamicObject debtRow(DynamicObject suretyBill, DynamicObject debtBill) {
        // debttype is set to the debt bill's entity name, and each new row starts as guaranting.
        addRow(suretyBill, "entry", "debtbillid", debtBill.getPkValue(), "debttype", debtBill.getDataEntityType().getName(),
                "suretystatus", "guaranting");
        SaveServiceHelper.save(bills(suretyBill));
        return suretyBill;
    }

    // 在单据上选择保证金存入单
    private static DynamicObject choose(DynamicObject bill, DynamicObject suretyBill, DynamicObject currency) {
        // The row is saved at once, and the same bill is returned so that calls can be nested.
        addRow(bill, "entry_surety", "suretybill", suretyBill.getPkValue(), "suretycurrency", currency.getPkValue());
        SaveServiceHelper.save(bills(bill));
        return bill;
    }

    private void saveRate(String rate, int day) {
        save("bd_exrate", "fromcurrency", usd.getPkValue(), "tocurrency", cny.getPkValue(),
                "rate", new BigDecimal(rate), "effectdate", day(day));
    }

    /**
     * Interest for this entry runs up to today, on a repayment amount of 10000.
     */
    private static SuretyEntryIntInfo intInfo(Long suretyBillId) {
        SuretyEntryIntInfo info = new SuretyEntryIntInfo();
        info.setSuretyBillId(suretyBillId);
        info.setEndDate(day(0));
        info.setRepayAmt(new BigDecimal(10000));
        return info;
    }

    private static SuretyDebtEntryStatusInfo statusInfo(DynamicObject bill, String bizStatus) {
        SuretyDebtEntryStatusInfo info = new SuretyDebtEntryStatusInfo();
        info.setId(bill.getLong("id"));
        info.setEntityName(bill.getDataEntityType().getName());
        info.setBizStatus(bizStatus);
        return info;
    }

    private static DynamicObject save(String entityName, Object... properties) {
        // New objects come from TmcDataServiceHelper and are saved right away.
        DynamicObject bill = fill(TmcDataServiceHelper.newDynamicObject(entityName), properties);
        SaveServiceHelper.save(bills(bill));
        return bill;
    }

    /**
     * The row is added but not saved; the caller must save the bill itself.
     */
    private static void addRow(DynamicObject bill, String entryName, Object... properties) {
        fill(bill.getDynamicObjectCollection(entryName).addNew(), properties);
    }

    private static DynamicObject fill(DynamicObject obj, Object... properties) {
        // Names and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < properties.length; i += 2) {
            obj.set((String) properties[i], properties[i + 1]);
        }
        return obj;
    }

    private static DynamicObject reload(DynamicObject bill) {
        // Loads by primary key and entity name, so assertions see the stored state.
        return TmcDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDataEntityType().getName());
    }

    // 关联了单据的保证金存入单：授信额度在额度分录上，其他单据在债务分录上
    private static DynamicObject[] suretiesOf(DynamicObject bill) {
        // Credit limits are found through entry_credit.creditbillid and every other bill through
        // entry.debtbillid.
        boolean isCredit = "cfm_creditlimit".equals(bill.getDataEntityType().getName());
        return TmcDataServiceHelper.load("fbd_suretybill", "id", new QFilter(
                isCredit ? "entry_credit.creditbillid" : "entry.debtbillid", "=", bill.getLong("id")).toArray());
    }

    private static DynamicObject[] bills(DynamicObject bill) {
        return new DynamicObject[]{bill};
    }

    private static Date day(int offset) {
        // Gives midnight in the system time zone, offset days from today; negative offsets give
        // past dates.
        return Date.from(LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static String firstError(Map<Long, String> errors) {
        // On an empty map this throws NoSuchElementException, so the test errors out instead of
        // failing an assertion.
        return errors.values().iterator().next();
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 2000 matches 2000.00; both values appear in the failure
        // message.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }
}
