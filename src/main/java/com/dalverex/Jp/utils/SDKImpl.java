/*
 * Implements the SDK's public calls for a game: it opens the login, payment, exit and ban dialogs,
 * stores the current role, and forwards community, sharing, event and reward-ad calls to helper
 * singletons. It also runs cleanup on destroy. Each listener is handed to CallbackManager before
 * the dialog or helper that reports through it starts, so results come back through that manager
 * rather than as return values. Role data is written to CurrentRoleConfig first and then passed on
 * to GameHelper.
 */
package com.dalverex.Jp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.listener.CommonCallback;
import com.dalverex.Jp.listener.ExitGameListener;
import com.dalverex.Jp.listener.IDalverexSDK;
import com.dalverex.Jp.listener.InitListener;
import com.dalverex.Jp.listener.LoginListener;
import com.dalverex.Jp.listener.LogoutListener;
import com.dalverex.Jp.listener.PayListener;
import com.dalverex.Jp.listener.RewardAdListener;
import com.dalverex.Jp.ui.dialog.AutoLoginDialog;
import com.dalverex.Jp.ui.dialog.BannedDialog;
import com.dalverex.Jp.ui.dialog.DialogQueueManager;
import com.dalverex.Jp.ui.dialog.InviteReviewDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.ui.dialog.PayDialog;
import com.dalverex.Jp.ui.dialog.QuestionnaireDialog;
import com.dalverex.Jp.ui.dialog.TipsDialog;
import com.dalverex.Jp.ui.view.FloatIconView;
import com.dalverex.Jp.utils.helper.BindLoginHelper;
import com.dalverex.Jp.utils.helper.DYJLHelper;
import com.dalverex.Jp.utils.helper.GameHelper;
import com.dalverex.Jp.utils.helper.InitializeHelper;
import com.dalverex.Jp.utils.helper.RewardAdManager;
import com.dalverex.Jp.utils.helper.ReyunHelper;
import com.dalverex.Jp.utils.helper.ShareHelper;
import com.dalverex.Jp.utils.helper.TapV4Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * IDalverexSDK implementation; most calls log and then delegate to helper singletons. sdkInitialize
 * must run first: it sets spHelper, which login needs, and the activity that enterServer,
 * openTapReview, jumpToTap and openTapShare use.
 */
public class SDKImpl implements IDalverexSDK {

    /**
     * Tag for the "call >>>" trace lines, most of which also record the name of the calling
     * thread.
     */
    private static final String TAG = "DalverexSDK";
    /**
     * Replaced on each sdkInitialize call; login, pay and the other methods that take an Activity
     * do not update it.
     */
    private Activity activity;
    /**
     * Opened on the LoginMemory file, which holds the auto-login type and the tap login switch
     * read by openLoginDialog.
     */
    private SPHelper spHelper;

    @Override
    public void sdkInitialize(Activity activity, InitListener initListener) {

        Logger.i(TAG, "call >>> sdkInitialize [" + Thread.currentThread().getName() + "]");
        this.activity = activity;

        spHelper = new SPHelper(this.activity, SPHelper.FILE_LOGIN_MEMORY);

        // The activity and the init listener are registered with CallbackManager before
        // InitializeHelper.start runs, so both are in place when initialization begins.
        CallbackManager.getInstance().setActivity(activity);
        CallbackManager.getInstance().setInitListener(initListener);

        InitializeHelper.getInstance().start(this.activity);

    }

    @Override
    public void login(Activity activity, LoginListener loginListener) {

        Logger.i(TAG, "call >>> login [" + Thread.currentThread().getName() + "]");
        CallbackManager.getInstance().setActivity(activity);
        CallbackManager.getInstance().setLoginListener(loginListener);


        // Both configs are reset before any login dialog opens, so each login begins from reset
        // user and role state.
        CurrentUserConfig.getInstance().reset();
        CurrentRoleConfig.getInstance().reset();

        openLoginDialog(activity);
    }


