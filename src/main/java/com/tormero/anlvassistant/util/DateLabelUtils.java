/*
 * Turns a timestamp into a relative label by comparing it with the current time: same day first,
 * then same week, then same month, and otherwise a yyyy/MM/dd date. Each helper compares YEAR
 * first, so matching week or month numbers from different years do not count.
 */
package com.tormero.anlvassistant.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateLabelUtils {
    public static String formatDateLabel(long timestamp) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(timestamp);
        // The order matters because each later test is broader; a timestamp from today also
        // matches the week and month, and only this order labels it as today.
        if (isSameDay(now, other)) {
            return "今天";
        } else if (isSameWeek(now, other)) {
            return "本周";
        } else if (isSameMonth(now, other)) {
            return "本月";
        } else {
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            return sdf.format(date);
        }
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * WEEK_OF_YEAR follows the week rules of the default locale that Calendar.getInstance() uses.
     */
    public static boolean isSameWeek(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
    }

    public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }
}
