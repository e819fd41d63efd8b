/*
 * Shows the settings page inside the floating window. It displays a masked real name and ID card,
 * a row to bind or rebind a phone, a row to set or change the password, and protocol links.
 * hasPhone, hasPassword and phoneNumber keep their defaults until the user info response arrives.
 * Clicks made before that go to the bind-phone page and to the set-password mode. The protocol
 * rows are shown only when "show_privacy_policy" in the "LoginMemory" preferences is "1".
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.activity.ProtocolActivity;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatSettingView extends LinearLayout implements View.OnClickListener {

    private ImageView backView;
    private RelativeLayout bindPhoneLayout;
    private RelativeLayout changePwdLayout;
    private RelativeLayout userProtocolLayout;
    private RelativeLayout privacyProtocolLayout;
    private TextView realNameView;
    private TextView phoneTagView;
    private TextView phoneNumView;
    private TextView pwdTagView;
    private Activity activity;
    private FloatWindow floatWindow;
    /**
     * Both flags start false, so until the response arrives, state that is not yet known is
     * handled as absent.
     */
    private boolean hasPassword = false; //用户是否有密码
    private boolean hasPhone = false; //用户是否有绑定手机号
    private String phoneNumber = ""; //用户手机号
    /**
     * Created in the constructor before initViews, because initViews reads it.
     */
    private final SPHelper spHelper;
    
    public FloatSettingView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_setting"), this);
        spHelper = new SPHelper(activity, "LoginMemory");
        initViews();
    }

    @Override
    public void onClick(View v) {
        // 返回
        if (v == backView) {
            // Back returns to the menu page rather than closing the window.
            floatWindow.goMainView();
        }
        // 用户协议
        else if (v == userProtocolLayout) {
            // A failure to start the protocol activity is logged, and the floating window stays as
            // it is.
            try {
                Intent intent = new Intent(activity, ProtocolActivity.class);
                intent.putExtra("url", HttpConfig.UserProtocolUrl); //传当前选择项的url
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger.e("跳转协议页面发生错误!");
                e.printStackTrace();
            }
        }
        // 隐私协议
        else if (v == privacyProtocolLayout) {
            try {
                Intent intent = new Intent(activity, ProtocolActivity.class);
                intent.putExtra("url", HttpConfig.PrivacyPolicyUrl); //传当前选择项的url
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger.e("跳转协议页面发生错误!");
                e.printStackTrace();
            }
        }
        //绑定解绑手机号
        else if (v == bindPhoneLayout) {
            // hasPhone picks between the unbind flow and the bind flow. The unbind page receives
            // the stored number, which it needs for the verification code.
            if (hasPhone) {
                floatWindow.goUnbindPhoneView(phoneNumber);
            } else {
                floatWindow.goBindPhoneView();
            }
        }
        //更改、设置密码
        else if (v == changePwdLayout) {
            // The password page is told whether a password already exists, so it can choose
            // between setting one and changing it.
            floatWindow.goChangePwdView(hasPassword);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        backView = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        bindPhoneLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_bind_phone"));
        changePwdLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_change_pwd"));
        userProtocolLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_user_protocol"));
        privacyProtocolLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_privacy_protocol"));
        realNameView = findViewById(ResUtil.getId(getContext(), "id", "tv_real_name_info"));
        phoneTagView = findViewById(ResUtil.getId(getContext(), "id", "tv_phone_tag"));
        phoneNumView = findViewById(ResUtil.getId(getContext(), "id", "tv_phone_num"));
        pwdTagView = findViewById(ResUtil.getId(getContext(), "id", "tv_pwd_tag"));
        AnimationUtil.click(0.5f, backView);
        AnimationUtil.click(0.5f, backView, bindPhoneLayout, changePwdLayout, userProtocolLayout, privacyProtocolLayout);
        backView.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        userProtocolLayout.setOnClickListener(this);
        privacyProtocolLayout.setOnClickListener(this);
        // The password row starts hidden and is shown only when the response has a non-empty
        // mobile.
        changePwdLayout.setVisibility(GONE);
        // A missing key defaults to "", which hides both protocol rows.
        if (!"1".equals(spHelper.get("show_privacy_policy", ""))) {
            userProtocolLayout.setVisibility(View.GONE);
            privacyProtocolLayout.setVisibility(View.GONE);
        }
        // Called last, so every view field is already assigned when the response handler uses
        // them.
        getSettingData();
    }

    /**
     * 获取用户实名信息
     */
    private void getSettingData() {
        RequestHelper.requestUserInfo(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "请求失败，请检查网络");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Any code other than 1 leaves the defaults and shows no message.
                    int code = obj.getInt("code");
                    if (1 == code) {
                        JSONObject data = obj.getJSONObject("data");
                        // All four fields are required. If one is missing, getString throws, the
                        // exception is only printed, and the views stay unchanged.
                        String mobile = data.getString("mobile");
                        String isPassword = data.getString("isPassword");
                        String realName = data.getString("name");
                        String idCard = data.getString("idCard");

                        // The state fields are set inside the same UI runnable as the texts, so
                        // the click handlers always match what is shown.
                        activity.runOnUiThread(() -> {
                            realNameView.setText(String.format("%s %s", DalverexTextUtil.insensitiveName(realName), DalverexTextUtil.insensitiveIdCard(idCard)));
                            // Only an exact empty string counts as no phone. In that case the
                            // password row is hidden again.
                            if ("".equals(mobile)) { //手机号为空，绑定手机
                                phoneTagView.setText("绑定手机");
                                changePwdLayout.setVisibility(GONE);
                                hasPhone = false;
                            } else { //手机号不为空，换绑
                                changePwdLayout.setVisibility(VISIBLE);
                                phoneTagView.setText("换绑手机");
                                phoneNumView.setText(DalverexTextUtil.insensitivePhoneNumber(mobile));
                                hasPhone = true;
                                phoneNumber = mobile;
                            }
                            // Only "1" means a password exists; any other value leads to the
                            // set-password mode.
                            if ("1".equals(isPassword)) { //密码不为空，修改密码
                                pwdTagView.setText("修改密码");
                                hasPassword = true;
                            } else {//密码为空，设置密码
                                pwdTagView.setText("设置密码");
                                hasPassword = false;
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
