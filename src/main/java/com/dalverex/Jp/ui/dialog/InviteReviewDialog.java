/*
 * Invites the player to leave a review and, when a reward is configured, hands out a gift code
 * afterwards. showDialog stores the settings and enqueues the dialog; it must run before the
 * content view is built, because createContentView reads the award list. The first OK press opens
 * the review page and stamps the time. The host forwards its onResume here, which requests the
 * code only if at least reviewDelay ms passed while the player was away. dismiss resets the flags,
 * clears the singleton and frees the queue.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;
import com.dalverex.Jp.utils.helper.TapV4Helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请评论弹窗
 */
public class InviteReviewDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = InviteReviewDialog.class.getSimpleName();
    /**
     * Cleared in dismiss. While it exists, getInstance ignores which Activity is passed.
     */
    private static InviteReviewDialog instance;
    private ImageView backButton;
    private TextView contentText;
    private LinearLayout awardLayout;
    private ImageView award1Image;
    private ImageView award2Image;
    private ImageView award3Image;
    private boolean hasReward;
    private String rewardContent = "";
    private TextView giftCodeText;
    private TextView okButton;
    private String jumpUrl = "";
    /**
     * True from the start of a jump until a failed launch, too short an absence, or dismissal
     * resets it.
     */
    private boolean jumped = false;
    private JSONArray awards;
    private boolean tapSdkEnabled = true;
    /**
     * The minimum number of milliseconds between the jump and the next onResume for a review to
     * count. Default is 10000; showDialog replaces it.
     */
    private long reviewDelay = 10000;
    private long startTime = 0;
    /**
     * Set only when the gift-code request gets a reply, so after a network error the next
     * qualifying resume tries again.
     */
    private boolean requested = false;

    public InviteReviewDialog(Activity activity) {
        super(activity);
        hasReward = false;
    }

    private void jumpToReview() {
        if (TextUtils.isEmpty(jumpUrl)) {
            Logger.e(TAG, "跳转链接为空!");
            ToastUtil.show(getActivity(), "跳转链接失效，请联系客服");
            return;
        }
        //第一步开始跳转
        jumped = true;
        // Stamped before launching, so the time away is measured from here to onResume.
        startTime = System.currentTimeMillis();
        Logger.i(TAG, "起始时间：" + startTime);
        // TapTap links go through TapV4Helper only when the URL has a non-empty app_id and the SDK
        // is enabled. Every other case opens the URL with an ACTION_VIEW intent.
        if (jumpUrl.startsWith("taptap://")) {
            String appId = extractAppId(jumpUrl);
            if(!TextUtils.isEmpty(appId)&&tapSdkEnabled) {
                Logger.i(TAG, "tap appId by pattern is " + appId);
                Logger.i(TAG, "TapSdk跳转");
                TapV4Helper.getInstance().openReview(getActivity(), appId);
            }else {
                Logger.i(TAG, "应用链接跳转");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(jumpUrl));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), "请检查是否安装了TapTap应用");
                    // A launch that throws clears jumped, so onResume does not treat the return as
                    // a finished review.
                    jumped = false;
                }
            }
        }else {
            Logger.i(TAG, "非tap链接跳转");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jumpUrl));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), "跳转失败，请联系客服");
                jumped = false;
            }
        }
    }

    public static InviteReviewDialog getInstance(Activity activity) {
        if (instance == null) {
            instance = new InviteReviewDialog(activity);
        }

        return instance;
    }

    public void copyCode() {
        String giftCode = giftCodeText.getText().toString().trim();
        // The text is trimmed first, so text made only of whitespace counts as missing.
        if (giftCode.equals("")) {
            ToastUtil.show(getActivity(), "礼包码获取失败, 请联系客服");
        } else {
            try {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", giftCode);
                cm.setPrimaryClip(mClipData);
                ToastUtil.show(getActivity(), "已复制到剪贴板");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        jumped = false;
        requested = false;
        instance = null;
        DialogQueueManager.getInstance().onDialogDismissed();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            dismiss();
        } else if (view == okButton) {
            //第一步打开tap跳转页
            if (hasReward && jumped) {
                copyCode();
            } else {
                jumpToReview();
            }
        }
    }

    /**
     * 生命周期OnResume，用来加载判断
     */
    public void onResume() {
        if (!isShowing()) {
            return;
        }
        //判断是否有设置奖励
        if (!hasReward) {
            Logger.w(TAG, "没有设置奖励");
            return;
        }
        //判断是否已跳转
        if (!jumped) {
            Logger.w(TAG, "未通过按钮跳转评论");
            return;
        }

        //判断是否已经请求过礼包码
        if (requested) {
            Logger.w(TAG, "已请求过一次礼包码，无需重复请求");
            return;
        }
        long resumeTime = System.currentTimeMillis();
        Logger.i(TAG, "跳回游戏时间：" + resumeTime);

        // Example with the default delay: a jump at 1000 ms and a resume at 8000 ms gives 7000 <
        // 10000, so jumped resets and the player must press OK again. A resume at 12000 ms gives
        // 11000, and the request is sent.
        if (resumeTime - startTime >= reviewDelay) {
            // The code is blanked before the request, so a tap while it is in flight shows the
            // failure toast instead of copying anything.
            giftCodeText.setText("");
            okButton.setText("一键复制礼包码");

            RequestHelper.requestGiftCode(new BaseRequest.Callback() {
                @Override
                public void onResponse(String response) {
                    // Set before parsing, so a reply with a code other than 1, or a reply that
                    // isn't JSON, also blocks further requests until dismiss.
                    requested = true;
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        if (responseObject.getInt("code") == 1) {
                            String giftCode = responseObject.optString("data");
                            giftCodeText.setText(giftCode);
                        } else {
                            String message = responseObject.optString("msg", "礼包码获取失败, 请联系客服");
                            ToastUtil.show(getActivity(), message);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    ToastUtil.show(getActivity(), "网络请求失败，请稍后重试");
                }
            });
        } else {
            jumped = false;
            Logger.w(TAG, "无效评论行为");
        }
    }

    public void showDialog(boolean hasReward, String rewardContent, String jumpUrl, JSONArray awards,boolean tapSdkEnabled,long reviewDelay) {
        this.hasReward = hasReward;
        this.rewardContent = rewardContent;
        this.jumpUrl = jumpUrl.trim();
        this.awards = awards;
        this.tapSdkEnabled=tapSdkEnabled;
        this.reviewDelay=reviewDelay;

        // 使用队列管理器显示弹窗
        DialogQueueManager.getInstance().addDialog(this, "invite_review");
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_invite_review"), layout);
        backButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        contentText = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_content"));
        awardLayout = layout.findViewById(ResUtil.getId(getContext(), "id", "ll_award"));
        award1Image = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_award1"));
        award2Image = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_award2"));
        award3Image = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_award3"));
        giftCodeText = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_gift_code"));
        okButton = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        AnimationUtil.click(0.5f, backButton, okButton);
        // Without a reward the award strip is hidden, but the images below are still loaded.
        if (!hasReward) {
            awardLayout.setVisibility(View.GONE);
        }

        if (!"".equals(rewardContent)) {
            contentText.setText(rewardContent);
        }
        // Entries 0 to 2 are read in order. With fewer than three entries, getString throws, the
        // catch logs it, and the remaining images stay unloaded.
        if (awards.length() > 0) {
            try {
                String url1 = awards.getString(0);
                Glide.with(layout).load(url1).into(award1Image);
                String url2 = awards.getString(1);
                Glide.with(getContext()).load(url2).into(award2Image);
                String url3 = awards.getString(2);
                Glide.with(getActivity()).load(url3).into(award3Image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return layout;
    }

    private String extractAppId(String tapUrl) {
        String regex = ".*[?&]app_id=([^&]*).*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(tapUrl);

        if (matcher.matches()) {
            return matcher.group(1); // 返回捕获组中的 appId
        } else {
            return "";
        }
    }
}
