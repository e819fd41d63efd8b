package com.dalverex.Jp.listener;

import android.app.Activity;
import android.net.Uri;

import com.dalverex.Jp.utils.helper.TapV4Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * sdk入口
 */
public interface IDalverexSDK {

    /**
     * 发送用户最后选择服务器信息接口
     * @param serverId 服务器id
     * @param serverName 服务器名称
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param vipLevel vip等级
     */
    void enterServer(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel);

    /**
     * 发送用户创建角色信息接口
     * @param serverId 服务器id
     * @param serverName 服务器名称
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param vipLevel vip等级
     */
    void updateRole(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel);


    /**
     * sdk登录接口
     * @param activity 上下文
     * @param loginListener 登录回调
     */
    void login(Activity activity, LoginListener loginListener);

    /**
     * 绑定游客身份接口
     * @param activity 上下文
     * @param channel 渠道
     * @param loginListener 登录回调
     */
    void bindLogin(Activity activity,String channel, LoginListener loginListener);

    /**
     * 退出游戏
     * @param activity 上下文
     * @param showConfirmDialog 是否显示确认弹窗
     * @param exitGameListener 退出游戏回调
     */
    void exitGame(Activity activity, boolean showConfirmDialog, ExitGameListener exitGameListener);

    /**
     * 初始化接口
     * @param activity 上下文
     * @param listener 初始化回调
     */
    void sdkInitialize(final Activity activity, final InitListener listener);

    /**
     * 统计自定义事件事件
     * @param eventName 事件名
     * @param json 事件参数
     */
    void onCustomEvent(String eventName, JSONObject json);

    /**
     * sdk登出接口
     */
    void logout();

    /**
     * These lifecycle hooks take the Activity so the host can forward each one from its own
     * callback of the same name.
     */
    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * 设置sdk退出监听
     * @param listener 监听(sdk主动登出会有回调)
     */
    void setGlobalLogoutListener(LogoutListener listener);

    /**
     * 支付接口
     * @param activity 上下文
     * @param productId 商品id
     * @param name 商品名称
     * @param price 商品价格
     * @param payListener 支付回调
     */
    void pay(final Activity activity, String productId, String name, String price, PayListener payListener);

    /**
     * 判断root
     * @param isCheckInit 是否先检测初始化
     * @return true: 存在
     */
    boolean isRootAvailable(Activity activity, boolean isCheckInit);

    /**
     * 分享接口
     */
    void openTapShare(Activity activity, String title, final String contents, final String hashtagIds, final String groupLabelId, final ArrayList<Uri> imageUris, final String failUrl, final TapV4Helper.ShareCallback callback);

    /**
     * Returns void and takes no listener, so this call itself gives the caller no result.
     */
    void oneClickPublish(final String desc, final List<String> images);

    void openTapMoment();

    /**
     * Same as openTapMoment but takes a scene ID string.
     */
    void openTapMomentWithSceneID(String sceneID);

    void closeTapMoment();

    /**
     * Variant of closeTapMoment that also takes a title and content.
     */
    void closeTapMomentWithTips(String title, String content);

    void getTapMomentNotice();

    /**
     * One callback set here serves all moment calls, and each event arrives as a code and a
     * message.
     */
    void setGlobalTapMomentCallback(CommonCallback callback);

    /**
     * appId is passed as a String here, while the native share methods take an int appId.
     */
    void openTapReview(final String appId);

    /**
     * 调用原生分享携带图片
     *
     * @param activity 上下文
     * @param uris     图片路径
     * @param appId    分享到的平台
     * @return 分享状态码
     */
    int shareImagesNatively(Activity activity, ArrayList<Uri> uris, int appId);

    /**
     * 调用原生分享携带文字
     *
     * @param activity 上下文
     * @param text     分享的文字
     * @param appId    分享到的平台
     * @return 分享状态码
     */
    int shareTextNatively(Activity activity, String text, int appId);

    /**
     * 调整请求权限结果
     * @param activity 上下文
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 结果
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * 获取奖励广告接口
     *
     * @param activity 上下文
     * @param rewardAdListener 广告回调
     */
    void openRewardAd(final Activity activity, RewardAdListener rewardAdListener);

    /**
     * 获取奖励广告接口
     *
     * @param activity                      上下文
     * @param userId                        用户ID
     * @param cNumber                       广告奖励数量
     * @param cName                         广告奖励名称
     * @param rewardAdListener              广告回调
     */

    void openRewardAdVerified(final Activity activity, String userId, int cNumber, String cName, RewardAdListener rewardAdListener);


    /**
     * 按键事件
     * @param typeName 按键点击类型
     */
    void onKeyEvent(String typeName);

    /**
     * 只跳转TapTap时调用
     * @param deepLink tapTap详情页地址
     */
    @Deprecated
    void jumpToTap(String deepLink);

    /**
     * 上传角色信息接口
     * @param serverId 服务器id
     * @param serverName 服务器名称
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param vipLevel vip等级
     */
    @Deprecated
    void selectRole(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel);


}
