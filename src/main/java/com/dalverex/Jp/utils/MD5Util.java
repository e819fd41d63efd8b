/*
 * Computes MD5 digests as 32-character lowercase hex strings; createSign hashes the key followed
 * directly by the data.
 */
package com.dalverex.Jp.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 * <p>
 * 方法createSign(String key, String data)已经实现了将data拼接到key后面，并进行MD5加密，返回签名值。
 */
public class MD5Util {

    /**
     *创建签名
     * @param key 密钥
     * @param data 数据
     *
     * @return 签名
     */
    public static String createSign(String key, String data) {
        // A null key hashes the data alone; a null data value is concatenated as the text "null".
        if (key == null) {
            key = "";
        }
        return md5Sign(key + data);
    }

    /**
     * 用MD5算法进行加密
     *
     * @param str 内容
     * @return 签名
     */
    public static String md5Sign(String str) {
        String out;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Turns the signed byte into 0 to 255 and pads to two digits: -1 gives "ff", 10
                // gives "0a".
                int num = b;
                if (num < 0) {
                    num += 256;
                }
                if (num < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(num));
            }
            out = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns an empty string when MD5 is unavailable.
            out = "";
        }
        return out;
    }

}