    // 1/2: auto login; 3: auto login only when tap login is switched on and tap is initialized
    private void openLoginDialog(Activity activity){
        // The value is read with an Integer default, so SPHelper.get uses getInt and an absent key
        // gives 0, which opens the plain LoginDialog. Type 3 also opens LoginDialog when
        // taptapLoginSwitch is "0" or Tap is not initialized.
        int type = (int) spHelper.get("auto_login_type", 0);
        if (type == 1 || type == 2){
            Logger.i("自动登录，loginType = " + type);
            new AutoLoginDialog(activity,type).show();
        } else if (type == 3) {
            // The switch is stored as a String, and only the exact value "1" turns it on.
            String taptapLoginSwitch = (String) spHelper.get("taptapLoginSwitch", "");
            if ("1".equals(taptapLoginSwitch) && TapV4Helper.getInstance().isHasInit()){
                Logger.i("自动登录，loginType = " + type);
                new AutoLoginDialog(activity,type).show();
            } else {
                Logger.d("自动登录: tap登录关闭");
                new LoginDialog(activity).show();
            }
        } else {
            Logger.i("非自动登录");
            new LoginDialog(activity).show();
        }
    }


    @Deprecated
    @Override
    public void selectRole(String serverId, String serverName, String roleId, String roleName, String level, String vip) {
        Logger.i(TAG, "call >>> selectRole [" + Thread.currentThread().getName() + "]");
        // Only an alias: it logs and then does exactly what enterServer does.
        enterServer(serverId,serverName,roleId,roleName,level,vip);
    }

    @Override
    public void updateRole(String serverId, String serverName, String roleId, String roleName, String level, String vip) {
        Logger.i(TAG, "call >>> updateRole [" + Thread.currentThread().getName() + "]");
        // Stores the same six role fields as enterServer, but does not refresh the tracking device
        // id, prepare reward ads or pass an activity to GameHelper.
        CurrentRoleConfig.getInstance().setServerId(serverId);
        CurrentRoleConfig.getInstance().setServerName(serverName);
        CurrentRoleConfig.getInstance().setRoleId(roleId);
        CurrentRoleConfig.getInstance().setRoleName(roleName);
        CurrentRoleConfig.getInstance().setLevel(level);
        CurrentRoleConfig.getInstance().setVip(vip);

        GameHelper.getInstance()
                .updateRoleInfo(serverId,serverName, roleId, roleName, level, vip);
    }

    @Override
    public void enterServer(String serverId, String serverName, String roleId, String roleName, String level, String vip) {
        Logger.i(TAG, "call >>> enterServer [" + Thread.currentThread().getName() + "]");

        // The tracking device id is refreshed from ReyunHelper on every server entry, before the
        // role is stored and reported.
        SdkConfig.getInstance().setTrackingDeviceId(ReyunHelper.getInstance().getDeviceId());

        CurrentRoleConfig.getInstance().setServerId(serverId);
        CurrentRoleConfig.getInstance().setServerName(serverName);
        CurrentRoleConfig.getInstance().setRoleId(roleId);
        CurrentRoleConfig.getInstance().setRoleName(roleName);
        CurrentRoleConfig.getInstance().setLevel(level);
        CurrentRoleConfig.getInstance().setVip(vip);

        GameHelper.getInstance()
                .enterServer(activity,serverId,serverName, roleId, roleName, level, vip);

        // Reward ads are prepared only here, after a server is entered, using the activity stored
        // at initialization.
        RewardAdManager.getInstance().prepare(activity);


    }

    @Override
    public void oneClickPublish(String content, List<String> images) {
        Logger.i(TAG, "call >>> oneClickPublish");
        // oneClickPublish and the Tap moment calls below only log and forward their arguments
        // unchanged to TapV4Helper.
        TapV4Helper.getInstance().oneClickPublish(content, images);
    }


    @Override
    public void openTapMoment() {
        Logger.i(TAG, "call >>> openTapMoment");
        TapV4Helper.getInstance().openMoment();
    }

    @Override
    public void openTapMomentWithSceneID(String sceneID) {
        Logger.i(TAG, "call >>> openTapMomentWithSceneID, sceneID = " + sceneID);
        TapV4Helper.getInstance().openMomentWithSceneID(sceneID);
    }

