/*
 * Shows the player's vouchers for the current server and role inside the floating window, split
 * across three tabs. The constructor inflates the layout, and initView binds the views, makes this
 * class the click listener and gives the RecyclerView an adapter before it fires requestCoupons.
 * The response fills three lists that stay in the view. The tab methods only restyle the three
 * labels and choose which list the adapter shows. currentTab is shared between the click handlers
 * and the response callback, so a tab picked before the data arrives still gets its list.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.config.CouponBean;
import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.activity.ProtocolActivity;
import com.dalverex.Jp.ui.adapter.FloatUserCouponRVAdapter;
import com.dalverex.Jp.ui.dialog.FloatWindow;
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

public class FloatUserCouponView extends LinearLayout implements View.OnClickListener {
    private final static String TAG = FloatUserCouponView.class.getSimpleName();
    private FloatWindow floatWindow;
    private Activity activity;
    private int currentTab = 1; // 1: 未使用, 2: 已使用, 3: 已过期
    /**
     * couponList is only the empty list handed to the adapter at construction; the three lists
     * below hold the parsed data and are passed to adapter.updateList in its place.
     */
    private List<CouponBean> couponList = new ArrayList<>();
    /**
     * Filled only by requestCoupons, which appends to these lists and runs once, from initView,
     * for each view instance.
     */
    private List<CouponBean> unusedCoupons = new ArrayList<>();
    private List<CouponBean> usedCoupons = new ArrayList<>();
    private List<CouponBean> expiredCoupons = new ArrayList<>();

    private ImageView ivBack;
    private TextView tvUnused, tvUsed, tvExpired;
    private TextView tvRules;
    private RecyclerView rvCoupon;
    private FloatUserCouponRVAdapter adapter;

    /**
     * The layout is inflated into this LinearLayout before initView runs, because initView looks
     * up its children by id and ends by starting the network request.
     */
    public FloatUserCouponView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_user_coupon"), this);
        initView();
    }

    /**
     * 跳转使用说明页
     */
    private void openRulesPage() {
        try {
            // The game id from SdkConfig fills the single %s, so each game opens its own rules
            // page.
            String url = String.format("https://www.sdk-host.example/privacy/%s/coupon.html", SdkConfig.getInstance().getGameId());
            Intent intent = new Intent(activity, ProtocolActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure while building the intent or starting the activity is only logged, and
            // the view stays as it is.
            Logger.e(TAG, "跳转代金券使用说明页面发生错误", e);
        }
    }

    /**
     * 拉取代金券信息
     */
    private void requestCoupons() {
        // The request is scoped to the role currently held in CurrentRoleConfig, so the coupons
        // returned depend on both server and role.
        HashMap<String, String> map = new HashMap<>();
        map.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        map.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
        RequestHelper.requestCoupon(map, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network failure changes no list or tab; on the first load the lists stay
                // empty.
                ToastUtil.show(activity, "请求失败，请检查网络");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jb = new JSONObject(response);
                    // getInt throws if code is absent or not a number, which ends in the catch
                    // with the generic toast.
                    int code = jb.getInt("code");
                    if(1 == code) {
                        JSONObject data = jb.getJSONObject("data");
                        // getJSONArray throws if "unused", "used" or "expired" is missing. The
                        // catch below shows a toast, and a missing later array leaves the lists
                        // that were already filled as they are.
                        JSONArray unusedJsonArr = data.getJSONArray("unused");
                        if(unusedJsonArr.length() > 0) {
                            for (int i = 0; i < unusedJsonArr.length(); i++) {
                                JSONObject jo = unusedJsonArr.getJSONObject(i);
                                // optString and optLong tolerate missing keys (empty text, start
                                // time 0). getLong and getDouble for expiredTime, money and enough
                                // throw, which stops the parse at that coupon and keeps the
                                // coupons already added.
                                String id = jo.optString("id");
                                String couponCode = jo.optString("code");
                                String des = jo.optString("title");
                                long useStartTime = jo.optLong("useStartTime", 0);
                                long expiredTime = jo.getLong("expiredTime");
                                double money = jo.getDouble("money");
                                double enough = jo.getDouble("enough");
                                // The last argument is the coupon status: 0 here, 1 for used and 2
                                // for expired. That is one less than the matching currentTab
                                // value, so tab 2 shows status 1.
                                CouponBean coupon = new CouponBean(id, couponCode, des, useStartTime, expiredTime, money, enough, 0);
                                unusedCoupons.add(coupon);
                            }
                        }
                        // 更新列表
                        activity.runOnUiThread(()-> {
                            // runOnUiThread runs this at once when already on the main thread and
                            // otherwise posts it. The adapter gets the unused list whichever tab
                            // is selected.
                            if(adapter != null) {
                                adapter.updateList(unusedCoupons);
                            }
                        });

                        JSONArray usedJsonArr = data.getJSONArray("used");
                        if(usedJsonArr.length() > 0) {
                            for (int i = 0; i < usedJsonArr.length(); i++) {
                                JSONObject jo = usedJsonArr.getJSONObject(i);
                                String id = jo.optString("id");
                                String couponCode = jo.optString("code");
                                String des = jo.optString("title");
                                long useStartTime = jo.optLong("useStartTime", 0);
                                long expiredTime = jo.getLong("expiredTime");
                                double money = jo.getDouble("money");
                                double enough = jo.getDouble("enough");
                                // Same parsing as the unused block, tagged with status 1.
                                CouponBean coupon = new CouponBean(id, couponCode, des, useStartTime, expiredTime, money, enough, 1);
                                usedCoupons.add(coupon);
                            }
                        }

                        JSONArray expiredJsonArr = data.getJSONArray("expired");
                        if(expiredJsonArr.length() > 0) {
                            for (int i = 0; i < expiredJsonArr.length(); i++) {
                                JSONObject jo = expiredJsonArr.getJSONObject(i);
                                String id = jo.optString("id");
                                String couponCode = jo.optString("code");
                                String des = jo.optString("title");
                                long useStartTime = jo.optLong("useStartTime", 0);
                                long expiredTime = jo.getLong("expiredTime");
                                double money = jo.getDouble("money");
                                double enough = jo.getDouble("enough");
                                // Same parsing again, tagged with status 2.
                                CouponBean coupon = new CouponBean(id, couponCode, des, useStartTime, expiredTime, money, enough, 2);
                                expiredCoupons.add(coupon);
                            }
                        }
                        // A tab chosen before this response came gets its own list here.
                        if (currentTab != 1) {
                            // For example, with currentTab 3 the expired list goes to the adapter,
                            // and with tab 1 the unused update above stands.
                            adapter.updateList(currentTab == 2 ? usedCoupons : expiredCoupons);
                        }
                    } else {
                        // getString throws when msg is absent, so that case ends in the catch.
                        String msg = jb.getString("msg");
                        // For example, code 5 with msg text M shows M(5).
                        ToastUtil.show(activity, msg + "(" + code + ")");
                    }
                } catch (JSONException e) {
                    // Reached for malformed JSON, a missing code, data or array, or a missing
                    // required coupon field.
                    Logger.e(TAG, "JSON解析错误", e);
                    ToastUtil.show(activity, "代金券信息获取异常，请联系客服");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in initView, and any other view
        // is ignored.
        if (v == ivBack) {
            floatWindow.goMainView();
        } else if (v == tvRules) {
            openRulesPage();
        } else if(v == tvUnused) {
            showUnusedTab();
        } else if(v == tvUsed) {
            showUsedTab();
        } else if(v == tvExpired) {
            showExpiredTab();
        }
    }

    private void showExpiredTab() {
        // Tapping the tab that is already selected returns here, so no restyle or adapter update
        // happens.
        if(currentTab == 3) return;
        currentTab = 3;
        // All three labels are restyled on each switch. The chosen label gets white text and a
        // selected shape, the others get gray text and unselected shapes, and the left, mid and
        // right shapes match each label's position.
        tvUnused.setTextColor(ResUtil.getColorId(getContext(), "hg_gray"));
        tvUnused.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_unselect_left"));
        tvUsed.setTextColor(ResUtil.getColorId(getContext(), "hg_gray"));
        tvUsed.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_unselect_mid"));
        tvExpired.setTextColor(ResUtil.getColorId(getContext(), "hg_white"));
        tvExpired.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_selected_right"));
        if (adapter != null) {
            adapter.updateList(expiredCoupons);
        }
    }

    private void showUnusedTab() {
        // Same pattern as showExpiredTab, with the left label selected and the unused list shown.
        if(currentTab == 1) return;
        currentTab = 1;
        tvUnused.setTextColor(ResUtil.getColorId(getContext(), "hg_white"));
        tvUnused.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_selected_left"));
        tvUsed.setTextColor(ResUtil.getColorId(getContext(), "hg_gray"));
        tvUsed.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_unselect_mid"));
        tvExpired.setTextColor(ResUtil.getColorId(getContext(), "hg_gray"));
        tvExpired.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_unselect_right"));
        if (adapter != null) {
            adapter.updateList(unusedCoupons);
        }
    }

    private void showUsedTab() {
        // Same pattern, with the middle label selected and the used list shown.
        if(currentTab == 2) return;
        currentTab = 2;
        tvUnused.setTextColor(ResUtil.getColorId(getContext(), "hg_gray"));
        tvUnused.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_unselect_left"));
        tvUsed.setTextColor(ResUtil.getColorId(getContext(), "hg_white"));
        tvUsed.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_selected_mid"));
        tvExpired.setTextColor(ResUtil.getColorId(getContext(), "hg_gray"));
        tvExpired.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_unselect_right"));
        if (adapter != null) {
            adapter.updateList(usedCoupons);
        }
    }

    private void initView() {
        // Ids are resolved by name through ResUtil, so each name must exist in the inflated layout
        // for its field to be set.
        ivBack = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        tvRules = findViewById(ResUtil.getId(getContext(), "id", "tv_rules"));
        tvUnused = findViewById(ResUtil.getId(getContext(), "id", "tv_unused"));
        tvUsed = findViewById(ResUtil.getId(getContext(), "id", "tv_used"));
        tvExpired = findViewById(ResUtil.getId(getContext(), "id", "tv_expired"));
        rvCoupon = findViewById(ResUtil.getId(getContext(), "id", "rv_coupon"));

        // All five clicks go to onClick in this class.
        ivBack.setOnClickListener(this);
        tvRules.setOnClickListener(this);
        tvUnused.setOnClickListener(this);
        tvUsed.setOnClickListener(this);
        tvExpired.setOnClickListener(this);
        // Only the back and rules views get the click animation; the tab labels do not.
        AnimationUtil.click(0.5f, ivBack, tvRules);

        // RecyclerView 初始化
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvCoupon.setLayoutManager(manager);
        // The adapter starts on the empty couponList, and content appears only after updateList is
        // called from the response or a tab switch.
        adapter = new FloatUserCouponRVAdapter(couponList);
        rvCoupon.setAdapter(adapter);

        // Called last, after adapter is set, because the response callback and the tab methods use
        // adapter.
        requestCoupons();
    }
}
