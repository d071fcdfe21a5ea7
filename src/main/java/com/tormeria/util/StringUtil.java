/*
 * Tests strings for emptiness, counting whitespace-only strings as empty.
 */
package com.tormeria.util;

public class StringUtil {

    /**
     * null 或只含空白时为空
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
