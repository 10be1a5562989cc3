/*
 * Formats dates with a pattern given by the caller, and parses day strings in a dashed or a
 * compact form, choosing the parser by whether the input contains a dash.
 */
package com.tormero.anlvassistant.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat compactDayFormat = new SimpleDateFormat("yyyyMMdd");

    public static String formatDate(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    public static Date now() {
        return new Date();
    }

    public static Date parseDate(String str) throws ParseException {
        SimpleDateFormat format;
        // A string with a dash is parsed as yyyy-MM-dd and any other as yyyyMMdd; a null string
        // throws NullPointerException here.
        if (str.contains("-")) {
            format = dayFormat;
        } else {
            format = compactDayFormat;
        }
        return format.parse(str);
    }

}
