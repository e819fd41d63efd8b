/*
 * Shows the page named by the "url" extra in a WebView with JavaScript and file access turned off,
 * and keeps every link the user follows inside that same WebView. onDestroy releases the WebView
 * before calling super.
 */
package com.dalverex.Jp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;

public class ProtocolActivity extends Activity {

    private static final String TAG = ProtocolActivity.class.getSimpleName();
    private String url = "";
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置根布局
        setContentView(ResUtil.getLayoutId(this, "hg_act_protocol"));
        // 初始化变量
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // The URL is logged as received and loaded below without further checks. A missing extra
        // leaves url null.
        Logger.i(TAG, "protocol_url = " + url);
        // 绑定控件
        ImageView backView = findViewById(ResUtil.getId(this, "id", "iv_back"));
        // 点击效果
        AnimationUtil.click(0.5f, backView);
        // 关闭按钮
        backView.setOnClickListener(v -> finish());
        webView = findViewById(ResUtil.getId(this, "id", "wv_protocol"));
        WebSettings settings = webView.getSettings();
        // 禁用JS
        settings.setJavaScriptEnabled(false);
        // 禁用文件读取
        settings.setAllowFileAccess(false);
        // 禁止文件URL访问其他文件
        settings.setAllowFileAccessFromFileURLs(false);
        // 禁止文件URL跨源访问
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用WebView打开网页
                view.loadUrl(url);
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing links to a browser app.
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and the field cleared before super.onDestroy runs. The null
        // check skips this if the view was never assigned.
        if (webView != null) {
            Logger.d(TAG, "remove webView");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
