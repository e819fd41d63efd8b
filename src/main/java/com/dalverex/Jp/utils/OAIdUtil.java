/*
 * Fetches the device OAID through the DeviceID library and hands exactly one result to each
 * request's listener. The value is "0" when the device is unsupported, the lookup fails, or
 * nothing arrives within 3500 ms. notifyListener clears the stored listener after the first
 * delivery, so later results are logged and dropped. A new getOAId call replaces the stored
 * listener, so the previous request's fallback no longer fires.
 */
package com.dalverex.Jp.utils;

import android.app.Application;
import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

public class OAIdUtil {
    private static final String TAG = OAIdUtil.class.getSimpleName();

    private OAIdListener listener;
    private static volatile OAIdUtil instance;

    private OAIdUtil() {
    }

    public static OAIdUtil getInstance() {
        if (instance == null) {
            synchronized (OAIdUtil.class) {
                if (instance == null) {
                    instance = new OAIdUtil();
                }
            }
        }
        return instance;
    }

    public void getOAId(Context context, OAIdListener listener) {
        this.listener = listener;

        //获取OAId
        if (DeviceID.supportedOAID(context)) {
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String result) {
                    Logger.i(TAG, "getOaid: " + result);
                    notifyListener(result);
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    Logger.e(TAG, "getOaid error: " + error.getMessage());
                    notifyListener("0");
                }
            });
        } else {
            Logger.e(TAG, "getOaid failed: device unsupported");
            // This path notifies at once, before the fallback thread starts, so that thread later
            // finds the listener cleared.
            notifyListener("0");
        }

        // 保底措施
        new Thread(() -> {
            try {
                Thread.sleep(3500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.i(TAG, "after 3500ms mark");
            // Reference comparison fires the fallback only while this request's listener is still
            // waiting; notifyListener rechecks under its lock.
            if (this.listener == listener) notifyListener("0");
        }).start();
    }


    /**
     * Only logs; nothing is loaded.
     */
    public void loadNativeLibs(Application app) {
        Logger.d(TAG, "no need to load");
    }


    /**
     * Synchronized so the library callback and the fallback thread cannot both deliver a result.
     */
    private synchronized void notifyListener(String oaId) {
        OAIdListener current = listener;
        if (current != null) {
            current.onFinish(oaId);
            listener = null;
        } else {
            Logger.w(TAG, "已经调用过回调方法，不再重复回调");
        }
    }

    /**
     * 获取OAId 回调接口
     */
    public interface OAIdListener {
        void onFinish(String oaId);
    }
}
