/*
 * Logs a player in by game role name: it signs the role name, sends it to the bind-login endpoint
 * and turns the reply into stored user state and an outcome. The listener is parked in
 * CallbackManager first, and success and failure go out through that manager rather than to the
 * listener directly. On success it stores credentials, reports to any enabled analytics helper,
 * then either asks for real-name verification, shows the minor limit, or reports success.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;

import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.listener.LoginListener;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.LimitAgeDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.Jp.utils.SPHelper;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装游戏角色绑定登录流程
 */
public class BindLoginHelper {

    /**
     * 角色绑定登录
     *
     * @param activity 当前界面
     * @param username 角色名
     * @param listener 绑定登录回调
     */
    public static void bind(final Activity activity, String username, LoginListener listener) {
        CallbackManager.getInstance().setBindLoginListener(listener);
        new SPHelper(activity, "LoginMemory");
        HashMap<String, String> params = new HashMap<>();
        params.put("roleName", username);
        // The sign value comes from MD5Util.createSign over the role name and a fixed secret
        // string.
        params.put("sign", MD5Util.createSign(username, "YOUR_SIGN_SECRET"));
        RequestHelper.requestBindLogin(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                CallbackManager.getInstance().onBindLoginFailed("net error: " + e.getMessage());
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    if ("1".equals(code)) {//成功
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // The data fields read here are required; a missing one throws
                        // JSONException into the catch below before any user state is written.
                        boolean isReal = dataObject.getBoolean("isReal");
                        String uid = dataObject.getString("uid");
                        String passport = dataObject.getString("sign");
                        String accessToken = dataObject.getString("token");
                        String isLoginUser = dataObject.getString("isLoginUser");
                        // User state is written before the real-name and age checks, so it stays
                        // set even when a dialog replaces the success callback, and even when a
                        // missing age later fails the call.
                        CurrentUserConfig.getInstance().setUid(uid);
                        CurrentUserConfig.getInstance().setSign(passport);
                        CurrentUserConfig.getInstance().setAccessToken(accessToken);
                        CurrentUserConfig.getInstance().setReal(isReal);

                        if (SdkConfig.getInstance().isReyunOpened()) {
                            // isLoginUser "0" and "2" count as a new registration. Example: "2"
                            // reports register then login, while "1" reports login only.
                            if (isLoginUser.equals("0")||isLoginUser.equals("2")){//上报注册
                                ReyunHelper.getInstance().reportRegister(uid);
                            }
                            ReyunHelper.getInstance().reportLoginSuccess(uid);//不管是否历史用户，登录都要报
                        }
                        if (SdkConfig.getInstance().isJLOpened()){
                            if (isLoginUser.equals("0")||isLoginUser.equals("2")){//上报注册
                                DYJLHelper.getInstance().onRegisterEvent(DYJLHelper.REGISTER_TYPE_ROLE);
                            }
                            DYJLHelper.getInstance().onLoginEvent(DYJLHelper.LOGIN_TYPE_ROLE);//不管是否历史用户，登录都要报
                        }

                        // An unverified user gets the login dialog opened at the real-name step;
                        // no success or failure callback is made on this path.
                        if (!isReal) {//未实名,显示实名对话框
                            LoginDialog dialog = new LoginDialog(activity);
                            dialog.show();
                            dialog.goRealNameFromBindLogin();
                        } else {//已实名，判断年龄以显示防沉迷对话框
                            int age = dataObject.getInt("age");
                            // Only ages 1 to 17 are minors. Example: 17 shows the limit dialog,
                            // while 0 or 18 both fall through to success.
                            if (age > 0 && age < 18) {//未成年
                                LimitAgeDialog dialog = new LimitAgeDialog(activity);
                                dialog.show();
                            } else {//登录成功
                                CallbackManager.getInstance().onBindLoginSuccess(activity, uid, passport);
                            }
                        }
                    } else {//失败
                        // optString gives an empty string when msg is absent, so the failure
                        // callback still fires.
                        String msg = jsonObject.optString("msg");
                        CallbackManager.getInstance().onBindLoginFailed(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackManager.getInstance().onBindLoginFailed("json parse error");
                }
            }
        });
    }
}
