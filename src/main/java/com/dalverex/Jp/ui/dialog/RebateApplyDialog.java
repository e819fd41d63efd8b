/*
 * Shows a recharge-rebate activity handed in by the caller: a title, plain or HTML content, a
 * reward grid, an optional detail link and an apply button. Tapping apply opens a TipsDialog
 * confirmation. Confirming sends the apply request with the transfer id and the current role,
 * shows the server message, and dismisses this dialog on code 1. When the caller marks the
 * activity as already applied, the button is grayed out and tapping it only shows a toast.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.adapter.RebateGridAdapter;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RebateApplyDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "RebateApplyDialog";
    private ImageView backButton;
    private TextView titleView;             // 标题
    private TextView contentView;           // 内容明细
    private TextView detailButton;          // 查看详情
    private TextView okButton;              // 申请按钮
    private GridView rewardsGrid;           // 奖品列表
    private RebateGridAdapter rewardAdapter;
    /**
     * Fixed at construction; nothing here changes it after a successful request, because the
     * dialog closes instead.
     */
    private boolean applied = false;        // 是否已申请过该活动
    private String transferId = "";         // 转款id
    private String title = "";              // 标题
    private String content = "";            // 内容明细
    private String rebateAmount = "";       // 当前累充金额
    private String detailUrl = "";         // 详情页面地址
    private String tipMessage = "";         // 申请提示内容
    private List<String> rewardList = null;


    /**
     * Only stores the values; createContentView reads them when it builds the views.
     */
    public RebateApplyDialog(Activity activity, boolean applied, String transferId, String title, String content, String rebateAmount, String detailUrl, String tipMessage, List<String> rewardList) {
        super(activity);
        this.applied = applied;
        this.transferId = transferId;
        this.title = title;
        this.content = content;
        this.rebateAmount = rebateAmount;
        this.detailUrl = detailUrl;
        this.tipMessage = tipMessage;
        this.rewardList = rewardList;
    }


    /**
     * 展示申领提示框
     */
    private void showConfirmTips() {
        // An already-applied activity never reaches the confirmation or the request.
        if (applied) {
            ToastUtil.show(getActivity(), "您已申请过该活动，无需重复申请");
            return;
        }

        // 点击申请按钮弹出提示弹窗，点击确认即可提交申请
        TipsDialog dialog = new TipsDialog(getContext(), new TipsDialog.Callback() {
            @Override
            public void submit() {
                // Only confirming submits the request; cancelling does nothing.
                requestApplyRebate();
            }

            @Override
            public void cancel() {
            }
        });
        // The dialog title is fixed, and the body is the caller's tipMessage.
        dialog.setMessage("重要提示", tipMessage);
        dialog.show();
    }

    /**
     * 打开详情链接
     */
    private void openDetailUrl() {
        // A null or empty link shows a toast. The button is also hidden in that case when the
        // views are built.
        if (TextUtils.isEmpty(detailUrl)) {
            ToastUtil.show(getActivity(), "链接不存在");
            return;
        }

        // If no app can open the link, or starting it fails in another way, a contact-support
        // toast is shown.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(detailUrl));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(getActivity(), "跳转失败，请联系客服");
            e.printStackTrace();
        }
    }

    /**
     * 请求申领该充值返利活动
     */
    private void requestApplyRebate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("transferId", transferId);
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());

        RequestHelper.requestApplyRebate(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(getActivity(), "网络请求失败，请稍后重试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    // msg is required. If it is missing, the catch below shows a failure toast
                    // even when code is 1.
                    String msg = object.getString("msg");

                    ToastUtil.show(getActivity(), msg);

                    // On success, dismiss is posted to the UI thread from the network callback.
                    if (1 == code) {
                        // 申请返利成功，关闭当前页面
                        getActivity().runOnUiThread(() -> dismiss());
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "请求申请活动数据解析异常: " + e.getMessage());
                    ToastUtil.show(getActivity(), "申请失败，请联系客服");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // 返回
            dismiss();
        } else if (v == detailButton) {
            // 跳转详情链接
            openDetailUrl();
        } else if (v == okButton) {
            // 点击申请，展示确认提示框
            showConfirmTips();
        }
    }

    @Override
    public View createContentView() {
        LinearLayout rootView = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_rebate_apply"), rootView);

        backButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        titleView = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_title"));
        contentView = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_content"));
        detailButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_detail"));
        okButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        rewardsGrid = rootView.findViewById(ResUtil.getId(getContext(), "id", "gv_rewards"));

        AnimationUtil.click(0.5f, backButton, detailButton, okButton);
        backButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // 展示弹窗数据
        titleView.setText(title);

        // Content the helper detects as HTML is rendered through Html.fromHtml; anything else is
        // set as plain text.
        if (DalverexTextUtil.containsHtmlTags(content)) {
            Logger.i(TAG, "展示富文本");
            contentView.setText(Html.fromHtml(content));
        } else {
            Logger.i(TAG, "展示普通文本");
            contentView.setText(content);
        }

        if (TextUtils.isEmpty(detailUrl)) {
            // 无详情链接时隐藏
            detailButton.setVisibility(View.GONE);
        }

        // The button shows two lines, the recharged total and then the action, which changes to
        // "已申请" when already applied.
        String status = String.format("当前累充 %s 元\n点击前往申请", rebateAmount);
        if (applied) {
            okButton.setBackground(ResUtil.getDrawable(getActivity(), "hg_shape_button_gray"));
            status = String.format("当前累充 %s 元\n已申请", rebateAmount);
        }
        okButton.setText(status);

        // 展示奖品列表
        rewardAdapter = new RebateGridAdapter(getContext(), 45, rewardList);
        // The adapter shows the caller's reward list.
        rewardsGrid.setAdapter(rewardAdapter);

        // After the first layout, the grid's height is set to fit all of its rows.
        rewardsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the relayout from setLayoutParams does not run
                // it again.
                rewardsGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int itemCount = rewardsGrid.getAdapter().getCount();
                int columns = 4;
                // The column count is fixed at 4 here. For example, 9 rewards give ceil(9 / 4) = 3
                // rows.
                int rows = (int) Math.ceil((double) itemCount / columns);

                // Without a laid-out child there is no item height to measure, so an empty reward
                // list keeps the grid's laid-out height.
                if (rewardsGrid.getChildCount() > 0) {
                    int itemHeight = rewardsGrid.getChildAt(0).getHeight();
                    int verticalSpacing = rewardsGrid.getVerticalSpacing();
                    // For example, an item height of 100, a spacing of 10 and 3 rows give 330, and
                    // the grid height is set to 355 with the extra 25.
                    int totalHeight = (itemHeight + verticalSpacing) * rows;

                    ViewGroup.LayoutParams layoutParams = rewardsGrid.getLayoutParams();

                    layoutParams.height = totalHeight + 25;
                    rewardsGrid.setLayoutParams(layoutParams);
                }
            }
        });

        return rootView;
    }
}
