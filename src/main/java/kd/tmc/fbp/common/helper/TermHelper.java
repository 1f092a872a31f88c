/*
 * Formats the whole calendar days between two dates, counted in the system time zone, as a term
 * string ending in d.
 */
package kd.tmc.fbp.common.helper;

import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 期限计算
 */
public class TermHelper {

    /**
     * 起始日到到期日的整天数，形如 "90d"，到期日早于起始日时为 "0d"
     */
    public static String callTermLargeEqualZore(Date startDate, Date endDate) {
        long days = ChronoUnit.DAYS.between(startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        // Negative spans clamp to zero, so an end date nine days before the start gives 0d.
        return Math.max(days, 0L) + "d";
    }
}
