/*
 * Wraps the ad-conversion SDK's event reporting behind a lazily created singleton. initSDK has to
 * run first: it configures the SDK only when SdkConfig has the feature on. The initialized flag
 * turns true only when the SDK's own init-success callback fires. Every report method returns
 * without doing anything while that flag is false, so events sent before init succeeds, after an
 * init failure or with the feature off are dropped.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.utils.Logger;

import org.json.JSONObject;

/**
 * 巨量SDK上报
 */
@SuppressWarnings("unused")
public class DYJLHelper {
    public final static String REGISTER_TYPE_TAP = "tap_register";//用户注册成功，用户注册账号类型为TapTap登录时调用该方法
    public final static String REGISTER_TYPE_PHONE = "phone_register";//用户注册成功，用户注册账号类型为手机号码登录时调用该方法
    public final static String REGISTER_TYPE_ROLE = "role_register";//用户注册成功，用户注册账号类型为游戏角色登录时调用该方法
    public final static String LOGIN_TYPE_TAP = "tap_login";//用户登录成功，用户账号类型为TapTap登录时调用该方法
    public final static String LOGIN_TYPE_PHONE = "phone_login";//用户登录成功，用户账号类型为手机号码登录时调用该方法
    public final static String LOGIN_TYPE_ROLE = "role_login";//用户登录成功，用户账号类型为游戏角色登录时调用该方法

    private final static String TAG = "DYJLHelper";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DYJLHelper instance;

    private DYJLHelper() {
    }

    public static DYJLHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from building two instances.
        if (instance == null) {
            synchronized (DYJLHelper.class) {
                if (instance == null) {
                    instance = new DYJLHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 是否已初始化成功
     */
    private boolean initialized = false;

    /**
     * With the feature off this also resets initialized to false, so reports stop even after an
     * earlier successful init.
     */
    public void initSDK(Activity activity, String appKey) {

        if (SdkConfig.getInstance().isJLOpened()) {
            Logger.i(TAG, "initSDK...");
        } else {
            Logger.w(TAG, "\u672a\u5f00\u542f");
            initialized = false;
            return;
        }
        try {
            BDConvertConfig config = new BDConvertConfig();
            config.setAutoSendLaunchEvent(true);// 1. 自动发送启动事件
            config.setPlaySessionEnable(true);// 2. 开启session功能
            config.setEnableOAID(true);// 3. 使用OAID
            // The SDK pulls OAID and Android ID through these callbacks, so it gets whatever
            // SdkConfig holds when it asks, not a value fixed at init.
            config.setCustomOaidCallback(() -> {
                return SdkConfig.getInstance().getOAID();
            });// 4. OAID获取的自定义回调
            config.setCustomAndroidIDCallback(() -> {
                return SdkConfig.getInstance().getAndroidId();
            });// 5. AndroidID获取的自定义回调

            //6. SDK 监听回调
            config.setLifecycleCallback(new BDConvertLifecycleCallback() {

                @Override
                public void onEventSendFailure(String eventName, int errCode, String errMessage, Throwable throwable) {
                    // 事件发送失败回调
                    Logger.e(TAG, "onEventSendFailure: " + eventName + " - errCode:" + errCode + " - " + errMessage, throwable);
                }

                @Override
                public void onEventSendSuccess(String eventName, String platformId) {
                    // 事件发送成功回调
                    Logger.i(TAG, "onEventSendSuccess: " + eventName + " - " + platformId);
                }

                @Override
                public void onInitFailure(int errCode, Throwable throwable) {
                    // 初始化失败回调
                    Logger.e(TAG, "onInitFailure: " + errCode, throwable);
                    // A failed init leaves reporting disabled; nothing here retries, so only a new
                    // initSDK call can enable it.
                    initialized = false;
                }

                @Override
                public void onInitSuccess() {
                    // 初始化成功回调
                    initialized = true;
                    Logger.i(TAG, "onInitSuccess");
                }

                @Override
                public void onOtherError(int errCode, Throwable throwable) {
                    // 其他错误回调
                    Logger.e(TAG, "onOtherError: " + errCode, throwable);
                }
            });
            // 7. 初始化 SDK
            BDConvert.INSTANCE.init(activity, config, activity);
        } catch (Exception | Error e) {
            // Error is caught as well as Exception, so a linkage error from SDK classes absent at
            // runtime is logged instead of crashing the caller; initialized keeps its previous
            // value.
            Logger.w(TAG, "\u8bf7\u68c0\u67e5\u662f\u5426\u96c6\u6210\u5de8\u91cfSDK", e);
        }
    }

    /**
     * 自定义事件上报
     *
     * @param eventName 需要上报事件的名称
     * @param property  事件的属性信息
     */
    public void onCustomEvent(String eventName, JSONObject property) {
        if (!initialized) return;
        try {
            // SDK exceptions are logged here and not passed on to the caller.
            ConvertReportHelper.onEventV3(eventName, property);
        } catch (Exception e) {
            Logger.e(TAG, "\u81ea\u5b9a\u4e49\u4e8b\u4ef6\u4e0a\u62a5\u5f02\u5e38", e);
        }
    }

    /**
     * 关键事件上报
     *
     * @param event 需要上报的关键事件
     */
    public void onKeyEvent(String event) {
        if (!initialized) return;
        try {
            // The key event travels as the origin_event property of one fixed event name,
            // game_addiction, not under its own name.
            JSONObject property = new JSONObject();
            property.put("origin_event", event);
            ConvertReportHelper.onEventV3("game_addiction", property);
        } catch (Exception e) {
            Logger.e(TAG, "\u5173\u952e\u4e8b\u4ef6\u4e0a\u62a5\u5f02\u5e38", e);
        }
    }

    /**
     * 登录事件上报
     *
     * @param loginType 上报登录类型
     */
    public void onLoginEvent(String loginType) {
        if (!initialized) return;
        Logger.i(TAG, "onLoginEvent: " + loginType);
        // The second argument marks the login as successful; unlike the custom and key events
        // there is no try block, so an SDK exception reaches the caller.
        ConvertReportHelper.onLoginEvent(loginType, true);
    }

    public void onPurchaseEvent(
            String eventName,
            String skuName,
            String skuId,
            int unitPrice,
            String currencyType,
            String payType,
            boolean isSuccess,
            int purchaseNumber
    ) {
        if (!initialized) return;
        // Only the SKU name and id are logged; all eight values go to the SDK in the order
        // received.
        Logger.i(TAG, "onPurchaseEvent: skuName = " + skuName + ", skuId = " + skuId);
        ConvertReportHelper.onEventPurchase(
                eventName,
                skuName,
                skuId,
                unitPrice,
                currencyType,
                payType,
                isSuccess,
                purchaseNumber
        );
    }

    /**
     * 注册事件上报
     *
     * @param registerType 上报注册类型
     */
    public void onRegisterEvent(String registerType) {
        if (!initialized) return;
        Logger.i(TAG, "onRegisterEvent: " + registerType);
        // Registration is always reported as successful.
        ConvertReportHelper.onEventRegister(registerType, true);
    }
}
