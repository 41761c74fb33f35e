package com.lansano.fly.utils;

/**
 * Input checks.
 */
public class ValidateUtil {

    /**
     * A mobile number: 11 digits, the first 1.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
