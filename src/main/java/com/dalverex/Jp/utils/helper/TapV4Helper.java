/*
 * Wraps the TapTap SDK v4 features (Moment, review, share, update) behind a singleton guarded by
 * an initialized flag. initTapSdk skips init when the client id or token is empty or "1".
 * Otherwise it sets the flag on the UI thread right after TapTapSdk.init and registers the Moment
 * callback there. Most methods only log and return until then. openMoment, openMomentWithSceneID
 * and openShare also start an init attempt, and openReview falls back to TapNativeHelper. The
 * Moment callback reads the momentCallback field on each event, so setMomentCallback works before
 * or after init.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CommonCallback;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ToastUtil;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.moment.TapTapMoment;
import com.taptap.sdk.moment.model.PublishMetaData;
import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.share.TapTapShareBuilder;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Tap SDK V4 帮助类
 */
public class TapV4Helper {
    /**
     * Shared by every log call in this class.
     */
    private static final String logTag = "TapV4Helper";

    /**
     * Set by init; lets openMoment and openMomentWithSceneID retry init when they are called
     * before it.
     */
    private Activity activity;
    // Tap Moment 回调
    private CommonCallback momentCallback;
    // Tap SDK 初始化标识
    private boolean initialized = false;

    /**
     * Receives the share result code with a message; see openShare for the codes.
     */
    public interface ShareCallback {
        void result(int code, String msg);
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private TapV4Helper() {}

    /**
     * volatile so a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile TapV4Helper instance;

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static TapV4Helper getInstance() {
        if (instance == null) {
            synchronized (TapV4Helper.class) {
                if (instance == null) {
                    instance = new TapV4Helper();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭 Moment
     */
    public void closeMoment() {
        if (!initialized) {
            Logger.w(logTag, "未初始化 TapSDK");
            return;
        }
        TapTapMoment.close();
    }

    /**
     * 关闭 Moment，并向用户显示提示
     */
    public void closeMomentWithTips(String title, String message) {
        if (!initialized) {
            Logger.w(logTag, "未初始化 TapSDK");
            return;
        }
        TapTapMoment.closeWithTitle(title, message);
    }

    /**
     * 获取官方通知列表
     */
    public void getMomentNotice() {
        if (!initialized) {
            Logger.w(logTag, "未初始化 TapSDK");
            return;
        }
        TapTapMoment.fetchNotification();
    }

    /**
     * 初始化
     * @param gameActivity 当前上下文
     * @param autoInit 自动初始化标识
     */
    public void init(Activity gameActivity, boolean autoInit) {
        // The activity is kept even when autoInit is false, so a later openMoment can trigger the
        // first init.
        this.activity = gameActivity;
        if (autoInit) {
            initTapSdk(gameActivity);
        }
    }

    /**
     * 是否已初始化 TapSDK
     * @return 已初始化返回 true
     */
    public boolean isHasInit(){
        return initialized;
    }

    /**
     * 直接原生发布
     * @param content 内容
     * @param photoUrl 图片路径数组
     */
    public void oneClickPublish(String content, List<String> photoUrl) {
        if (!initialized) {
            Logger.w(logTag, "未初始化 TapSDK");
            return;
        }
        // Null or empty content is sent as "".
        if(TextUtils.isEmpty(content)){
            content="";
        }
        // A null photo list is replaced by an empty one.
        if(photoUrl==null){
            photoUrl= new ArrayList<>();

        }
        // The second argument is always a new empty list.
        TapTapMoment.publish(new PublishMetaData(content, new ArrayList(), photoUrl));
    }

    /**
     * 打开 Moment
     */
    public void openMoment() {
        // When not initialized this starts an init attempt and returns without opening Moment, so
        // the caller must call again once init has finished.
        if (!initialized) {
            Logger.w(logTag, "未初始化 TapSDK");
            if (activity != null) {
                ToastUtil.show(activity, "请稍后重试");
                initTapSdk(activity);
            }
            return;
        }
        TapTapMoment.open();
    }

    /**
     * 跳转到指定的话题页面
     * @param sceneID 话题id
     */
    public void openMomentWithSceneID(String sceneID) {
        // Checked before the init state, so an empty sceneID never triggers an init attempt.
        if (TextUtils.isEmpty(sceneID)) {
            Logger.e(logTag, "sceneID is empty");
            return;
        }
        if (!initialized) {
            Logger.w(logTag, "未初始化 TapSDK");
            if (activity != null) {
                ToastUtil.show(activity, "请稍后重试");
                initTapSdk(activity);
            }
            return;
        }
        TapTapMoment.openScene(sceneID);
    }

    /**
     * 打开评论面板
     * @param gameActivity 当前上下文
     * @param appId 应用 id
     */
    public void openReview(Activity gameActivity, String appId) {
        // Without the SDK this opens TapTap's review tab with the post_review action through the
        // native helper.
        if (!initialized) {
            Logger.w(logTag, "未初始化 TapSDK, 将使用原生方式跳转评论");
            TapNativeHelper.getInstance().openReview(gameActivity, appId, true);
            return;
        }
        // An exception from the SDK falls back to the same native review path.
        try {
            TapTapReview.openReview();
            Logger.d(logTag, "tapsdk jump2review");
        } catch (Exception e) {
            TapNativeHelper.getInstance().openReview(gameActivity, appId, true);
            Logger.d(logTag, "native jump2review", e);
        }
    }

