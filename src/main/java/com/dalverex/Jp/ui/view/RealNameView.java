/*
 * Collects a user's name and ID card number for real-name verification, or skips that step, before
 * the login dialog reports success. The constructor reads a stored flag to decide whether to show
 * the form at all. If the form is shown, tapping OK checks both fields and sends them through
 * RequestHelper. On a successful response, the reported age decides between the dialog's age-limit
 * page and the login callback. The bindMode flag, fixed at construction, picks which
 * CallbackManager success method is called on both the skip path and the success path.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private LoginDialog loginDialog;
    private TextView infoText, okButton;
    private EditText nameInput, idInput;
    /**
     * Chooses onBindLoginSuccess when true and onLoginSuccess when false, both here and in the
     * response handler.
     */
    private boolean bindMode;

    public RealNameView(Activity context, boolean mode, LoginDialog loginDialog) {
        super(context);
        this.loginDialog = loginDialog;
        this.activity = context;
        this.bindMode = mode;
        // Only the exact stored value "1" shows the form. A missing key yields "", which skips
        // verification like any other value.
        boolean realNameRequired = "1".equals(new SPHelper(context, "LoginMemory").get("ifAuth", ""));
        if (realNameRequired) {
            LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_dialog_real_name"), this);
            initView();
        } else {
            if (mode) {
                CallbackManager.getInstance().onBindLoginSuccess(activity, CurrentUserConfig.getInstance().getUid(), CurrentUserConfig.getInstance().getSign());
            } else
                CallbackManager.getInstance().onLoginSuccess(CurrentUserConfig.getInstance().getUid(), CurrentUserConfig.getInstance().getSign(), true);
            // On the skip path the view dismisses its own dialog during construction, so the
            // caller receives a view whose dialog is already closing.
            loginDialog.dismiss();
        }
    }

    /**
     * Only called when the layout has been inflated, because every findViewById here depends on
     * that layout's ids.
     */
    private void initView() {
        infoText = findViewById(ResUtil.getId(getContext(), "id", "tv_info"));
        nameInput = findViewById(ResUtil.getId(getContext(), "id", "et_name"));
        idInput = findViewById(ResUtil.getId(getContext(), "id", "et_id"));
        okButton = findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        okButton.setOnClickListener(this);
        AnimationUtil.click(0.5f, okButton);
        SpannableStringBuilder spannableStr = new SpannableStringBuilder();
        spannableStr.append(ResUtil.getString(getContext(), "hg_real_name_info"));
        // Fixed character range of the info text that links to the detail page
        ClickableSpan fcmDetailSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                loginDialog.goFcmDetail(bindMode);
            }
        };
        // The offsets must fall inside the localized info string, or setSpan throws. The clickable
        // range is characters 41 to 45, while the colour span below covers 41 to 46, one character
        // more.
        spannableStr.setSpan(fcmDetailSpan, 41, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText.setText(spannableStr);
        spannableStr.setSpan(new ForegroundColorSpan(ResUtil.getColorId(getContext(), "hg_topic")), 41, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text again after adding the colour span makes the displayed text carry both
        // spans.
        infoText.setText(spannableStr);
    }


    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // Trimming means a name made only of spaces counts as empty and is rejected before any
            // request.
            String name = nameInput.getText().toString().trim();
            if (name.equals("")) {
                ToastUtil.show(activity, ResUtil.getString(activity, "hg_tip_name_empty"));
                return;
            }
            String cardId = idInput.getText().toString().trim();
            if (cardId.equals("")) {
                ToastUtil.show(activity, ResUtil.getString(activity, "hg_tip_id_empty"));
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("idCard", cardId);
            // Both validated values go to the server as "name" and "idCard", and the outcome is
            // handled only in the callback.
            RequestHelper.requestRealName(params, new BaseRequest.Callback() {
                @Override
                public void onResponse(String content) {
                    try {
                        JSONObject json = new JSONObject(content);
                        String code = json.getString("code");
                        // Any code other than "1" falls through to show the server's msg, and the
                        // dialog stays on this page.
                        if ("1".equals(code)) {
                            ToastUtil.show(activity, ResUtil.getString(activity, "hg_tip_real_name_success"));
                            // The user is marked as verified before the age is read, even when the
                            // age branch below then blocks login.
                            CurrentUserConfig.getInstance().setReal(true);
                            int age = Integer.parseInt(json.getJSONObject("data").getString("age"));
                            // For example, age 17 goes to the age-limit page. Ages 18 or 0 (or any
                            // non-positive value) continue to the login callback.
                            if (age > 0 && age < 18) {//未成年
                                loginDialog.goLimitAge();
                            } else {
                                if (bindMode) {
                                    CallbackManager.getInstance().onBindLoginSuccess(activity, CurrentUserConfig.getInstance().getUid(), CurrentUserConfig.getInstance().getSign());
                                } else
                                    CallbackManager.getInstance().onLoginSuccess(CurrentUserConfig.getInstance().getUid(), CurrentUserConfig.getInstance().getSign(), true);
                                loginDialog.dismiss();
                            }
                        } else {
                            String msg = json.optString("msg");
                            ToastUtil.show(activity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Network failures show a fixed, non-localized message instead of a ResUtil
                    // string.
                    ToastUtil.show(activity, "实名认证失败，请检查网络");
                }
            });
        }
    }
}
