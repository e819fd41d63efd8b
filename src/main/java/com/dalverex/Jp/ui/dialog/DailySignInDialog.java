/*
 * Shows a cancelable sign-in dialog whose body is a remote image, with a back button, an OK button
 * that opens jumpUrl in whatever app handles it, and a checkbox. It is meant to be shown through
 * showWithQueue, so DialogQueueManager decides when it appears, and each dismissal reports back to
 * the manager so the next queued dialog can show. The checkbox only sets a flag while the dialog
 * is up; that flag is acted on once, at dismissal, by asking the server to hide the dialog for
 * today.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

public class DailySignInDialog extends BaseDialog implements View.OnClickListener {
    private final String imageUrl;
    private final String jumpUrl;
    private ImageView contentImage;
    private ImageView backButton;
    private CheckBox checkBox;
    private TextView okButton;
    /**
     * Mirrors the checkbox and is read only in dismiss.
     */
    private boolean checked = false;

    public DailySignInDialog(Activity activity, String imageUrl, String jumpUrl) {
        super(activity);
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        setCancelable(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling also reaches this point, because Dialog.cancel calls dismiss, so the
        // hide-today request is sent however the dialog is closed.
        if (checked) {
            RequestHelper.requestHideDailySignInToday();
        }
        // This must run on every dismissal. Without it the queue manager keeps its showing flag
        // set and never shows a later dialog.
        DialogQueueManager.getInstance().onDialogDismissed();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            dismiss();
        } else if (view == okButton) {
            // OK leaves the dialog open. An empty link only produces a toast.
            if (!"".equals(jumpUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.show(getActivity(), "跳转失败，请联系客服");
                }
            } else {
                ToastUtil.show(getActivity(), "跳转链接获取失败, 请联系客服");
            }
        }
    }

    /**
     * Enqueues instead of showing directly, so this dialog waits behind whatever the manager is
     * currently displaying.
     */
    public void showWithQueue() {
        // 加入弹窗队列管理
        DialogQueueManager.getInstance().addDialog(this, "daily_sign_in");
    }

    @Override
    public View createContentView() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_daily_sign_in"), layout);
        contentImage = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_content"));
        backButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        checkBox = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_check"));
        okButton = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        AnimationUtil.click(0.5f, backButton, okButton);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
            }
        });
        // An empty URL leaves the inflated image as it is. SIZE_ORIGINAL makes Glide decode at the
        // source image's pixel size rather than the view's size.
        if (!"".equals(imageUrl)) {
            try {
                Glide.with(getActivity()).load(imageUrl).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(contentImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return layout;
    }
}
