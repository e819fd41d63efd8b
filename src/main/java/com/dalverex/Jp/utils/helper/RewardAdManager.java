/*
 * Gates rewarded-ad playback on two flags that start false. Both are set to true together only
 * when the ad-config reply has code 1 and four non-empty media and slot fields, after
 * TapAdHelper.initAd has been called with them. init only fires that request, and the reply
 * arrives asynchronously, so a show call made before it lands is refused. Both show methods check
 * the same flags in the same order, then hand off to TapAdHelper.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.dalverex.Jp.listener.OkhttpCallback;
import com.dalverex.Jp.listener.RewardAdListener;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励广告管理类
 */
public class RewardAdManager {
    /**
     * 此类的TAG
     */
    private static final String tag = "RewardAdManager";
    /**
     * 广告开关
     */
    private boolean adEnabled = false;
    /**
     * 广告配置是否成功
     */
    private boolean adConfigured = false;
    /**
     * 单例实例对象
     */
    private static volatile RewardAdManager instance;

    private RewardAdManager() {
    }

    /**
     * 返回单例唯一对象
     *
     * @return 返回相应的单例对象，不会是空对象。
     */
    public static RewardAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardAdManager.class) {
                if (instance == null) {
                    instance = new RewardAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the config request and returns at once; both flags stay false until its callback
     * succeeds.
     */
    public void init(Activity activity){
        //在SDK初始化中初始化广告模块
        Logger.d(tag, "init >>> AggregateAd");
        //先请求配置
        requestAdConfig(activity);
    }
    /**
     * 准备广告方法，预加载
     *
     * @param activity 上下文
     */
    public void prepare(Activity activity){}
    /**
     * 播放激励广告
     *
     * @param activity 上下文
     * @param listener 结果回调
     */
    public void showRewardAd(Activity activity, RewardAdListener listener){
        // 判断广告开关和广告配置
        if (!adEnabled) {
            // adEnabled is checked before adConfigured, so with both flags false (the state before
            // any successful reply) callers get 105 rather than 104. The listener is called
            // synchronously and nothing reaches TapAdHelper.
            Logger.i(tag, "后台广告功能关闭");
            ToastUtil.show(activity, "广告未开启");
            listener.onError(105, "广告未开启");
            return;
        }
        if (!adConfigured) {
            Logger.i(tag, "广告配置错误或未配置");
            ToastUtil.show(activity, "广告未配置");
            listener.onError(104, "广告配置错误或未配置");
            return;
        }
        // 播放激励广告
        TapAdHelper.getInstance().showRewardAd(activity, listener);
    }
    /**
     * 播放激励广告，playTag用于服务端奖励校验
     *
     * @param activity 上下文
     * @param listener 结果回调
     * @param playTag  广告展示统计标记，由开发者自行校验
     */
    public void showRewardAdVerified(Activity activity, String userId, int rewardCount, String playTag, RewardAdListener listener){
        // 判断广告开关和广告配置
        if (!adEnabled) {
            // Same checks and codes as showRewardAd. userId, rewardCount and playTag are forwarded
            // only when both flags are true.
            Logger.i(tag, "后台广告功能关闭");
            ToastUtil.show(activity, "广告未开启");
            listener.onError(105, "广告未开启");
            return;
        }
        if (!adConfigured) {
            Logger.i(tag, "广告配置错误或未配置");
            ToastUtil.show(activity, "广告未配置");
            listener.onError(104, "广告配置错误或未配置");
            return;
        }
        // 播放激励广告
        TapAdHelper.getInstance().showRewardAdVerified(activity, userId, rewardCount, playTag, listener);
    }
    /**
     * 销毁广告方法
     */
    public void onDestroy(){
    }

//////////////////////////////////////////////////////
//<editor-fold desc="------------ 聚合广告 ------------ ">
    /**
     * 请求聚合广告配置，成功后初始化广告
     */
    private void requestAdConfig(Activity activity) {
        RequestHelper.requestJuheAdConfig(new OkhttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network error only logs and leaves the flags as they were, so ads stay off if
                // this was the first attempt.
                Logger.e(tag, "广告配置网络请求错误: " + e.getMessage());
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // code is read as an int here, so a non-numeric code throws and ends in the
                    // catch.
                    if (json.getInt("code") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        String withMediaId = data.getString("withMediaId");
                        String withMediaName = data.getString("withMediaName");
                        String withMediaKey = data.getString("withMediaKey");
                        String withSpaceId = data.getString("withSpaceId");
                        // If any of the four fields is empty, nothing is initialised and nothing
                        // is logged; show calls then keep returning 105.
                        if (!TextUtils.isEmpty(withMediaId) &&
                                !TextUtils.isEmpty(withMediaName) &&
                                !TextUtils.isEmpty(withMediaKey) &&
                                !TextUtils.isEmpty(withSpaceId)) {
                            Logger.i(tag, "初始化Dirichlet聚合广告");
                            TapAdHelper.getInstance().initAd(activity, withMediaId, withMediaName, withMediaKey, withSpaceId);
                            // The flags are set only after initAd returns; if initAd throws, the
                            // catch runs instead and they stay unset.
                            adConfigured = true;
                            adEnabled = true;
                        }
                    } else {
                        String errorMsg = json.getString("msg");
                        Logger.e(tag, "广告配置请求失败，msg: " + errorMsg);
                    }
                } catch (JSONException | NoClassDefFoundError e) {
                    e.printStackTrace();
                    // The catch also takes NoClassDefFoundError, so missing ad-library classes
                    // only log here. Clearing adEnabled makes later show calls return 105.
                    adEnabled = false;
                    Logger.e(tag, "广告配置json解析失败: " + e.getMessage());
                }
            }
        });
    }
//</editor-fold>
//////////////////////////////////////////////////////
}
