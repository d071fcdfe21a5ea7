/*
 * Normalizes phone numbers for matching; the number passed in must not be null.
 */
package com.tormeria.util;

public class StringUtils {

    /**
     * 去掉号码中的 +86 前缀、空格和横线，如 "+86 131-2345-6789" 得到 "13123456789"
     */
    public static String replace(String number) {
        return number.replace("+86", "").replace(" ", "").replace("-", "");
    }
}
