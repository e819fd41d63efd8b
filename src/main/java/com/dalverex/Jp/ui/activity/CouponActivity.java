/*
 * Shows a voucher campaign page whose banner, title, description, progress label and voucher grid
 * are all filled from one server response. onCreate hides every optional section, wires the grid
 * adapter to the shared coupons list and, when the launching intent carries an "id" extra, calls
 * loadCouponConfig. That request appends each returned voucher to coupons and then reveals only
 * the sections whose data is present. Tapping a grid item calls receiveCoupon with the item
 * position, and on a success code showReceiveSuccess rewrites that entry's status and refreshes
 * the grid. The "more" link opens ProtocolActivity with a rules page URL built from the game id.
 */
package com.dalverex.Jp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalverex.Jp.config.CouponBean;
import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.adapter.CouponActivityRVAdapter;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代金券
 */
public class CouponActivity extends Activity implements View.OnClickListener {

    private static final String TAG = CouponActivity.class.getSimpleName();
    private ImageView backView;
    private ImageView backgroundView;
    private ImageView bannerView;
    private TextView titleView;
    private TextView programView;
    private TextView contentView;
    private TextView moreView;
    private LinearLayout awardsLayout;
    private LinearLayout contentLayout;
    private TextView emptyView;
    private RecyclerView awardsList;
    /**
     * Backing list for the adapter. loadCouponConfig appends to it and showReceiveSuccess updates
     * entries by position, and each change is followed by notifyDataSetChanged so the grid shows
     * it.
     */
    private List<CouponBean> coupons = new ArrayList<>();
    private CouponActivityRVAdapter adapter;
    /**
     * Campaign id read from the launching intent, kept so that receiveCoupon sends the same
     * activityId that loadCouponConfig used.
     */
    private String activityId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        ScreenUtil.setActivityFullScreen(this.getWindow());
        // The layout and view ids are looked up by name through ResUtil, so these strings must
        // match the resource names in the layout.
        setContentView(ResUtil.getLayoutId(this, "hg_act_coupon"));
        // 初始化布局控件
        awardsLayout = findViewById(ResUtil.getId(this, "id", "ll_awards"));
        contentLayout = findViewById(ResUtil.getId(this, "id", "ll_content"));
        backView = findViewById(ResUtil.getId(this, "id", "iv_back"));
        backgroundView = findViewById(ResUtil.getId(this, "id", "iv_bg"));
        bannerView = findViewById(ResUtil.getId(this, "id", "iv_banner"));
        titleView = findViewById(ResUtil.getId(this, "id", "tv_title"));
        programView = findViewById(ResUtil.getId(this, "id", "tv_program"));
        contentView = findViewById(ResUtil.getId(this, "id", "tv_content"));
        moreView = findViewById(ResUtil.getId(this, "id", "tv_more"));
        awardsList = findViewById(ResUtil.getId(this, "id", "rv_awards"));
        emptyView = findViewById(ResUtil.getId(this, "id", "tv_empty"));
        // 点击效果
        AnimationUtil.click(0.5f, backView, moreView);
        // 关闭按钮
        backView.setOnClickListener(this);
        // 使用说明按钮
        moreView.setOnClickListener(this);
        // 初始显示状态
        bannerView.setVisibility(View.GONE);
        // Every optional section starts hidden and only the empty placeholder shows.
        // loadCouponConfig reveals sections one by one as the response supplies their data, so a
        // non-success or unparsable response leaves just the placeholder.
        programView.setVisibility(View.GONE);
        awardsLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // 代金券列表
        awardsList.setNestedScrollingEnabled(false);
        // Two-column grid. Nested scrolling is turned off above, so the grid does not take part in
        // nested scrolling with its parent.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        awardsList.setLayoutManager(gridLayoutManager);
        adapter = new CouponActivityRVAdapter(coupons);
        awardsList.setAdapter(adapter);
        // The adapter reports the tapped position along with the bean. The position is carried
        // through to showReceiveSuccess, so that entry is the one updated after the claim
        // succeeds.
        adapter.setOnSelectItemListener((position, couponBean) -> {
            receiveCoupon(position, couponBean.getId());
        });
        // 请求后台，获取代金券活动配置
        activityId = getIntent().getStringExtra("id");
        // Without a campaign id nothing is requested. The toast shows and the page stays open with
        // only the empty placeholder visible.
        if (TextUtils.isEmpty(activityId)) {
            ToastUtil.show(this, "无活动配置");
            return;
        }
        loadCouponConfig(activityId);
    }

    @Override
    public void onClick(View v) {
        // 关闭
        if (v == backView) {
            finish();
        }
        // 使用说明
        else if (v == moreView) {
            openCouponRules();
        }
    }

    // 校验后台，获取代金券活动配置，填充UI
    private void loadCouponConfig(String activityId) {
        // The request identifies the player by server and role from the CurrentRoleConfig
        // singleton, plus the campaign id.
        HashMap<String, String> params = new HashMap<>();
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
        params.put("activityId", activityId);
        RequestHelper.requestCouponActConfig(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // Any network failure closes the page outright instead of leaving the empty state.
                finish();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 1 counts as success. Any other code shows the server's "msg" text,
                    // and a missing "msg" throws into the JSON catch below.
                    if (1 == object.getInt("code")) {
                        JSONObject data = object.getJSONObject("data");
                        // optString returns an empty string for absent keys, so a missing image,
                        // content or task label just leaves that section hidden and a missing
                        // title sets empty text. A missing "detail" object or "couponList" array
                        // throws, and the generic toast below is shown instead.
                        String taskValueName = data.optString("userTaskValueName");
                        JSONObject detail = data.getJSONObject("detail");
                        String title = detail.optString("title");
                        String content = detail.optString("content");
                        String image = detail.optString("image");
                        JSONArray couponList = data.getJSONArray("couponList");
                        if (couponList.length() > 0) {
                            for (int i = 0; i < couponList.length(); i++) {
                                JSONObject item = couponList.getJSONObject(i);
                                String id = item.optString("id");
                                // money and enough use getDouble, so one voucher lacking either
                                // aborts parsing of the rest. Vouchers appended before it stay in
                                // coupons, but the UI block below is never posted. status falls
                                // back to 1 when absent.
                                double money = item.getDouble("money");
                                double enough = item.getDouble("enough");
                                String taskName = item.optString("taskName");
                                int status = item.optInt("status", 1);
                                CouponBean couponBean = new CouponBean(id, "", taskName, 0, 0, money, enough, status);
                                coupons.add(couponBean);
                            }
                        }
                        // The view changes are posted with runOnUiThread so they run on the main
                        // thread, whichever thread delivers the callback.
                        runOnUiThread(() -> {
                            // 空布局
                            emptyView.setVisibility(View.GONE);
                            // 标题
                            titleView.setText(title);
                            // 图片
                            if (!TextUtils.isEmpty(image)) {
                                // The banner stays hidden until Glide reports the image ready.
                                // SIZE_ORIGINAL asks for the image at its source dimensions rather
                                // than the view size.
                                Glide.with(CouponActivity.this)
                                        .load(image)
                                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                // Returning false from both callbacks leaves Glide's
                                                // default handling in place. On success it still
                                                // puts the drawable into bannerView, and on failure
                                                // the banner simply stays GONE.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                bannerView.setVisibility(View.VISIBLE);
                                                return false;
                                            }
                                        })
                                        .into(bannerView);
                            }
                            // 活动详情
                            if (!TextUtils.isEmpty(content)) {
                                // The rules link is shown only alongside a non-empty description.
                                contentLayout.setVisibility(View.VISIBLE);
                                moreView.setVisibility(View.VISIBLE);
                                // Content containing HTML tags is rendered through Html.fromHtml
                                // and anything else as plain text, so the tags are not displayed
                                // literally.
                                if (DalverexTextUtil.containsHtmlTags(content)) {
                                    contentView.setText(Html.fromHtml(content));
                                } else {
                                    contentView.setText(content);
                                }
                            }
                            // 用户任务值
                            if (!TextUtils.isEmpty(taskValueName)) {
                                programView.setVisibility(View.VISIBLE);
                                programView.setText(taskValueName);
                            }
                            // 代金券
                            if (!coupons.isEmpty() && adapter != null) {
                                // The voucher section appears only when at least one voucher was
                                // parsed.
                                awardsLayout.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        final String msg = object.getString("msg");
                        ToastUtil.show(CouponActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // The error is logged and a generic toast is shown. No UI block was posted, so
                    // the page stays open showing the empty placeholder.
                    Logger.e(TAG, "JSON解析失败", e);
                    ToastUtil.show(CouponActivity.this, "活动配置异常，请联系客服");
                }
            }
        });
    }

    /**
     * 打开代金券规则页面
     */
    private void openCouponRules() {
        String protocolUrl;
        try {
            // The rules page address is formed by inserting the game id from SdkConfig into a
            // fixed URL template, and ProtocolActivity reads it from the "url" extra. Any
            // exception while building the address or starting the page is only logged, so the tap
            // then has no visible effect.
            protocolUrl = String.format("https://www.gamesdk.example/privacy/%s/coupon.html", SdkConfig.getInstance().getGameId());
            Intent intent = new Intent(this, ProtocolActivity.class);
            intent.putExtra("url", protocolUrl);
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "跳转代金券使用说明页面发生错误", e);
        }
    }

    /**
     * 领取代金券
     */
    private void receiveCoupon(final int position, String couponId) {
        // Same player identification as loadCouponConfig, plus the chosen voucher id and the
        // stored campaign id.
        HashMap<String, String> params = new HashMap<>();
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
        params.put("couponId", couponId);
        params.put("activityId", activityId);
        RequestHelper.requestReceiveCoupon(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed config load closes the page, but a failed claim keeps it open and only
                // shows a toast.
                ToastUtil.show(CouponActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (1 == object.getInt("code")) {
                        JSONObject data = object.getJSONObject("data");
                        // optInt yields 0 when "newReceiveStatus" is absent, which falls into the
                        // non-1 branch of showReceiveSuccess.
                        int newReceiveStatus = data.optInt("newReceiveStatus");
                        showReceiveSuccess(position, newReceiveStatus);
                    } else {
                        final String msg = object.getString("msg");
                        ToastUtil.show(CouponActivity.this, msg);
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "JSON解析失败", e);
                    ToastUtil.show(CouponActivity.this, "活动配置异常，请联系客服");
                }

            }
        });
    }

    // 领取成功
    private void showReceiveSuccess(final int position, final int newReceiveStatus) {
        ToastUtil.show(this, "领取成功");
        if (adapter != null) {
            // The status change and the grid refresh are posted to the main thread together.
            runOnUiThread(() -> {
                // 根据新的领取状态更新列表项状态
                if (newReceiveStatus == 1) {
                    // A new status of 1 sets the entry's status to 4, and any other value sets it
                    // to 3. notifyDataSetChanged then redraws the whole grid from the updated
                    // beans.
                    coupons.get(position).setStatus(4);
                } else {
                    coupons.get(position).setStatus(3);
                }
                adapter.notifyDataSetChanged();
            });
        }
    }

}
