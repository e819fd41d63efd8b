/*
 * Static helpers for the demo app: one switches an activity window to full screen, two turn a
 * bitmap or a file into a content URI through FileProvider, and one shows a dialog whose confirm
 * button crashes the app. getUriFromBitmap writes a PNG into the external cache and then hands
 * that file to getUriFromFile, which builds the URI.
 */
package com.dalverex.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * demo 工具类
 */
public class DemoUtils {

    private static final String TAG = "dalverex_sdk_demo";

    /**
     * 适配全屏模式：去除标题、隐藏状态栏与导航栏
     *
     * @param window activity 的 window
     */
    public static void adaptActivityFullScreen(Window window) {
        // requestFeature must run before the content view is set, or Android throws, so call this
        // early in onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // This second call replaces the value set just above rather than adding to it, so only
        // this set of flags is in effect: immersive sticky hides the status and navigation bars
        // until the user swipes, and the layout flags let content draw behind them.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * 获取bitmap转换的uri
     */
    public static Uri getUriFromBitmap(Context context, Bitmap bmp) {
        FileOutputStream fos = null;
        File file = null;
        String tmpPath = context.getExternalCacheDir().getAbsolutePath() + "/share";
        try {
            File dir = new File(tmpPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name is the current time in milliseconds. Two calls in the same millisecond
            // get the same file: createNewFile leaves the existing file in place and the stream
            // then overwrites it.
            String imageFile = tmpPath + "/" + System.currentTimeMillis() + ".png";
            file = new File(imageFile);
            file.createNewFile();
            fos = new FileOutputStream(file);

            // PNG is lossless, so the quality value 20 has no effect. Any exception from here back
            // to the mkdirs call is printed, and the method then returns null.
            bmp.compress(Bitmap.CompressFormat.PNG, 20, fos);
            fos.flush();
            return getUriFromFile(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * 获取文件转换后的uri
     */
    public static Uri getUriFromFile(Context context, File file) {
        if (file == null) {
            Log.d(TAG, "file is null");
            return null;
        }
        // A missing file is only logged and the URI is still built. getUriForFile throws unless a
        // provider with this authority is declared and its paths cover the file.
        if (!file.exists()) {
            Log.d(TAG, "file non-existent");
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * 主动触发空指针异常，用于测试 demo 是否能正常闪退并记录日志
     */
    public static void makeCrash(Context context) {
        new AlertDialog.Builder(context)
            .setMessage("即将手动触发一个空指针异常，该操作将导致 demo 闪退，用来测试本地闪退日志功能。日志文件保存在应用外部缓存目录下的 dalverex 文件夹中。")
            .setPositiveButton("确认", (dialog, which) -> {
                // This is thrown on the UI thread inside the click listener, so nothing catches it
                // and the process crashes.
                throw new NullPointerException("这是一个手动触发的空指针异常");
            })
            .setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            })
            .create().show();
    }
}
