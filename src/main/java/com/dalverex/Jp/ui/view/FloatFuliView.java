/*
 * Builds the benefits panel shown inside the floating window: it inflates its layout, hides the
 * invite-review, daily sign-in, rebate-apply and rebate-get sections, and starts one request per
 * section from the constructor. Each reply callback parses the JSON and stores the values a dialog
 * will later need in fields. It makes its section visible only when the reply has code 1 and all
 * required keys parse. Button clicks read those fields to open DailySignInDialog,
 * RebateApplyDialog or RebateGetDialog and dismiss the floating window, or to copy the gift code.
 * The back button returns the floating window to its main view.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.DailySignInDialog;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.ui.dialog.RebateApplyDialog;
import com.dalverex.Jp.ui.dialog.RebateGetDialog;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the single click listener for all five buttons in bindViews; onClick tells them
 * apart by identity rather than by id.
 */
public class FloatFuliView extends LinearLayout implements View.OnClickListener {

    private Activity activity;
    private FloatWindow floatWindow;

    // 基础UI组件
    private ImageView backButton;
    private RelativeLayout inviteReviewLayout;
    private RelativeLayout dailySignInLayout;
    private TextView giftCodeText;
    private TextView copyButton;
    private TextView enterButton;
    private TextView dailySignInDesc;

    // 签到配置
    private String dailySignInImages = "";
    /**
     * Both sign-in fields stay empty until a sign-in reply with a non-empty description arrives;
     * onClick treats an empty value in either one as not loaded.
     */
    private String dailySignInUrl = "";

    // 特惠申领相关组件
    private RelativeLayout rebateApplyLayout;
    private RelativeLayout rebateGetLayout;
    private TextView rebateApplyDesc;
    private TextView rebateGetDesc;
    private TextView enterRebateApplyButton;
    private TextView enterRebateGetButton;

    // 特惠申领数据
    private String rebateTitle = "";
    private String rebateContent1 = "";
    private String rebateAmount = "";
    private String rebateUrl = "";
    private String rebateContent2 = "";
    /**
     * True only when the last apply-config reply had applyStatus 1; it is passed straight through
     * to RebateApplyDialog.
     */
    private boolean rebateApplyEnabled = false;
    /**
     * Replaced by a new list on each apply-config reply, holding only the entries of its rewards
     * array that could be read as strings.
     */
    private List<String> rewardUrls = new ArrayList<>();

    // 特惠领取数据
    private String rebateId = "";
    private String rewardTitle = "";
    private String rewardAmount = "";
    private String rewardUrl = "";
    /**
     * Swapped in whole once the get-config reply's rewards are parsed, so a dialog never receives
     * a half-built list.
     */
    private List<RebateGetDialog.RebateReward> rewardList = new ArrayList<>();

    public FloatFuliView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.activity = activity;
        this.floatWindow = floatWindow;

