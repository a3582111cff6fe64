/*
 * Formats a date with a SimpleDateFormat built on each call from the pattern, using the default
 * locale and time zone.
 */
package fenlavo.stormcancer.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
