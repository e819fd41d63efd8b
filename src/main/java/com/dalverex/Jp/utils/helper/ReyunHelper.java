/*
 * Wraps the Tracking library behind an on/off check. preInit and init do nothing unless SdkConfig
 * marks tracking as opened. init sets sdkInitialized only when the library call returns without
 * throwing. Until then, the exit, device-id and event-report methods do nothing.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.content.Context;

import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.utils.Logger;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

/**
 * 热云数据追踪助手类
 * 单例模式
 */
public class ReyunHelper {
    private static final String tag = "ReyunHelper"; // 此类的TAG
    private static volatile ReyunHelper instance; // 热云数据追踪助手实例
    private boolean sdkInitialized = false; // SDK初始化状态
    private ReyunHelper() {
    }
    /**
     * 获取热云数据追踪助手实例, 单例模式
     *
     * @return 热云数据追踪助手实例
     */
    public static ReyunHelper getInstance() {
        if (instance == null) {
            synchronized (ReyunHelper.class) {
                if (instance == null) {
                    instance = new ReyunHelper();
                }
            }
        }
        return instance;
    }
    /**
     * 退出SDK
     *
     */
    public void exitSdk() {
        if (!sdkInitialized) return;
        Tracking.exitSdk();
    }

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public String getDeviceId() {
        // Returns an empty string, not null, until init has succeeded.
        if (!sdkInitialized) return "";
        return Tracking.getDeviceId();
    }

    /**
     * 初始化热云SDK
     *
     * @param activity 当前Activity
     * @param appKey   热云appKey
     */
    public void init(Activity activity, String appKey) {
        if (!SdkConfig.getInstance().isReyunOpened()) {
            Logger.w(tag, "未开启"); //判断是否开启
            return;
        }
        try {
            Logger.i(tag, "热云初始化");
            InitParameters params = new InitParameters();
            params.appKey = appKey;
            // The channel id is fixed; only the app key comes from the server config.
            params.channelId = "_default_";
            Tracking.initWithKeyAndChannelId(activity.getApplication(), params);
            // Set only after the init call returns; an exception or Error leaves it false, so
            // later reports stay skipped.
            sdkInitialized = true;
        } catch (Exception | Error e) {
            Logger.w(tag, "请检查是否集成热云SDK", e);
        }
    }

    /**
     * 预初始化热云SDK
     *
     * @param context 应用或当前Activity上下文
     * @param appKey  热云appKey
     */
    public void preInit(Context context, String appKey) {
        if (!SdkConfig.getInstance().isReyunOpened()) {
            return;
        }
        try {
            Logger.i(tag, "热云预初始化");
            Tracking.preInit(context.getApplicationContext(), appKey);
        } catch (Exception | Error e) {
            Logger.w(tag, "请检查是否集成热云SDK", e);
        }
    }

    /**
     * 上报登录成功事件
     * @param accountId 账号ID
     */
    public void reportLoginSuccess(String accountId) {
        // Event reports are dropped without logging while sdkInitialized is false.
        if (!sdkInitialized) return;
        Logger.i(tag, "登录事件上报");
        Tracking.setLoginSuccessBusiness(accountId);
    }

    /**
     * 上报注册事件
     * @param accountId 账号ID
     */
    public void reportRegister(String accountId) {
        if (!sdkInitialized) return;
        Logger.i(tag, "注册事件上报");
        Tracking.setRegisterWithAccountID(accountId);
    }
}
