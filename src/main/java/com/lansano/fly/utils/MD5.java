/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as hex, or null when anything
 * throws, a null input included.
 */
package com.lansano.fly.utils;

import java.security.MessageDigest;

/**
 * MD5 digest as 32 lower-case hex digits (passwords are sent this way).
 */
public class MD5 {

    public static String getMD5String(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // & 0xff makes each byte unsigned, so -1 prints as "ff" rather than a
                // sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
