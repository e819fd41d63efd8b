/*
 * Resets a password by SMS code inside LoginDialog. getVerifyCode sends the phone with a sign, and
 * only a success code starts a 60-second countdown that disables the resend label.
 * submitPasswordReset stops at the first empty field and otherwise sends phone, code and both
 * passwords; on success it switches the dialog back to phone-password login. Two flags track
 * whether each password field shows plain text, and the timer is cancelled when the view leaves
 * the window.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdView extends LinearLayout implements View.OnClickListener {
    private LoginDialog loginDialog;
    private Activity activity;

    private ImageView ivBack;
    private ImageView togglePwd1Button; // 显示/隐藏密码1的按钮
    private ImageView togglePwd2Button; // 显示/隐藏密码2的按钮
    private EditText etPhone, etCode, etPwd1, etPwd2;
    private TextView tvGetCode, tvOk;
    /**
     * Both flags start hidden and flip on each tap of the matching toggle.
     */
    private boolean pwd1Visible = false;
    private boolean pwd2Visible = false;
    /**
     * Holds the running resend countdown or null; startCountDownTimer replaces it and
     * onDetachedFromWindow cancels it.
     */
    private CountDownTimer countDownTimer = null;

    public ForgetPwdView(Activity activity, LoginDialog loginDialog) {
        super(activity);
        this.loginDialog = loginDialog;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_dialog_forget_pwd"), this);
        initView();
    }

    /**
     * 根据控件的 id 初始化操作
     */
    private void initView() {
        ivBack = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        togglePwd1Button = findViewById(ResUtil.getId(getContext(), "id", "iv_show_pwd1"));
        togglePwd2Button = findViewById(ResUtil.getId(getContext(), "id", "iv_show_pwd2"));
        etPhone = findViewById(ResUtil.getId(getContext(), "id", "et_phone"));
        etCode = findViewById(ResUtil.getId(getContext(), "id", "et_code"));
        etPwd1 = findViewById(ResUtil.getId(getContext(), "id", "et_pwd1"));
        etPwd2 = findViewById(ResUtil.getId(getContext(), "id", "et_pwd2"));
        tvGetCode = findViewById(ResUtil.getId(getContext(), "id", "tv_get_code"));
        tvOk = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));

        ivBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        togglePwd1Button.setOnClickListener(this);
        togglePwd2Button.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        AnimationUtil.click(0.5f, ivBack, tvGetCode, togglePwd1Button, togglePwd2Button, tvOk);
    }

    /**
     * 获取短信验证码
     */
    private void getVerifyCode() {
        // The phone is trimmed and only checked for emptiness; no format check happens here.
        String phone = etPhone.getText().toString().trim();
        if(phone.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(activity, "hg_tip_phone_empty"));
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        // The sign is MD5Util.createSign over the phone number and a constant key string, and it
        // is sent along with the mobile number.
        map.put("sign", MD5Util.createSign(phone, "YOUR_PHONE_SIGN_KEY"));
        RequestHelper.requestPhoneCode(map, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "获取验证码失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jb = new JSONObject(response);
                    // Android's org.json getString returns a numeric code as its text, so both 1
                    // and "1" pass the check below.
                    String code = jb.getString("code");
                    if("1".equals(code)) {
                        // Only a successful request starts the countdown; any failure leaves the
                        // label enabled for another try.
                        startCountDownTimer();
                    } else {
                        // optString gives empty text when msg is absent, so the toast may show
                        // nothing readable.
                        String msg = jb.optString("msg");
                        ToastUtil.show(activity, msg);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed: the user sees no message and the label
                    // stays enabled.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            loginDialog.goPhonePwdLogin();
        } else if(v == tvGetCode) {
            getVerifyCode();
        } else if (v == togglePwd1Button) {
            // HideReturnsTransformationMethod shows the text plainly and
            // PasswordTransformationMethod masks it. The icon switches to match, and pwd1Visible
            // records the active state.
            if (!pwd1Visible) {
                togglePwd1Button.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_show"));
                etPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd1Visible = true;
            } else {
                pwd1Visible = false;
                togglePwd1Button.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_hide"));
                etPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (v == togglePwd2Button) {
            // Same toggle for the confirmation field, with its own flag.
            if (!pwd2Visible) {
                togglePwd2Button.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_show"));
                etPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd2Visible = true;
            } else {
                pwd2Visible = false;
                togglePwd2Button.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_hide"));
                etPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if(v == tvOk) {
            submitPasswordReset();
        }
    }

    /**
     * 提交修改密码
     */
    private void submitPasswordReset() {
        // Checks run in the order phone, code, passwords; the first empty one shows its toast and
        // stops, so nothing is sent until all four fields are filled.
        String phone = etPhone.getText().toString().trim();
        if(phone.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(activity, "hg_tip_phone_empty"));
            return;
        }
        String code = etCode.getText().toString().trim();
        if(code.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(activity, "hg_tip_verify_code_empty"));
            return;
        }
        // Passwords are trimmed like the other fields, so leading and trailing spaces never reach
        // the server. The two entries are not compared here, and both go into the request.
        String pwd1 = etPwd1.getText().toString().trim();
        String pwd2 = etPwd2.getText().toString().trim();
        if(pwd1.equals("") || pwd2.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(activity, "hg_tip_pwd_empty"));
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        map.put("password", pwd1);
        map.put("password_confirm", pwd2);
        RequestHelper.requestForgetPwd(map, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "密码重置失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jb = new JSONObject(response);
                    String code = jb.getString("code");
                    // msg is read before code is checked, so a response without msg ends in the
                    // catch even on success, and the screen is not switched.
                    String msg = jb.getString("msg");
                    if("1".equals(code)) {
                        ToastUtil.show(activity, msg);
                        Logger.d("reset pwd success");
                        loginDialog.goPhonePwdLogin();
                    } else {
                        ToastUtil.show(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Sixty seconds in all, with a tick each second. Any earlier timer was cancelled above, so
        // only one timer writes to the label.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                activity.runOnUiThread(() -> {
                    // Disabled on every tick, so the label cannot be pressed again until onFinish
                    // enables it.
                    tvGetCode.setEnabled(false);
                    // Integer division gives whole seconds: 59400 ms left shows 59 followed by the
                    // seconds suffix.
                    String s = millisUntilFinished / 1000 + "秒";
                    tvGetCode.setText(s);
                });
            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(() -> {
                    tvGetCode.setText("重新获取");
                    tvGetCode.setEnabled(true);
                });
            }
        }.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the timer from writing to tvGetCode after the view has left the
        // window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
