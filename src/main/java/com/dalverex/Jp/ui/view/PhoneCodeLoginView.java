/*
 * Builds the phone-number login panel of the login dialog: a phone field, a verification-code
 * field, a get-code button with a 60-second countdown, an account history dropdown, a protocol
 * checkbox and a TapTap login icon. The constructor inflates the layout, and initViews wires every
 * clickable view to the single onClick dispatcher. initViews then reads saved preferences through
 * the dialog's SPHelper to pre-fill the phone, hide the TapTap icon and show or hide the protocol
 * row. Both server login paths, phone code and TapTap, parse a JSON reply whose code "1" means
 * success and store uid, sign and token in CurrentUserConfig. They report events when those are
 * enabled, then hand control back to LoginDialog for password setup, real-name, the age limit or
 * dismissal, and isProtocolChecked gates every path that contacts the server.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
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
import com.dalverex.Jp.utils.AccountSQLiteHelper;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.MD5Util;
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

public class PhoneCodeLoginView extends LinearLayout implements View.OnClickListener{

    private Activity activity;
    private EditText phoneEdit;
    private EditText verifyEdit;
    private TextView getCodeText;
    private TextView okText;
    private TextView protocolText;
    private TextView goPwdLoginText;
    private ImageView tapLoginIcon;
    private ImageView recordIcon;
    private ImageView checkProtocolIcon;
    private RelativeLayout phoneRow;
    private LinearLayout protocolLayout;

    private AccountRecordPopup recordPopup;
    /**
     * Mirrors the checkbox icon. It is restored from the "checkProtocol" preference at startup and
     * only consulted when show_privacy_policy is true.
     */
    private boolean protocolChecked;
    /**
     * At most one countdown runs at a time; startCountDown and onDetachedFromWindow cancel and
     * clear it.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private LoadingDialog loadingDialog;

    private AccountSQLiteHelper accountDb;
    private LoginDialog loginDialog;
    private SPHelper spHelper;

    /**
     * True only when the saved "show_privacy_policy" preference is "1". When false, the protocol
     * row is gone and isProtocolChecked lets every request through.
     */
    private boolean show_privacy_policy = false;

    /**
     * Inflates the layout into this LinearLayout itself, so the inflated ids are found with
     * findViewById on this view. loginDialog must be non-null because initViews takes the SPHelper
     * from it immediately.
     */
    public PhoneCodeLoginView(final Activity activity,LoginDialog loginDialog) {
        super(activity);
        this.loginDialog=loginDialog;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_dialog_login_phone_code"), this);
        initViews();
    }

    private void initViews() {
        // Uses the dialog's preference helper instead of creating one, so values written here go
        // through the same instance.
        spHelper = loginDialog.getSpHelper();
        accountDb = new AccountSQLiteHelper(activity);
        phoneRow=(RelativeLayout)findViewById(ResUtil.getId(getContext(),"id","rl_phone"));
        phoneEdit = (EditText) findViewById(ResUtil.getId(getContext(), "id", "et_phone"));
        verifyEdit = (EditText) findViewById(ResUtil.getId(getContext(), "id", "et_verify"));
        recordIcon = (ImageView) findViewById(ResUtil.getId(getContext(), "id", "iv_record"));
        tapLoginIcon=(ImageView)findViewById(ResUtil.getId(getContext(), "id", "iv_tap_login"));
        checkProtocolIcon=(ImageView)findViewById(ResUtil.getId(getContext(),"id","iv_check_protocol"));
        getCodeText = (TextView) findViewById(ResUtil.getId(getContext(), "id", "tv_get_code"));
        okText = (TextView) findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        protocolText = (TextView) findViewById(ResUtil.getId(getContext(), "id", "tv_protocol"));
        goPwdLoginText = (TextView) findViewById(ResUtil.getId(getContext(), "id", "tv_go_pwd_login"));
        protocolLayout=(LinearLayout)findViewById(ResUtil.getId(getContext(),"id","ll_protocol"));

        recordIcon.setOnClickListener(this);
        tapLoginIcon.setOnClickListener(this);
        checkProtocolIcon.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        okText.setOnClickListener(this);
        goPwdLoginText.setOnClickListener(this);
        AnimationUtil.click(0.5f,recordIcon,getCodeText,okText,tapLoginIcon,goPwdLoginText);

        // Runs after the views are bound because it writes into phoneEdit and may hide recordIcon.
        fillLatestAccount();

        // Only the exact value "0" hides and disables the TapTap icon; a missing key yields the
        // empty default and leaves it visible.
        String taptapLoginSwitch = (String) spHelper.get("taptapLoginSwitch","");
        if(taptapLoginSwitch.equals("0")){
            Logger.d("TapLoginSwitch is closed!");
            tapLoginIcon.setEnabled(false);
            tapLoginIcon.setVisibility(View.INVISIBLE);
        }

        // The spans use fixed character ranges, 8 to 14 for the user agreement link and 15 to 21
        // for the privacy link (end exclusive). The hg_login_protocol text must keep those phrases
        // at those positions in every locale, and a string shorter than 21 characters would make
        // setSpan throw.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String content = ResUtil.getString(getContext(), "hg_login_protocol");
        ssb.append(content);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                loginDialog.goProtocolActivity(HttpConfig.UserProtocolUrl);
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(ssb);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                loginDialog.goProtocolActivity(HttpConfig.PrivacyPolicyUrl);
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two separate color span objects are needed because one span instance can occupy only one
        // range in a Spannable.
        ForegroundColorSpan foregroundSpan1 = new ForegroundColorSpan(ResUtil.getColorId(getContext(), "hg_topic"));
        ForegroundColorSpan foregroundSpan2 = new ForegroundColorSpan(ResUtil.getColorId(getContext(), "hg_topic"));
        ssb.setSpan(foregroundSpan1, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(foregroundSpan2, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the TextView route taps to the ClickableSpans; without it the
        // links draw but do nothing.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(ssb);

        String is_show = (String) spHelper.get("show_privacy_policy", "");
        if ("1".equals(is_show)) {
            show_privacy_policy = true;
            protocolLayout.setVisibility(View.VISIBLE);
        } else {
            show_privacy_policy = false;
            protocolLayout.setVisibility(View.GONE);
        }
        // The checkbox is restored only when "agreePrivate" is "1", which is its default.
        // Otherwise protocolChecked stays false and the icon keeps its layout drawable.
        String agreePrivacy = (String) spHelper.get("agreePrivate", "1");
        if (agreePrivacy.equals("1")) {
            // onClick writes "checkProtocol" as a Boolean, hence the cast.
            Object checkProtocolOn = spHelper.get("checkProtocol", Boolean.FALSE);
            if ((boolean) checkProtocolOn) {
                protocolChecked = true;
                checkProtocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_check"));
            } else {
                protocolChecked = false;
                checkProtocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_uncheck"));
            }
        }
    }

    /**
     * Hides the history icon when the account table is empty. Otherwise it copies the phone of the
     * latest stored account into the field, skipping an account saved with an empty phone.
     */
    private void fillLatestAccount() {
        List<AccountBean> recordList = accountDb.queryAccountList();
        if (recordList.size() <= 0) {
            recordIcon.setVisibility(GONE);
        } else {
            AccountBean account = accountDb.queryLatestAccount();
            if(!account.getPhone().equals("")){
                phoneEdit.setText(account.getPhone());
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // Trimmed, so a field holding only spaces counts as empty and stops here with a toast.
        final String phone=phoneEdit.getText().toString().trim();
        if(phone.equals("")){
            ToastUtil.show(activity, ResUtil.getString(getContext(),"hg_tip_phone_empty"));
            return;
        }
        // 协议未勾选情况下无法使用手机登录
        if (!isProtocolChecked()) {
            return;
        }

        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",phone);
        // The request is signed with MD5Util.createSign over the phone and a fixed salt; the login
        // request sends the same signature form.
        params.put("sign", MD5Util.createSign(phone,"YOUR_PHONE_SIGN_SALT"));
        RequestHelper.requestPhoneCode(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity,"获取验证码失败，请检查网络。");
            }
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject object=new JSONObject(json);
                    String code=object.getString("code");
                    // Only code "1" starts the countdown. Any other code shows the server's msg,
                    // which optString turns into an empty string when absent.
                    if("1".equals(code)){
                        startCountDown();//倒计时
                    }else{
                        String msg=object.optString("msg");
                        ToastUtil.show(activity,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * 手机验证码登录
     */
    private void loginWithPhoneCode() {
        // Validation runs in this order: phone, then code, then protocol. Each failure shows its
        // own toast and sends nothing.
        final String phone=phoneEdit.getText().toString().trim();
        if(phone.equals("")){
            ToastUtil.show(activity, ResUtil.getString(getContext(),"hg_tip_phone_empty"));
            return;
        }
        String verify=verifyEdit.getText().toString().trim();
        if(verify.equals("")){
            ToastUtil.show(activity, ResUtil.getString(getContext(),"hg_tip_verify_code_empty"));
            return;
        }
        // 协议未勾选情况下无法使用手机登录
        if (!isProtocolChecked()) {
            return;
        }

        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",phone);
        params.put("code",verify);
        params.put("sign", MD5Util.createSign(phone,"YOUR_PHONE_SIGN_SALT"));
        RequestHelper.requestPhoneLogin(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity,"登录失败，请检查网络。");
            }
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject object=new JSONObject(json);
                    String code=object.getString("code");
                    // getString, getBoolean and getJSONObject throw JSONException when a field is
                    // missing. A success reply lacking any of these six fields therefore ends in
                    // the parse-error toast before any user state is stored.
                    if("1".equals(code)){
                        JSONObject dataJson=object.getJSONObject("data");
                        String isLoginUser=dataJson.getString("isLoginUser");
                        boolean isPassword=dataJson.getBoolean("isPassword");
                        String uid=dataJson.getString("uid");
                        String token=dataJson.getString("token");
                        String sign=dataJson.getString("sign");
                        boolean isReal = dataJson.getBoolean("isReal");

                        CurrentUserConfig.getInstance().setUid(uid);
                        CurrentUserConfig.getInstance().setSign(sign);
                        CurrentUserConfig.getInstance().setAccessToken(token);
                        CurrentUserConfig.getInstance().setReal(isReal);
                        // Login type 1 marks a phone login; the TapTap path uses 3.
                        CurrentUserConfig.getInstance().setLoginType(1);
                        CurrentUserConfig.getInstance().setUserName(phone);
                        // Saved before the routing below, so they are kept even when the user is
                        // sent on to the password, real-name or age screens.
                        spHelper.put("auto_login_phone", phone);
                        spHelper.put("auto_login_token", token);

                        AccountBean accountBean = new AccountBean();
                        accountBean.setPhone(phone);

                        // Adds the phone to the local history table that fillLatestAccount and the
                        // dropdown read.
                        accountDb.insertAccount(accountBean);

                        if (SdkConfig.getInstance().isReyunOpened()) {
                            // An isLoginUser of "0" or "2" counts as a registration, so such a
                            // user reports both register and login; any other value reports login
                            // only.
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
                        // A user with isLoginUser "0" and no password goes to password setup
                        // first. Otherwise an unverified user goes to real-name, and a verified
                        // user aged 1 to 17 goes to the age limit. Everyone else, including age 0,
                        // gets the success callback and the dialog closes; for example, age 17
                        // goes to goLimitAge, while age 18 or age 0 finishes the login.
                        if(!isPassword && "0".equals(isLoginUser)){
                            //首次登录，设置密码
                            loginDialog.goSetPwd();
                        }else{
                            if (!isReal) {
                                loginDialog.goRealName();
                            } else {
                                // age is read only on this branch, so a reply without it fails
                                // only for real-name-verified users.
                                int age=dataJson.getInt("age");
                                if (age > 0 && age < 18) {
                                    loginDialog.goLimitAge();
                                } else {
                                    CallbackManager.getInstance().onLoginSuccess(uid,sign,true);
                                    loginDialog.dismiss();
                                }
                            }
                        }
                    }else{
                        String msg=object.optString("msg");
                        ToastUtil.show(activity,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity,"登录失败，JSON解析错误。");
                }
            }
        });
    }

    /**
     * Builds the dropdown once with the account list at that moment and reuses it on later taps.
     * The arrow icon flips to up when the popup is shown and back to down from the dismiss
     * listener.
     */
    private void showAccountRecord() {
        if (recordPopup == null) {
            List<AccountBean> recordList = accountDb.queryAccountList();
            recordPopup = new AccountRecordPopup(getContext(), recordList);
            recordPopup.setOnDismissListener(() -> recordIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_down")));
            recordPopup.setOnClickItemListener(new AccountRecordPopup.OnClickItemListener() {
                @Override
                public void onClick(AccountBean account) {
                    phoneEdit.setText(account.getPhone());
                    recordPopup.dismiss();
                }
                @Override
                public void onDelete(AccountBean account) {
                    // Clears the field only when it holds the deleted phone. Once the table is
                    // empty it closes the popup and hides the icon, so an empty dropdown cannot be
                    // reopened.
                    if(phoneEdit.getText().toString().trim().equals(account.getPhone())){
                        phoneEdit.setText("");
                    }
                    accountDb.deleteAccount(account.getPhone());
                    if(accountDb.queryAccountList().size()<=0){
                        recordPopup.dismiss();
                        recordIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
        recordPopup.showAsDropDown(phoneRow);
        recordIcon.setImageDrawable(ResUtil.getDrawable(getContext(), "hg_icon_up"));
    }


    /**
     * Cancels any running timer first, so a repeated successful request cannot leave two timers
     * updating the button. The timer runs 60 seconds with 1-second ticks, and each tick disables
     * the button and shows whole seconds left. For example, 42,300 ms left shows 42秒 through
     * integer division, and onFinish re-enables the button with 重新获取.
     */
    private void startCountDown() {
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                activity.runOnUiThread(() -> {
                    getCodeText.setText("重新获取");
                    getCodeText.setEnabled(true);
                });
            }

            @Override
            public void onTick(long millisUntilFinished) {
                activity.runOnUiThread(() -> {
                    getCodeText.setEnabled(false);
                    String countDownStr = millisUntilFinished / 1000 + "秒";
                    getCodeText.setText(countDownStr);
                });
            }
        }.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == goPwdLoginText) {
            loginDialog.goPhonePwdLogin();
        } else if (v == recordIcon) {
            showAccountRecord();
        } else if (v == getCodeText) {
            getVerifyCode();
        } else if (v == tapLoginIcon) {
            loginWithTap();
        } else if (v == okText) {
            loginWithPhoneCode();
        } else if (v == checkProtocolIcon) {
            // Toggling saves the new state to "checkProtocol", which initViews restores next time
            // when agreePrivate is "1".
            if (!protocolChecked) {
                protocolChecked = true;
                checkProtocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_check"));
                spHelper.put("checkProtocol", true);
            } else {
                protocolChecked = false;
                spHelper.put("checkProtocol", false);
                checkProtocolIcon.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_uncheck"));
            }
        }
    }

    /**
     * Creates the dialog on first use and restarts the same instance afterwards; hideLoading does
     * nothing before the first call.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.start();
        } else {
            loadingDialog.start();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.stop();
        }
    }

    /**
     * Runs the protocol gate, then the TapTap init check, then shows the spinner; each of the
     * three TapTap callbacks hides the spinner.
     */
    private void loginWithTap() {
        // 协议未勾选情况下无法使用TapTap登录
        if (!isProtocolChecked()) {
            return;
        }

        // TAP登录
        if (!TapV4Helper.getInstance().isHasInit()) {
            ToastUtil.show(activity, "TapTap登录未初始化");
            return;
        }
        showLoading();
        String[] permission = new String[] { "public_profile", "basic_info" };
        TapTapLogin.loginWithScopes(activity, permission, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onCancel() {
                Logger.d("Tap登录取消");
                hideLoading();
            }

            @Override
            public void onFail(TapTapException e) {
                hideLoading();
                Logger.e("Tap登录失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                hideLoading();
                String nickName = tapTapAccount.getName();
                String openId = tapTapAccount.getOpenId();

                // Stores the TapTap identity, and sets login type 3 and the nickname as user name,
                // before the server answers. These values are therefore set even if the server
                // later rejects the login.
                spHelper.put("tapName", nickName);
                spHelper.put("tapOpenId", openId);
                spHelper.put("tap_sdk_auto_login", true);

                CurrentUserConfig.getInstance().setLoginType(3);
                CurrentUserConfig.getInstance().setUserName(nickName);

                HashMap<String, String> params = new HashMap<>();
                params.put("openId", openId);
                params.put("username", nickName);
                // A network failure reaches the empty onError, so nothing is shown; only replies
                // go on to handleTapLoginResponse.
                RequestHelper.requestTapLogin(params, new BaseRequest.Callback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        handleTapLoginResponse(response);
                    }
                });
            }
        });
    }

    /**
     * Parses the server reply to a TapTap login with the same success code and analytics rules as
     * the phone path, but with no password-setup step. isReal is read after uid, sign and token
     * are stored and the events are reported, so a reply missing isReal leaves those already set.
     * Parse errors are only printed.
     */
    private void handleTapLoginResponse(String response) {
        try {
            JSONObject resultJson = new JSONObject(response);
            String code = resultJson.getString("code");
            if ("1".equals(code)) {
                JSONObject dataJson = resultJson.getJSONObject("data");
                String accessToken = dataJson.getString("token");
                String uid = dataJson.getString("uid");
                String sign = dataJson.getString("sign");
                String isLoginUser = dataJson.getString("isLoginUser");

                CurrentUserConfig.getInstance().setUid(uid);
                CurrentUserConfig.getInstance().setSign(sign);
                CurrentUserConfig.getInstance().setAccessToken(accessToken);

                if (SdkConfig.getInstance().isReyunOpened()) {
                    if (isLoginUser.equals("0")||isLoginUser.equals("2")) {
                        ReyunHelper.getInstance().reportRegister(uid);
                    }
                    ReyunHelper.getInstance().reportLoginSuccess(uid);
                }
                if (SdkConfig.getInstance().isJLOpened()) {
                    if (isLoginUser.equals("0")||isLoginUser.equals("2")) {
                        DYJLHelper.getInstance().onRegisterEvent("tap_register");
                    }
                    DYJLHelper.getInstance().onLoginEvent("tap_login");
                }

                boolean isReal = dataJson.getBoolean("isReal");
                CurrentUserConfig.getInstance().setReal(isReal);

                if (!isReal) {
                    loginDialog.goRealName();
                } else {
                    int age = dataJson.getInt("age");
                    if (age > 0 && age < 18) {
                        loginDialog.goLimitAge();
                    } else {
                        CallbackManager.getInstance().onLoginSuccess(uid, sign, true);
                        loginDialog.dismiss();
                    }
                }
            } else {
                String msg = resultJson.optString("msg");
                ToastUtil.show(activity, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true without looking at the checkbox when the protocol row is hidden. When the row
     * is shown, an unchecked box shows a toast and returns false, so callers simply return.
     */
    private boolean isProtocolChecked() {
        if (!show_privacy_policy) {
            return true;
        } else {
            if (protocolChecked) {
                return true;
            } else {
                ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_uncheck_protocol"));
                return false;
            }
        }
    }

}
