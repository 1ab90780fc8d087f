// Stand-in for the maker's com.transsion core library: EncoderUtil, written from its callers in
// this project. It returns the lower-case hex MessageDigest of the UTF-8 bytes.
package com.transsion.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncoderUtil {

    /**
     * MD5 of the text; the same text always gives the same 32 hex characters.
     */
    public static String EncoderByAlgorithm(String text) {
        return EncoderByAlgorithm(text, "MD5");
    }

    /**
     * A null text is hashed as the empty string.
     */
    public static String EncoderByAlgorithm(String text, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unknown digest algorithm: " + algorithm, e);
        }
    }
}
