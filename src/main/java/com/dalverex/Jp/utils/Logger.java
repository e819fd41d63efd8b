/*
 * Static logger that sends leveled messages to Logcat and, optionally, to numbered daily log
 * files. init must run first: until then every message is dropped, and a second init is ignored.
 * Each call is filtered by the configured level, printed to android.util.Log under one fixed tag
 * with the caller's tag inside the text, and, for file output, formatted on the caller's thread
 * and queued on a single-thread executor that appends it to the current file. rotateLogFile
 * chooses or frees a numbered file for the day, shifting older ones when all are full. The config,
 * current path and size are static state shared by caller threads and the executor thread.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logger {
    private static final String TAG = "hilog";
    // 日志配置参数
    private static Config config = null;
    // 日志级别枚举
    public enum Level {
        /**
         * The numbers match android.util.Log priorities and are compared numerically to filter
         * messages.
         */
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6);

        public final int value;

        Level(int value) {
            this.value = value;
        }
    }
    // 日志文件写入线程池
    private static ExecutorService executor;
    // 日期格式化
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat fullDateFormat;
    // 当前日志文件路径
    private static String logFilePath;
    // 当前日志文件大小
    private static long currentFileSize;

    /**
     * Fields are read on every log call, so changing them after init, as updateEnableLog does,
     * takes effect at once; file output stays off unless enableFile is set.
     */
    public static class Config {
        public String logDir;
        public String logPrefix = "hilog";
        /**
         * With the default 5 backups, up to five files of about 10 MiB each are kept per day.
         */
        public int maxFileSize = 10 * 1024 * 1024; // 10MB
        public int maxBackupFiles = 5;
        public Level logLevel = Level.DEBUG;
        public boolean enableConsole = true;
        public boolean enableFile = false;
    }

    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, Config customConfig) {
        // Only the first init takes effect; a later call with a different config is ignored.
        if (config != null) return;
        config = customConfig != null ? customConfig : new Config();

        if (TextUtils.isEmpty(Logger.config.logDir)) {
            // Falls back to the app's external files folder "dalverex" when no directory is
            // configured.
            Logger.config.logDir = context.getExternalFilesDir("dalverex").getAbsolutePath();
        }

        // 创建日志目录
        File logDir = new File(Logger.config.logDir);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        // 初始化线程池
        executor = Executors.newSingleThreadExecutor();

        // 初始化日期格式
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

        // 初始化日志文件
        rotateLogFile();
    }

    // ========== 快捷方法 ==========
    public static void v(String msg) { logInternal(Level.VERBOSE, TAG, msg, null); }
    public static void v(String tag, String msg) { logInternal(Level.VERBOSE, tag, msg, null); }
    public static void v(String tag, String msg, Throwable tr) { logInternal(Level.VERBOSE, tag, msg, tr); }

    public static void d(String msg) { logInternal(Level.DEBUG, TAG, msg, null); }
    public static void d(String tag, String msg) { logInternal(Level.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable tr) { logInternal(Level.DEBUG, tag, msg, tr); }

    public static void i(String msg) { logInternal(Level.INFO, TAG, msg, null); }
    public static void i(String tag, String msg) { logInternal(Level.INFO, tag, msg, null); }
    public static void i(String tag, String msg, Throwable tr) { logInternal(Level.INFO, tag, msg, tr); }

    public static void w(String msg) { logInternal(Level.WARN, TAG, msg, null); }
    public static void w(String tag, String msg) { logInternal(Level.WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable tr) { logInternal(Level.WARN, tag, msg, tr); }

    public static void e(String msg) { logInternal(Level.ERROR, TAG, msg, null); }
    public static void e(String tag, String msg) { logInternal(Level.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable tr) { logInternal(Level.ERROR, tag, msg, tr); }

    // ========== 核心实现 ==========
    private static void logInternal(Level level, String tag, String msg, Throwable tr) {
        // Before init every message is silently dropped.
        if (config == null) return;
        // With the default DEBUG (3), VERBOSE (2) is dropped and INFO (4) passes.
        if (level.value < config.logLevel.value) return;

        // 控制台输出
        if (config.enableConsole) {
            // Logcat always sees the fixed tag "hilog"; the caller's tag is put in the text, e.g.
            // "[Net] >>> msg".
            String formatMsg = "[" + tag + "] >>> " + msg;
            switch (level) {
                case VERBOSE:
                    android.util.Log.v(TAG, formatMsg, tr);
                    break;
                case DEBUG:
                    android.util.Log.d(TAG, formatMsg, tr);
                    break;
                case INFO:
                    android.util.Log.i(TAG, formatMsg, tr);
                    break;
                case WARN:
                    android.util.Log.w(TAG, formatMsg, tr);
                    break;
                case ERROR:
                    android.util.Log.e(TAG, formatMsg, tr);
                    break;
            }
        }

        // 文件输出
        if (config.enableFile) {
            // Formatting here, on the caller's thread, makes the timestamp and thread name those
            // of the caller rather than of the writer thread.
            String logEntry = formatLogEntry(level, tag, msg, tr);
            writeToFile(logEntry);
        }
    }

    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe; yields "time
     * [INFO][main][tag] >>> msg", with any stack trace on the following lines.
     */
    private static synchronized String formatLogEntry(Level level, String tag, String msg, Throwable tr) {
        StringBuilder sb = new StringBuilder();
        sb.append(fullDateFormat.format(new Date())).append(" [");
        sb.append(level.name()).append("]");
        sb.append("[").append(Thread.currentThread().getName()).append("]");

        // An empty tag leaves out the tag bracket and the arrow.
        if(!TextUtils.isEmpty(tag)) {
            sb.append("[").append(tag).append("] >>> ");
        }
        sb.append(msg);

        if (tr != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            sb.append("\n").append(sw.toString());
        }
        return sb.toString();
    }

    // ========== 文件操作 ==========
    private static synchronized void rotateLogFile() {
        // 生成基础文件名
        String dateStr = dateFormat.format(new Date());
        String baseName = config.logPrefix + "_" + dateStr;

        // 寻找可用文件名
        File logFile = null;
        // Takes the first number whose file is missing or under the size limit; with _1 full and
        // _2 at 3 MB, _2 is chosen.
        for (int i = 1; i <= config.maxBackupFiles; i++) {
            String fileName = baseName + "_" + i + ".log";
            File file = new File(config.logDir, fileName);

            if (!file.exists() || file.length() < config.maxFileSize) {
                logFile = file;
                break;
            }
        }

        // 如果所有文件都已写满，覆盖最旧的文件
        if (logFile == null) {
            File oldestFile = new File(config.logDir, baseName + "_1.log");
            if (oldestFile.exists()) {
                oldestFile.delete();
            }

            // 重命名其他文件
            for (int i = 2; i <= config.maxBackupFiles; i++) {
                File currentFile = new File(config.logDir, baseName + "_" + i + ".log");
                if (currentFile.exists()) {
                    File newName = new File(config.logDir, baseName + "_" + (i-1) + ".log");
                    if (newName.exists()) {
                        newName.delete();
                    }
                    currentFile.renameTo(newName);
                }
            }

            logFile = new File(config.logDir, baseName + "_" + config.maxBackupFiles + ".log");
        }

        logFilePath = logFile.getAbsolutePath();
        // Starting from the existing length makes appends to a partly filled file count toward the
        // limit.
        currentFileSize = logFile.exists() ? logFile.length() : 0;

        // 写入文件头
        writeToFile("========== LOGGER STARTED ==========");
    }

    /**
     * Returns at once; the actual write runs later on the executor thread.
     */
    private static synchronized void writeToFile(final String message) {
        if (!config.enableFile || TextUtils.isEmpty(logFilePath)) return;

        executor.execute(() -> {
            FileWriter writer = null;
            try {
                // The size is checked before writing, so a file can pass maxFileSize by one entry
                // before the next write rotates it.
                if (currentFileSize > config.maxFileSize) {
                    rotateLogFile();
                }
                writer = new FileWriter(logFilePath, true);
                writer.write(message + "\n");
                writer.flush();
                // Size is tracked as characters plus one for the newline, not as encoded bytes.
                currentFileSize += message.length() + 1;
            } catch (IOException e) {
                android.util.Log.e(TAG, "Failed to write log to file!", e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {}
                }
            }
        });
    }

    // ========== 工具方法 ==========
    public static void clearLogFiles() {
        // Queued on the executor so deletion runs after writes already waiting.
        executor.execute(() -> {
            File[] logFiles = getLogFiles();
            if (logFiles != null) {
                for (File file : logFiles) {
                    file.delete();
                }
            }
        });
    }

    public static File[] getLogFiles() {
        // Matches every file with the prefix and a .log ending; listFiles gives null when the
        // directory is missing or cannot be read.
        return new File(config.logDir).listFiles((dir, name) -> {
            return name.startsWith(config.logPrefix) && name.endsWith(".log");
        });
    }

    /**
     * Switches Logcat and file output together; before init it does nothing.
     */
    public static void updateEnableLog(boolean enable) {
        if (config != null) {
            config.enableConsole = enable;
            config.enableFile = enable;
        }
    }

    /**
     * Already queued writes still finish, but later tasks are rejected by the executor.
     */
    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }
}