    @Override
    public void closeTapMoment() {
        Logger.i(TAG, "call >>> closeTapMoment");
        TapV4Helper.getInstance().closeMoment();
    }

    @Override
    public void closeTapMomentWithTips(String title, String tips) {
        Logger.i(TAG, "call >>> closeTapMomentWithTips, title = " + title + ", message = " + tips);
        TapV4Helper.getInstance().closeMomentWithTips(title, tips);
    }

    @Override
    public void getTapMomentNotice() {
        Logger.i(TAG, "call >>> getTapMomentNotice");
        TapV4Helper.getInstance().getMomentNotice();
    }

    @Override
    public void setGlobalTapMomentCallback(CommonCallback commonCallback) {
        Logger.i(TAG, "call >>> setGlobalTapMomentCallback");
        TapV4Helper.getInstance().setMomentCallback(commonCallback);
    }

    @Override
    public void openTapReview(String gameMarkId) {
        Logger.i(TAG, "call >>> openTapReview [" + Thread.currentThread().getName() + "]");
        TapV4Helper.getInstance().openReview(activity,gameMarkId);
    }

    @Override
    @Deprecated
    public void jumpToTap(String appId) {
        Logger.i(TAG, "call >>> jumpToTap [" + Thread.currentThread().getName() + "]");
        try {
            // Despite its name, appId must be a full URI string; it is opened with ACTION_VIEW
            // from the stored activity. Any exception, such as no app being able to handle the
            // URI, is caught and shown as a toast.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(appId));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, "请检查是否安装TapTap应用");
        }

    }

    @Override
    public void bindLogin(Activity activity, String bindToken, LoginListener loginListener) {
        Logger.i(TAG, "call >>> bindLogin [" + Thread.currentThread().getName() + "]");
        // Binding is handled entirely by BindLoginHelper; the listener is passed straight to it
        // and is not stored in CallbackManager here.
        BindLoginHelper.bind(activity, bindToken, loginListener);
    }

    @Override
    public void logout() {
        Logger.i(TAG, "call >>> logout [" + Thread.currentThread().getName() + "]");
        // Logout only reports through CallbackManager with code 1; it does not itself reset the
        // user or role configs.
        CallbackManager.getInstance().onLogoutSuccess(1,"正常登出账号");
    }

    @Override
    public void setGlobalLogoutListener(LogoutListener logoutListener) {
        Logger.i(TAG, "call >>> setLogoutListener [" + Thread.currentThread().getName() + "]");
        CallbackManager.getInstance().setLogoutListener(logoutListener);
    }

    @Override
    public void pay(Activity activity, String outProductId, String cpOrderNo,String fromData, PayListener payListener) {
        Logger.i(TAG, "call >>> pay [" + Thread.currentThread().getName() + "]");
        // The pay listener is registered before PayDialog opens, so the payment outcome can be
        // reported through CallbackManager.
        CallbackManager.getInstance().setPayListener(payListener);
        new PayDialog(activity, outProductId, cpOrderNo,fromData).show();
    }

    @Override
    public void onCustomEvent(String eventName, JSONObject eventParams) {
        // eventParams must not be null, because its toString() is called for the log line before
        // the event is forwarded.
        Logger.i(TAG, "call> onCustomEvent, eventName = " + eventName + ", eventParams = " + eventParams.toString());
        DYJLHelper.getInstance().onCustomEvent(eventName, eventParams);
    }

    @Override
    public void onKeyEvent(String eventName) {
        Logger.i(TAG, "call >>> onKeyEvent, eventName = " + eventName);
        DYJLHelper.getInstance().onKeyEvent(eventName);
    }

    @Override
    public void onResume(Activity activity) {
        Logger.i(TAG, "call >>> onResume");
        // Only these two dialog singletons react to resume; onStart, onPause and onStop below only
        // log.
        InviteReviewDialog.getInstance(activity).onResume();
        QuestionnaireDialog.getInstance(activity).onResume();
    }

    @Override
    public void onStart(Activity activity) {
        Logger.i(TAG, "call >>> onStart");
    }

    @Override
    public void onPause(Activity activity) {
        Logger.i(TAG, "call >>> onPause");
    }

