/*
 * Gives the game one process-wide entry point to the SDK. getInstance lazily builds a single
 * DalverexSDK, whose constructor creates one SDKImpl, and every interface method passes its
 * arguments unchanged to that object and returns its result as is. No method adds checks, state or
 * threading of its own, so any ordering or callback rule comes from SDKImpl. The calls cover login
 * and account, role reporting, payment, Activity lifecycle events, sharing, the openTap and moment
 * features, and reward ads.
 */
package com.dalverex.Jp;

import android.app.Activity;
import android.net.Uri;

import com.dalverex.Jp.listener.CommonCallback;
import com.dalverex.Jp.listener.ExitGameListener;
import com.dalverex.Jp.listener.IDalverexSDK;
import com.dalverex.Jp.listener.InitListener;
import com.dalverex.Jp.listener.LoginListener;
import com.dalverex.Jp.listener.LogoutListener;
import com.dalverex.Jp.listener.PayListener;
import com.dalverex.Jp.listener.RewardAdListener;
import com.dalverex.Jp.utils.SDKImpl;
import com.dalverex.Jp.utils.helper.TapV4Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DalverexSDK implements IDalverexSDK {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, never a reference published before the constructor finished.
     */
    private static volatile DalverexSDK instance;


    // SDK接口代理类
    private IDalverexSDK sdkImpl;

    /**
     * Private, so getInstance is the only way to build one; the delegate created here is the only
     * one the class uses, as sdkImpl is never reassigned.
     */
    private DalverexSDK() {
        sdkImpl = new SDKImpl();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one, since only the first
     * to take the class lock creates it.
     */
    public static DalverexSDK getInstance() {
        if (null == instance) {
            synchronized (DalverexSDK.class) {
                if (null == instance) {
                    instance = new DalverexSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 检测设备是否拥有管理员权限
     *
     * @param activity 当前的Activity
     * @param force    是否强制检测
     */
    @Override
    public boolean isRootAvailable(Activity activity, boolean force) {
        // The force flag is passed through untouched and the boolean comes straight back from the
        // delegate.
        return sdkImpl.isRootAvailable(activity, force);
    }

    /**
     * 账号数据采集
     *
     * @param eventName 事件名称，String类型
     * @param dataMap   事件参数，JSONObject类型
     */
    @Override
    public void onCustomEvent(String eventName, JSONObject dataMap) {
        // Event name and JSON payload reach the delegate as given; a null JSONObject is not
        // screened out here.
        sdkImpl.onCustomEvent(eventName, dataMap);
    }

    /**
     * Still forwards to the delegate despite being deprecated, so existing callers keep working.
     */
    @Override
    @Deprecated
    public void jumpToTap(String gameId) {
        sdkImpl.jumpToTap(gameId);
    }

    /**
     * SDK初始化
     */
    @Override
    public void sdkInitialize(Activity activity, InitListener listener) {
        // No initialised state is tracked here, so nothing in this class stops login or pay from
        // being called before this.
        sdkImpl.sdkInitialize(activity, listener);
    }

    /**
     * 登录调用接口
     */
    @Override
    public void login(Activity activity, LoginListener listener) {
        sdkImpl.login(activity, listener);
    }

    /**
     * Same listener type as login, with an extra loginType string passed through unchanged.
     */
    @Override
    public void bindLogin(Activity activity, String loginType, LoginListener loginListener) {
        sdkImpl.bindLogin(activity, loginType, loginListener);
    }

    /**
     * 退出调用接口
     */
    @Override
    public void logout() {
        sdkImpl.logout();
    }

    /**
     * 全局登出监听，包含切换账号时会触发登出的操作
     *
     * @param l 全局登出回调监听
     */
    @Override
    public void setGlobalLogoutListener(LogoutListener l) {
        // No copy of the listener is kept in this class; only the delegate receives it.
        sdkImpl.setGlobalLogoutListener(l);
    }

    /**
     * 进入区服
     *
     * @param serverId   区服ID
     * @param serverName 区服名称
     * @param roleId     角色ID
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     * @param vipLevel   角色VIP等级
     */
    @Override
    public void enterServer(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel) {
        // enterServer, selectRole and updateRole take the same six strings in the same order;
        // levels arrive as strings and are not parsed or validated here.
        sdkImpl.enterServer(serverId, serverName, roleId, roleName, roleLevel, vipLevel);
    }

    /**
     * 选择角色
     *
     * @param serverId   区服ID
     * @param serverName 区服名称
     * @param roleId     角色ID
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     * @param vipLevel   角色VIP等级
     */
    @Override
    @Deprecated
    public void selectRole(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel) {
        // Deprecated but still forwarded with the same six arguments.
        sdkImpl.selectRole(serverId, serverName, roleId, roleName, roleLevel, vipLevel);
    }

    /**
     * 更新角色
     *
     * @param serverId   区服ID
     * @param serverName 区服名称
     * @param roleId     角色ID
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     * @param vipLevel   角色VIP等级
     */
    @Override
    public void updateRole(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel) {
        sdkImpl.updateRole(serverId, serverName, roleId, roleName, roleLevel, vipLevel);
    }

    /**
     * 支付API接口
     *
     * @param orderID   订单ID
     * @param productID 商品ID
     * @param payLoad   透传参数
     */
    @Override
    public void pay(Activity activity, String orderID, String productID, String payLoad, PayListener listener) {
        // orderID, productID and payLoad are all Strings forwarded in that order, so swapping two
        // of them compiles without warning.
        sdkImpl.pay(activity, orderID, productID, payLoad, listener);
    }

    /**
     * 窗口暂停通知接口
     *
     * @param activity
     */
    @Override
    public void onPause(Activity activity) {
        // Each lifecycle method passes the Activity straight through and keeps no state of its
        // own.
        sdkImpl.onPause(activity);
    }

    /**
     * 窗口恢复通知接口
     *
     * @param activity
     */
    @Override
    public void onResume(Activity activity) {
        sdkImpl.onResume(activity);
    }

    /**
     * 窗口启动通知接口
     *
     * @param activity
     */
    @Override
    public void onStart(Activity activity) {
        sdkImpl.onStart(activity);
    }

    /**
     * 窗口停止通知接口
     *
     * @param activity
     */
    @Override
    public void onStop(Activity activity) {
        sdkImpl.onStop(activity);
    }

    /**
     * 销毁接口
     *
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {
        sdkImpl.onDestroy(activity);
    }

    /* 系统权限申请结果 */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Request code and both arrays reach the delegate unmodified.
        sdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * forceIsShow is passed through; its effect is decided by the delegate.
     */
    @Override
    public void exitGame(Activity activity, boolean forceIsShow, ExitGameListener listener) {
        sdkImpl.exitGame(activity, forceIsShow, listener);
    }

    @Override
    public void onKeyEvent(String key) {
        sdkImpl.onKeyEvent(key);
    }

    /**
     * 原生分享文本信息
     *
     * @param content  分享的文本内容
     * @param platform 分享平台
     */
    @Override
    public int shareTextNatively(Activity activity, String content, int platform) {
        // The int result comes straight from the delegate; this class gives it no meaning.
        return sdkImpl.shareTextNatively(activity, content, platform);
    }

    /**
     * 原生分享图片信息
     *
     * @param imageUris 分享的图片地址集合
     * @param platform  分享平台
     */
    @Override
    public int shareImagesNatively(Activity activity, ArrayList<Uri> imageUris, int platform) {
        return sdkImpl.shareImagesNatively(activity, imageUris, platform);
    }

    /**
     * Eight arguments are forwarded in order, and the callback is a TapV4Helper type rather than
     * one from the listener package.
     */
    @Override
    public void openTapShare(Activity activity, String title, String contents, String hashtagIds, String groupLabelId, ArrayList<Uri> imageUris, String failUrl, TapV4Helper.ShareCallback callback){
        sdkImpl.openTapShare(activity, title, contents, hashtagIds, groupLabelId, imageUris, failUrl, callback);
    }

    @Override
    public void openTapReview(String appId) {
        sdkImpl.openTapReview(appId);
    }

    /**
     * TAP动态打开服务
     */
    @Override
    public void openTapMoment() {
        sdkImpl.openTapMoment();
    }

    /**
     * Same as openTapMoment but also hands the delegate a scene ID.
     */
    @Override
    public void openTapMomentWithSceneID(String sceneID) {
        sdkImpl.openTapMomentWithSceneID(sceneID);
    }

    /**
     * 关闭TAP动态
     */
    @Override
    public void closeTapMoment() {
        sdkImpl.closeTapMoment();
    }

    /**
     * 关闭TAP动态提示框
     *
     * @param title 提示框标题
     * @param desc  提示框内容
     */
    @Override
    public void closeTapMomentWithTips(String title, String desc) {
        sdkImpl.closeTapMomentWithTips(title, desc);
    }

    /**
     * 获取TAP动态消息通知
     */
    @Override
    public void getTapMomentNotice() {
        sdkImpl.getTapMomentNotice();
    }

    /**
     * 设置TAP动态监听
     *
     * @param callback 监听对象
     */
    @Override
    public void setGlobalTapMomentCallback(CommonCallback callback) {
        sdkImpl.setGlobalTapMomentCallback(callback);
    }

    /**
     * TAP动态一键发布
     *
     * @param text      发布文字
     * @param mediaUrls 发布图片
     */
    @Override
    public void oneClickPublish(String text, List<String> mediaUrls) {
        // The list object itself is passed on; no copy is made here.
        sdkImpl.oneClickPublish(text, mediaUrls);
    }

    /**
     * 打开激励视频广告
     *
     * @param listener 激励视频广告监听
     */
    @Override
    public void openRewardAd(Activity activity, RewardAdListener listener) {
        sdkImpl.openRewardAd(activity, listener);
    }

    /**
     * Adds a type, a times count and a roleInfo string to openRewardAd; none are checked here, so
     * a zero or negative times reaches the delegate as is.
     */
    @Override
    public void openRewardAdVerified(Activity activity, String type, int times, String roleInfo, RewardAdListener listener) {
        sdkImpl.openRewardAdVerified(activity, type, times, roleInfo, listener);
    }

}
