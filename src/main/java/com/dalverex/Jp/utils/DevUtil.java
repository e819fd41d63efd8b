/*
 * Collects device and app identity details: a lasting device ID, build fields, app version and
 * meta-data, a root check and a MAC address. getAndroidId keeps its ID and a source tag ("UUID" or
 * "DEVICE") in the "LoginMemory" preferences through SPHelper. Later calls therefore reuse or
 * upgrade the same value instead of reading a fresh one each time. The other methods read Build,
 * PackageManager or network interfaces directly and keep no state.
 */
package com.dalverex.Jp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DevUtil {
    public static String getAndroidId(Context context) {
        SPHelper spHelper = new SPHelper(context, "LoginMemory");
        // The tag "DEVICE" means the cached ID came from Settings.Secure.ANDROID_ID; "UUID" means
        // it was generated here.
        String androidId = (String) spHelper.get("AndroidId", "");
        String type = (String) spHelper.get("AndroidIdCache", "");
        String cache_type;
        // On the first run, the system ID is taken if there is one. Otherwise a random UUID with
        // hyphens removed (32 hex characters) is stored and tagged UUID, so later calls can try to
        // replace it.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getApplicationContext()
                            .getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Logger.d("DevUtil", "getAndroidId_android: " + androidId);
            if (TextUtils.isEmpty(androidId)) {
                UUID uuid = UUID.randomUUID();
                Logger.d("DevUtil", "getAndroidId_uuid: " + uuid);
                androidId = uuid.toString().replace("-", "");
                spHelper.put("AndroidId", androidId);
                spHelper.put("AndroidIdCache", "UUID");
                cache_type = "1";
            } else {
                spHelper.put("AndroidId", androidId);
                spHelper.put("AndroidIdCache", "DEVICE");
                cache_type = "2";
            }
        } else {
            if ("DEVICE".equals(type)) {
                // A cached DEVICE ID equal to the all-zero string is read again and overwritten
                // when the system now returns a non-empty ID; otherwise the cached value stays.
                if (androidId.equals("0000000000000000")) {
                    String androidIdFromAnd = Settings.Secure.getString(context.getApplicationContext()
                                    .getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    if (TextUtils.isEmpty(androidIdFromAnd)) {
                        cache_type = "5";
                    } else {
                        androidId = androidIdFromAnd;
                        spHelper.put("AndroidId", androidId);
                        spHelper.put("AndroidIdCache", "DEVICE");
                        cache_type = "6";
                    }
                } else {
                    cache_type = "0";
                }
            } else {
                String androidIdFromAnd = Settings.Secure.getString(context.getApplicationContext()
                                .getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(androidIdFromAnd)) {
                    cache_type = "3";
                } else {
                    androidId = androidIdFromAnd;
                    spHelper.put("AndroidId", androidId);
                    spHelper.put("AndroidIdCache", "DEVICE");
                    cache_type = "4";
                }

            }
        }
        // cache_type only records in the log which branch ran (0 to 6); it never changes the
        // returned ID.
        Logger.d("DevUtil", "cache_type = " + cache_type);
        return androidId;
    }

    public static String getDeviceBrand() {
        // Concatenating with "" turns a null field into the text "null" rather than returning
        // null.
        return "" + android.os.Build.BRAND;
    }

    public static String getSystemModel() {
        return "" + android.os.Build.MODEL;
    }

    public static String getSystemVersion() {
        return "" + android.os.Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // "" when the package lookup fails.
        return "";
    }

    public static boolean isHarmonyOS() {
        try {
            // Detection rests only on whether this class can be loaded; no version or system
            // property is checked.
            Class.forName("ohos.utils.system.SystemCapability");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * 检查是否具有 ROOT 权限。如果是在鸿蒙系统上检测到 ROOT 权限也返回false。
     *
     * @return 返回 true 则表示有 root 权限, 否则返回 false
     */
    public static boolean isRootAvailable(Activity context) {
        // Order matters: HarmonyOS returns false before anything else. Any build type other than
        // "user" then counts as rooted and shows a toast, and only a "user" build reaches the file
        // checks.
        if (isHarmonyOS()) {
            Logger.i("DevUtil", "HarmonyOS no root");
            return false;
        }

        // 若 build.type 为非 user 版本，则认为运行在测试版环境，弹窗提示
        String type = Build.TYPE;
        if (!"user".equals(type)) {
            Logger.w("DevUtil", "system build type is " + type);
            ToastUtil.show(context, "检测到游戏在非正式版系统环境中运行");
            return true;
        }

        Logger.d("DevUtil", "check root_paths");
        // 判断su路径下的文件是否存在
        String[] root_paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        // A single existing path is enough to report root.
        for (String root_path : root_paths) {
            if (new File(root_path).exists()) {
                Logger.w("DevUtil", "device is root!");
                return true;
            }
        }
        Logger.i("DevUtil", "device isn't root!");
        return false;
    }


    /**
     * 获取手机mac地址
     *
     * @param context 上下文
     * @return mac地址
     */
    public static String getMacAddress(Context context) {
        // The context is not used; the address comes from the network interfaces alone.
        return getMacFromInterfaces();
    }

    private static String getMacFromInterfaces() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                if (nif.isVirtual())
                    continue;
                if (nif.isLoopback())
                    continue;
                String tag = nif.getName();
                // Only interfaces named wlan* or eth* are considered, and the first of them with a
                // non-empty hardware address wins.
                if (!tag.startsWith("wlan") && !tag.startsWith("eth"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints a byte as its unsigned value, so bytes 0x0A and -1 give
                    // "0A:FF:". The trailing colon is removed below, leaving "0A:FF".
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned when no interface qualifies or when enumerating the interfaces throws.
        return "02:00:00:00:00:00";
    }

    /**
     * Returns null when the Wi-Fi service, the connection info or the address is missing, or when
     * the address equals the fixed string used above. An exception instead returns that fixed
     * string.
     */
    private static String getMacFromWifi(Context context) {
        String macAddress;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return null;
            }
            macAddress = wifiInfo.getMacAddress();
            if (TextUtils.isEmpty(macAddress)) {
                return null;
            }
            if ("02:00:00:00:00:00".equals(macAddress)) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            macAddress = "02:00:00:00:00:00";
        }
        return macAddress;
    }

    public static String getMetaData(Context context, String name) {
        String msg = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Bundle.getString returns null for a key that isn't declared, so the result can be
            // null. "" comes back only when the package lookup fails.
            msg = bundle.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return msg;
    }

}
