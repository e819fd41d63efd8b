/*
 * Builds the float-window customer-service panel: a contact line that can be copied and three
 * collapsible answer sections. initViews first fills the views from values cached through SPHelper
 * under the customer_* keys, falling back to the loading text. It then calls getCustomerInfo,
 * which on a code-1 reply stores the four new values and rewrites the views on the UI thread. Each
 * drawer click toggles its answer's visibility, title text and expanded flag together. Copying is
 * refused while the contact is blank or still shows the loading text.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverex.Jp.listener.OkhttpCallback;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatCustomerView extends LinearLayout implements View.OnClickListener {
    private Activity activity;

    private FloatWindow floatWindow;

    private ImageView backButton;
    private TextView contactText;
    private TextView copyButton;

    private RelativeLayout drawer1;
    private TextView drawer1Title;
    private TextView answer1;
    private RelativeLayout drawer2;
    private TextView drawer2Title;
    private TextView answer2;
    private RelativeLayout drawer3;
    private TextView drawer3Title;
    private TextView answer3;

    /**
     * Each flag mirrors whether its answer view is visible; all start false to match the GONE set
     * in initViews.
     */
    private boolean drawer1Expanded = false;
    private boolean drawer2Expanded = false;
    private boolean drawer3Expanded = false;

    private SPHelper spHelper;
    /**
     * Serves both as the default for missing cached values and as the marker copyContact checks to
     * tell that no real contact has arrived yet.
     */
    private String loadingText = "";

    public FloatCustomerView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.activity = activity;
        this.floatWindow = floatWindow;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_customer"), this);
        // spHelper and loadingText must both be set before initViews, which reads the cache with
        // loadingText as the default.
        spHelper = new SPHelper(activity, "LoginMemory");
        loadingText = ResUtil.getString(getContext(), "hg_float_customer_loading");
        initViews();
    }

    private void getCustomerInfo() {
        RequestHelper.requestCustomerInfo(new OkhttpCallback() {
            // Network errors leave on screen whatever the cache or the loading text already put
            // there.
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    // Any other code is ignored. All four fields are read with getString, so if
                    // one is missing a JSONException is thrown before anything is stored or shown.
                    if (1 == code) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String qq = data.getString("qq");
                        String account = data.getString("account");
                        String pay = data.getString("pay");
                        String game = data.getString("game");
                        // Cached before display so that the next time initViews runs it starts
                        // from these values even before its own request returns.
                        spHelper.put("customer_qq", qq);
                        spHelper.put("customer_account", account);
                        spHelper.put("customer_pay", pay);
                        spHelper.put("customer_game", game);
                        activity.runOnUiThread(() -> {
                            contactText.setText(qq);
                            // The answers are rendered as HTML with Html.fromHtml, while the
                            // contact is set as plain text.
                            answer1.setText(Html.fromHtml(account));
                            answer2.setText(Html.fromHtml(pay));
                            answer3.setText(Html.fromHtml(game));
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            floatWindow.goMainView();
        } else if (v == copyButton) {
            copyContact();
        } else if (v == drawer1) {
            // Example: a first tap on drawer1 sets its title to the close string, shows answer1
            // and sets the flag; a second tap reverts all three. drawer2 and drawer3 repeat these
            // steps with their own views.
            if (!drawer1Expanded) {
                drawer1Title.setText(ResUtil.getString(getContext(), "hg_float_customer_close"));
                answer1.setVisibility(VISIBLE);
                drawer1Expanded = true;
            } else {
                drawer1Title.setText(ResUtil.getString(getContext(), "hg_float_customer_open"));
                answer1.setVisibility(GONE);
                drawer1Expanded = false;
            }
        } else if (v == drawer2) {
            if (!drawer2Expanded) {
                drawer2Title.setText(ResUtil.getString(getContext(), "hg_float_customer_close"));
                answer2.setVisibility(VISIBLE);
                drawer2Expanded = true;
            } else {
                drawer2Title.setText(ResUtil.getString(getContext(), "hg_float_customer_open"));
                answer2.setVisibility(GONE);
                drawer2Expanded = false;
            }
        } else if (v == drawer3) {
            if (!drawer3Expanded) {
                drawer3Title.setText(ResUtil.getString(getContext(), "hg_float_customer_close"));
                answer3.setVisibility(VISIBLE);
                drawer3Expanded = true;
            } else {
                drawer3Title.setText(ResUtil.getString(getContext(), "hg_float_customer_open"));
                answer3.setVisibility(GONE);
                drawer3Expanded = false;
            }
        }
    }

    private void copyContact() {
        // Reads the displayed text rather than the cache, so the check covers both the
        // never-loaded case and a blank value from the server.
        String contact = contactText.getText().toString().trim();
        if ("".equals(contact)
                || contact.equals(loadingText)) {
            ToastUtil.show(activity, "客服信息获取失败");
            return;
        }
        // Any failure obtaining the clipboard or setting the clip is printed, and no success toast
        // is shown.
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", contact));
            ToastUtil.show(activity, "已复制到剪贴板");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        contactText = findViewById(ResUtil.getId(getContext(), "id", "tv_contact"));
        copyButton = findViewById(ResUtil.getId(getContext(), "id", "tv_copy"));
        drawer1 = findViewById(ResUtil.getId(getContext(), "id", "rl_drawer1"));
        drawer2 = findViewById(ResUtil.getId(getContext(), "id", "rl_drawer2"));
        drawer3 = findViewById(ResUtil.getId(getContext(), "id", "rl_drawer3"));
        drawer1Title = findViewById(ResUtil.getId(getContext(), "id", "tv_drawer1"));
        drawer2Title = findViewById(ResUtil.getId(getContext(), "id", "tv_drawer2"));
        drawer3Title = findViewById(ResUtil.getId(getContext(), "id", "tv_drawer3"));
        answer1 = findViewById(ResUtil.getId(getContext(), "id", "tv_answer1"));
        answer2 = findViewById(ResUtil.getId(getContext(), "id", "tv_answer2"));
        answer3 = findViewById(ResUtil.getId(getContext(), "id", "tv_answer3"));
        AnimationUtil.click(0.5f, backButton, copyButton);
        backButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        drawer1.setOnClickListener(this);
        drawer2.setOnClickListener(this);
        drawer3.setOnClickListener(this);
        answer1.setVisibility(GONE);
        answer2.setVisibility(GONE);
        answer3.setVisibility(GONE);

        // The casts expect the cached values to be strings; an absent key returns loadingText, so
        // a first-time panel shows the loading text in all four views.
        String qq = (String) spHelper.get("customer_qq", loadingText);
        String account = (String) spHelper.get("customer_account", loadingText);
        String pay = (String) spHelper.get("customer_pay", loadingText);
        String game = (String) spHelper.get("customer_game", loadingText);
        contactText.setText(qq);
        answer1.setText(Html.fromHtml(account));
        answer2.setText(Html.fromHtml(pay));
        answer3.setText(Html.fromHtml(game));

        // Called last so the fetched values overwrite the cached ones already on screen.
        getCustomerInfo();
    }
}
