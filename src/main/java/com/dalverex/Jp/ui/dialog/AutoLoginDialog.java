/*
 * Shows the last remembered account, then after a four-second countdown logs it in again by one of
 * three routes picked by the login type: a stored refresh token, a stored phone number with an
 * encrypted password, or the current TapTap account. Each route reads its inputs from the
 * "LoginMemory" preferences and sends one request. On success it fills CurrentUserConfig, reports
 * to the enabled analytics helpers, and then either notifies CallbackManager or hands over to
 * LoginDialog for the real-name or age-limit step. A request error, a non-1 response code, or a
 * tap on the change-account link moves the user to a new LoginDialog. The timer is started in show
 * and cancelled in dismiss.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.utils.AESUtil;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;
import com.dalverex.Jp.utils.helper.DYJLHelper;
import com.dalverex.Jp.utils.helper.ReyunHelper;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginDialog extends BaseDialog {

    /**
     * 1 is the token route, 2 the password route, 3 TapTap. Any other value shows the dialog but
     * never starts a login and leaves the name view unset.
     */
    private final int loginType;
    private CountDownTimer countDownTimer;
    private TextView userNameView;
    private TextView changeAccountView;
    /**
     * Every stored login value this dialog reads or writes lives in this one preference file.
     */
    private SPHelper spHelper;

    public AutoLoginDialog(Activity activity, int type) {
        super(activity);
        this.loginType = type;
        spHelper = new SPHelper(getActivity(), "LoginMemory");

    }

    /**
     * Cancelling here means that closing the dialog within the four seconds stops the automatic
     * login from firing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void show() {
        // Set before super.show so the scale animation applies to this showing.
        getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_scale"));

        super.show();
        // Without this, showing the dialog a second time would leave the earlier timer running,
        // and the login would fire twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 4000 ms in total with a tick each second. onTick is empty, so only onFinish matters, and
        // the login starts after about four seconds.
        countDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                switch (loginType) {
                    case 1:
                        tokenLogin();
                        break;
                    case 2:
                        passwordLogin();
                        break;
                    case 3:
                        tapLogin();
                        break;
                    default:
                        break;
                }
            }
        };

        countDownTimer.start();



    }


    /**
     * Reached only when the account is real-name verified and its age is not between 1 and 17. It
     * reports success and then closes the dialog.
     */
    private void notifyLoginSuccess(String uid, String signature) {
        CallbackManager.getInstance().onLoginSuccess(uid, signature, true);
        dismiss();
    }

    /**
     * Stores 0 as auto_login_type, closes this dialog and opens a new LoginDialog. All three
     * routes fall back to it on a request error or a rejected response.
     */
    private void openLoginDialog() {
        spHelper.put("auto_login_type", 0);
        AutoLoginDialog.this.dismiss();
        LoginDialog dialog = new LoginDialog(getActivity());
        dialog.show();
    }


    private void passwordLogin() {
        // Both default to an empty string when nothing is stored. The password is kept encrypted
        // and decrypted with AESUtil just before it is sent.
        String phone = (String) spHelper.get("auto_login_phone", "");
        String password = (String) spHelper.get("auto_login_pwd", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("password", AESUtil.decrypt(password));
        RequestHelper.requestPwdLogin(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
               openLoginDialog();
            }

            @Override
            public void onResponse(String result) {
                // A malformed body or a missing field throws JSONException, which is only printed.
                // In that case no LoginDialog opens and this dialog stays shown.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 1 means success. Any other code carries a msg that is shown as a toast
                    // before the fallback to the login screen.
                    if (1 == code) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String uid = data.getString("uid");
                        String signature = data.getString("sign");
                        String accessToken = data.getString("token");
                        boolean isRealName = data.getBoolean("isReal");
                        CurrentUserConfig.getInstance().setUid(uid);
                        CurrentUserConfig.getInstance().setSign(signature);
                        CurrentUserConfig.getInstance().setAccessToken(accessToken);
                        // For the phone routes the stored phone number becomes the user name.
                        CurrentUserConfig.getInstance().setUserName(phone);
                        CurrentUserConfig.getInstance().setLoginType(2);
                        CurrentUserConfig.getInstance().setReal(isRealName);

                        if (SdkConfig.getInstance().isReyunOpened()) {
                            ReyunHelper.getInstance().reportLoginSuccess(uid);
                        }
                        if (SdkConfig.getInstance().isJLOpened()) {
                            DYJLHelper.getInstance().onLoginEvent("phone_login");
                        }

                        // An unverified account goes to LoginDialog's real-name step. age is read
                        // only after this check, so it need not be present for unverified
                        // accounts.
                        if (!isRealName) {
                            AutoLoginDialog.this.dismiss();
                            LoginDialog dialog = new LoginDialog(getActivity());
                            dialog.show();
                            dialog.goRealName();
                        } else {
                            int age = data.getInt("age");

                            // Ages 1 to 17 go to the age-limit step. 0 or less and 18 or more pass
                            // straight to success; age 0, for example, counts as passing.
                            if (age > 0 && age < 18) {
                                AutoLoginDialog.this.dismiss();
                                LoginDialog dialog = new LoginDialog(getActivity());
                                dialog.show();
                                dialog.goLimitAge();
                            } else {
                                notifyLoginSuccess(uid, signature);
                            }
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastUtil.show(getActivity(),msg);
                        openLoginDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void tokenLogin() {

        String refreshToken = (String) spHelper.get("auto_login_token", "");
        String phone = (String) spHelper.get("auto_login_phone", "");

        HashMap<String, String> headParams = new HashMap<>();
        // "Bearer" is joined to the stored token with no space between them, so the header value
        // is the word followed directly by the token text.
        headParams.put("authorization", "Bearer" + refreshToken);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // The phone number is signed with MD5Util.createSign and a fixed key, and the signature is
        // sent along with the number.
        String sign = MD5Util.createSign(phone, "YOUR_PHONE_SIGN_KEY");
        params.put("sign", sign);

        RequestHelper.requestAutoPhoneCodeLogin(headParams, params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                openLoginDialog();
            }

            @Override
            public void onResponse(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (1 == code) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String uid = data.getString("uid");
                        String signature = data.getString("sign");
                        String newToken = data.getString("token");
                        boolean isRealName = data.getBoolean("isReal");
                        CurrentUserConfig.getInstance().setUid(uid);
                        CurrentUserConfig.getInstance().setSign(signature);
                        CurrentUserConfig.getInstance().setAccessToken(newToken);
                        CurrentUserConfig.getInstance().setUserName(phone);
                        CurrentUserConfig.getInstance().setLoginType(1);
                        CurrentUserConfig.getInstance().setReal(isRealName);
                        // The token returned by the server replaces the stored one, so the next
                        // automatic login uses it. The password route stores nothing back.
                        spHelper.put("auto_login_phone", phone);
                        spHelper.put("auto_login_token", newToken);

                        if (SdkConfig.getInstance().isReyunOpened()) {
                            ReyunHelper.getInstance().reportLoginSuccess(uid);
                        }
                        if (SdkConfig.getInstance().isJLOpened()) {
                            DYJLHelper.getInstance().onLoginEvent("phone_login");
                        }

                        if (!isRealName) {
                            AutoLoginDialog.this.dismiss();
                            LoginDialog dialog = new LoginDialog(getActivity());
                            dialog.show();
                            dialog.goRealName();
                        } else {
                            int age = data.getInt("age");

                            if (age > 0 && age < 18) {
                                AutoLoginDialog.this.dismiss();
                                LoginDialog dialog = new LoginDialog(getActivity());
                                dialog.show();
                                dialog.goLimitAge();
                            } else {
                                notifyLoginSuccess(uid, signature);
                            }
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastUtil.show(getActivity(),msg);
                        openLoginDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void tapLogin() {
        // Only a stored TRUE allows the TapTap route. FALSE is the default when nothing is stored,
        // and the change-account link writes FALSE after logging out.
        Boolean isAutoLogin = (Boolean) spHelper.get("tap_sdk_auto_login", Boolean.FALSE);

        if (!isAutoLogin) {
            ToastUtil.show(getActivity(),"TapTap登录过期，请重新登录");
            openLoginDialog();
            return;
        }

        // Even with the flag set, if there is no current TapTap account the login counts as
        // expired.
        TapTapAccount account = TapTapLogin.getCurrentTapAccount();
        if (account == null) {
            ToastUtil.show(getActivity(),"TapTap登录过期，请重新登录");
            openLoginDialog();
            return;
        }
        String userName = account.getName();
        String openId = account.getOpenId();
        // The name and open id are stored before the request is sent, so the name shown on the
        // next automatic login follows this account even if this request fails.
        spHelper.put("tapName", userName);
        spHelper.put("tapOpenId", openId);
        spHelper.put("tap_sdk_auto_login", Boolean.TRUE);

        HashMap<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("username", userName);

        RequestHelper.requestTapLogin(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(getActivity(),"TapTap登录过期，请重新登录");
               openLoginDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (1 == code) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        String accessToken = data.getString("token");
                        String uid = data.getString("uid");
                        String signature = data.getString("sign");
                        boolean isRealName = data.getBoolean("isReal");
                        CurrentUserConfig.getInstance().setLoginType(3);
                        CurrentUserConfig.getInstance().setUserName(userName);
                        CurrentUserConfig.getInstance().setUid(uid);
                        CurrentUserConfig.getInstance().setSign(signature);
                        CurrentUserConfig.getInstance().setAccessToken(accessToken);
                        CurrentUserConfig.getInstance().setReal(isRealName);

                        if (SdkConfig.getInstance().isReyunOpened()) {
                            ReyunHelper.getInstance().reportLoginSuccess(uid);
                        }
                        if (SdkConfig.getInstance().isJLOpened()) {
                            // Uses a TapTap event name, where both phone routes report the same
                            // phone event.
                            DYJLHelper.getInstance().onLoginEvent("tap_login");
                        }

                        if (!isRealName) {
                            AutoLoginDialog.this.dismiss();
                            LoginDialog dialog = new LoginDialog(getActivity());
                            dialog.show();
                            dialog.goRealName();
                        } else {
                            int age = data.getInt("age");

                            if (age > 0 && age < 18) {
                                AutoLoginDialog.this.dismiss();
                                LoginDialog dialog = new LoginDialog(getActivity());
                                dialog.show();
                                dialog.goLimitAge();
                            } else {

                                notifyLoginSuccess(uid, signature);
                            }
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastUtil.show(getActivity(),msg);
                        openLoginDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Called by BaseDialog.show after the window is shown. The layout is inflated into a new
     * LinearLayout that wraps it.
     */
    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_auto_login"), layout);
        userNameView = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_user_name"));
        changeAccountView = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_change_account"));

        AnimationUtil.click(0.5f,changeAccountView);

        // Opens LoginDialog first, moving to the phone-password form only for type 2, then clears
        // auto_login_type. Dismissing this dialog at the end also cancels the pending countdown.
        changeAccountView.setOnClickListener(v -> {
            LoginDialog dialog = new LoginDialog(getActivity());
            dialog.show();
            if (loginType == 2) {
                dialog.goPhonePwdLogin();
            }
            spHelper.put("auto_login_type", 0);

           // If TapTap logout throws, the exception is only printed and the flag is not reset,
           // because its write comes after logout inside the try.
           if(loginType == 3){
                try {
                    Logger.i("清空Tap登录授权状态");
                    TapTapLogin.logout();
                    spHelper.put("tap_sdk_auto_login", Boolean.FALSE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AutoLoginDialog.this.dismiss();

        });

        switch (loginType) {
            case 1:
            case 2:
                // Types 1 and 2 both show the stored phone number.
                String phone = (String) spHelper.get("auto_login_phone", "");
                // 隐藏手机号中间四位
                String formattedPhoneNumber = phone.replaceAll("(\\d{3})\\d{4}(.*)", "$1****$2");
                // The pattern keeps the first three digits and masks the next four, so 12345678901
                // becomes 123****8901. A string without seven digits in a row is shown unchanged.
                userNameView.setText(formattedPhoneNumber);
                break;
            case 3:
                // The name written by the last TapTap login, or empty if none was stored.
                String tapName = (String) spHelper.get("tapName", "");
                userNameView.setText(tapName);
                break;
            default:
                break;

        }


        return layout;
    }
}
