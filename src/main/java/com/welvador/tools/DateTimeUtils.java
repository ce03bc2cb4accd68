/*
 * Formats the current moment three ways. Each call builds its own SimpleDateFormat, so no
 * formatter instance is shared between threads.
 */
package com.welvador.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前日期时间的显示文本
 */
public class DateTimeUtils {

    /**
     * 例如 12月17日 星期四
     */
    public static String getCurDateTimeCNShort() {
        // Locale.CHINA keeps Chinese weekday names whatever the device locale is.
        return new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(new Date());
    }

    /**
     * 例如 Thu, Dec 17
     */
    public static String getCurDateTimeENShort() {
        return new SimpleDateFormat("EEE, MMM dd", Locale.ENGLISH).format(new Date());
    }

    /**
     * 例如 09:05
     */
    public static String getCurTimeShort() {
        // Uses the device locale, on a 24-hour clock.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
