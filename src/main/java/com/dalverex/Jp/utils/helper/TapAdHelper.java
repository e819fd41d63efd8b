/*
 * Wraps a rewarded-video ad SDK behind a process-wide singleton. initAd parses the numeric ids,
 * then on the UI thread builds a config with fixed device-permission answers and starts the SDK.
 * The init callbacks set the initialized flag, and on success createAdNative builds adNative on
 * the UI thread. The show methods refuse with error 103 until that flag is true, then build a
 * request from spaceId, the user id, the optional reward data and a JSON extra. They forward every
 * ad callback to the listener passed in.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.RewardAdListener;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ToastUtil;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdLocation;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tap 广告帮助类
 */
public class TapAdHelper {
    /**
     * Shared by the log calls below.
     */
    private static final String logTag = "TapAdHelper";

    /**
     * Last activity handed to initAd or a show method; createAdNative uses it both to reach the UI
     * thread and as the context for the ad native.
     */
    private Activity activity;
    // 广告初始化标识
    private boolean initialized = false;

    // Tap 广告聚合
    private RewardAdListener rewardListener;
    /**
     * Both ids stay 0 until initAd parses them; spaceId is read by every show request.
     */
    private long mediaId = 0L;
    private long spaceId = 0L;
    /**
     * Assigned only by createAdNative, which runs only after a successful DirichletSdk init.
     */
    private DirichletAdNative adNative;

    /**
     * Private so the only instance comes from getInstance.
     */
    private TapAdHelper() {}

    /**
     * volatile so a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile TapAdHelper instance;

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static TapAdHelper getInstance() {
        if (instance == null) {
            synchronized (TapAdHelper.class) {
                // Checked again under the lock so two threads racing past the first check create
                // only one instance.
                if (instance == null) {
                    instance = new TapAdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化广告
     * @param activity 当前上下文
     * @param mediaId 代表网站的身份信息，可以理解为 appId
     * @param mediaName 网站名称，如果有 appName 建议放 appName
     * @param mediaKey 代表网站的身份信息，可以理解为签名信息，用来校验请求是否可用
     * @param spaceId 广告位 Id
     */
    public void initAd(Activity activity,
                       String mediaId, String mediaName, String mediaKey, String spaceId) {
        // Stored before parsing, so even a call that fails below replaces the activity used by
        // later code.
        this.activity = activity;
        Logger.d(logTag, "开始初始化 DirichletAd 聚合广告");
        try {
            // DirichletAd 聚合广告专用长整型参数
            this.mediaId = Long.parseLong(mediaId);
            // If mediaId parses but this one does not, the new mediaId is kept and spaceId keeps
            // its previous value.
            this.spaceId = Long.parseLong(spaceId);
        } catch (Exception e) {
            // For example a spaceId of "abc" throws NumberFormatException; the SDK is not touched
            // and initialized keeps whatever value it had.
            Logger.e(logTag, "广告初始化失败, 媒体参数类型转换错误");
            return;
        }
        // 创建初始化配置类，其构造可以按需使用 Builder 方式构造
        activity.runOnUiThread(() -> {
            // Runs inside the UI-thread lambda, so this.mediaId is read when the lambda runs,
            // after the parse above.
            DirichletAdConfig config = new DirichletAdConfig.Builder()
                    // 代表网站的身份信息，可以理解为 appId
                    .withMediaId(this.mediaId)
                    // 网站名称，如果有 appName 建议放 appName
                    .withMediaName(mediaName)
                    // 代表网站的身份信息，可以理解为签名信息，用来校验请求是否可用
                    .withMediaKey(mediaKey)
                    // 关闭 debug 日志
                    .enableDebug(false)
                    // 自定义 CustomController
                    .withCustomController(new DirichletAdCustomController() {
                        // oaid 由 SdkConfig 提供
                        @Override
                        public String getDevOaid() {
                            // Read each time the SDK asks, so the SDK sees the OAID SdkConfig
                            // holds at that moment, not at init.
                            return SdkConfig.getInstance().getOAID();
                        }

                        // Location access is denied; the SDK only gets the fixed location below.
                        @Override
                        public boolean isCanUseLocation() {
                            return false;
                        }

                        // 通过自定义位置的方式，告诉 sdk 当前的位置
                        @Override
                        public DirichletAdLocation getDirichletAdLocation() {
                            // A constant location, the same on every device.
                            return new DirichletAdLocation(113.3415, 23.1249, 10.0);
                        }

                        // Phone state, Wi-Fi state, external writes and alist are all answered
                        // false; only Android ID is allowed.
                        @Override
                        public boolean isCanUsePhoneState() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseWriteExternal() {
                            return false;
                        }

                        @Override
                        public boolean alist() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseAndroidId() {
                            return true;
                        }

                        // Returns a constant string rather than a real device identifier.
                        @Override
                        public String getDevImei() {
                            return "1";
                        }
                    })
                    .build();
            // 调用 DirichletSdk 初始化方法
            DirichletSdk.init(activity.getApplicationContext(), config, new DirichletSdk.InitListener() {
                // On success the flag is set first and createAdNative is then called; adNative is
                // only ever assigned along this path.
                @Override
                public void onInitSuccess() {
                    // 初始化成功
                    initialized = true;
                    Logger.d(logTag, "广告初始化成功");
                    createAdNative();
                }

                // On failure adNative is not created and the show methods keep reporting error
                // 103; calling initAd again retries.
                @Override
                public void onInitFail(int code, String msg) {
                    // 初始化失败
                    initialized = false;
                    Logger.d(logTag, "广告初始化失败, code = " + code + ", msg = " + msg);
                }
            });
        });
    }

