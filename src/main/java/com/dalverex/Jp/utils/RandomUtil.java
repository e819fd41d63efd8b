/*
 * Builds random alphanumeric strings, drawing each character uniformly from a 62-character
 * alphabet with one shared Random.
 */
package com.dalverex.Jp.utils;

import java.util.Random;

public class RandomUtil {

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();

    /**
     * 生成 length 位由数字、大写字母和小写字母组成的随机字符串
     */
    public static String getNumLargeSmallLetter(int length) {
        // A length of zero gives an empty string, and a negative length throws from the
        // StringBuilder capacity.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
