/*
 * Connects Unity C# code to the Dalverex SDK through static methods: each call forwards to
 * DalverexSDK.getInstance(), and SDK listener results are wrapped by sendUnityEvent into one JSON
 * envelope, which is delivered through UnityPlayer.UnitySendMessage found by reflection. init must
 * come first: it stores the GameObject and method that events are sent to, keeps a weak reference
 * to the activity, and registers the init, global logout and tap-moment listeners. login,
 * bindLogin and pay refuse to run until init has reported success. Calls that take an activity are
 * posted to its UI thread through runOnAndroidUiThread, and shareTextNatively also waits until
 * that posted work has finished.
 */
package com.dalverex.unity;

import android.app.Activity;
import android.util.Log;

import com.dalverex.Jp.DalverexSDK;
import com.dalverex.Jp.listener.CommonCallback;
import com.dalverex.Jp.listener.ExitGameListener;
import com.dalverex.Jp.listener.InitListener;
import com.dalverex.Jp.listener.LoginListener;
import com.dalverex.Jp.listener.LogoutListener;
import com.dalverex.Jp.listener.PayListener;
import com.dalverex.Jp.listener.RewardAdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Unity 调用 DalverexSDK 的桥接层。
 *
 * 使用建议：
 * 1. Unity 侧在加载完成后调用 {@link #init(Activity, String, String)} 传入 GameObject 和方法名。
 * 2. 所有回调都会通过 {@link com.unity3d.player.UnityPlayer#UnitySendMessage(String, String, String)}
 *    将 JSON 字符串发回 Unity，C# 侧统一解析 code/data 字段。
 * 3. 对于需要用户交互的方法（登录、支付、广告等），内部自动切到 Android 主线程执行，避免视图相关问题。
 */
public class DalverexUnityBridge {

    private static final String TAG = "DalverexUnityBridge";

    /** Unity 侧回调的对象和方法 */
    private static String sUnityCallbackGameObject;
    /**
     * sendUnityEvent delivers nothing unless both this and the GameObject name are non-null. Until
     * init sets them, every event is logged and dropped.
     */
    private static String sUnityCallbackMethod;

    /** 弱引用持有当前 Activity，避免内存泄漏 */
    private static WeakReference<Activity> sActivityRef;

    /** 记录初始化成功状态，便于前置校验 */
    private static boolean sHasInitSuccess = false;

    /**
     * 初始化 SDK 并注册回调。可在任意线程调用，内部会自动切换到主线程。
     *
     * @param activity         Unity 的当前 Activity
     * @param gameObjectName   Unity 注册的 GameObject 名称
     * @param methodName       Unity 侧接收回调的方法名
     */
    public static void init(final Activity activity,
        String gameObjectName,
        String methodName) {
        // The target and activity are stored before anything is posted, so events the SDK raises
        // during initialization already have a destination. A later init call overwrites them.
        sUnityCallbackGameObject = gameObjectName;
        sUnityCallbackMethod = methodName;
        sActivityRef = new WeakReference<>(activity);

        runOnAndroidUiThread(activity, () -> {
            // onSuccess and onFailed set the flag that login, bindLogin and pay check. Until one
            // of them fires, those calls answer with code -1 and "init not finished".
            DalverexSDK.getInstance().sdkInitialize(activity, new InitListener() {
                @Override
                public void onSuccess() {
                    sHasInitSuccess = true;
                    sendUnityEvent("init", 0, "success", null);
                }

                @Override
                public void onFailed() {
                    sHasInitSuccess = false;
                    sendUnityEvent("init", -1, "failed", null);
                }
            });

            // A new listener is registered on each init call. The SDK's logout code becomes the
            // envelope code, and its message is placed in data._event.
            DalverexSDK.getInstance().setGlobalLogoutListener(new LogoutListener() {
                @Override
                public void onLogoutSuccess(int code, String msg) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("_event", msg);
                        sendUnityEvent("logout", code, "logout success", data);
                    } catch (Exception e) {
                        Log.e(TAG, "onLogoutSuccess json error", e);
                    }
                }
            });

            // The envelope code here is always 0; the SDK's own code and message appear only
            // inside data.
            DalverexSDK.getInstance().setGlobalTapMomentCallback(new CommonCallback() {
                @Override
                public void onResult(int code, String msg) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("code", code);
                        data.put("msg", msg);
                        sendUnityEvent("tapMoment", 0, "tap moment callback", data);
                    } catch (Exception e) {
                        Log.e(TAG, "tapMoment json error", e);
                    }
                }
            });
        });
    }

    /**
     * 调起 SDK 登录界面。
     */
    public static void login(final Activity activity) {
        // This flag is checked on the calling thread before anything is posted. If init never ran,
        // the callback target is also unset, so this rejection only reaches the log.
        if (!sHasInitSuccess) {
            sendUnityEvent("login", -1, "init not finished", null);
            return;
        }
        // A success reaches Unity as
        // {"type":"login","code":0,"message":"success","data":{"sdkUid":...,"sign":...}}. A
        // failure uses code -1 and carries the SDK message in data.error.
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().login(activity, new LoginListener() {
            @Override
            public void onSuccess(String sdkUid, String sign) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("sdkUid", sdkUid);
                    data.put("sign", sign);
                    sendUnityEvent("login", 0, "success", data);
                } catch (Exception e) {
                    Log.e(TAG, "login json error", e);
                }
            }

            @Override
            public void onFailed(String msg) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("error", msg);
                    sendUnityEvent("login", -1, "failed", data);
                } catch (Exception e) {
                    Log.e(TAG, "login json error", e);
                }
            }
        }));
    }

    /**
     * 调起 Dalverex 账号绑定登录界面。
     *
     * @param uniqueId 业务侧绑定登录唯一标识
     */
    public static void bindLogin(final Activity activity, String uniqueId) {
        if (!sHasInitSuccess) {
            sendUnityEvent("bindLogin", -1, "init not finished", null);
            return;
        }
        // uniqueId is echoed back in data on both success and failure, so Unity can match each
        // result to its request.
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().bindLogin(activity, uniqueId, new LoginListener() {
            @Override
            public void onSuccess(String sdkUid, String sign) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("sdkUid", sdkUid);
                    data.put("sign", sign);
                    data.put("uniqueId", uniqueId);
                    sendUnityEvent("bindLogin", 0, "success", data);
                } catch (Exception e) {
                    Log.e(TAG, "bindLogin json error", e);
                }
            }

            @Override
            public void onFailed(String msg) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("error", msg);
                    data.put("uniqueId", uniqueId);
                    sendUnityEvent("bindLogin", -1, "failed", data);
                } catch (Exception e) {
                    Log.e(TAG, "bindLogin json error", e);
                }
            }
        }));
    }

    /**
     * 退出当前账号（无回调）。
     */
    public static void logout() {
        // This runs on the caller's thread, not the UI thread, has no init check and sends no
        // event to Unity.
        DalverexSDK.getInstance().logout();
    }

    /**
     * 进服时调用（无回调）。
     */
    public static void enterServer(String serverId,
        String serverName,
        String roleId,
        String roleName,
        String roleLevel,
        String vipLevel) {
        // The arguments pass through unchanged on the caller's thread, and nothing is reported
        // back to Unity; updateRole below behaves the same way.
        DalverexSDK.getInstance().enterServer(serverId, serverName, roleId, roleName, roleLevel, vipLevel);
    }

    /**
     * 角色信息变更后调用（无回调）。
     */
    public static void updateRole(String serverId,
        String serverName,
        String roleId,
        String roleName,
        String roleLevel,
        String vipLevel) {
        DalverexSDK.getInstance().updateRole(serverId, serverName, roleId, roleName, roleLevel, vipLevel);
    }

    /**
     * 调起支付流程。
     */
    public static void pay(final Activity activity, final String productId, final String orderId, final String extra) {
        if (!sHasInitSuccess) {
            sendUnityEvent("pay", -1, "init not finished", null);
            return;
        }
        // productId, orderId and extra are echoed in data as skuId, cpOrderId and extra.
        // JSONObject.put removes a key whose value is null, so a null extra simply leaves that key
        // out.
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().pay(activity, productId, orderId, extra, new PayListener() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("result", msg);
                    data.put("skuId", productId);
                    data.put("cpOrderId", orderId);
                    data.put("extra", extra);
                    sendUnityEvent("pay", 0, "success", data);
                } catch (Exception e) {
                    Log.e(TAG, "pay json error", e);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("code", code);
                    data.put("msg", msg);
                    data.put("skuId", productId);
                    data.put("cpOrderId", orderId);
                    data.put("extra", extra);
                    // On failure the SDK's code becomes the envelope code, so Unity sees the SDK's
                    // own error code instead of a fixed -1.
                    sendUnityEvent("pay", code, "failed", data);
                } catch (Exception e) {
                    Log.e(TAG, "pay json error", e);
                }
            }
        }));
    }

    /**
     * 打开激励广告（不校验）。
     */
    public static void openRewardAd(final Activity activity) {
        // There is no init check here, unlike login and pay. Every listener callback is reported
        // under type rewardAd and is told apart by data._event.
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().openRewardAd(activity, new RewardAdListener() {
            @Override
            public void onAdShow() {
                sendSimpleRewardEvent("onAdShow");
            }

            @Override
            public void onAdClick() {
                sendSimpleRewardEvent("onAdClick");
            }

            @Override
            public void onSkip() {
                sendSimpleRewardEvent("onSkip");
            }

            @Override
            public void onRewardArrived() {
                sendSimpleRewardEvent("onRewardArrived");
            }

            @Override
            public void onAdClose() {
                sendSimpleRewardEvent("onAdClose");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("_event", "onError");
                    data.put("code", errorCode);
                    data.put("msg", errorMsg);
                    sendUnityEvent("rewardAd", errorCode, "error", data);
                } catch (Exception e) {
                    Log.e(TAG, "rewardAd json error", e);
                }
            }
        }));
    }

    /**
     * 打开激励广告并校验 (透传)。
     *
     * @param userId      玩家唯一标识
     * @param amount      奖励数量
     * @param customData  自定义数据
     */
    public static void openRewardAdVerified(final Activity activity,
                                            final String userId,
                                            final int amount,
                                            final String customData) {
        // A null userId or customData is replaced by an empty string before it reaches the SDK;
        // amount is passed through as given.
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().openRewardAdVerified(activity,
            userId != null ? userId : "",
            amount,
            customData != null ? customData : "",
            new RewardAdListener() {
                @Override
                public void onAdShow() {
                    sendSimpleRewardEvent("onAdShow");
                }

                @Override
                public void onAdClick() {
                    sendSimpleRewardEvent("onAdClick");
                }

                @Override
                public void onSkip() {
                    sendSimpleRewardEvent("onSkip");
                }

                @Override
                public void onRewardArrived() {
                    sendSimpleRewardEvent("onRewardArrived");
                }

                @Override
                public void onRewardVerify(boolean verify, int rewardAmount, String rewardName, int code, String msg) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("_event", "onRewardVerify");
                        data.put("isVerify", verify);
                        data.put("rewardAmount", rewardAmount);
                        data.put("rewardName", rewardName);
                        data.put("code", code);
                        data.put("msg", msg == null ? "" : msg);
                        // The verification code becomes the envelope code, and a null msg is sent
                        // as an empty string, so the msg key is always present.
                        sendUnityEvent("rewardAd", code, "onRewardVerify", data);
                    } catch (Exception e) {
                        Log.e(TAG, "rewardAd verified json error", e);
                    }
                }

                @Override
                public void onAdClose() {
                    sendSimpleRewardEvent("onAdClose");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("_event", "onError");
                        data.put("code", errorCode);
                        data.put("msg", errorMsg);
                        sendUnityEvent("rewardAd", errorCode, "error", data);
                    } catch (Exception e) {
                        Log.e(TAG, "rewardAd json error", e);
                    }
                }
            }));
    }

    /**
     * Both reward-ad methods use this helper. For example, onAdClose produces type rewardAd, code
     * 0, message onAdClose and data._event onAdClose.
     */
    private static void sendSimpleRewardEvent(String event) {
        try {
            JSONObject data = new JSONObject();
            data.put("_event", event);
            sendUnityEvent("rewardAd", 0, event, data);
        } catch (Exception e) {
            Log.e(TAG, "rewardAd simple json error", e);
        }
    }

    /**
     * 发起 TapTap 应用评分（无回调）。
     */
    public static void openTapReview(String appId) {
        // This runs on the caller's thread and sends no event to Unity.
        DalverexSDK.getInstance().openTapReview(appId);
    }

    /**
     * 打开 TapTap 分享。
     */
    public static void openTapShare(final Activity activity,
                                    final String appId,
                                    final String title,
                                    final String description,
                                    final String imageUrl,
                                    final String imagePath,
                                    final String shareSource) {
        // appId is not passed to the SDK; it is only echoed back as data.tapAppId. The fifth SDK
        // argument is always passed as null.
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().openTapShare(activity,
            title,
            description,
            imageUrl,
            imagePath,
            null,
            shareSource,
            (code, msg) -> {
                try {
                    JSONObject data = new JSONObject();
                    data.put("tapAppId", appId);
                    data.put("code", code);
                    data.put("msg", msg);
                    sendUnityEvent("tapShare", code, "tap share callback", data);
                } catch (Exception e) {
                    Log.e(TAG, "tapShare json error", e);
                }
            }));
    }

    /**
     * 分享文本。
     *
     * @return 错误码，可直接回传给 Unity。
     */
    public static int shareTextNatively(final Activity activity, final String title, final int scene) {
        // If the posted task throws before assigning a result, -3 is what gets returned:
        // runOnAndroidUiThread logs the exception, and the finally block still releases the latch.
        int[] ret = {-3};
        // Unity calls from its own thread, so the posted task is awaited before its result returns.
        CountDownLatch done = new CountDownLatch(1);
        // On the UI thread, runOnUiThread runs the task at once, so the await below returns
        // immediately instead of waiting on its own thread. With no activity available at all, the
        // task runs inline.
        runOnAndroidUiThread(activity, () -> {
            try {
                ret[0] = DalverexSDK.getInstance().shareTextNatively(activity, title, scene);
                sendShareNativeResult("shareText", ret[0]);
            } finally {
                done.countDown();
            }
        });
        try {
            // If the waiting thread is interrupted, its interrupt flag is restored and ret[0] is
            // returned as it stands, which may still be -3 while the task is pending.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ret[0];
    }

    /**
     * 分享图片。
     * 暂不支持，固定回传并返回 -1。
     */
    public static int shareImagesNatively(final Activity activity, final int scene) {
        sendShareNativeResult("shareImages", -1);
        return -1;
    }

    /**
     * The result and the envelope code carry the same value. For example, shareText returning 0
     * gives code 0 with data {shareType: shareText, result: 0}.
     */
    private static void sendShareNativeResult(String type, int code) {
        try {
            JSONObject data = new JSONObject();
            data.put("shareType", type);
            data.put("result", code);
            sendUnityEvent("shareNative", code, "share native result", data);
        } catch (Exception e) {
            Log.e(TAG, "shareNative json error", e);
        }
    }

    /**
     * 打开 TapTap 动态页面（无回调）。
     */
    public static void openTapMoment() {
        // Passing null makes runOnAndroidUiThread fall back to the activity saved by init. If that
        // activity is gone, the SDK call runs on the caller's thread.
        runOnAndroidUiThread(null, () -> DalverexSDK.getInstance().openTapMoment());
    }

    /**
     * 打开退出确认弹框。
     */
    public static void exitGame(final Activity activity, final boolean showThirdExit) {
        // Only confirm and cancel are reported, each with envelope code 0 and the action given
        // both as the message and as data.action.
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().exitGame(activity, showThirdExit, new ExitGameListener() {
            @Override
            public void onConfirm() {
                sendExitEvent("confirm");
            }

            @Override
            public void onCancel() {
                sendExitEvent("cancel");
            }
        }));
    }

    private static void sendExitEvent(String action) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", action);
            sendUnityEvent("exitGame", 0, action, data);
        } catch (Exception e) {
            Log.e(TAG, "exitGame json error", e);
        }
    }

    /**
     * These lifecycle methods forward the same SDK calls as DalverexUnityPlayerActivity; using both
     * routes delivers each event to the SDK twice.
     */
    public static void onStart(final Activity activity) {
        // When called off the UI thread, this call is posted, so the SDK may receive the event
        // after the activity callback that triggered it has already returned.
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().onStart(activity));
    }

    public static void onResume(final Activity activity) {
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().onResume(activity));
    }

    public static void onPause(final Activity activity) {
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().onPause(activity));
    }

    public static void onStop(final Activity activity) {
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().onStop(activity));
    }

    public static void onDestroy(final Activity activity) {
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance().onDestroy(activity));
    }

    public static void onRequestPermissionsResult(final Activity activity,
                                                  final int requestCode,
                                                  final String[] permissions,
                                                  final int[] grantResults) {
        runOnAndroidUiThread(activity, () -> DalverexSDK.getInstance()
            .onRequestPermissionsResult(activity, requestCode, permissions, grantResults));
    }

    /**
     * 将事件通过 UnitySendMessage 传回 Unity 侧。
     */
    private static void sendUnityEvent(String type, int code, String message, JSONObject data) {
        // type and code are always set in the envelope; message and data are added only when they
        // are non-null.
        if (sUnityCallbackGameObject == null || sUnityCallbackMethod == null) {
            Log.w(TAG, "Unity callback target not set, ignore event: " + type);
            return;
        }

        try {
            JSONObject payload = new JSONObject();
            payload.put("type", type);
            payload.put("code", code);
            if (message != null) {
                payload.put("message", message);
            }
            if (data != null) {
                payload.put("data", data);
            }
            // A JSONException while building the envelope is logged, and the event is dropped
            // without a retry.
            sendUnityMessageInternal(sUnityCallbackGameObject, sUnityCallbackMethod, payload.toString());
        } catch (Exception e) {
            Log.e(TAG, "sendUnityEvent error", e);
        }
    }

    private static void sendUnityMessageInternal(String gameObject, String method, String jsonPayload) {
        try {
            // UnityPlayer is looked up by name on every send. If the class or method is missing,
            // or the call throws, the Throwable is logged and the event is lost.
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = unityPlayer.getMethod("UnitySendMessage",
                String.class,
                String.class,
                String.class);
            // The first argument is null because UnitySendMessage is static.
            unitySendMessage.invoke(null, gameObject, method, jsonPayload);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to send message to Unity", t);
        }
    }

    /**
     * 确保需要 Activity 的接口在 Android UI 线程执行，避免直接在 Unity 线程创建视图。
     */
    private static void runOnAndroidUiThread(final Activity activity, final Runnable task) {
        // An explicit activity takes priority. Otherwise the activity held weakly since init is
        // used, which is null if it has been collected or init never ran.
        final Activity safeActivity = activity != null ? activity : getActivityOrNull();
        if (safeActivity == null) {
            // In this fallback the task runs on the caller's thread without the try/catch below,
            // so any exception reaches the caller.
            task.run();
            return;
        }
        safeActivity.runOnUiThread(() -> {
            // Exceptions from posted tasks are logged and swallowed, so a failing SDK call sends
            // no event to Unity.
            try {
                task.run();
            } catch (Throwable t) {
                Log.e(TAG, "runOnAndroidUiThread crashed", t);
            }
        });
    }

    private static Activity getActivityOrNull() {
        return sActivityRef != null ? sActivityRef.get() : null;
    }
}
