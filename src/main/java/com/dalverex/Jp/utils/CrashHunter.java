/*
 * Records uncaught exceptions to a text file before passing them on. init installs one instance as
 * the default handler and remembers the handler it replaced. On a crash, uncaughtException writes
 * a log under the app's external cache directory with the crash time, app and device details and
 * the stack trace. It then hands the same thread and throwable to the previous handler. Every path
 * of writeCrashLog that runs after init forwards to that handler when one exists, so earlier crash
 * handling still runs.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dalverex.Jp.config.SdkConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class CrashHunter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHunter";

    private static boolean initialized = false;
    private static Context appContext;
    private static Thread.UncaughtExceptionHandler defaultHandler;

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Instance field shared by the file name, the crash-time line and the first-install time, so
     * all three use the same pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

    /**
     * Initialize CrashHunter
     *
     * @param context context used for the cache dir and package info
     */
    public static void init(Context context) {
        // Repeated calls are ignored. Without this, a second call would save this class's own
        // handler as the previous one, and a crash would be forwarded to itself.
        if (initialized) {
            return;
        }
        CrashHunter.appContext = context;
        CrashHunter.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHunter());
        CrashHunter.initialized = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeCrashLog(thread, ex);
    }

    /**
     * Write the crash log to the specified file
     *
     * @param thread    the thread where the exception occurred
     * @param throwable the exception that occurred
     */
    private void writeCrashLog(Thread thread, Throwable throwable) {
        if (!initialized) {
            Log.e(TAG, "CrashCatcher no init");
            return;
        }
        String sdCardState = Environment.getExternalStorageState();
        // Without mounted external storage no file is written, and the crash goes straight to the
        // previous handler.
        if (!Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            Log.e(TAG, "can't write into log file");
            if (defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        File dir = new File(appContext.getExternalCacheDir(), "dalverex");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "create dir ./Cache/dalverex failed");
            if (defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        String date = dateFormat.format(System.currentTimeMillis());
        // Colons are replaced, giving names of the form crash_yyyy-MM-dd HH-mm-ss.log. A second
        // crash within the same second writes to the same file name.
        File logFile = new File(dir, "crash_" + date.replace(':', '-') + ".log");
        FileWriter fileWriter = null;
        PrintWriter printWriter = null;
        try {
            fileWriter = new FileWriter(logFile);
            printWriter = new PrintWriter(fileWriter);
            printWriter.write("Crash time: " + date + "\n");
            // buildDeviceInfo can throw NameNotFoundException; the catch below logs it, and the
            // file then holds only the crash-time line.
            printWriter.write(buildDeviceInfo() + "\n");
            printWriter.write("闪退日志：\n");
            printWriter.write("Thread: " + thread.getName() + "\n");
            printWriter.write("Exception: ");
            throwable.printStackTrace(printWriter);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing sits in its own try, so a failure while closing can't stop the forward to
            // the previous handler below.
            try {
                if (printWriter != null) {
                    printWriter.flush();
                    printWriter.close();
                }

                if (fileWriter != null) {
                    fileWriter.flush();
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Forwarding happens in finally, so the previous handler sees the crash even when
            // writing the log threw.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * Build device information for crash logs
     *
     * @return various device information strings
     */
    private String buildDeviceInfo() throws PackageManager.NameNotFoundException {
        StringBuilder builder = new StringBuilder();
        builder.append("\n应用信息：");
        // versionName, versionCode and firstInstallTime all come from this PackageInfo; the
        // install time is formatted with the same pattern as the crash time.
        PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        builder.append("\n应用包名：").append(appContext.getPackageName());
        builder.append("\n版本名：").append(pi.versionName);
        builder.append("\n版本号：").append(pi.versionCode);
        builder.append("\n应用首次安装时间：").append(dateFormat.format(pi.firstInstallTime));
        builder.append("\nSdk版本：").append(SdkConfig.SDK_VERSION);
        builder.append("\n\n系统信息：");
        builder.append("\n安卓系统版本：").append(Build.VERSION.RELEASE);
        builder.append("\n系统API版本号：").append(Build.VERSION.SDK_INT);
        builder.append("\n\n硬件信息：");
        builder.append("\n设备名称：").append(Build.MODEL);
        builder.append("\n手机厂商：").append(Build.PRODUCT);
        builder.append("\n硬件制造商：").append(Build.MANUFACTURER);
        builder.append("\n硬件名称：").append(Build.FINGERPRINT);
        builder.append("\n内核命令行中的硬件名称：").append(Build.HARDWARE);
        builder.append("\n主板名称：").append(Build.BOARD);
        builder.append("\n系统定制商：").append(Build.BRAND);
        builder.append("\n显示屏参数：").append(Build.DISPLAY);
        builder.append("\nbuild类型：").append(Build.TYPE);
        builder.append("\n支持ABI：").append(Arrays.toString(Build.SUPPORTED_ABIS));
        builder.append("\n");

        return builder.toString();
    }
}
