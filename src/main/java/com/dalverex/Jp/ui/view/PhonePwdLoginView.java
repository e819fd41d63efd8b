/*
 * Builds the phone-and-password login panel shown inside a login dialog, restoring the last saved
 * account from a local SQLite store and preference values, then sending credentials to the server
 * or starting a TapTap login. The constructor inflates the layout, and initView wires every
 * clickable child to one onClick that dispatches by view identity. Both login paths pass the same
 * gate, checkProtocol, and on a server code of "1" store the returned uid, sign and token in
 * CurrentUserConfig, report analytics events when enabled, and then route to real-name entry, the
 * age limit screen or the success callback. The flags rememberPwd, protocolChecked and pwdVisible
 * are shared between click handling, the record popup and the login callbacks.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.AccountBean;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.LoadingDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.ui.popup.AccountRecordPopup;
import com.dalverex.Jp.utils.AESUtil;
import com.dalverex.Jp.utils.AccountSQLiteHelper;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;
import com.dalverex.Jp.utils.helper.DYJLHelper;
import com.dalverex.Jp.utils.helper.ReyunHelper;
import com.dalverex.Jp.utils.helper.TapV4Helper;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 手机号密码登录界面
 */
public class PhonePwdLoginView extends LinearLayout implements View.OnClickListener {
    /**
     * Used for resource lookups, toasts and as the host for the TapTap login flow.
     */
    private Activity activity;
    //弹窗
    private LoginDialog loginDialog;
    //帐号记录弹窗
    private AccountRecordPopup accountRecordPopup;

    /**
     * Row holding the phone input; the account record popup drops down below it.
     */
    private RelativeLayout phoneLayout;
    //手机号
    private EditText phoneEdit;
    //密码
    private EditText pwdEdit;
    //弹出记录按钮
    private ImageView showRecordView;
    //显示密码按钮
    private ImageView showPwdView;
    //忘记密码文本
    private TextView forgetPwdView;
    //上次登录是否记住用户名和密码
    private ImageView rememberPwdView;
    //完成按钮
    private TextView okView;
    //Tap登录按钮
    private ImageView tapLoginView;
    //去短信登录按钮
    private TextView goPwdLoginView;
    //勾选隐私协议/用户协议
    private LinearLayout protocolLayout;
    //是否勾选了协议
    private boolean protocolChecked;
    //是否显示隐私协议
    private boolean showPrivacyPolicy = false;
    //是否显示密码
    private boolean pwdVisible = false;
    //隐私协议
    private TextView protocolText;
    //协议勾选
    private ImageView protocolCheckView;
    //SP辅助类
    private SPHelper spHelper;
    //是否记住密码
    private boolean rememberPwd = true;
    //加载弹窗
    private LoadingDialog loadingDialog;
    //账号SQLite数据库辅助类
    private AccountSQLiteHelper accountSQLiteHelper;

