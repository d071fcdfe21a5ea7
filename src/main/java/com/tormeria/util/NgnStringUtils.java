package com.tormeria.util;

import java.security.MessageDigest;

public class NgnStringUtils {
    private static MessageDigest sMD5Digest;

    public static String emptyValue() {
        return "";
    }

    public static boolean isNullOrEmpty(String string) {
        return ((string == null) || (NgnStringUtils.emptyValue().equals(string)));
    }

    /**
     * Both null counts as a match, exactly one null as no match; ignoreCase lowercases with the
     * default locale.
     */
    public static boolean startsWith(String source, String prefix, boolean ignoreCase) {
        return ((source != null && prefix != null) ? (ignoreCase ? source.toLowerCase().startsWith(prefix.toLowerCase())
                : source.startsWith(prefix))
                : (source == null && prefix == null));
    }

    /**
     * Null-tolerant: two nulls are equal, a null and a non-null never are.
     */
    public static boolean equals(String source1, String source2, boolean ignoreCase) {
        return ((source1 != null && source2 != null) ? (ignoreCase ? source1.equalsIgnoreCase(source2)
                : source1.equals(source2))
                : (source1 == null && source2 == null));
    }
}
