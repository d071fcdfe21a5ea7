/*
 * Computes lowercase hex MD5 digests and the request signature built from sorted parameters plus
 * the app key.
 */
package com.tormeria.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class EncryptionUtil {

    /**
     * 32 位小写 md5
     */
    public static String md5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number, and %032x pads with leading zeros so
            // the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 参数签名：除 sign 外按键名排序拼成 k1=v1&k2=v2&...&key=appKey（null 值按空串），再取 md5
     */
    public static String getParamSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys, so {b=2, a=1} hashes "a=1&b=2&key=" followed by the app key;
        // TreeMap rejects a null key.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
            }
        }
        sb.append("key=").append(AppInfoUtil.getInstance().getAppKey());
        return md5Encode(sb.toString());
    }
}
