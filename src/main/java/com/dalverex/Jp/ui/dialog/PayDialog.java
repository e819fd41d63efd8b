/*
 * Shows a payment sheet for one SKU. createContentView binds the views, hides the optional rows
 * and calls loadProductInfo, whose response fills in the prices and decides which discount, coupon
 * and points rows appear. Clicks go through onClick to selectPayType, which asks for confirmation
 * before points or full-coupon payment and then calls submitPay. WeChat and Alipay responses go to
 * onPayResponse, which opens PayActivity with the pay URL. Points and coupon responses go to
 * onOrderResponse, which closes the sheet and checks the order status one second later. Outcomes
 * are reported through CallbackManager with failure codes 1 cancel, 2 network, 3 server or payment
 * failure, and 4 JSON parse.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.activity.PayActivity;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付弹窗
 */
public class PayDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "PayDialog";
    /**
     * These codes are sent as the payType parameter. submitPay also uses them to pick the handler
     * for the response.
     */
    private static final String PAY_TYPE_WECHAT = "1";
    private static final String PAY_TYPE_ALIPAY = "2";
    private static final String PAY_TYPE_POINTS = "3";
    private static final String PAY_TYPE_COUPON = "4";


    private String skuId;
    private String cpOrderId;
    private String extra;
    /**
     * Kept so network callbacks can show toasts, post UI work with runOnUiThread and start
     * PayActivity.
     */
    private Activity activity;

    private ImageView closeButton;         // 返回按钮
    private TextView skuNameText;
    private TextView skuPriceText;
    private RelativeLayout jifenLayout;
    private TextView jifenNumText;
    private RelativeLayout couponLayout;
    private LinearLayout couponButton;
    private TextView couponText;

    /**
     * amount is passed to the coupon dialog as the order amount.
     */
    private String amount = "";             // 金额
    /**
     * Must hold a number string, because showCouponDialog parses it with Double.parseDouble. It
     * stays "0" until product info arrives.
     */
    private String money = "0";             // 实际支付金额
    private String points = "0";            // 积分数量
    /**
     * Points the server wants for this SKU. It appears in the points confirmation message.
     */
    private String payPoints = "0";         // 需要的积分数量
    /**
     * Set only by onPayResponse, and passed along with some failure callbacks.
     */
    private String orderNo = "";
    /**
     * couponSelected and couponId are always changed together in the coupon dialog callback.
     * submitPay sends couponId only while couponSelected is true.
     */
    private boolean couponSelected = false;
    private String couponId = "";



    private RelativeLayout discountLayout;
    private TextView discountText;
    private TextView discountPriceText;


    private TextView realCostText;
    private RelativeLayout jifenCostLayout;
    private TextView jifenCostText;

    private LinearLayout alipayLayout;    // 支付宝支付
    private LinearLayout wechatLayout;    // 微信支付

    private LoadingDialog loadingDialog;
    private LinearLayout jifenPayLayout;  // 积分支付
    private LinearLayout couponPayLayout; // 代金券支付

    /**
     * Kept between opens. showCouponDialog reuses it while a coupon is selected and builds a new
     * one otherwise.
     */
    private PaySelectCouponDialog couponDialog;



    public PayDialog(Activity activity, String skuId, String cpOrderId, String extra) {
        super(activity);
        this.activity = activity;
        this.skuId = skuId;
        this.cpOrderId = cpOrderId;
        this.extra = extra;
        Logger.d(TAG, "skuId: " + this.skuId);
        Logger.d(TAG, "cpOrderId: " + this.cpOrderId);
        Logger.d(TAG, "extra: " + this.extra);
    }

    @Override
    public View createContentView() {
        LinearLayout rootView = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_pay"), rootView);
        closeButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        skuNameText = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_sku_name"));
        skuPriceText = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_sku_price"));
        jifenLayout = rootView.findViewById(ResUtil.getId(getContext(), "id", "rl_jifen"));
        jifenNumText = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_jifen_num"));

        discountLayout = rootView.findViewById(ResUtil.getId(getContext(), "id", "rl_discount"));
        discountText = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_discount"));
        discountPriceText = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_discount_price"));


        realCostText = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_real_cost"));
        jifenCostLayout = rootView.findViewById(ResUtil.getId(getContext(), "id", "rl_jifen_cost"));
        jifenCostText = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_jifen_cost"));


        alipayLayout = rootView.findViewById(ResUtil.getId(getContext(), "id", "ll_alipay"));
        wechatLayout = rootView.findViewById(ResUtil.getId(getContext(), "id", "ll_wepay"));
        jifenPayLayout = rootView.findViewById(ResUtil.getId(getContext(), "id", "ll_jifen_pay"));
        couponPayLayout = rootView.findViewById(ResUtil.getId(getContext(), "id", "ll_only_coupon_pay"));

        couponLayout = rootView.findViewById(ResUtil.getId(getContext(), "id", "rl_coupon"));
        couponButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "ll_coupon"));
        couponText = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_coupon"));

        // 添加点击效果
        AnimationUtil.click(0.5f, closeButton, alipayLayout, wechatLayout, jifenPayLayout, couponButton);

        // Every button goes to onClick, which tells them apart by reference.
        closeButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        jifenPayLayout.setOnClickListener(this);
        couponPayLayout.setOnClickListener(this);
        couponButton.setOnClickListener(this);

        // 初始状态：默认隐藏需要动态显示的区域
        jifenLayout.setVisibility(View.GONE);           // 拥有积分
        // These rows stay hidden until the product info response shows the ones that apply. The
        // coupon-only pay row is shown only from the coupon dialog callback.
        jifenCostLayout.setVisibility(View.GONE);       // 积分抵扣
        discountLayout.setVisibility(View.GONE);        // 订单折扣
        jifenPayLayout.setVisibility(View.GONE);        // 积分支付
        couponPayLayout.setVisibility(View.GONE);       // 代金券支付
        couponLayout.setVisibility(View.GONE);          // 优惠券布局

        // 加载商品信息
        loadProductInfo();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Closing counts as a cancelled payment with code 1 and an empty order number. The
            // callback runs before dismiss.
            CallbackManager.getInstance().onPayFailed(1, "取消支付", "");
            dismiss();
        } else if (v == alipayLayout) {
            selectPayType(PAY_TYPE_ALIPAY);
        } else if (v == wechatLayout) {
            selectPayType(PAY_TYPE_WECHAT);
        } else if (v == jifenPayLayout) {
            selectPayType(PAY_TYPE_POINTS);
        } else if (v == couponPayLayout) {
            selectPayType(PAY_TYPE_COUPON);
        } else if (v == couponButton) {
            // The coupon row opens a coupon picker instead of paying.
            showCouponDialog();
        }
    }

    @Override
    public void show() {
        // 设置弹窗的平移动画
        getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate"));
        // The window animation is set before super.show so it takes effect when the window
        // appears.
        super.show();
    }

    /**
     * 加载商品信息
     */
    private void loadProductInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sku", skuId);
        // The price is asked for the current role's server and role, so CurrentRoleConfig must
        // already be filled in.
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
        RequestHelper.requestProductInfo(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // 提示错误,并 dismiss 弹窗
                CallbackManager.getInstance().onPayFailed(2, "网络请求失败", "");
                // The network failure is reported with code 2 before the toast and dismiss.
                ToastUtil.show(activity, "获取支付信息失败，请检查网络");
                // A network or parse failure closes the dialog. A non-1 code leaves it open with
                // the default values.
                dismiss();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any missing key makes getInt or getString throw. The catch reports it as a
                    // failure and closes the dialog.
                    int code = jsonObject.getInt("code");
                    // A code of 1 means success here and in every other response handler of this
                    // class.
                    if (1 == code) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // 获取商品信息
                        String name = data.getString("name");
                        // amount, money, points and payPoints are saved to fields because the
                        // coupon dialog, the cost recalculation and the points confirmation read
                        // them later.
                        amount = data.getString("amount");
                        String discount = data.getString("discount");
                        money = data.getString("money");
                        points = data.getString("points");
                        payPoints = data.getString("payPoints");
                        String switchStatus = data.getString("switchStatus");
                        double percent = data.getDouble("percent");
                        // Parsing stays on the callback thread, and only the view changes are
                        // posted to the UI thread.
                        activity.runOnUiThread(() -> {
                            skuNameText.setText(name);
                            // 这里还是用 amount 显示
                            skuPriceText.setText(amount);
                            realCostText.setText(money);
                            // A percent below 1 means a discount. For example, 0.8 shows "8.0 折"
                            // with the discount amount and hides the coupon row, so coupons are
                            // offered only when there is no discount.
                            if (percent < 1) {
                                discountLayout.setVisibility(View.VISIBLE);
                                discountText.setText((percent * 10) + " 折");
                                discountPriceText.setText(discount);
                                couponLayout.setVisibility(View.GONE);
                            } else {
                                couponLayout.setVisibility(View.VISIBLE);
                            }
                            // 是否开启积分支付
                            if ("1".equals(switchStatus)) {
                                jifenLayout.setVisibility(View.VISIBLE);
                                jifenCostLayout.setVisibility(View.VISIBLE);
                                jifenPayLayout.setVisibility(View.VISIBLE);
                                jifenNumText.setText(points);
                                jifenCostText.setText(payPoints);
                            } else {
                                jifenLayout.setVisibility(View.GONE);
                                jifenCostLayout.setVisibility(View.GONE);
                                jifenPayLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Only a toast is shown. The sheet stays open with default prices, and no
                        // failure callback is made.
                        ToastUtil.show(activity, "获取商品信息失败(" + code + ")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackManager.getInstance().onPayFailed(4, "JSON解析异常", "");
                    dismiss();
                }
            }
        });
    }

    /**
     * 提交支付
     *
     * @param payType 支付方式
     */
    private void submitPay(String payType) {
        // 开启loading
        startLoading();
        // The loading started above is stopped on every exit path of both response handlers and of
        // onError.
        HashMap<String, String> params = new HashMap<>();
        params.put("sku", skuId);
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
        params.put("payType", payType);
        params.put("cpOrder", cpOrderId);
        // cText carries the extra string given to the constructor. cpOrder carries cpOrderId.
        params.put("cText", extra);

        // 已选择代金券时带上代金券 id, 积分支付除外
        if (!payType.equals(PAY_TYPE_POINTS) && couponSelected) {
            // 存在代金卷
            Logger.i(TAG, "代金券支付, 代金券 id = " + couponId);
            // For example, Alipay with a selected coupon sends userCouponId. Points payment never
            // sends it, even if a coupon was picked.
            params.put("userCouponId", couponId);
        }
        RequestHelper.requestSelectPayDitch(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // 关闭loading
                stopLoading();
                // 提示错误,并 dismiss 弹窗
                CallbackManager.getInstance().onPayFailed(2, "网络请求失败", orderNo);
                // A network failure here reports code 2 with the current orderNo, which is still
                // "" unless an earlier Alipay or WeChat response set it.
                ToastUtil.show(activity, "支付异常，请联系客服");
                dismiss();
            }

            @Override
            public void onResponse(String response) {
                // WeChat and Alipay get a pay URL to open. Points and coupon payments get an order
                // to poll.
                if (payType.equals(PAY_TYPE_WECHAT) || payType.equals(PAY_TYPE_ALIPAY)) {
                    PayDialog.this.onPayResponse(response);
                } else {
                    PayDialog.this.onOrderResponse(response);
                }
            }
        });
    }

    /**
     * 选择支付方式
     *
     * @param payType 支付方式
     */
    private void selectPayType(String payType) {
        // Points and coupon payment first ask for confirmation, and submitPay runs only on submit.
        // Cancel does nothing and leaves this sheet open.
        if (payType.equals(PAY_TYPE_POINTS)) {
            TipsDialog tipsDialog = new TipsDialog(getContext(), new TipsDialog.Callback() {
                @Override
                public void submit() {
                    PayDialog.this.submitPay(PAY_TYPE_POINTS);
                }

                @Override
                public void cancel() {
                }
            });
            // The message uses payPoints from product info, which is "0" if that request never
            // succeeded.
            tipsDialog.setMessage("积分支付提示", "即将使用 " + payPoints + " 积分进行支付，确认继续吗?");
            tipsDialog.show();
        } else if (payType.equals(PAY_TYPE_COUPON)) {
            // 仅在代金券实付为0的情况下允许使用该按钮
            TipsDialog tipsDialog = new TipsDialog(getContext(), new TipsDialog.Callback() {
                @Override
                public void submit() {
                    PayDialog.this.submitPay(PAY_TYPE_COUPON);
                }

                @Override
                public void cancel() {
                }
            });
            // This button is shown only when the coupon dialog callback has brought the real cost
            // to 0 or below.
            tipsDialog.setMessage("代金券全额抵扣", "本次订单实际支付金额为 ¥0.00，将由您选择使用的代金券全额覆盖。需注意代金券面额若超出订单金额，超出部分不予折现或退还。请确认是否继续进行支付？");
            tipsDialog.show();
        } else {
            // 支付宝、微信支付
            submitPay(payType);
        }
    }

    /**
     * 处理订单响应
     *
     * @param response 响应
     */
    private void onOrderResponse(String response) {
        try {
            JSONObject data = new JSONObject(response);
            int code = data.getInt("code");
            if (1 == code) {
                data = data.getJSONObject("data");
                // This local is separate from the orderNo field, so the field keeps whatever
                // onPayResponse last set.
                String orderNo = data.getString("orderNo");

                // 使用 Handler 延时
                Handler handler = new Handler(Looper.getMainLooper());
                // The status check runs on the main looper 1000 ms later, after the dismiss below
                // has already closed the sheet. Its result reaches the caller only through
                // CallbackManager.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty order number only shows a toast and makes no callback.
                        if (!"".equals(orderNo)) {
                            PayDialog.this.requestOrderStatus(orderNo);
                        } else {
                            ToastUtil.show(activity, "未查询到订单号");
                        }
                    }
                }, 1000);
                stopLoading();
                dismiss();
            } else {
                // A code other than 1 reports the server's msg with code 3. The sheet stays open
                // so the user can pick another way to pay.
                String msg = data.getString("msg");
                CallbackManager.getInstance().onPayFailed(3, msg, "");
                stopLoading();
                ToastUtil.show(this.activity, msg);
            }
        } catch (JSONException e) {
            // A parse failure, including any missing key, reports code 4, closes the sheet and
            // shows a toast.
            CallbackManager.getInstance().onPayFailed(4, "JSON解析异常", "");
            e.printStackTrace();
            stopLoading();
            dismiss();
            ToastUtil.show(this.activity, "支付下单异常，请联系客服");
        }
    }

    /**
     * 查询下单状态
     *
     * @param orderNo 订单号
     */
    private void requestOrderStatus(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        // This runs after the sheet is closed, so its handlers make no UI changes beyond toasts.
        RequestHelper.requestCheckOrder(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                CallbackManager.getInstance().onPayFailed(2, "网络请求失败", "");
                ToastUtil.show(activity, "支付查询异常，请联系客服");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    int code = data.getInt("code");
                    if (1 == code) {
                        data = data.getJSONObject("data");
                        String status = data.getString("status");
                        // Only status "1" counts as paid. Any other status, or a code other than
                        // 1, reports code 3.
                        if ("1".equals(status)) {
                            // 支付成功
                            CallbackManager.getInstance().onPaySuccess("支付成功");
                        } else {
                            CallbackManager.getInstance().onPayFailed(3, "支付失败", "");
                        }
                    } else {
                        CallbackManager.getInstance().onPayFailed(3, "支付失败", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed status response reports code 4, with no toast.
                    CallbackManager.getInstance().onPayFailed(4, "JSON解析异常", "");
                }
            }
        });
    }

    /**
     * 处理支付响应
     *
     * @param response 响应
     */
    private void onPayResponse(String response) {
        try {
            JSONObject data = new JSONObject(response);
            int code = data.getInt("code");
            if (1 == code) {
                data = data.getJSONObject("data");
                String payUrl = data.getString("url");
                orderNo = data.getString("orderNo");
                // 这里拿到 data, 根据 url 进入下一个 activity
                String host = data.getString("host");
                // The payment continues in PayActivity with payUrl, orderNo and host as extras.
                // This path itself makes no success callback.
                Intent intent = new Intent(this.activity, PayActivity.class);
                intent.putExtra("payUrl", payUrl);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("host", host);
                this.activity.startActivity(intent);
            } else {
                // A non-1 code reports the server msg as a failure and closes the dialog.
                String msg = data.getString("msg");
                CallbackManager.getInstance().onPayFailed(3, msg, "");
                ToastUtil.show(this.activity, msg);
            }
            // Both branches stop loading and close the sheet, so a failed order cannot be retried
            // from here.
            stopLoading();
            dismiss();
        } catch (JSONException e) {
            // orderNo may already hold the new value. For example, if url and orderNo parse but
            // host is missing, the new order number is reported with code 4.
            CallbackManager.getInstance().onPayFailed(4, "JSON解析异常", orderNo);
            Logger.e(TAG, "JSON解析异常", e);
            stopLoading();
            dismiss();
        }
    }

    /**
     * 展示优惠券 Dialog
     */
    private void showCouponDialog() {
        // 已选择代金券时复用原有弹窗
        if (couponDialog == null || !couponSelected) {
            // The new dialog gets the current amount. Its callback gives the chosen coupon id and
            // amount, or an empty id when no coupon is used.
            couponDialog = new PaySelectCouponDialog(this.activity, amount, (id, couponAmount) -> {
                // 如果 id 为 ""，代表不使用代金券，这里进行特殊处理
                if (TextUtils.isEmpty(id)) {
                    couponSelected = false;
                    couponId = "";
                    couponText.setText("未选择");
                } else {
                    couponSelected = true;
                    couponId = id;
                    // For example, a couponAmount of 12.5 is shown as "-￥ 12.50".
                    couponText.setText("-￥ " + String.format("%.2f", couponAmount));
                }
                // 更新实际支付金额
                double newCost = Double.parseDouble(money) - couponAmount;
                // A result of exactly 0 or less takes the else branch. For example, money "30"
                // with a 30 coupon hides Alipay and WeChat and shows only the coupon pay button.
                if (newCost > 0) {
                    realCostText.setText(String.format("%.2f", newCost));
                    alipayLayout.setVisibility(View.VISIBLE);
                    wechatLayout.setVisibility(View.VISIBLE);
                    couponPayLayout.setVisibility(View.GONE);
                } else {
                    realCostText.setText("0.00");
                    // 隐藏支付宝、微信支付方式，仅展示代金券支付
                    alipayLayout.setVisibility(View.GONE);
                    wechatLayout.setVisibility(View.GONE);
                    couponPayLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        // Reopening while a coupon is selected shows the same dialog again.
        couponDialog.show();
    }

    /**
     * 开始加载
     */
    private void startLoading() {
        // The loading dialog is created on first use and reused after that. start runs in both
        // branches.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.start();
        } else {
            loadingDialog.start();
        }
    }

    /**
     * 停止加载
     */
    private void stopLoading() {
        // The null check covers paths that never called submitPay, since only startLoading creates
        // the dialog.
        if (loadingDialog != null) {
            loadingDialog.stop();
        }
    }
}
