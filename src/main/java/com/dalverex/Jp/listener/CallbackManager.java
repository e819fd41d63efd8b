/*
 * Relays SDK results for init, login, bind-login, logout and payment to the listeners the game
 * registers through the setters, and does the side work each result needs. One shared instance
 * holds the current Activity and a "LoginMemory" preferences helper. Both are set by setActivity,
 * which must run before any login failure, login success or logout callback, because those write
 * preferences through a helper that exists only after that call. Login success may first wait on
 * an asynchronous open-server check. Logout clears the float icon, the TapTap session and the
 * user, role and game state before its listener is told.
 */
package com.dalverex.Jp.listener;

import android.app.Activity;
import android.text.TextUtils;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.OpenServerConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.OpenServerDialog;
import com.dalverex.Jp.ui.view.FloatIconView;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;
import com.dalverex.Jp.utils.helper.GameHelper;
import com.taptap.sdk.login.TapTapLogin;

import java.util.HashMap;

import okhttp3.Call;

public class CallbackManager {
    private static final String TAG = "CallbackManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CallbackManager instance;

    /**
     * Each listener may be null; each notify method checks for null before calling it.
     */
    private InitListener initListener;
    private LoginListener loginListener;
    /**
     * Kept apart from loginListener so guest-binding results reach a different callback than a
     * normal login.
     */
    private LoginListener bindLoginListener;
    private LogoutListener logoutListener;
    private PayListener payListener;

    /**
     * Created only in setActivity; holds auto_login_type, last_login_type and tap_sdk_auto_login.
     */
    private SPHelper spHelper;

    private Activity activity;

    private CallbackManager(){

    }