    /**
     * 拉起分享
     * @param gameActivity 当前上下文
     * @param title 帖子标题
     * @param contents 帖子内容
     * @param hashtagIds 话题id
     * @param groupLabelId 板块id
     * @param imageUriList 配图
     * @param failUrl 失败时跳转的 url
     * @param callback 结果回调
     */
    public void openShare(Activity gameActivity,
                          String title, String contents,
                          String hashtagIds, String groupLabelId,
                          final ArrayList<Uri> imageUriList,
                          String failUrl,
                          final ShareCallback callback) {
        // When not initialized, the callback is never invoked; the call only starts an init
        // attempt.
        if (!initialized) {
            Logger.w(logTag, "未初始化 TapSDK");
            ToastUtil.show(gameActivity, "请稍后重试");
            initTapSdk(gameActivity);
            return;
        }
        int shareResult = new TapTapShareBuilder()
                .addTitle(title)
                .addContents(contents)
                .addHashtagIds(hashtagIds)
                .addGroupLabelId(groupLabelId)
                .addFooterImageUrls(imageUriList)
                .addFailUrl(failUrl)
                .build()
                .share(gameActivity);
        // Code 0 means the share page opened, -1 that TapTap is not installed, -2 that its version
        // is too old; any other code is reported as unknown.
        switch (shareResult) {
            case 0:
                callback.result(shareResult, "拉起TapTap分享页成功");
                break;

            case -2:
                callback.result(shareResult, "TapTap版本不支持，请升级到最新版本");
                break;

            case -1:
                callback.result(shareResult, "请检查是否安装TapTap应用");
                break;

            default:
                callback.result(shareResult, "未知错误，请将TapTap升级到最新版本");
                break;
        }
    }

    /**
     * 设置 Tap Moment 回调
     * @param callback Moment 回调
     */
    public void setMomentCallback(CommonCallback callback) {
        // Stored only; the Moment callback registered in initTapSdk reads it on each event.
        this.momentCallback = callback;
    }

    /**
     * 游戏更新能力
     * @param activity 当前上下文
     */
    public void updateGame(Activity activity) {
        // No-op with a warning until init has run.
        if (!initialized) {
            Logger.w(logTag, "未初始化 TapSDK");
            return;
        }
        TapTapUpdate.updateGame(activity, new TapTapUpdateCallback() {
            // Only cancellation is handled; it shows a toast on the activity passed to updateGame.
            @Override
            public void onCancel() {
                Logger.d(logTag, "Tap更新被取消");
                ToastUtil.show(activity, "取消更新");
            }
        });
    }

    /**
     * 初始化 TapSDK
     * @param activity 当前 activity
     */
    private void initTapSdk(Activity activity) {
        // Read from SdkConfig on each attempt, so a value configured later is picked up on the
        // next retry.
        String tapClientId = SdkConfig.getInstance().getTapClientId();
        String tapClientToken = SdkConfig.getInstance().getTapClientToken();
        if (TextUtils.isEmpty(tapClientId) || TextUtils.isEmpty(tapClientToken)) {
            Logger.w(logTag, "未配置 tap client id 和 token");
            return;
        }
        // A value of "1" in either field is logged as a default and init is skipped.
        if ("1".equals(tapClientId) || "1".equals(tapClientToken)) {
            Logger.w(logTag, "当前 tap client id 和 token 填充默认值");
            return;
        }
        // Init and the flag update run on the UI thread, so initialized stays false until this
        // lambda has run.
        activity.runOnUiThread(() -> {
            TapTapSdkOptions opts = new TapTapSdkOptions(tapClientId, tapClientToken, 0);
            try {
                // Landscape sets option 1 and portrait sets 0; any other orientation leaves the
                // option unset.
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Logger.i(logTag, "TapSDK 初始化 >>> 检测当前为横屏");
                    opts.setScreenOrientation(1);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Logger.i(logTag, "TapSDK 初始化 >>> 检测当前为竖屏");
                    opts.setScreenOrientation(0);
                }
            } catch (Exception e) {
                // If reading the orientation fails, init continues without the orientation option.
                Logger.e(logTag, "TapSDK 初始化 >>> 获取屏幕方向失败");
            }
            opts.setEnableLog(SdkConfig.getInstance().getEnableLog());
            TapTapSdk.init(activity, opts);
            // Set as soon as TapTapSdk.init returns.
            initialized = true;
            Logger.d(logTag, "setTapMomentCallback after init TapSDK");
            TapTapMoment.setCallback((code, msg) -> {
                Logger.d(logTag, "TapMomentCallback >>> code = " + code + ", msg = " + msg);
                // Copied to a local so that a null check and the call use the same reference even
                // if setMomentCallback runs in between.
                CommonCallback callback = this.momentCallback;
                if (callback != null) {
                    callback.onResult(code, msg);
                }
            });
        });
    }
}
