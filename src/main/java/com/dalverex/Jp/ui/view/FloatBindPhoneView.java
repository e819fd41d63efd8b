/*
 * Binds a phone number from inside a FloatWindow in two steps. The code button sends the phone to
 * requestPhoneCode; only a reply with code 1 starts a 60-second countdown on that button. The
 * confirm button sends phone and code to requestBindPhone; code 1 stores the phone under
 * auto_login_phone in the LoginMemory SPHelper store and closes the window. Any other code shows
 * the server's msg. The back icon returns to the settings view, and detaching the view cancels any
 * running countdown.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatBindPhoneView extends LinearLayout implements View.OnClickListener {

    private Activity activity;

    private FloatWindow floatWindow;

    private ImageView backButton;

    private EditText phoneEdit, codeEdit;

    private TextView codeButton, okButton;

    /**
     * This is non-null only while a countdown exists; startCountDown replaces it and
     * onDetachedFromWindow clears it.
     */
    private CountDownTimer countDownTimer = null;

    public FloatBindPhoneView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_bind_phone"), this);
        initViews();
    }

    /**
     * Both fields are trimmed, so input made only of spaces counts as empty and no request is
     * sent. The sign is built from the phone alone, so the code is not part of it.
     */
    private void bindPhone() {
        final String phone = this.phoneEdit.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.show(this.activity, ResUtil.getString(getContext(), "hg_tip_phone_empty"));
            return;
        }
        String code = this.codeEdit.getText().toString().trim();
        if (code.equals("")) {
            ToastUtil.show(this.activity, "验证码不能为空");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        map.put("sign", MD5Util.createSign(phone, "YOUR_PHONE_SIGN_KEY"));
        RequestHelper.requestBindPhone(map, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "绑定失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a numeric code throws JSONException here, so it is only
                    // logged and the user sees no toast.
                    if (1 == jsonObject.getInt("code")) {
                        SPHelper spHelper = new SPHelper(FloatBindPhoneView.this.activity,
                                "LoginMemory"
                        );
                        // This runs only on success, so a failed bind leaves the remembered phone
                        // unchanged.
                        spHelper.put("auto_login_phone", phone);
                        ToastUtil.show(FloatBindPhoneView.this.activity, "绑定成功");
                        FloatBindPhoneView.this.floatWindow.dismiss();
                    } else {
                        // getString throws if msg is missing, which lands in the catch with no
                        // toast; getVerifyCode uses optString, which shows an empty toast instead.
                        String message = jsonObject.getString("msg");
                        ToastUtil.show(FloatBindPhoneView.this.activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the phone is checked before the request. On a network error or a code other than 1 no
     * countdown starts, so the button stays enabled for a retry.
     */
    private void getVerifyCode() {
        final String phone = this.phoneEdit.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.show(this.activity, ResUtil.getString(getContext(), "hg_tip_phone_empty"));
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("sign", MD5Util.createSign(phone, "YOUR_PHONE_SIGN_KEY"));
        RequestHelper.requestPhoneCode(map, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(FloatBindPhoneView.this.activity, "获取验证码失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (1 == object.getInt("code")) {
                        FloatBindPhoneView.this.startCountDown();
                    } else {
                        String msg = object.optString("msg");
                        ToastUtil.show(FloatBindPhoneView.this.activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        this.backButton = findViewById(
                ResUtil.getId(getContext(), "id", "iv_back"));
        this.phoneEdit = findViewById(
                ResUtil.getId(getContext(), "id", "et_phone"));
        this.codeEdit = findViewById(
                ResUtil.getId(getContext(), "id", "et_code"));
        this.codeButton = findViewById(
                ResUtil.getId(getContext(), "id", "tv_get_code"));
        this.okButton = findViewById(
                ResUtil.getId(getContext(), "id", "tv_ok"));
        AnimationUtil.click(0.5F, this.backButton, this.codeButton, this.okButton);
        this.backButton.setOnClickListener(this);
        this.codeButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
    }

    /**
     * Any earlier timer is cancelled first, so two countdowns never write to the button at once.
     */
    private void startCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        // 60000 ms total with a tick every 1000 ms. At 59,400 ms left the label reads 59 seconds,
        // because integer division drops the fraction. The button stays disabled through the ticks
        // and is re-enabled with the retry text when the timer finishes.
        this.countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                FloatBindPhoneView.this.activity.runOnUiThread(() -> {
                    FloatBindPhoneView.this.codeButton.setText("重新获取");
                    FloatBindPhoneView.this.codeButton.setEnabled(true);
                });
            }

            @Override
            public void onTick(long millisUntilFinished) {
                FloatBindPhoneView.this.activity.runOnUiThread(() -> {
                    FloatBindPhoneView.this.codeButton.setEnabled(false);
                    String str = millisUntilFinished / 1000L + "秒";
                    FloatBindPhoneView.this.codeButton.setText(str);
                });
            }
        };
        this.countDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the fields set in initViews, so other views
        // passed in are ignored.
        if (view == this.backButton) {
            this.floatWindow.goSettingView();
        } else if (view == this.codeButton) {
            getVerifyCode();
        } else if (view == this.okButton) {
            bindPhone();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the timer from updating codeButton after the view has left the
        // window.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }
}
