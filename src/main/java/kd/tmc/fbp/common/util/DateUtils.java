/*
 * Cuts a Date to midnight in the JVM's default time zone; getCurrentDate returns today at
 * 00:00:00.000.
 */
package kd.tmc.fbp.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    // 去掉时分秒，取当天零点
    public static Date truncateDate(Date date) {
        // Uses the default zone and locale, so 14:35:20.123 becomes 00:00:00.000 of the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    // 当天日期
    public static Date getCurrentDate() {
        return truncateDate(new Date());
    }
}
