/*
 * Sets or changes the account password from inside a FloatWindow, in the mode fixed by hasOldPwd
 * at construction. With an old password, the old, new and confirm fields go to requestChangePwd.
 * Without one, the old-password row is hidden, the title changes, and only the new password goes
 * to requestSetPwd. Each of the three eye icons shows or masks its own field. In both modes a
 * reply with code 1 closes the window and reports a logout through CallbackManager with 3 and a
 * message, so the user must sign in again.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatChangePwdView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private FloatWindow floatWindow;
    /**
     * Each flag tracks whether its field currently shows plain text. They start false, so the
     * first tap on an eye icon reveals that field.
     */
    private boolean oldPwdVisible = false;
    private boolean newPwdVisible = false;
    private boolean confirmPwdVisible = false;
    private ImageView backButton, divider, showOldPwdButton, showNewPwd1Button, showNewPwd2Button;
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private RelativeLayout oldPwdLayout;
    private TextView titleText, okButton;

    /**
     * Fixed at construction; it decides both how initViews lays out the page and which request the
     * confirm button sends.
     */
    private final boolean hasOldPwd;

    public FloatChangePwdView(Activity activity, FloatWindow floatWindow, boolean hasOldPwd) {
        super(activity);
        this.activity = activity;
        this.floatWindow = floatWindow;
        this.hasOldPwd = hasOldPwd;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_change_pwd"), this);
        initViews();
    }

    /**
     * This is set mode, so the old-password field is never read. Inputs are trimmed before
     * comparing, so "abc " and "abc" count as a match. Only the new password is sent.
     */
    private void setPassword() {
        String newPwd = this.newPwdEdit.getText().toString().trim();
        String confirmPwd = this.confirmPwdEdit.getText().toString().trim();
        if (newPwd.equals("") || confirmPwd.equals("")) {
            ToastUtil.show(this.activity, "密码不能为空");
            return;
        }
        if (!confirmPwd.equals(newPwd)) {
            ToastUtil.show(this.activity, "两次输入的密码不一致，请重新输入");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("password", newPwd);
        RequestHelper.requestSetPwd(map, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(FloatChangePwdView.this.activity, "设置密码失败，请检查网络");
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply without a numeric code throws JSONException and is only logged. A
                    // failure reply without msg does the same, because getString throws.
                    if (1 == jsonObject.getInt("code")) {
                        ToastUtil.show(FloatChangePwdView.this.activity, "修改密码成功，请重新登录");
                        FloatChangePwdView.this.floatWindow.dismiss();
                        // The window is dismissed before the logout is reported, so the form is
                        // gone by the time logout handlers run.
                        CallbackManager.getInstance().onLogoutSuccess(3, "用户修改密码成功");
                    } else {
                        String message = jsonObject.getString("msg");
                        ToastUtil.show(FloatChangePwdView.this.activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // All three eye branches follow one pattern. HideReturnsTransformationMethod shows the
        // text, PasswordTransformationMethod masks it, and the icon and flag are switched together
        // so the icon always matches the field.
        if (view == this.backButton) {
            this.floatWindow.goSettingView();
        } else if (view == this.showOldPwdButton) {
            if (!this.oldPwdVisible) {
                this.showOldPwdButton.setImageDrawable(
                        ResUtil.getDrawable(this.activity, "hg_icon_pwd_show"));
                this.oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                this.oldPwdVisible = true;
            } else {
                this.oldPwdVisible = false;
                this.showOldPwdButton.setImageDrawable(
                        ResUtil.getDrawable(this.activity, "hg_icon_pwd_hide"));
                this.oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (view == this.showNewPwd1Button) {
            if (!this.newPwdVisible) {
                this.showNewPwd1Button.setImageDrawable(
                        ResUtil.getDrawable(this.activity, "hg_icon_pwd_show"));
                this.newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                this.newPwdVisible = true;
            } else {
                this.newPwdVisible = false;
                this.showNewPwd1Button.setImageDrawable(
                        ResUtil.getDrawable(this.activity, "hg_icon_pwd_hide"));
                this.newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (view == this.showNewPwd2Button) {
            if (!this.confirmPwdVisible) {
                this.showNewPwd2Button.setImageDrawable(
                        ResUtil.getDrawable(this.activity, "hg_icon_pwd_show"));
                this.confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                this.confirmPwdVisible = true;
            } else {
                this.confirmPwdVisible = false;
                this.showNewPwd2Button.setImageDrawable(
                        ResUtil.getDrawable(this.activity, "hg_icon_pwd_hide"));
                this.confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (view == this.okButton) {
            // The mode chosen at construction picks the request; both paths validate first and
            // send nothing if validation fails.
            if (this.hasOldPwd) {
                changePassword();
            } else {
                setPassword();
            }
        }
    }

    /**
     * Change mode needs all three fields to be non-empty after trimming. The confirm value is
     * checked here and also sent to the server as password_confirm.
     */
    private void changePassword() {
        String oldPwd = this.oldPwdEdit.getText().toString().trim();
        String newPwd = this.newPwdEdit.getText().toString().trim();
        String confirmPwd = this.confirmPwdEdit.getText().toString().trim();
        if (oldPwd.equals("") || newPwd.equals("") || confirmPwd.equals("")) {
            ToastUtil.show(this.activity, "密码不能为空");
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.show(this.activity, "两次输入的新密码不一致，请重新输入");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("oldPassword", oldPwd);
        map.put("password", newPwd);
        map.put("password_confirm", confirmPwd);
        RequestHelper.requestChangePwd(map, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(FloatChangePwdView.this.activity, "修改密码失败，请检查网络");
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (1 == jsonObject.getInt("code")) {
                        // The success handling is the same as in setPassword: a toast, dismissing
                        // the window, then a logout report with 3.
                        ToastUtil.show(FloatChangePwdView.this.activity, "修改密码成功，请重新登录");
                        FloatChangePwdView.this.floatWindow.dismiss();
                        CallbackManager.getInstance().onLogoutSuccess(3, "用户修改密码成功");
                    } else {
                        String message = jsonObject.getString("msg");
                        ToastUtil.show(FloatChangePwdView.this.activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        this.backButton = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        this.titleText = findViewById(ResUtil.getId(getContext(), "id", "tv_title"));
        this.oldPwdLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_pwd_old"));
        this.divider = findViewById(ResUtil.getId(getContext(), "id", "divider1"));
        this.showOldPwdButton = findViewById(ResUtil.getId(getContext(), "id", "iv_show_pwd_old"));
        this.showNewPwd1Button = findViewById(ResUtil.getId(getContext(), "id", "iv_show_pwd_new1"));
        this.showNewPwd2Button = findViewById(ResUtil.getId(getContext(), "id", "iv_show_pwd_new2"));
        this.oldPwdEdit = findViewById(ResUtil.getId(getContext(), "id", "et_pwd_old"));
        this.newPwdEdit = findViewById(ResUtil.getId(getContext(), "id", "et_pwd_new1"));
        this.confirmPwdEdit = findViewById(ResUtil.getId(getContext(), "id", "et_pwd_new2"));
        this.okButton = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        // The press animation is applied only to the back and confirm buttons; the eye icons get
        // click handling without it.
        AnimationUtil.click(0.5f, this.backButton, this.okButton);
        this.backButton.setOnClickListener(this);
        this.showOldPwdButton.setOnClickListener(this);
        this.showNewPwd1Button.setOnClickListener(this);
        this.showNewPwd2Button.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        // In set mode the old-password row and its divider are set to GONE, so they take no space
        // in the layout; oldPwdEdit still exists but is never read on this path.
        if (!this.hasOldPwd) {
            this.titleText.setText("设置密码");
            this.oldPwdLayout.setVisibility(GONE);
            this.divider.setVisibility(GONE);
        }
    }
}
