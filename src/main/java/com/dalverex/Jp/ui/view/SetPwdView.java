/*
 * Lets a signed-in user set a password, with a show/hide toggle on each of the two fields, or skip
 * that step. Both paths then either finish login or hand off to the dialog's real-name page,
 * depending on CurrentUserConfig.isReal(). A successful set stores the current user name with the
 * AES-encrypted password in the local account database before moving on. The two visibility flags
 * track the display state of each field separately, so each toggle flips only its own field and
 * icon.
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
import android.widget.TextView;

import com.dalverex.Jp.config.AccountBean;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.AESUtil;
import com.dalverex.Jp.utils.AccountSQLiteHelper;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private LoginDialog loginDialog;
    private EditText pwdInput, confirmInput;
    private ImageView showPwdButton1, showPwdButton2;
    /**
     * Both fields start masked, matching the initial false values, and each flag is flipped only
     * by its own toggle button.
     */
    private boolean pwdVisible = false, confirmVisible = false;
    private TextView okButton, skipButton;

    public SetPwdView(Activity context, LoginDialog loginDialog) {
        super(context);
        this.loginDialog = loginDialog;
        this.activity = context;
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_dialog_set_pwd"), this);
        initView();
    }

    /**
     * Must run after the layout is inflated in the constructor, since every id is looked up by
     * name in that layout.
     */
    public void initView() {
        pwdInput = findViewById(ResUtil.getId(getContext(), "id", "et_pwd1"));
        confirmInput = findViewById(ResUtil.getId(getContext(), "id", "et_pwd2"));
        showPwdButton1 = findViewById(ResUtil.getId(getContext(), "id", "iv_show_pwd1"));
        showPwdButton2 = findViewById(ResUtil.getId(getContext(), "id", "iv_show_pwd2"));
        okButton = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        skipButton = findViewById(ResUtil.getId(getContext(), "id", "tv_skip"));
        showPwdButton1.setOnClickListener(this);
        showPwdButton2.setOnClickListener(this);
        okButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        AnimationUtil.click(0.5f, showPwdButton1, showPwdButton2, okButton, skipButton);
    }


    @Override
    public void onClick(View v) {
        // Each branch flips the flag, the icon and the transformation method together so they stay
        // in step. HideReturnsTransformationMethod reveals the plain text, and
        // PasswordTransformationMethod masks it again.
        if (v == showPwdButton1) {
            if (!pwdVisible) {
                showPwdButton1.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_show"));
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdVisible = true;
            } else {
                pwdVisible = false;
                showPwdButton1.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_hide"));
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (v == showPwdButton2) {
            if (!confirmVisible) {
                showPwdButton2.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_show"));
                confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmVisible = true;
            } else {
                confirmVisible = false;
                showPwdButton2.setImageDrawable(ResUtil.getDrawable(activity, "hg_icon_pwd_hide"));
                confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (v == okButton) {
            submitPassword();
        } else if (v == skipButton) {
            // Skipping runs the same finish-or-verify decision as a successful set, but writes
            // nothing to the account database.
            if (CurrentUserConfig.getInstance().isReal()) {
                // Always reports a normal login here, unlike the real-name view, which can report
                // a bind login.
                CallbackManager.getInstance().onLoginSuccess(CurrentUserConfig.getInstance().getUid(), CurrentUserConfig.getInstance().getSign(), true);
                loginDialog.dismiss();
            } else {
                loginDialog.goRealName();
            }
        }
    }

    private void submitPassword() {
        // Both inputs are trimmed, so leading and trailing spaces are never part of the password
        // that is compared, sent and stored.
        final String pwd1 = pwdInput.getText().toString().trim();
        final String pwd2 = confirmInput.getText().toString().trim();
        // A blank first or second field is rejected before the match check, so an empty pair never
        // reaches the server.
        if (pwd1.equals("") || pwd2.equals("")) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_pwd_empty"));
            return;
        }
        // For example, "abc1" and "abc2" fail here with the mismatch tip, while "abc1" and " abc1
        // " pass because of the trimming above.
        if (!pwd1.equals(pwd2)) {
            ToastUtil.show(activity, ResUtil.getString(getContext(), "hg_tip_pwd_diff"));
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("password", pwd1);
        // The password is sent as the single "password" parameter. All follow-up work happens in
        // the callback, once the response arrives.
        RequestHelper.requestSetPwd(map, new BaseRequest.Callback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.getString("code");
                    if ("1".equals(code)) {
                        AccountBean accountBean = new AccountBean();
                        // The record keys the saved password to the current user name, stored in
                        // the phone field, so later logins can refill it from the local database.
                        accountBean.setPhone(CurrentUserConfig.getInstance().getUserName());
                        // Only the AES-encrypted form of the password is written to the local
                        // account store.
                        accountBean.setPassword(AESUtil.encrypt(pwd1));
                        AccountSQLiteHelper accountSQLiteHelper = new AccountSQLiteHelper(SetPwdView.this.getContext());
                        accountSQLiteHelper.insertAccount(accountBean);
                        // After a successful set, already-verified users finish login at once, and
                        // the rest continue to real-name verification.
                        if (CurrentUserConfig.getInstance().isReal()) {
                            CallbackManager.getInstance().onLoginSuccess(CurrentUserConfig.getInstance().getUid(), CurrentUserConfig.getInstance().getSign(), true);
                            loginDialog.dismiss();
                        } else {
                            loginDialog.goRealName();
                        }
                    } else {
                        // Failure codes show the server's msg, and the user stays on this page to
                        // retry.
                        String msg = json.optString("msg");
                        ToastUtil.show(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }
}