    /**
     * loginDialog must be assigned before initView runs, because initView reads the shared
     * SPHelper from it and the protocol spans call back into it.
     */
    public PhonePwdLoginView(Activity activity, LoginDialog dialog) {
        super(activity);
        loginDialog = dialog;
        this.activity = activity;
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls in initView can find them.
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_dialog_login_phone_pwd"), this);
        initView();
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable child; each branch compares the clicked view by
        // reference against the fields set in initView.
        if (v == showRecordView) {
            showAccountRecord();
        } else if (v == showPwdView) {
            // Switching the transformation method shows or masks the typed characters without
            // changing the text itself; the icon and pwdVisible are kept in step so the next click
            // reverses the state.
            if (!pwdVisible) {
                showPwdView.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_show"));
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdVisible = true;
            } else {
                pwdVisible = false;
                showPwdView.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_hide"));
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (v == forgetPwdView) {
            loginDialog.goForgetPwd();
        } else if (v == rememberPwdView) {
            // Only flips the flag and icon; the choice takes effect when a phone login succeeds
            // and decides whether the encrypted password is saved with the account.
            if (rememberPwd) {
                rememberPwd = false;
                rememberPwdView.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_uncheck"));
            } else {
                rememberPwd = true;
                rememberPwdView.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_check"));
            }
        } else if (v == okView) {
            login();
        } else if (v == tapLoginView) {
            tapLogin();
        } else if (v == goPwdLoginView) {
            // Hands off to the dialog's goPhoneVerifyLogin screen, despite the field's name.
            loginDialog.goPhoneVerifyLogin();
        } else if (v == protocolCheckView) {
            // The checked state is also written to preferences under "checkProtocol", so initView
            // can restore it the next time the panel is built.
            if (!protocolChecked) {
                protocolCheckView.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_check"));
                spHelper.put("checkProtocol", true);
                protocolChecked = true;
            } else {
                protocolChecked = false;
                spHelper.put("checkProtocol", false);
                protocolCheckView.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_uncheck"));
            }
        }
    }

    /**
     * Fills the inputs from the most recently stored account; with no stored accounts the dropdown
     * button is hidden instead.
     */
    private void fillLastAccount() {
        if (accountSQLiteHelper.queryAccountList().size() <= 0) {
            showRecordView.setVisibility(GONE);
        } else {
            AccountBean account = accountSQLiteHelper.queryLatestAccount();
            // An account with an empty phone leaves both inputs blank and rememberPwd at its
            // default of true.
            if (!account.getPhone().equals("")) {
                phoneEdit.setText(account.getPhone());
                if (!account.getPassword().equals("")) {
                    // Stored passwords are AES-encrypted strings, so they are decrypted before
                    // display; an empty stored password means the user chose not to remember it,
                    // so the checkbox is cleared.
                    pwdEdit.setText(AESUtil.decrypt(account.getPassword()));
                    rememberPwd = true;
                    rememberPwdView.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_check"));
                } else {
                    rememberPwd = false;
                    rememberPwdView.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_uncheck"));
                }
            }
        }
    }

    private void initView() {
        // The preference helper is shared with the dialog rather than created here, so values
        // written by this view are the ones the dialog reads.
        spHelper = loginDialog.getSpHelper();
        accountSQLiteHelper = new AccountSQLiteHelper(activity);
        phoneLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_phone"));
        phoneEdit = findViewById(ResUtil.getId(getContext(), "id", "et_phone"));
        pwdEdit = findViewById(ResUtil.getId(getContext(), "id", "et_pwd"));
        showRecordView = findViewById(ResUtil.getId(getContext(), "id", "iv_show_record"));
        showPwdView = findViewById(ResUtil.getId(getContext(), "id", "iv_show_pwd"));
        forgetPwdView = findViewById(ResUtil.getId(getContext(), "id", "tv_forget_pwd"));
        rememberPwdView = findViewById(ResUtil.getId(getContext(), "id", "iv_remember_pwd"));
        okView = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        tapLoginView = findViewById(ResUtil.getId(getContext(), "id", "iv_tap_login"));
        goPwdLoginView = findViewById(ResUtil.getId(getContext(), "id", "tv_go_pwd_login"));
        protocolCheckView = findViewById(ResUtil.getId(getContext(), "id", "iv_protocol"));
        protocolText = findViewById(ResUtil.getId(getContext(), "id", "tv_protocol"));
        protocolLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_protocol"));
        goPwdLoginView.setOnClickListener(this);
        showRecordView.setOnClickListener(this);
        showPwdView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        rememberPwdView.setOnClickListener(this);
        okView.setOnClickListener(this);
        tapLoginView.setOnClickListener(this);
        protocolCheckView.setOnClickListener(this);
        // Applies the click animation helper to the text and Tap buttons only, with a 0.5f factor.
        AnimationUtil.click(0.5f, forgetPwdView, okView, tapLoginView, goPwdLoginView);
        // Runs after all views are bound, since it writes into the inputs and the
        // remember-password icon.
        fillLastAccount();

        // Only the exact value "0" hides the Tap button; a missing key yields "" and leaves it
        // visible and enabled.
        String tapLoginSwitch = (String) spHelper.get("taptapLoginSwitch", "");
        if (tapLoginSwitch.equals("0")) {
            Logger.d("TapLoginSwitch is closed!");
            tapLoginView.setEnabled(false);
            tapLoginView.setVisibility(INVISIBLE);
        }
        //隐私协议点击
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(ResUtil.getString(getContext(), "hg_login_protocol"));
        // The two clickable ranges, 8 to 14 and 15 to 21, are fixed character offsets into the
        // "hg_login_protocol" string, so editing that string's wording moves which characters open
        // the user agreement and the privacy policy.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                loginDialog.goProtocolActivity(HttpConfig.UserProtocolUrl);
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(sb);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                loginDialog.goProtocolActivity(HttpConfig.PrivacyPolicyUrl);
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour spans use the same offsets as the clickable spans so the linked words are
        // highlighted.
        sb.setSpan(new ForegroundColorSpan(ResUtil.getColorId(getContext(), "hg_topic")), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(ResUtil.getColorId(getContext(), "hg_topic")), 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for ClickableSpan taps to be delivered; the text is set
        // again afterwards so the view shows every span added after the first setText.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(sb);
        //显示隐私协议
        String showPolicy = (String) spHelper.get("show_privacy_policy", "");
        // Only "1" shows the agreement row, and showPrivacyPolicy also decides whether
        // checkProtocol blocks a login.
        if ("1".equals(showPolicy)) {
            showPrivacyPolicy = true;
            protocolLayout.setVisibility(VISIBLE);
        } else {
            showPrivacyPolicy = false;
            protocolLayout.setVisibility(GONE);
        }
        // The saved checkbox state is restored only when "agreePrivate" is "1", which is also its
        // default; for any other value protocolChecked stays false and the icon keeps its layout
        // default.
        String agreePrivate = (String) spHelper.get("agreePrivate", "1");
        if (agreePrivate.equals("1")) {
            boolean checkProtocol = (boolean) spHelper.get("checkProtocol", false);
            if (checkProtocol) {
                protocolChecked = true;
                protocolCheckView.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_check"));
            } else {
                protocolChecked = false;
                protocolCheckView.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_uncheck"));
            }
        }
    }

    /**
     * Checks run in order phone, password, agreement, so only the first failing check shows a
     * toast. Both inputs are trimmed, so input made only of spaces counts as empty.
     */
    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        if ("".equals(phone)) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_phone_empty"));
            return;
        }
        String pwd = pwdEdit.getText().toString().trim();
        if ("".equals(pwd)) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_pwd_empty"));
            return;
        }
        if (!checkProtocol()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("password", pwd);
        // The password is sent as typed; encryption applies only to the copies stored locally
        // after success.
        RequestHelper.requestPwdLogin(params, new BaseRequest.Callback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Any code other than "1" shows the server's msg. A missing uid, sign, token
                    // or isReal throws JSONException and ends in the parse-error toast, while a
                    // missing isLoginUser falls back to "1".
                    if ("1".equals(json.getString("code"))) {
                        JSONObject data = json.getJSONObject("data");
                        String uid = data.getString("uid");
                        String sign = data.getString("sign");
                        String token = data.getString("token");
                        boolean isReal = data.getBoolean("isReal");
                        String isLoginUser = data.optString("isLoginUser", "1");
                        CurrentUserConfig.getInstance().setUid(uid);
                        CurrentUserConfig.getInstance().setSign(sign);
                        CurrentUserConfig.getInstance().setAccessToken(token);
                        // Login type 2 marks this phone-password path; the Tap path sets 3.
                        CurrentUserConfig.getInstance().setLoginType(2);
                        CurrentUserConfig.getInstance().setUserName(phone);
                        CurrentUserConfig.getInstance().setReal(isReal);

                        //设置自动登录
                        spHelper.put("auto_login_phone", phone);
                        // The auto-login preferences always receive the phone and encrypted
                        // password, whatever the remember-password checkbox says.
                        spHelper.put("auto_login_pwd", AESUtil.encrypt(pwd));
                        AccountBean accountBean = new AccountBean();
                        accountBean.setPhone(phone);
                        //是否保存密码
                        if (rememberPwd) {
                            accountBean.setPassword(AESUtil.encrypt(pwd));
                        } else {
                            // When the password is not remembered, any existing row for this phone
                            // is deleted first, then the account is inserted again with an empty
                            // password, so later a blank password field shows and the checkbox
                            // starts cleared.
                            accountSQLiteHelper.deleteAccount(phone);
                            accountBean.setPassword("");
                        }
                        //保存用户名
                        accountSQLiteHelper.insertAccount(accountBean);
                        if (SdkConfig.getInstance().isReyunOpened()) {
                            // Values "0" and "2" also count as a registration, so such a user gets
                            // a register event before the login event; "1" reports only the login.
                            if (isLoginUser.equals("0") || isLoginUser.equals("2")) {
                                ReyunHelper.getInstance().reportRegister(uid);
                            }
                            ReyunHelper.getInstance().reportLoginSuccess(uid);
                        }
                        if (SdkConfig.getInstance().isJLOpened()) {
                            if (isLoginUser.equals("0") || isLoginUser.equals("2")) {
                                DYJLHelper.getInstance().onRegisterEvent("phone_register");
                            }
                            DYJLHelper.getInstance().onLoginEvent("phone_login");
                        }
                        // Routing: not verified goes to real-name entry; verified with age 1 to 17
                        // goes to the age limit screen; any other age, including 0 and 18, reports
                        // success and closes the dialog. For example age 17 reaches goLimitAge,
                        // while age 0 passes the first test false and reaches onLoginSuccess.
                        if (!isReal) {
                            loginDialog.goRealName();
                        } else {
                            int loginUserAge = data.getInt("age");
                            if (loginUserAge > 0 && loginUserAge < 18) {
                                loginDialog.goLimitAge();
                            } else {
                                CallbackManager.getInstance().onLoginSuccess(uid, sign, true);
                                loginDialog.dismiss();
                            }
                        }
                    } else {
                        String msg = json.optString("msg");
                        ToastUtil.show(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, "登录失败，JSON解析错误。");
                }
            }

            @Override
            public void onError(Call call, Exception exception) {
                // Transport failures show a fixed network message and leave the inputs and stored
                // accounts untouched.
                ToastUtil.show(activity, "登录失败，请检查网络。");
            }
        });
    }

    /**
     * 弹出历史登录账号
     */
    private void showAccountRecord() {
        // The popup is built once, with the account list read at that moment, and reused on later
        // taps.
        if (accountRecordPopup == null) {
            List<AccountBean> list = accountSQLiteHelper.queryAccountList();
            accountRecordPopup = new AccountRecordPopup(getContext(), list);
            //关闭弹窗
            accountRecordPopup.setOnDismissListener(() -> showRecordView.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_down")));
            //选择
            accountRecordPopup.setOnClickItemListener(new AccountRecordPopup.OnClickItemListener() {
                @Override
                public void onClick(AccountBean accountBean) {
                    phoneEdit.setText(accountBean.getPhone());
                    // Choosing a record sets the checkbox to match: a saved password is decrypted
                    // into the field and the box is checked, an empty one clears the field and the
                    // box.
                    if ("".equals(accountBean.getPassword())) {
                        pwdEdit.setText("");
                        rememberPwd = false;
                        rememberPwdView.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_uncheck"));
                    } else {
                        pwdEdit.setText(AESUtil.decrypt(accountBean.getPassword()));
                        rememberPwd = true;
                        rememberPwdView.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_check"));
                    }
                    accountRecordPopup.dismiss();
                }

                @Override
                public void onDelete(AccountBean accountBean) {
                    // The row is removed from the database right away. If the inputs hold the
                    // deleted phone they are cleared and rememberPwd returns to its default of
                    // true.
                    accountSQLiteHelper.deleteAccount(accountBean.getPhone());
                    if (phoneEdit.getText().toString().trim().equals(accountBean.getPhone())) {
                        phoneEdit.setText("");
                        pwdEdit.setText("");
                        rememberPwd = true;
                        rememberPwdView.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_check"));
                    }
                    // The database is queried again after the delete; once no records remain the
                    // popup closes and the dropdown button is hidden, as fillLastAccount does for
                    // an empty store.
                    if (accountSQLiteHelper.queryAccountList().size() <= 0) {
                        accountRecordPopup.dismiss();
                        showRecordView.setVisibility(GONE);
                    }
                }
            });
        }
        // The arrow is switched to up each time the popup is shown, including on reuse.
        accountRecordPopup.showAsDropDown(phoneLayout);
        showRecordView.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_up"));
    }

    /**
     * 开始加载
     */
    private void startLoading() {
        // The dialog is created lazily on first use and reused afterwards; both branches call
        // start.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.start();
        } else {
            loadingDialog.start();
        }
    }

    /**
     * 停止加载
     */
    private void stopLoading() {
        // Does nothing if startLoading was never called, so the TapTap callbacks can call it
        // without checks.
        if (loadingDialog != null) {
            loadingDialog.stop();
        }
    }

    /**
     * TapTap登录
     */
    private void tapLogin() {
        // The agreement check runs before the initialisation check, so an unchecked agreement is
        // reported first.
        if (!checkProtocol()) {
            return;
        }
        if (!TapV4Helper.getInstance().isHasInit()) {
            ToastUtil.show(activity, "TapTap登录未初始化");
            return;
        }
        // The loading dialog covers only the TapTap SDK step; each of the three callbacks stops
        // it, including on cancel and failure.
        startLoading();

        // Scopes requested from TapTap for this login.
        String[] permissions = {"public_profile", "basic_info"};
        TapTapLogin.loginWithScopes(activity, permissions, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onCancel() {
                stopLoading();
                Logger.d("Tap登录取消");
            }

            @Override
            public void onFail(TapTapException exception) {
                stopLoading();
                Logger.e("Tap登录失败: " + exception.getMessage());
            }

            @Override
            public void onSuccess(TapTapAccount account) {
                stopLoading();
                String nickname = account.getName();
                String openId = account.getOpenId();
                // Name, openId and the auto-login flag are saved, and login type 3 is set, as soon
                // as TapTap succeeds, before the server has accepted the login.
                spHelper.put("tapName", nickname);
                spHelper.put("tapOpenId", openId);
                spHelper.put("tap_sdk_auto_login", true);
                CurrentUserConfig.getInstance().setLoginType(3);
                CurrentUserConfig.getInstance().setUserName(nickname);
                HashMap<String, String> params = new HashMap<>();
                params.put("openId", openId);
                params.put("username", nickname);
                // The server login is sent without reopening the loading dialog, and its transport
                // errors are not reported to the user.
                RequestHelper.requestTapLogin(params, new BaseRequest.Callback() {
                    @Override
                    public void onResponse(String response) {
                        handleTapLoginResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception exception) {
                    }
                });
            }
        });
    }

    /**
     * Mirrors the success handling of the phone path but stores no account and sets no login type
     * here, since the TapTap callback already set them. Unlike the phone path, isLoginUser is read
     * with getString, so a response without it throws and is only logged, with no toast.
     */
    private void handleTapLoginResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if ("1".equals(json.getString("code"))) {
                JSONObject data = json.getJSONObject("data");
                String token = data.getString("token");
                String uid = data.getString("uid");
                // uid and sign are passed to onLoginSuccess in the same order as the phone path.
                String sign = data.getString("sign");
                String isLoginUser = data.getString("isLoginUser");
                boolean isReal = data.getBoolean("isReal");
                CurrentUserConfig.getInstance().setUid(uid);
                CurrentUserConfig.getInstance().setSign(sign);
                CurrentUserConfig.getInstance().setAccessToken(token);
                CurrentUserConfig.getInstance().setReal(isReal);

                // Same registration rule as the phone path: "0" or "2" adds a register event
                // before the login event, tagged with "tap_" names.
                if (SdkConfig.getInstance().isReyunOpened()) {
                    if (isLoginUser.equals("0") || isLoginUser.equals("2")) {
                        ReyunHelper.getInstance().reportRegister(uid);
                    }
                    ReyunHelper.getInstance().reportLoginSuccess(uid);
                }
                if (SdkConfig.getInstance().isJLOpened()) {
                    if (isLoginUser.equals("0") || isLoginUser.equals("2")) {
                        DYJLHelper.getInstance().onRegisterEvent("tap_register");
                    }
                    DYJLHelper.getInstance().onLoginEvent("tap_login");
                }

                // Same routing as the phone path: unverified goes to real-name entry, age 1 to 17
                // to the age limit screen, and anything else to the success callback and
                // dismissal.
                if (!isReal) {
                    loginDialog.goRealName();
                } else {
                    int loginUserAge = data.getInt("age");
                    if (loginUserAge > 0 && loginUserAge < 18) {
                        loginDialog.goLimitAge();
                    } else {
                        CallbackManager.getInstance().onLoginSuccess(uid, sign, true);
                        loginDialog.dismiss();
                    }
                }
            } else {
                String msg = json.optString("msg");
                ToastUtil.show(activity, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the agreement row is hidden, logins are never blocked; when it is shown, the box must
     * be checked or a toast explains the refusal and false is returned.
     */
    private boolean checkProtocol() {
        if (!showPrivacyPolicy) {
            return true;
        }
        if (protocolChecked) {
            return true;
        }
        ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_uncheck_protocol"));
        return false;
    }
}
