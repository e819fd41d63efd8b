/*
 * Shows a limited-time rebate panel with a title, an amount, an optional detail link and a list of
 * rewards whose buttons claim, report or explain each reward. The constructor only stores the
 * data, and createContentView inflates the layout, fills the views and wires the adapter, whose
 * button callback routes by reward status. A claim sends the reward id with the current role's
 * server and role ids, and on a success code marks that reward as claimed in the list and in the
 * adapter. The list given to the constructor is also handed to the adapter and is updated in place
 * by claimReward.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.adapter.RebateGetRecycleViewAdapter;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 概要：福利-限时返利
 */
public class RebateGetDialog extends BaseDialog implements View.OnClickListener {

    private final static String TAG = "RebateGetDialog";

    private ImageView backView, detailView;
    private TextView titleView, amountView;
    private String title, amount, detailUrl;

    private RecyclerView rewardListView;
    /**
     * Indexed by adapter position; status 0 can be claimed, 1 is already claimed, and any other
     * value is treated as locked by the button callback.
     */
    private List<RebateReward> rewards;
    private RebateGetRecycleViewAdapter adapter;
    public RebateGetDialog(Activity activity, String title, String amount, String detailUrl, List<RebateReward> rewards) {
        super(activity);
        this.title = title;
        this.amount = amount;
        this.rewards = rewards;
        this.detailUrl = detailUrl;
    }

    /**
     * 跳转url
     */
    private void openDetailUrl() {
        // An empty or null link gives a toast instead of an intent; createContentView hides the
        // link button on the same condition.
        if (TextUtils.isEmpty(this.detailUrl)) {
            ToastUtil.show(this.getActivity(), "链接不存在");
            return;
        }

        // A failure to start a viewer, such as no installed app handling the URI, is caught and
        // reported by toast instead of crashing the dialog.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.detailUrl));
            this.getActivity().startActivity(intent);
        } catch (Exception e){
            ToastUtil.show(this.getActivity(), "跳转失败，请联系客服");
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            dismiss();
        } else if (view == detailView) {
            openDetailUrl();
        }
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        // The layout and every view id below are looked up by resource name at runtime, and the
        // layout is inflated into a new LinearLayout that becomes the dialog content.
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_rebate_get"), layout);

        backView = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        detailView = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_detail_url"));
        titleView = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_title"));
        amountView = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_amount"));
        rewardListView = layout.findViewById(ResUtil.getId(getContext(), "id", "rv_rewards"));


        AnimationUtil.click(0.5f, backView, detailView);

        backView.setOnClickListener(this);
        detailView.setOnClickListener(this);

        titleView.setText(this.title);
        amountView.setText(this.amount);

        // With no link the detail button is removed from the layout, so openDetailUrl cannot be
        // triggered from it.
        if (TextUtils.isEmpty(this.detailUrl)) {
            detailView.setVisibility(View.GONE);
        }

        LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
        rewardListView.setLayoutManager(manager);
        adapter = new RebateGetRecycleViewAdapter(getActivity(), rewards, new RebateGetRecycleViewAdapter.OnItemButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                // Status 0 starts a claim, 1 shows the already-claimed toast, and any other value
                // takes the locked branch.
                int status = rewards.get(position).getStatus();
                if (status == 0) {
                    // 领取
                    claimReward(position);
                } else if (status == 1) {
                    // 已领取
                    ToastUtil.show(getActivity(), "已领取过奖励，请前往游戏邮箱查看");
                } else {
                    // 未解锁
                    if (position > 0) {
                        // For a locked reward, a claimed previous reward means this one is the
                        // next in line, so the toast says to log in tomorrow; otherwise it says
                        // not yet open. A locked reward at position 0 shows no toast at all.
                        if(rewards.get(position - 1).getStatus() == 1) {
                            ToastUtil.show(getActivity(), "明天登录可领取");
                        }else {
                            ToastUtil.show(getActivity(), "奖励未开放领取，敬请期待");
                        }
                    }
                }
            }
        });
        rewardListView.setAdapter(adapter);

        return layout;
    }

    /**
     * 领取奖励
     */
    private void claimReward(int position) {
        // This same object is captured by the callback and later given status 1, so the list entry
        // and the adapter see the change.
        RebateReward reward = rewards.get(position);

        HashMap<String, String> params = new HashMap<>();
        params.put("rewardId", reward.getId());
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());

        // The list and adapter update is posted with runOnUiThread so it runs on the main thread
        // whatever thread delivers the response.
        RequestHelper.requestGetRebateReward(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(getActivity(), "网络请求失败，请稍后重试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.getInt("code");
                    // Only code 1 counts as success; any other code shows the server's msg, or a
                    // default text when msg is absent.
                    if (1 == code) {
                        ToastUtil.show(getActivity(), "领取成功");
                        getActivity().runOnUiThread(()->{
                            // After this, tapping the same reward's button takes the status 1
                            // branch and shows the already-claimed toast.
                            reward.setStatus(1);
                            rewards.set(position, reward);
                            adapter.updateItemReward(position, reward);
                        });
                    } else {
                        String msg = jo.optString("msg", "领取失败，请联系客服");
                        ToastUtil.show(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or has no integer code field; the reward
                    // keeps its status.
                    ToastUtil.show(getActivity(), "领取状态异常，请联系客服");
                }
            }
        });
    }

    /*
        奖励实体
     */
    public static class RebateReward {
        private String id = ""; // ID
        private String title = ""; // 名称
        private List<String> imgUrls; // 图片列表
        private int status = 0; // 状态: 0 未领取，1 已领取
        private String exCode = ""; // 兑换码
        private String points = ""; // 礼包点数

        public String getExCode() {
            return exCode;
        }

        public String getId() {
            return id;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public String getPoints() {
            return points;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public void setExCode(String exCode) {
            this.exCode = exCode;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImgUrls(List<String> imgUrls) {
            this.imgUrls = imgUrls;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
