/*
 * Static text helpers for display: spotting HTML-like tags, shortening decimals, masking phone
 * numbers, ID numbers and names, and formatting epoch seconds as a UTC+8 timestamp. Each method
 * works only on its argument and keeps no state.
 */
package com.dalverex.Jp.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内容文本工具
 **/

public class DalverexTextUtil {

    /**
     * 判断字符串中是否包含html标签
     */
    public static boolean containsHtmlTags(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // Matches tags such as <b>, </p>, <br/> or <a href=...>; the tag name may be empty, so
        // "<>" also counts.
        String regEx = "<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>";
        Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * 去掉double小数点最后无意义的零
     */
    public static String formatDouble2ShortStr(double doubleValue) {
        // Going through String.valueOf keeps the short decimal form: 2.50 gives "2.5" and 3.0
        // gives "3". 100.0 gives "100" because toPlainString expands the 1E+2 form that
        // stripTrailingZeros produces.
        return new BigDecimal(String.valueOf(doubleValue)).stripTrailingZeros().toPlainString();
    }

    //敏感化处理
    public static String insensitivePhoneNumber(String phoneNumber) {
        if ("".equals(phoneNumber)) {
            return "";
        }
        // Masks the four digits after the first run of three, so "12345678901" becomes
        // "123****8901". A string without seven consecutive digits comes back unchanged.
        return phoneNumber.replaceAll("(\\d{3})\\d{4}(.*)", "$1****$2");
    }

    public static String insensitiveIdCard(String idCard) {
        if ("".equals(idCard)) {
            return "";
        }
        // Each word character with at least three word characters before it and two after it
        // becomes *, so "ABC12345XY" becomes "ABC*****XY".
        return idCard.replaceAll("(?<=\\w{3})\\w(?=\\w{2})", "*");
    }

    public static String insensitiveName(String name) {
        if (name.length() > 1) {
            // The replace swaps the whole tail after the second character for "**", so "AB" and
            // "ABCD" both become "A**". Names shorter than two characters return "".
            return name.substring(0, 1) + name.substring(2)
                    .replace(name.substring(2), "**");
        } else {
            return "";
        }
    }

    public static String formatDateBySecond(long second) {
        Instant instant = Instant.ofEpochSecond(second);
        // 创建ZonedDateTime对象
        ZonedDateTime zonedDateTime = instant.atZone(ZoneId.of("Asia/Shanghai"));
        // 获取日期和时间
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return zonedDateTime.format(formatter);
    }
}
