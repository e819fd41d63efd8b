/*
 * Shows a coupon picker for a payment amount and reports the chosen coupon through a listener.
 * createContentView builds the views once, attaches an adapter and starts requestCoupons. The
 * server response fills usableCoupons and unusableCoupons, then sorts the usable list and pushes
 * it to the adapter. The tabs swap which of the two lists the adapter holds, and the sort button
 * re-sorts the usable list either discount-first or expiry-first. The adapter's selection callback
 * keeps selectedCoupon current, and the OK button hands it to the listener before dismissing.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.config.CouponBean;
import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.activity.ProtocolActivity;
import com.dalverex.Jp.ui.adapter.PaySelectCouponRVAdapter;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择代金券弹窗
 */
public class PaySelectCouponDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "PaySelectCouponDialog";
    private LinearLayout rootView;
    private ImageView backButton;
    private TextView rulesButton;
    private RelativeLayout sortLayout;
    private TextView sortButton;
    private TextView enableTab;
    private TextView disableTab;
    private RecyclerView couponRecyclerView;
    private TextView okButton;
    private PaySelectCouponRVAdapter adapter;
    /**
     * False means discount-first ordering. The sort button toggles it and sets the button label to
     * match.
     */
    private boolean sortByExpiry = false;
    /**
     * 1 is the usable tab and 2 the unusable tab. It starts at 1, so showUsableTab does nothing
     * until the unusable tab has been shown once.
     */
    private int tabMode = 1;
    /**
     * Only handed to the adapter when it is created; the fetched coupon lists reach the adapter
     * later through updateList.
     */
    private List<CouponBean> displayCoupons = new ArrayList<>();
    private List<CouponBean> usableCoupons = new ArrayList<>();
    private List<CouponBean> unusableCoupons = new ArrayList<>();
    /**
     * Null means nothing is chosen, including after the adapter reports position -1. Tab switches
     * and re-sorts leave it as it is.
     */
    private CouponBean selectedCoupon;        // 当前选中的代金券
    private OnSelectCouponListener listener;  // 代金券选择事件监听器
    /**
     * Sent unchanged as the "amount" parameter of the coupon request.
     */
    private String amount = ""; // 金额


    /**
     * Only stores the arguments; the views, the adapter and the request come from
     * createContentView.
     */
    public PaySelectCouponDialog(Activity activity, String amount, OnSelectCouponListener listener) {
        super(activity);
        setCancelable(true);
        this.amount = amount;
        this.listener = listener;
    }


    /**
     * 展示可用代金券标签的列表
     */
    private void showUsableTab() {
        // Returning early stops repeated taps on the active tab from restyling both tabs and
        // pushing the same list again.
        if (tabMode == 1)
            return;

        tabMode = 1;
        enableTab.setTextColor(ResUtil.getColorId(getContext(), "hg_white"));
        enableTab.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_selected_left"));
        disableTab.setTextColor(ResUtil.getColorId(getContext(), "hg_gray"));
        disableTab.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_unselect_right"));

        // The sort controls only appear on this tab because both sort methods reorder
        // usableCoupons only.
        sortLayout.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.updateList(usableCoupons);
        }
    }

    /**
     * 展示不可用代金券的标签列表
     */
    private void showUnusableTab() {
        if (tabMode == 2)
            return;

        tabMode = 2;
        enableTab.setTextColor(ResUtil.getColorId(getContext(), "hg_gray"));
        enableTab.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_unselect_left"));
        disableTab.setTextColor(ResUtil.getColorId(getContext(), "hg_white"));
        disableTab.setBackground(ResUtil.getDrawable(getContext(), "hg_shape_selected_right"));

        sortLayout.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.updateList(unusableCoupons);
        }
    }

    /**
     * 跳转代金券使用规则页面
     */
    private void openCouponRulesPage() {
        // Any exception while building or starting the intent is logged and swallowed, so the
        // picker stays open.
        try {
            String appId = SdkConfig.getInstance().getGameId();
            // The rules page URL embeds the game id from SdkConfig, and ProtocolActivity reads it
            // from the "url" extra.
            String coupon_url = String.format("https://www.vendor.example/privacy/%s/coupon.html", appId);

            Intent intent = new Intent(getActivity(), ProtocolActivity.class);
            intent.putExtra("url", coupon_url);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "跳转代金券使用说明页面发生错误", e);
        }
    }

    /**
     * 根据充值金额获取当前账户下可用和不可用的代金券列表数据
     */
    private void requestCoupons() {
        // Coupons are looked up for the current server and role from CurrentRoleConfig plus the
        // payment amount.
        HashMap<String, String> params = new HashMap<>();
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
        params.put("amount", amount);

        RequestHelper.requestCouponByAmount(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // On a network error only a toast is shown, and both lists stay as they were.
                ToastUtil.show(getActivity(), "请求失败，请检查网络");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Code 1 means success. Any other code shows the server's msg with the code in
                    // brackets, e.g. "msg(3)".
                    if (1 == code) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        JSONArray usableList = data.getJSONArray("usable");
                        if (usableList.length() > 0) {
                            // 有可用代金券
                            for (int i = 0; i < usableList.length(); i++) {
                                JSONObject object = usableList.getJSONObject(i);
                                String id = object.optString("id");
                                String couponCode = object.optString("code");
                                String title = object.optString("title");
                                // Only useStartTime is optional (defaults to 0). A missing
                                // expiredTime, money or enough throws JSONException and ends
                                // parsing in the catch below, and coupons added before that point
                                // stay in the list.
                                long startTime = object.optLong("useStartTime", 0);
                                long expiredTime = object.getLong("expiredTime");
                                double money = object.getDouble("money");
                                double enough = object.getDouble("enough");
                                CouponBean couponBean = new CouponBean(id, couponCode, title, startTime, expiredTime, money, enough, 0);

                                // Items are appended, not replaced. This holds only because
                                // requestCoupons runs once, guarded by the rootView check in
                                // createContentView.
                                usableCoupons.add(couponBean);
                            }
                        } else {
                            // 无可用代金券
                            ToastUtil.show(getActivity(), "无可用代金券");
                        }

                        // This runs before the unusable list is parsed and pushes the usable list
                        // to the adapter; the unusable list is pushed below when its tab is shown.
                        sortByDiscount();

                        JSONArray unusableList = data.getJSONArray("unusable");
                        if (unusableList.length() > 0) {
                            for (int i = 0; i < unusableList.length(); i++) {
                                JSONObject object = unusableList.getJSONObject(i);
                                String id = object.optString("id");
                                String couponCode = object.optString("code");
                                String title = object.optString("title");
                                long startTime = object.optLong("useStartTime", 0);
                                long expiredTime = object.getLong("expiredTime");
                                double money = object.getDouble("money");
                                double enough = object.getDouble("enough");
                                // Unusable coupons are built with a final argument of 2, where
                                // usable ones get 0.
                                CouponBean couponBean = new CouponBean(id, couponCode, title, startTime, expiredTime, money, enough, 2);

                                unusableCoupons.add(couponBean);
                            }
                        }
                        // If the user switched to the unusable tab before the response arrived,
                        // that tab pushed an empty list, so the filled list is pushed here.
                        if (tabMode == 2) {
                            adapter.updateList(unusableCoupons);
                        }
                    } else {
                        // 返回异常
                        String msg = jsonObject.getString("msg");
                        // For example, msg "error" with code 3 shows as "error(3)".
                        ToastUtil.show(getActivity(), msg + "(" + code + ")");
                    }
                } catch (JSONException e) {
                    // A malformed response logs the error and shows a contact-support toast
                    // instead of the list.
                    Logger.e(TAG, "JSON解析错误", e);
                    ToastUtil.show(getActivity(), "代金券信息获取异常，请联系客服");
                }
            }
        });
    }

    /**
     * 根据可用代金券列表数据将其按照优惠金额降序，有效期升序重新排序
     */
    private void sortByDiscount() {
        // Does nothing when the adapter is not built yet or the list is empty, so an empty usable
        // list never replaces what the adapter holds. Sorts by discount descending, then by expiry
        // ascending: (10, exp 200), (10, exp 100), (5, exp 50) becomes (10, 100), (10, 200), (5,
        // 50).
        if (adapter != null && !usableCoupons.isEmpty()) {
            // 优惠金额优先，有效期其次
            usableCoupons.sort(Comparator
                    .comparing(CouponBean::getDiscount, Comparator.reverseOrder())
                    .thenComparing(CouponBean::getExpiredTime));

            // Posted to the UI thread because this also runs from the network callback. Scrolling
            // back to the top shows the first item of the new order.
            getActivity().runOnUiThread(() -> {
                adapter.updateList(usableCoupons);
                couponRecyclerView.stopScroll();
                couponRecyclerView.scrollToPosition(0);
            });
        }
    }

    /**
     * 根据可用代金券列表数据将其按照有效期升序，优惠金额降序重新排序
     */
    private void sortByExpiry() {
        // Same guard as sortByDiscount, but sorts by expiry ascending, then by discount
        // descending: (10, exp 200), (10, exp 100), (5, exp 50) becomes (5, 50), (10, 100), (10,
        // 200).
        if (adapter != null && !usableCoupons.isEmpty()) {
            // 有效期优先，优惠金额其次
            usableCoupons.sort(Comparator
                    .comparing(CouponBean::getExpiredTime)
                    .thenComparing(CouponBean::getDiscount, Comparator.reverseOrder()));

            getActivity().runOnUiThread(() -> {
                adapter.updateList(usableCoupons);
                couponRecyclerView.stopScroll();
                couponRecyclerView.scrollToPosition(0);
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the stored references.
        if (v == backButton) {
            dismiss();
        } else if (v == rulesButton) {
            // 跳转代金券使用说明页面
            openCouponRulesPage();
        } else if (v == enableTab) {
            // 切换可用代金券列表显示
            showUsableTab();
        } else if (v == disableTab) {
            // 切换不可用代金券列表显示
            showUnusableTab();
        } else if (v == okButton) {
            // 回调暴露被选中的代金券信息
            if (listener != null) {
                // No selection is reported as an empty id and a discount of 0. The dialog is
                // dismissed whether or not a listener is set.
                if (selectedCoupon == null) {
                    listener.onSelected("", 0);
                } else {
                    Logger.i(TAG, "选择代金券: id = " + selectedCoupon.getId() + ", code = " + selectedCoupon.getCode() + ", discount = " + selectedCoupon.getDiscount());
                    listener.onSelected(selectedCoupon.getId(), selectedCoupon.getDiscount());
                }
            }
            dismiss();
        } else if (v == sortButton) {
            // 切换代金券排序
            if (!sortByExpiry) {
                // The label names the order now in effect after the toggle.
                sortByExpiry = true;
                sortButton.setText("最近过期");
                // 按有效期升序排序
                sortByExpiry();
            } else {
                sortByExpiry = false;
                sortButton.setText("最优折扣");
                // 按优惠金额降序排序
                sortByDiscount();
            }
        }
    }

    @Override
    public void show() {
        // 弹窗进入离开时有平移动画
        getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate"));
        // The window animation is set before super.show() so it already applies to the enter
        // transition.
        super.show();
    }


    /**
     * Called once when OK is tapped, with ("", 0) when no coupon is chosen.
     */
    public interface OnSelectCouponListener {

        void onSelected(String couponId, double discount);
    }

    @Override
    public View createContentView() {
        // Builds everything only on the first call. Later calls return the same view and do not
        // fetch coupons again.
        if (rootView == null) {
            rootView = new LinearLayout(getActivity());
            LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_pay_select_coupon"), rootView);

            backButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
            rulesButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_rules"));
            sortLayout = rootView.findViewById(ResUtil.getId(getContext(), "id", "rl_sort"));
            sortButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_sort"));
            enableTab = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_enable"));
            disableTab = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_disable"));
            okButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
            couponRecyclerView = rootView.findViewById(ResUtil.getId(getContext(), "id", "rv_coupon"));

            backButton.setOnClickListener(this);
            rulesButton.setOnClickListener(this);
            enableTab.setOnClickListener(this);
            disableTab.setOnClickListener(this);
            okButton.setOnClickListener(this);
            sortButton.setOnClickListener(this);

            // 点击效果
            AnimationUtil.click(0.5f, backButton, rulesButton, okButton, sortButton);

            // Landscape shows a three-column grid and portrait a single column; the choice is made
            // once, when the views are built.
            if (ScreenUtil.isLandscape(getActivity())) {
                // 横屏聚合展示 3 列
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
                couponRecyclerView.setLayoutManager(layoutManager);
            } else {
                // 竖屏展示一列
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                couponRecyclerView.setLayoutManager(layoutManager);
            }

            adapter = new PaySelectCouponRVAdapter(displayCoupons);
            adapter.setOnItemSelectedListener((position, couponBean) -> {
                // The adapter reports -1 to clear the selection.
                if (position == -1) {
                    selectedCoupon = null;
                } else {
                    selectedCoupon = couponBean;
                }
            });
            // The adapter is attached before requestCoupons runs, so the response's sort finds it
            // non-null and can push the list.
            couponRecyclerView.setAdapter(adapter);

            // 请求代金券列表信息
            requestCoupons();
        }
        return rootView;
    }
}
