/*
 * Hosts a payment web page. The launching intent supplies payUrl, orderNo and host, and
 * initWebView loads payUrl with host as the Referer header. Its WebViewClient keeps http and https
 * pages in the view, reloads WeChat Pay pages with the same Referer, and hands Alipay and other
 * custom-scheme links to external apps. Whatever closes the page, onDestroy tears down the WebView
 * and then calls checkOrder, so the order is queried on each close and the outcome reaches the
 * game through CallbackManager.
 */
package com.dalverex.Jp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;
import com.dalverex.Jp.utils.helper.DYJLHelper;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {

    private static final String TAG = PayActivity.class.getSimpleName();
    private WebView webView;
    private ImageView backView;
    private String payUrl = "";
    private String orderNo = "";
    private String host = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置根布局
        setContentView(ResUtil.getLayoutId(this, "hg_act_pay"));
        // 初始化变量
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, replacing the empty defaults. host is
        // later sent as the Referer value, and orderNo as the only parameter of checkOrder.
        payUrl = intent.getStringExtra("payUrl");
        orderNo = intent.getStringExtra("orderNo");
        host = intent.getStringExtra("host");
        backView = findViewById(ResUtil.getId(this, "id", "iv_back"));
        webView = findViewById(ResUtil.getId(this, "id", "wv_pay"));
        // 点击效果
        AnimationUtil.click(0.5f, backView);
        // 关闭按钮
        backView.setOnClickListener(v -> finish());
        // 初始化WebView
        initWebView();

    }

    @Override
    public void onDestroy() {
        // The order check runs after the WebView is destroyed, so the payment result is reported
        // once per closing of this page, whatever closed it.
        super.onDestroy();

        // 移除webView
        if (webView != null) {
            Logger.i(TAG, "PayActivity: destroy webView");
            // The WebView is detached from its parent before destroy, so the layout no longer
            // holds the destroyed view.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // 查询订单状态
        checkOrder();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, marking all selections as handled, but only the home item
        // closes the page.
        return true;
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // 支持JS
        settings.setJavaScriptEnabled(true);
        // 设置放大比例
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 默认编码
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true);
        // 设置缩放按钮
        settings.setBuiltInZoomControls(false);
        // 设置网页适配
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 不使用缓存..
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持图片
        settings.setLoadsImagesAutomatically(true);
        // 禁用文件读取
        settings.setAllowFileAccess(false);
        // 禁止文件URL访问其他文件
        settings.setAllowFileAccessFromFileURLs(false);
        // 禁止文件URL跨源访问
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 支持本地缓存
        settings.setDomStorageEnabled(true);
        webView.loadDataWithBaseURL("https://api.gamesdk.example", null, "text/html", "UTF-8",
                null);
        // The client is installed before payUrl is loaded below, so every navigation from the
        // payment page passes through shouldOverrideUrlLoading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Every branch returns true, so the WebView never navigates on its own. http and
                // https URLs are reloaded explicitly with loadUrl, and other schemes go to
                // startActivity.
                Logger.d(TAG, "shouldOverrideUrlLoading: " + url);
                if (url.contains("https://wx.tenpay.com")) {
                    // 使用附带Referer的header打开微信支付页面
                    HashMap<String, String> extraHeaders = new HashMap<>(1);
                    // WeChat Pay pages are loaded with the host extra as Referer, matching the
                    // header sent with payUrl at the end of initWebView.
                    extraHeaders.put("Referer", host);
                    view.loadUrl(url, extraHeaders);
                    view.goBack();
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // Any link starting with "alipay", including "alipays:", is opened by an
                    // external app. If none can handle it, startActivity throws and a toast asks
                    // the user to install Alipay or pay on the web.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        ToastUtil.show(PayActivity.this, "未检测到支付宝客户端，请选择网页支付或安装支付宝支付");
                    }
                    return true;
                }
                try {
                    // A link with any other non-http scheme is offered to other apps through
                    // ACTION_VIEW. If that throws, a toast reports that the WeChat client is
                    // missing, and the URL is handed to the WebView instead.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }

                } catch (Exception e) {
                    ToastUtil.show(PayActivity.this, "未检测到微信客户端");
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }
        });
        // 支付调用URL
        HashMap<String, String> extraHeaders = new HashMap<>(1);
        extraHeaders.put("Referer", host);
        webView.loadUrl(payUrl, extraHeaders);
    }

    private void checkOrder() {
        HashMap<String, String> params = new HashMap<>();
        // 订单号
        params.put("orderNo", orderNo);
        // Network errors report code 2, and a non-1 code or unpaid status reports code 3. A JSON
        // error before the success callback reports code 4.
        RequestHelper.requestCheckOrder(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                CallbackManager.getInstance().onPayFailed(2, "网络请求失败", orderNo);
            }

            @Override
            public void onResponse(String response) {
                boolean paid = false;
                try {
                    JSONObject object = new JSONObject(response);
                    if (1 == object.getInt("code")) {
                        // 查询成功
                        JSONObject data = object.getJSONObject("data");
                        String status = data.getString("status");
                        if ("1".startsWith(status)) {
                            CallbackManager.getInstance().onPaySuccess("支付成功");
                            // paid is set right after the success callback. A JSON error later in
                            // the reporting block, for example a response without "product",
                            // therefore does not also report a failure.
                            paid = true;
                            // 巨量支付上报
                            if (SdkConfig.getInstance().isJLOpened()) {
                                Logger.d(TAG, "巨量支付上报");
                                // 金额
                                String amountStr = data.getString("amount");
                                // 支付类型
                                String payType = data.getString("payType");
                                // 商品名称
                                JSONObject product = data.getJSONObject("product");
                                String productName = product.getString("tradeName");
                                // 四舍五入金额
                                Number amountValue = Double.parseDouble(amountStr);
                                // The amount string is rounded to the nearest whole number and
                                // passed as an int: "12.5" becomes 13 and "6.49" becomes 6.
                                int amount = Integer.parseInt(String.valueOf(Math.round(amountValue.doubleValue())));
                                // 货币类型
                                String currencyType = "¥";
                                // 商品SKU的ID
                                String productSku = product.getString("sku");
                                // The literal arguments "gift", "¥", true and 1 are the same for
                                // every purchase. Only the product name, sku, amount and payType
                                // vary.
                                DYJLHelper.getInstance().onPurchaseEvent("gift", productName,
                                        productSku, amount, currencyType, payType, true, 1);
                            }
                        }
                        // 支付失败
                        else {
                            CallbackManager.getInstance().onPayFailed(3, "支付失败", orderNo);
                        }
                    } else {
                        CallbackManager.getInstance().onPayFailed(3, "支付失败", orderNo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!paid) {
                        // This failure report passes an empty order number rather than orderNo.
                        CallbackManager.getInstance().onPayFailed(4, "JSON解析异常", "");
                    }
                }
            }
        });
    }
}