    @Override
    public void onStop(Activity activity) {
        Logger.i(TAG, "call >>> onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.i(TAG, "call >>> onDestroy");
        // Cleanup runs in this order: role state, floating icon, dialog queue, reward ad loader,
        // and finally ReyunHelper.exitSdk.
        GameHelper.getInstance().reset();
        FloatIconView.getInstance(activity).destroy();
        DialogQueueManager.getInstance().onDestroy();
        //销毁广告加载器
        RewardAdManager.getInstance().onDestroy();
        //反初始化热云SDK
        ReyunHelper.getInstance().exitSdk();
    }

    @Override
    public void exitGame(Activity activity, boolean forceExit,ExitGameListener exitGameListener) {
        Logger.i(TAG, "call >>> exitGame [" + Thread.currentThread().getName() + "]");
        // The choice is reported through exitGameListener. On confirm the listener is called
        // first, and only then, if forceExit is set, is the activity finished and the process
        // ended by System.exit(0).
        TipsDialog dialog = new TipsDialog(activity, new TipsDialog.Callback() {
            @Override
            public void cancel() {
                exitGameListener.onCancel();
            }

            @Override
            public void submit() {
                exitGameListener.onConfirm();
                if (forceExit){
                    activity.finish();
                    System.exit(0);
                }
            }
        });
        dialog.setMessage("退出游戏","确定退出游戏吗？");
        dialog.show();
    }

    @Override
    public boolean isRootAvailable(Activity activity, boolean showDialog) {
        Logger.i(TAG, "call >>> isRootAvailable, showBanned = " + showDialog);
        // The root check always runs; the BannedDialog opens only when the device is rooted and
        // showDialog is true, and the result is returned either way.
        boolean rootAvailable = DevUtil.isRootAvailable(activity);
        if (rootAvailable && showDialog){
            new BannedDialog(activity, "检测到您的设备已开启 ROOT，游玩存在安全风险，请关闭 ROOT 权限后继续进行游戏。").show();
        }
        return rootAvailable;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Logger.i(TAG, "call >>> onRequestPermissionsResult");
        // Permission results are forwarded only to ImageDownloader.
        ImageDownloader.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int shareImagesNatively(Activity activity, ArrayList<Uri> uris, int type) {
        Logger.i(TAG, "call >>> shareImagesNatively, type = " + type);
        // Returns whatever ShareHelper returns, as does shareTextNatively below; no checks are
        // added here.
        return ShareHelper.getInstance().shareImagesNatively(activity, uris, type);
    }

    @Override
    public int shareTextNatively(Activity activity, String text, int type) {
        Logger.i(TAG, "call >>> shareTextNatively, text = " + text + ", type = " + type);
        return ShareHelper.getInstance().shareTextNatively(activity, text, type);
    }

    @Override
    public void openTapShare(Activity activity, String title, String contents, String hashtagIds,
                             String groupLabelId, ArrayList<Uri> imageUris, String failUrl,
                             TapV4Helper.ShareCallback shareCallback ) {

                         Logger.i(TAG, "call >>> openTapShare [" + Thread.currentThread().getName() + "]");
                         // Passes the activity stored at initialization to TapV4Helper, not the
                         // activity argument.
                         TapV4Helper.getInstance().openShare(this.activity,title, contents, hashtagIds,
                         groupLabelId,imageUris,failUrl,shareCallback);

    }



    @Override
    public void openRewardAd(Activity activity, RewardAdListener listener) {
        Logger.i(TAG, "call >>> openRewardAd [" + Thread.currentThread().getName() + "]");
        // Both reward ad calls are handed to RewardAdManager, the same manager that enterServer
        // prepares.
        RewardAdManager.getInstance().showRewardAd(activity, listener);
    }

    @Override
    public void openRewardAdVerified(Activity activity, String userId, int amount, String customData, RewardAdListener listener) {
        Logger.i(TAG, "call >>> openRewardAdVerified [" + Thread.currentThread().getName() + "]");
        RewardAdManager.getInstance().showRewardAdVerified(activity, userId, amount, customData, listener);
    }

}
