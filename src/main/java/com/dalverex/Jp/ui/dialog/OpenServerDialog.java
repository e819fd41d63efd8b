/*
 * Shows a notice that the game server is not open yet, with text that may contain HTML and an
 * optional link opened in the phone's browser. The OK button asks OpenServerConfig,
 * asynchronously, whether the notice is still needed for the current uid. If it is not, the dialog
 * closes and CallbackManager gets a login success with the stored uid and sign. Otherwise the
 * dialog stays open with a toast.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.OpenServerConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

/**
 * 开服提示弹窗
 */
public class OpenServerDialog extends BaseDialog {

    private String content;
    private String jumpUrl;
    private long openTime;
    /**
     * Time of the last accepted OK click. Starting at 0 lets the first click pass.
     */
    private long lastClickTime = 0;

    public OpenServerDialog(Activity activity, long openTime, String content, String jumpUrl) {
        super(activity);
        this.openTime = openTime;
        this.content = content;
        this.jumpUrl = jumpUrl;
    }

    @Override
    public View createContentView() {
        LinearLayout rootView = new LinearLayout(getActivity());
        // The layout is inflated into a bare LinearLayout, which becomes the dialog's content
        // view.
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_open_server"), rootView);
        // 文案
        TextView tvContent = rootView.findViewById(ResUtil.getId(getActivity(), "id", "tv_content"));
        TextView tvJumpUrl = rootView.findViewById(ResUtil.getId(getActivity(), "id", "tv_jump_url"));
        TextView tvOk = rootView.findViewById(ResUtil.getId(getActivity(), "id", "tv_ok"));
        AnimationUtil.click(0.5f, tvJumpUrl, tvOk); // 添加点击效果
        tvJumpUrl.setOnClickListener(v -> {
            // An empty link does nothing. The link view is also hidden further down in that case.
            if (TextUtils.isEmpty(jumpUrl)) {
                return;
            }
            // 点击这里，跳转链接，调用手机的浏览器访问页面
            try {
                Logger.d("即将跳转链接: " + jumpUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jumpUrl));
                // If no app handles the URI, startActivity throws. The catch only prints it, and
                // the dialog stays open.
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        tvOk.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            // Clicks less than 2500 ms apart are ignored. For example, with an accepted click at
            // 1000 ms, a click at 3000 ms is dropped (gap 2000) and one at 3600 ms passes.
            if (currentTime - lastClickTime < 2500) {
                Logger.d("频繁点击");
                return;
            }
            lastClickTime = currentTime;
            // 先根据状态检查一次, 再判断是否执行登录回调
            String uid = CurrentUserConfig.getInstance().getUid();
            // The result arrives through the callback. Nothing here waits for it.
            OpenServerConfig.getInstance().checkOpenServerDialog(uid, new OpenServerConfig.ReqOpenServerConfigCallback() {
                @Override
                public void onSuccess(boolean needOpenServerDialog) {
                    if (needOpenServerDialog) {
                        // 尚未开服, 提示用户
                        Logger.d("尚未开服");
                        ToastUtil.show(getActivity(), "游戏尚未开服");
                    } else {
                        dismiss();
                        // The dialog is dismissed before the login callback fires, passing false
                        // as the third argument.
                        CallbackManager.getInstance().onLoginSuccess(uid, CurrentUserConfig.getInstance().getSign(), false);
                    }
                }

                @Override
                public void onError(String error) {
                    // The error string from the check is shown as is, and the dialog stays open
                    // for another try.
                    ToastUtil.show(getActivity(), error);
                }
            });
        });

        // 是否包含 html
        if (!TextUtils.isEmpty(content)) {
            // Only text with HTML tags goes through Html.fromHtml. Plain text is set unchanged.
            if (DalverexTextUtil.containsHtmlTags(content)) {
                Logger.d("弹窗文本包含 html 标签");
                tvContent.setText(Html.fromHtml(content));
            } else {
                Logger.d("弹窗文本不包含 html 标签");
                tvContent.setText(content);
            }
        }
        // 没有跳转链接时隐藏入口
        if (TextUtils.isEmpty(jumpUrl)) {
            tvJumpUrl.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void show() {
        // Guards against showing the same dialog twice when show is called again while visible.
        if (!isShowing()) {
            super.show();
        }
    }
}
