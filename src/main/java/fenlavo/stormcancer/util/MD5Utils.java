/*
 * Turns API parameters into the signature that callers send as the token parameter.
 */
package fenlavo.stormcancer.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名：参数按键排序拼成 k1=v1&k2=v2，取其MD5（小写十六进制）
 */
public class MD5Utils {

    public static String getToken(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap sorts the keys, so the result does not depend on the caller's map order. For
        // example, {b=2, a=1} becomes "a=1&b=2". A null value is written as "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as unsigned, and %032x pads with leading zeros so the
            // result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
