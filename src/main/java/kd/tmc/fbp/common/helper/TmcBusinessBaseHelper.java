/*
 * Looks up an exchange rate for a currency pair by filtering, in memory, all of that pair's rates
 * to those effective on or before the date, then picking the latest.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 资金业务基础资料
 */
public class TmcBusinessBaseHelper {

    /**
     * 取汇率：原币到目标币、生效日不晚于所给日期的最新汇率，没有时返回 null
     * 汇率基础资料 bd_exrate（各组织共用）：原币 fromcurrency、目标币 tocurrency、汇率 rate、生效日 effectdate
     */
    public static BigDecimal getExchangeRate(Long fromCurrencyId, Long toCurrencyId, Long orgId, Date date) {
        QFilter filter = new QFilter("fromcurrency", "=", fromCurrencyId).and("tocurrency", "=", toCurrencyId);
        // Only later rates are excluded, so a rate effective on the date itself qualifies; with
        // rates effective on days 1 and 10, a day-5 query picks day 1.
        return QueryServiceHelper.query("bd_exrate", "rate,effectdate", filter.toArray()).stream()
                .filter(r -> !r.getDate("effectdate").after(date))
                .max(Comparator.comparing(r -> r.getDate("effectdate")))
                .map(r -> r.getBigDecimal("rate")).orElse(null);
    }
}
