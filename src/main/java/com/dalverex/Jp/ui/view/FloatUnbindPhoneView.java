/*
 * Checks the currently bound phone before it can be rebound. The user asks for a code sent to that
 * number and enters it in the VerifyCodeView. The confirm button then sends the number, the code
 * and a sign. A response code of 1 moves to the bind-phone page, and any other code shows the
 * server message. The entered code is kept in inputCode only once input is complete.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatUnbindPhoneView extends LinearLayout implements View.OnClickListener {

    private ImageView backView;
    private VerifyCodeView verifyCodeView;
    private TextView phoneView;
    private TextView getCodeView;
    private TextView okView;
    private Activity activity;
    private FloatWindow floatWindow;
    /**
     * Stays empty until input completes, and verifyPhone refuses to send while it is empty.
     */
    private String inputCode = "";
    /**
     * Fixed for this view's lifetime. It is used for display, for the code request and for
     * verification.
     */
    private String phoneNumber;

    public FloatUnbindPhoneView(Activity activity, FloatWindow floatWindow, String phoneNumber) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_unbind_phone"), this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // Back returns to the settings page.
            floatWindow.goSettingView();
        }
        //获取验证码
        else if (v == getCodeView) {
            // The buttons are swapped before the request is sent. A network failure swaps them
            // back.
            okView.setVisibility(VISIBLE);
            getCodeView.setVisibility(GONE);
            getVerifyCode();
        }
        //验证手机号
        else if (v == okView) {
            verifyPhone();
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        backView = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        phoneView = findViewById(ResUtil.getId(getContext(), "id", "tv_phone"));
        getCodeView = findViewById(ResUtil.getId(getContext(), "id", "tv_get_code"));
        okView = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        verifyCodeView = findViewById(ResUtil.getId(getContext(), "id", "vcv_code"));
        AnimationUtil.click(0.5f, backView, getCodeView, okView);
        backView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        okView.setOnClickListener(this);

        // In the initial state only the get-code button is visible. The confirm button appears
        // once a code is requested.
        okView.setVisibility(GONE);
        getCodeView.setVisibility(VISIBLE);

        // An empty number leaves the layout's own text in place.
        if (!"".equals(phoneNumber)) {
            phoneView.setText(DalverexTextUtil.insensitivePhoneNumber(phoneNumber));
        }
        //验证码输入监听
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The code is stored only on completion. invalidContent clears it again.
                inputCode = verifyCodeView.getEditContent();
            }

            @Override
            public void invalidContent() {
                inputCode = "";
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // The request carries only the mobile number and a sign made by MD5Util.createSign from
        // that number.
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phoneNumber);
        //sign
        String sign = MD5Util.createSign(phoneNumber, "YOUR_PHONE_SIGN_KEY");
        map.put("sign", sign);
        RequestHelper.requestPhoneCode(map, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "获取验证码失败，请检查网络。");
                okView.setVisibility(GONE);
                getCodeView.setVisibility(VISIBLE);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Every parsed response, successful or not, only shows the server's msg, and
                    // the buttons stay swapped. If msg is missing, the exception is only printed.
                    JSONObject object = new JSONObject(response);
                    String str = object.getString("msg");
                    ToastUtil.show(activity, str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 验证手机号
     */
    private void verifyPhone() {
        // Blocks sending until a complete code has been entered.
        if (inputCode.equals("")) {
            ToastUtil.show(activity, "请输入验证码");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phoneNumber);
        map.put("code", inputCode);
        //sign
        String sign = MD5Util.createSign(phoneNumber, "YOUR_PHONE_SIGN_KEY");
        map.put("sign", sign);
        RequestHelper.requestVerifyPhone(map, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "手机号验证失败，请检查网络。");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    // On success the flow moves on to binding a new phone; otherwise the server's
                    // msg is shown and the page stays open.
                    if (1 == code) {
                        ToastUtil.show(activity, "手机号验证成功");
                        floatWindow.goBindPhoneView();
                    } else {
                        String str = object.getString("msg");
                        ToastUtil.show(activity, str);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
