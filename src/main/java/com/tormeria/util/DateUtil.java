/*
 * Formats the current date and time by a caller's pattern, with a new formatter per call.
 */
package com.tormeria.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 按格式返回当前日期，如 "yyyyMMdd" 得到 "20240101"
     */
    public static String getCurDateStr(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
