/*
 * Shows a VIP customer-service promotion: a content image, close and jump buttons whose images can
 * be loaded from URLs, and buttons that copy a customer code and save the content image. It is
 * queued through DialogQueueManager under the key "vip_customer" by showWithQueue, and its dismiss
 * override tells the queue each time it is dismissed. All clicks go to onClick, which matches the
 * view against each bound button.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ImageDownloader;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

public class VIPCustomerDialog extends BaseDialog implements View.OnClickListener {
    private ImageView contentImage;
    private ImageView closeButton, okButton;
    private TextView copyButton, saveButton;
    private String activityImageUrl;
    private String jumpUrl;

    private String customerCode;
    private String closeImageUrl; // 关闭按钮素材链接
    private String jumpImageUrl;  // 跳转按钮素材链接

    /**
     * Argument order matters: imageUrl is the content image, jumpUrl is the jump target, closeUrl is
     * the close button image, and jumpImageUrl is the jump button image.
     */
    public VIPCustomerDialog(Activity activity, String imageUrl, String jumpUrl, String customerCode, String closeUrl, String jumpImageUrl) {
        super(activity);
        activityImageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.customerCode = customerCode;
        this.closeImageUrl = closeUrl;
        this.jumpImageUrl = jumpImageUrl;
        setCancelable(true);
    }

    /**
     * 复制接口的返回号码
     */
    private void copyCode() {
        // An empty code gives a toast; createContentView also makes the copy button invisible in
        // that case.
        if (TextUtils.isEmpty(customerCode)) {
            ToastUtil.show(getActivity(), "获取VIP客服号码失败，请联系游戏客服");
            return;
        }

        // Clipboard failures are only logged, so the user sees no toast when copying fails.
        try {
            ClipboardManager cm =
                    (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", customerCode);
            cm.setPrimaryClip(clipData);

            ToastUtil.show(getActivity(), "已复制到剪贴板");
        } catch (Exception e) {
            Logger.e("复制失败: " + e.getMessage());
        }
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // Saves the same image URL that was loaded into the content view.
        ImageDownloader.getInstance().downloadImage(getActivity(), activityImageUrl);
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_customer_vip"), layout);

        contentImage = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_content"));
        closeButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        okButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_ok"));
        copyButton = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_copy_code"));
        saveButton = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_save_img"));

        AnimationUtil.click(0.5f, closeButton, okButton, copyButton, saveButton);

        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // 动态加载关闭按钮素材
        if (!TextUtils.isEmpty(closeImageUrl)) {
            // SIZE_ORIGINAL makes Glide keep the image's source pixel size instead of scaling it
            // to the view. The catch only sees exceptions thrown while starting the load, such as
            // Glide refusing a destroyed activity; errors during the download are not seen here.
            try {
                Glide.with(getActivity())
                        .load(closeImageUrl)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(closeButton);
            } catch (Exception e) {
                Logger.e("关闭按钮素材加载失败: " + closeImageUrl + ", msg: " + e.getMessage());
            }
        }

        // 动态加载跳转按钮素材
        if (!TextUtils.isEmpty(jumpImageUrl)) {
            try {
                Glide.with(getActivity())
                        .load(jumpImageUrl)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(okButton);
            } catch (Exception e) {
                Logger.e("跳转按钮素材加载失败: " + jumpImageUrl + ", msg: " + e.getMessage());
            }
        }

        // With no content image URL the image view keeps what the layout defines.
        if (!TextUtils.isEmpty(activityImageUrl)) {
            try {
                Glide.with(getActivity())
                        .load(activityImageUrl)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(contentImage);
            } catch (Exception e) {
                Logger.e("活动图片加载失败: " + activityImageUrl + ", msg: " + e.getMessage());
            }
        }


        if (TextUtils.isEmpty(customerCode)) {
            // INVISIBLE keeps the button's space in the layout, so the other controls do not shift
            // when there is no code.
            copyButton.setVisibility(View.INVISIBLE);
        }

        return layout;
    }

    @Override
    public void dismiss() {
        // Every dismissal, including the close button, passes through here, so the queue is told
        // once for each dismiss call after the dialog itself is closed.
        super.dismiss();
        DialogQueueManager.getInstance().onDialogDismissed();
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            dismiss();
        } else if (view == okButton) {
            // An empty jump URL shows a toast instead of starting an activity.
            if (!TextUtils.isEmpty(jumpUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                getActivity().startActivity(intent);
            } else {
                ToastUtil.show(getActivity(), "获取VIP客服失败, 请联系游戏客服");
            }
        } else if (view == copyButton) {
            copyCode();
        } else if (view == saveButton) {
            saveImage();
        }
    }

    /**
     * 使用队列显示对话框
     */
    public void showWithQueue() {
        // The dialog is not shown here; it is handed to the queue, which decides when to show it.
        DialogQueueManager.getInstance().addDialog(this, "vip_customer");
    }
}
