/*
 * Builds the float-window panel that lists coupon activities for the current role. The constructor
 * inflates the layout and calls initViews, which wires the back button, attaches an adapter over
 * couponActs and then starts the request. Reply entries are appended to that list and the adapter
 * is refreshed on the UI thread. A network error, a non-1 code or bad JSON instead hides the list
 * and shows the empty text. Tapping an entry opens CouponActivity with its coupon id.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.config.CouponActListBean;
import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.activity.CouponActivity;
import com.dalverex.Jp.ui.adapter.FloatCouponActsRVAdapter;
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

public class FloatCouponActsView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "FloatCouponActsView";

    private Activity activity;

    private FloatWindow floatWindow;

    private ImageView backButton;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Filled only by the request reply; this same instance is handed to the adapter in initViews,
     * and entries are appended to it.
     */
    private List<CouponActListBean> couponActs = new ArrayList<>();

    private FloatCouponActsRVAdapter adapter;

    public FloatCouponActsView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.activity = activity;
        this.floatWindow = floatWindow;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_coupon_acts"), this);
        initViews();
    }

    /**
     * Sends the current role's server id and role id; view changes inside the callbacks are posted
     * with runOnUiThread.
     */
    private void getCouponActsList() {
        HashMap<String, String> param = new HashMap<>();
        param.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        param.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
        RequestHelper.requestCouponActList(param, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "活动请求失败，请检查网络");
                showEmptyState();
            }

            @Override
            public void onResponse(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    // Only code 1 counts as success; any other code shows the server's msg text
                    // and the empty state, and a missing msg throws JSONException into the catch
                    // below.
                    if (1 == code) {
                        // 成功
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        String id;
                        String title;
                        String intro;
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // optString yields an empty string for a missing field instead of
                                // aborting the whole parse.
                                id = obj.optString("id");
                                title = obj.optString("title");
                                intro = obj.optString("intro");
                                CouponActListBean bean = new CouponActListBean(id, title, intro);
                                couponActs.add(bean);
                            }
                        }
                        // The refresh is skipped when nothing was added, so an empty successful
                        // list leaves the view as initialised.
                        if (!couponActs.isEmpty() && adapter != null) {
                            activity.runOnUiThread(() -> adapter.notifyDataSetChanged());
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastUtil.show(activity, msg);
                        showEmptyState();
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "JSON解析失败", e);
                    ToastUtil.show(activity, "活动配置异常，请联系客服");
                    showEmptyState();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            floatWindow.goMainView();
        }
    }

    private void initViews() {
        backButton = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        recyclerView = findViewById(ResUtil.getId(getContext(), "id", "rv_coupon"));
        emptyView = findViewById(ResUtil.getId(getContext(), "id", "tv_empty"));
        AnimationUtil.click(0.5f, backButton);
        backButton.setOnClickListener(this);

        emptyView.setVisibility(View.GONE);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before getCouponActsList runs, because the success path refreshes
        // only when adapter is non-null.
        adapter = new FloatCouponActsRVAdapter(couponActs);
        adapter.setOnClickItemListener((id, couponId) -> {
            // An entry without a coupon id only shows a toast; otherwise the id travels to
            // CouponActivity as the "id" extra.
            if (TextUtils.isEmpty(couponId)) {
                ToastUtil.show(activity, "无活动配置");
                return;
            }
            Intent intent = new Intent(activity, CouponActivity.class);
            intent.putExtra("id", couponId);
            activity.startActivity(intent);
        });
        recyclerView.setAdapter(adapter);

        getCouponActsList();
    }

    /**
     * Swaps the list for the empty text; called from the request callbacks, hence the post to the
     * UI thread.
     */
    private void showEmptyState() {
        activity.runOnUiThread(() -> {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        });
    }
}