    /**
     * Returns without creating adNative if no activity has been stored.
     */
    private void createAdNative() {
        if (activity == null) {
            return;
        }
        // 初始化成功后再创建 adNative
        activity.runOnUiThread(() -> {
            adNative = DirichletAdManager.get().createAdNative(activity);
        });
    }

    /**
     * 激励广告展示
     */
    public void showRewardAd(Activity activity, RewardAdListener listener) {
        // The activity and listener are stored before the init check, so the 103 error and toast
        // go to this call's listener and activity.
        this.activity = activity;
        rewardListener = listener;
        // 如果未初始化过
        if (!initialized) {
            Logger.e(logTag, "广告未正常初始化");
            rewardListener.onError(103, "广告未正常初始化");
            ToastUtil.show(this.activity, "广告未正常初始化");
            return;
        }

        // 创建不带奖励校验的激励任务
        showRewardAdVerified(activity, "", 0, "", listener);
    }

    /**
     * Accepts optional reward checking: an empty rewardName or a rewardAmount of 0 or less is left
     * off the request. For example, showRewardAd passes "" and 0, so only spaceId, the uid and the
     * JSON extra are sent.
     */
    public void showRewardAdVerified(Activity activity, String rewardName, int rewardAmount, String other, RewardAdListener listener) {
        this.activity = activity;
        rewardListener = listener;
        // 如果未初始化过
        if (!initialized) {
            Logger.e(logTag, "广告未正常初始化");
            rewardListener.onError(103, "广告未正常初始化");
            ToastUtil.show(this.activity, "广告未正常初始化");
            return;
        }

        // 创建激励广告请求 DirichletAdRequest
        DirichletAdRequest.Builder builder = new DirichletAdRequest.Builder()
                // 设置广告位 id
                .withSpaceId(spaceId);
        // 用户 id
        if (!TextUtils.isEmpty(CurrentUserConfig.getInstance().getUid())) {
            // The user id is added only when one is set; otherwise the request carries no user.
            builder.withUserId(CurrentUserConfig.getInstance().getUid());
        }
        // 奖励校验 | 奖励名
        if (!TextUtils.isEmpty(rewardName)) {
            Logger.i(logTag, "rewardName = " + rewardName);
            builder.withRewardName(rewardName);
        }
        // 奖励校验 | 奖励值
        if (rewardAmount > 0) {
            // For example, rewardAmount 5 is sent, while 0 or -1 is skipped.
            Logger.i(logTag, "rewardAmount = " + rewardAmount);
            builder.withRewardAmount(rewardAmount);
        }
        // 广告透传参数
        try {
            // With org.json, putting a null value removes the key, so a missing uid, serverId,
            // roleId or other is simply absent from the extra.
            JSONObject obj = new JSONObject();
            obj.put("gameId", SdkConfig.getInstance().getGameId());
            obj.put("uid", CurrentUserConfig.getInstance().getUid());
            obj.put("serverId", CurrentRoleConfig.getInstance().getServerId());
            obj.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
            Logger.i(logTag, "原始透传 >> " + other);
            obj.put("other", other);
            String dataStr = obj.toString();
            Logger.d(logTag, "拼装透传 >> " + dataStr);
            // If JSON assembly throws, extra1 is left unset but the ad is still requested.
            builder.withExtra1(dataStr);
        } catch (JSONException e) {
            Logger.e(logTag, "广告透传拼装错误: " + e.getMessage());
        }

        // 调用 showRewardVideoAutoAd 自动播放，激励视频广告，全屏广告适用，
        adNative.showRewardVideoAutoAd(builder.build(), activity, new DirichletAdNative.RewardVideoAutoAdListener() {

            // These callbacks use the listener parameter, not the rewardListener field, so a later
            // call that replaces the field does not redirect them.
            @Override
            public void onAdShow() {
                Logger.i(logTag, "激励广告回调 >> onAdShow");
                listener.onAdShow();
            }

            @Override
            public void onAdClick() {
                Logger.i(logTag, "激励广告回调 >> onAdClick");
                listener.onAdClick();
            }

            @Override
            public void onAdClose() {
                Logger.i(logTag, "激励广告回调 >> onAdClose");
                listener.onAdClose();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.i(logTag, "激励广告回调 >> onError >> code = " + code + ", msg = " + msg);
                listener.onError(code, msg);
            }

            // Maps the SDK's single verify event onto two listener calls.
            @Override
            public void onRewardVerify(boolean isVerify, int rewardAmount, String rewardName, int code, String msg) {
                Logger.i(logTag, "激励广告回调 >> onRewardArrived");
                // onRewardArrived fires on every verify event, before onRewardVerify and whatever
                // isVerify is.
                listener.onRewardArrived();
                Logger.i(logTag, "激励广告回调 >> onRewardVerify >> isVerify = " + isVerify);
                Logger.i(logTag, "激励广告回调 >> onRewardVerify >> rewardAmount = " + rewardAmount + ", rewardName = " + rewardName);
                // The failure code and message are only logged here; the listener still receives
                // them in the call below.
                if (!isVerify) {
                    Logger.e(logTag, "激励广告回调 >> onRewardVerify >> error code = " + code + ", msg = " + msg);
                }
                listener.onRewardVerify(isVerify, rewardAmount, rewardName, code, msg);
            }

        });
    }

}
