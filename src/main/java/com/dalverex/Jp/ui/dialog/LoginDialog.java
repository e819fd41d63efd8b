/*
 * Hosts the login flow as one dialog whose content the go* methods swap out. Each go* method
 * builds a new screen, so input typed on a screen does not carry over between visits. The first
 * screen depends on the last login type stored in the "LoginMemory" preferences, which screens can
 * reach through getSpHelper. Protocol pages are the one exception: they open in ProtocolActivity
 * rather than inside the dialog.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalverex.Jp.ui.activity.ProtocolActivity;
import com.dalverex.Jp.ui.view.FcmDetailView;
import com.dalverex.Jp.ui.view.ForgetPwdView;
import com.dalverex.Jp.ui.view.LimitAgeView;
import com.dalverex.Jp.ui.view.PhoneCodeLoginView;
import com.dalverex.Jp.ui.view.PhonePwdLoginView;
import com.dalverex.Jp.ui.view.RealNameView;
import com.dalverex.Jp.ui.view.SetPwdView;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;

/**
 * 承载登录相关页面的弹窗页面
 */
public class LoginDialog extends BaseDialog {
    private SPHelper spHelper;

    public LoginDialog(Activity activity) {
        super(activity);
        spHelper = new SPHelper(activity, "LoginMemory");
    }

    @Override
    public View createContentView() {
        // Defaults to 0 when nothing is stored, which selects the verification-code screen.
        int lastType = (int) spHelper.get("last_login_type", 0);
        // 上次登录方式为 2 时显示手机号密码登录，否则显示验证码登录
        return lastType == 2 ? new PhonePwdLoginView(getActivity(), this) : new PhoneCodeLoginView(getActivity(), this);
    }

    public SPHelper getSpHelper() {
        return spHelper;
    }

    public void goFcmDetail(boolean bindMode) {
        setContentView(new FcmDetailView(getActivity(), this, bindMode));
    }

    public void goForgetPwd() {
        setContentView(new ForgetPwdView(getActivity(), this));
    }

    public void goLimitAge() {
        setContentView(new LimitAgeView(getActivity(), this));
    }

    public void goPhonePwdLogin() {
        setContentView(new PhonePwdLoginView(getActivity(), this));
    }

    public void goPhoneVerifyLogin() {
        setContentView(new PhoneCodeLoginView(getActivity(), this));
    }

    public void goProtocolActivity(String url) {
        try {
            // A launch failure is logged and swallowed, and the dialog stays on its current
            // screen.
            Intent intent = new Intent(getActivity(), ProtocolActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Logger.e("跳转协议页面发生错误!");
            e.printStackTrace();
        }
    }

    /**
     * goRealName and goRealNameFromBindLogin differ only in the boolean passed to RealNameView.
     */
    public void goRealName() {
        setContentView(new RealNameView(getActivity(), false, this));
    }

    public void goRealNameFromBindLogin() {
        setContentView(new RealNameView(getActivity(), true, this));
    }

    public void goSetPwd() {
        setContentView(new SetPwdView(getActivity(), this));
    }

    @Override
    public void show() {
        // Must come before super.show to affect this showing.
        getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate"));
        super.show();
    }
}