        // Inflating with this view as root attaches the layout's children here, so bindViews can
        // find them by id; bindViews must run after this.
        LayoutInflater.from(activity).inflate(
                ResUtil.getLayoutId(activity, "hg_float_fuli"),
                this
        );
        bindViews();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            floatWindow.goMainView();
        } else if (v == copyButton) {
            copyGiftCode();
        } else if (v == enterButton) {
            // Until a sign-in reply has filled both values, the click is ignored and the floating
            // window stays open.
            if ("".equals(dailySignInImages) || "".equals(dailySignInUrl)) {
                return;
            }
            // The floating window is dismissed before the sign-in dialog is queued, whereas the
            // rebate branches below show their dialog first and then dismiss.
            floatWindow.dismiss();
            new DailySignInDialog(activity, dailySignInImages, dailySignInUrl).showWithQueue();
        } else if (v == enterRebateApplyButton) {
            // The dialogs receive the field values held at click time; a later reply assigns new
            // values to the fields instead of editing the ones already passed.
            activity.runOnUiThread(() -> {
                new RebateApplyDialog(activity, rebateApplyEnabled, rebateId, rebateTitle, rebateContent1, rebateAmount, rebateUrl, rebateContent2, rewardUrls).show();
                floatWindow.dismiss();
            });
        } else if (v == enterRebateGetButton) {
            activity.runOnUiThread(() -> {
                new RebateGetDialog(activity, rewardTitle, rewardAmount, rewardUrl, rewardList).show();
                floatWindow.dismiss();
            });
        }
    }

    private void bindViews() {
        // Ids are looked up by name through ResUtil, so each name must exist in the hg_float_fuli
        // layout, otherwise findViewById returns null and the listener calls below throw.
        backButton = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        inviteReviewLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_invite_review"));
        dailySignInLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_daily_sign_in"));
        giftCodeText = findViewById(ResUtil.getId(getContext(), "id", "tv_gift_code"));
        copyButton = findViewById(ResUtil.getId(getContext(), "id", "tv_copy"));
        enterButton = findViewById(ResUtil.getId(getContext(), "id", "tv_enter"));
        dailySignInDesc = findViewById(ResUtil.getId(getContext(), "id", "tv_daily_sign_in_desc"));

        // 特惠申领相关组件
        rebateApplyLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_rebate_apply"));
        rebateGetLayout = findViewById(ResUtil.getId(getContext(), "id", "rl_rebate_get"));
        rebateApplyDesc = findViewById(ResUtil.getId(getContext(), "id", "tv_rebate_apply_desc"));
        rebateGetDesc = findViewById(ResUtil.getId(getContext(), "id", "tv_rebate_get_desc"));
        enterRebateApplyButton = findViewById(ResUtil.getId(getContext(), "id", "tv_enter_rebate_apply"));
        enterRebateGetButton = findViewById(ResUtil.getId(getContext(), "id", "tv_enter_rebate_get"));

        // 设置点击动画
        AnimationUtil.click(0.5f, backButton, copyButton, enterButton, enterRebateApplyButton, enterRebateGetButton);

        // 设置点击监听
        backButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        enterRebateApplyButton.setOnClickListener(this);
        enterRebateGetButton.setOnClickListener(this);

        // 初始状态设置
        inviteReviewLayout.setVisibility(GONE);
        dailySignInLayout.setVisibility(GONE);
        rebateApplyLayout.setVisibility(GONE);
        rebateGetLayout.setVisibility(GONE);
        dailySignInDesc.setSelected(true);

        // 加载数据
        loadInviteReview();
        loadDailySignIn();
        loadRebateApplyConfig();
        loadRebateGetConfig();
    }

    // 加载邀请评价数据
    private void loadInviteReview() {
        RequestHelper.requestCheckGiftCode(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // Only this request reports a network failure to the user; the other three leave
                // their error callbacks empty.
                ToastUtil.show(activity, "礼包码加载失败请联系客服");
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    json.getString("msg");
                    if (1 == code) {
                        JSONObject data = json.getJSONObject("data");
                        int type = data.getInt("type");
                        // Only type 2 shows the section and fills in the gift code; types 1, 3 and
                        // 4 are only logged, and any other type is ignored.
                        switch (type) {
                            case 1:
                            case 3:
                            case 4:
                                Logger.d("邀请评价活动: " + result);
                                break;
                            case 2:
                                inviteReviewLayout.setVisibility(VISIBLE);
                                giftCodeText.setText(data.getString("code"));
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 复制礼包码
    private void copyGiftCode() {
        // The text stays empty unless a type 2 reply filled it, so this check covers both a failed
        // load and an account without a gift code.
        String text = giftCodeText.getText().toString().trim();
        if (text.equals("")) {
            ToastUtil.show(activity, "礼包码获取失败, 请联系客服");
        } else {
            try {
                // Clipboard failures are only printed, so the user then sees no toast at all.
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", text);
                cm.setPrimaryClip(mClipData);
                ToastUtil.show(activity, "已复制到剪贴板");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 加载签到数据
    private void loadDailySignIn() {
        RequestHelper.requestDailySignIn(new BaseRequest.Callback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (1 == code) {
                        JSONObject data = json.getJSONObject("data");
                        String desc = data.getString("dec");
                        // An empty description means no sign-in is offered: the section stays
                        // hidden and the images and url fields keep their empty values, which
                        // makes the enter button do nothing.
                        if (!"".equals(desc)) {
                            dailySignInLayout.setVisibility(VISIBLE);
                            dailySignInDesc.setText(desc);
                            dailySignInImages = data.getString("images");
                            dailySignInUrl = data.getString("url");
                        }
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

    // 加载申领配置
    private void loadRebateApplyConfig() {
        // With an empty server id no apply-config request is sent and this section stays hidden;
        // otherwise the server and role ids go out as request parameters.
        if (CurrentRoleConfig.getInstance().getServerId().equals("")) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());

        RequestHelper.requestRebateApplyConfig(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (1 == code) {
                        JSONObject data = json.getJSONObject("data");
                        int applyStatus = data.getInt("applyStatus");
                        String amount = data.getString("amount");
                        // url is read with optString, so a missing url yields an empty string
                        // instead of aborting like the other keys read with get methods.
                        String url = data.optString("url");
                        JSONArray rewards = data.getJSONArray("rewards");
                        JSONObject info = data.getJSONObject("info");
                        String id = info.getString("id");
                        String title = info.getString("title");
                        String content1 = info.getString("content1");
                        String content2 = info.getString("content2");

                        // 填充类变量
                        rebateApplyEnabled = (applyStatus == 1);
                        rebateId = id;
                        rebateTitle = title;
                        rebateContent1 = content1;
                        rebateContent2 = content2;
                        rebateAmount = amount;
                        rebateUrl = url;
                        rewardUrls = new ArrayList<>();
                        for (int i = 0; i < rewards.length(); i++) {
                            // An entry that cannot be read as a string is logged and skipped, and
                            // the remaining entries are still kept.
                            try {
                                rewardUrls.add(rewards.getString(i));
                            } catch (JSONException e) {
                                Logger.e("JSONArray Parse Error: " + e.getMessage());
                            }
                        }
                        // Only the visibility change and the title text are posted to the UI
                        // thread; the fields above are assigned in the callback itself.
                        activity.runOnUiThread(() -> {
                            rebateApplyLayout.setVisibility(VISIBLE);
                            rebateApplyDesc.setText(title);
                        });
                    }
                } catch (JSONException e) {
                    Logger.e("JSON Parse Error: " + e.getMessage());
                }
            }
        });
    }

    // 加载领取配置
    private void loadRebateGetConfig() {
        if (CurrentRoleConfig.getInstance().getServerId().equals("")) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());

        RequestHelper.requestRebateGetConfig(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (1 == code) {
                        JSONObject data = json.getJSONObject("data");
                        // title and amount are required, url optional; these three fields are
                        // assigned before rewards is read, so a reply without rewards still
                        // updates them but keeps the old reward list and leaves the section
                        // hidden.
                        String title = data.getString("title");
                        String getAmount = data.getString("amount");
                        String getUrl = data.optString("url");

                        // 填充类变量
                        rewardTitle = title;
                        rewardAmount = getAmount;
                        rewardUrl = getUrl;

                        // 解析奖励列表
                        JSONArray getRewards = data.getJSONArray("rewards");
                        List<RebateGetDialog.RebateReward> rewardsList = new ArrayList<>();
                        for (int i = 0; i < getRewards.length(); i++) {
                            try {
                                JSONObject getRewardObj = getRewards.getJSONObject(i);
                                RebateGetDialog.RebateReward reward = new RebateGetDialog.RebateReward();
                                reward.setId(getRewardObj.optString("id"));
                                // Missing per-reward keys fall back to defaults: empty strings for
                                // the text values and -1 for status.
                                reward.setStatus(getRewardObj.optInt("status", -1));
                                reward.setTitle(getRewardObj.optString("title"));
                                reward.setPoints(getRewardObj.optString("receivePoints"));
                                List<String> imgList = new ArrayList<>();
                                // imgurls is required: a reward without it throws here, is dropped
                                // by the catch below, and the loop goes on with the next reward.
                                JSONArray imgUrls = getRewardObj.getJSONArray("imgurls");
                                for (int j = 0; j < imgUrls.length(); j++) {
                                    imgList.add(imgUrls.optString(j));
                                }
                                reward.setImgUrls(imgList);
                                rewardsList.add(reward);
                            } catch (JSONException e) {
                                // 忽略解析错误，继续添加
                            }
                        }
                        rewardList = rewardsList;

                        activity.runOnUiThread(() -> {
                            rebateGetLayout.setVisibility(VISIBLE);
                            rebateGetDesc.setText(title);
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