    /**
     * Checks twice, the second time under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static CallbackManager getInstance(){
        if(instance == null){
            synchronized (CallbackManager.class) {
                if(instance == null){
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }

    public void onInitFailed(){
        if(initListener != null){
            Logger.i(TAG,"onInitFailed");
            initListener.onFailed();
        }
    }

    public void onInitSuccess(){
        if(initListener != null){
            Logger.i(TAG,"onInitSuccess");
            initListener.onSuccess();
        }
    }


    public void onLoginFailed(String err){
        if(loginListener != null){
            Logger.i(TAG,"onLoginFailed: err = " + err);
            loginListener.onFailed(err);
        }
        // Runs whether or not a listener is set, so the stored auto-login type is 0 after any
        // failed login.
        spHelper.put("auto_login_type", 0);
    }

    ///登录成功，需要时先检查开服提示：开启时显示开服弹窗，否则完成登录。
    public void onLoginSuccess(String sdkUid, String token, boolean useLoginInit) {
        if (useLoginInit) {
            // The check is asynchronous. When the dialog is shown or the check fails,
            // handleLoginSuccess is not called on this path, so the game's login listener is not
            // notified here.
            OpenServerConfig.getInstance().checkOpenServerDialog(sdkUid, new OpenServerConfig.ReqOpenServerConfigCallback() {
                @Override
                public void onError(String errMsg) {
                    ToastUtil.show(activity, errMsg);
                }

                @Override
                public void onSuccess(boolean isOpen) {
                    // Both branches touch views (the dialog, or the float icon and toast), so the
                    // result is handled on the UI thread.
                    activity.runOnUiThread(() -> {
                        if (isOpen) {
                            Logger.d(TAG,"开启开服提示弹窗");
                            new OpenServerDialog(activity, OpenServerConfig.getInstance().getOpenServerTime(), OpenServerConfig.getInstance().getContent(), OpenServerConfig.getInstance().getUrl()).show();
                        } else {
                            handleLoginSuccess(sdkUid, token);
                        }
                    });
                }
            });
        } else {
            handleLoginSuccess(sdkUid, token);
        }
    }

    public void onLogoutSuccess(int code, String message){
        FloatIconView.getInstance(activity).hide();
        spHelper.put("auto_login_type", 0);
        // The TapTap logout sits in a try so that a failure there still lets the state resets and
        // the listener call below run.
        try {
            // Type 3 is the TapTap branch; it is read here, before CurrentUserConfig is reset
            // below, because after the reset this type is no longer available.
            if(CurrentUserConfig.getInstance().getLoginType() == 3){
                Logger.i(TAG,"TapTap账号登出");
                //注销 taptap SDK
                TapTapLogin.logout();
                spHelper.put("tap_sdk_auto_login", false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // State is reset before logoutListener is called, so the game sees a cleared user and role
        // inside its callback.
        GameHelper.getInstance().reset();
        CurrentRoleConfig.getInstance().reset();
        CurrentUserConfig.getInstance().reset();

        if(logoutListener != null){
            Logger.i(TAG,"onLogoutSuccess: code = " + code + ", event = " + message);
            logoutListener.onLogoutSuccess(code, message);
        }
    }

    public void onPayFailed(int code, String err, String orderNo){
        if(payListener != null){
            Logger.i(TAG,"onPayFailed: code = " + code + ", msg = " + err);
            payListener.onFailed(code, err);
        }

        // When an order number is given, a coupon release request is sent; its outcome is only
        // logged and is not reported to payListener.
        if(!TextUtils.isEmpty(orderNo)){
            HashMap<String, String> paraMap = new HashMap<>();
            paraMap.put("orderNo", orderNo);

            RequestHelper.requestReleaseCoupon(paraMap, new BaseRequest.Callback() {
                @Override
                public void onError(Call call, Exception e) {
                    Logger.e(TAG,"网络请求失败,sdk订单号: " + orderNo, e);
                }

                @Override
                public void onResponse(String response) {
                    Logger.i(TAG,"代金券支付结果(sdk订单号: " + orderNo + "): " + response);
                }
            });
        }
    }

    public void onPaySuccess(String productCode){
        if(payListener != null){
            Logger.i(TAG,"onPaySuccess: result = " + productCode);
            payListener.onSuccess(productCode);
        }
    }

    /**
     * Uses the activity argument, not the stored field, for the toast and game-time update.
     * Nothing happens, not even the toast, when no bind listener is set.
     */
    public void onBindLoginSuccess(Activity activity, String oldAccount, String newAccount) {
        if(bindLoginListener != null){
            Logger.i(TAG,"onBindLoginSuccess: sdkUid = " + oldAccount);
            GameHelper.getInstance().updateGameTime(activity);
            ToastUtil.show(activity, ResUtil.getString(activity, "hg_tip_login_success"));
            bindLoginListener.onSuccess(oldAccount, newAccount);
        }
    }

    public void onBindLoginFailed(String err){
        if(bindLoginListener != null){
            Logger.i(TAG,"onBindLoginFailed: err = " + err);
            bindLoginListener.onFailed(err);
        }
    }

    /**
     * Each call replaces the Activity and builds a new preferences helper on it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        spHelper = new SPHelper(activity, "LoginMemory");
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setBindLoginListener(LoginListener bindLoginListener) {
        this.bindLoginListener = bindLoginListener;
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    ///登录成功，回调游戏，显示浮标，提示并记录登录方式。
    private void handleLoginSuccess(String sdkUid, String token) {
        // Without a login listener the whole success handling is skipped, including the float
        // icon, the toast and the stored login type.
        if (loginListener == null) {
            return;
        }
        Logger.i(TAG,"onLoginSuccess");
        loginListener.onSuccess(sdkUid, token);
        FloatIconView.getInstance(activity).show();
        ToastUtil.show(activity, ResUtil.getString(activity, "hg_tip_login_success"));
        GameHelper.getInstance().updateGameTime(activity);
        // auto_login_type is reset to 0 on login failure and logout, while last_login_type keeps
        // the most recent successful type.
        spHelper.put("auto_login_type", CurrentUserConfig.getInstance().getLoginType());
        spHelper.put("last_login_type", CurrentUserConfig.getInstance().getLoginType());
        Logger.d(TAG,"sdk login finish! sdkUid = " + sdkUid);
    }

}
