/*
 * Invites the user to add a contact through a link, showing a message, up to three award images
 * and a "don't remind me" checkbox. The OK button sends a mark request and opens the link, but
 * only for http or https URLs. The close button sends a hide request when the checkbox is ticked
 * and then dismisses. The dialog is queued through DialogQueueManager under the key "add_wecom"
 * and tells the queue on every dismiss.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

import org.json.JSONArray;

/**
 * 概要：添加企业微信
 */
public class WeComDialog extends BaseDialog implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView award1View, award2View, award3View;
    private TextView messageView, okButton;
    private CheckBox remindCheckBox;
    private String message, url;
    /**
     * Mirrors the checkbox through its listener and is read only when the close button is tapped.
     */
    private boolean remindChecked = false;
    private JSONArray awardImages;

    public WeComDialog(Activity activity, String message, String url, JSONArray awardImages) {
        super(activity);
        this.message = message;
        this.url = url;
        this.awardImages = awardImages;
    }

    /**
     * 跳转连接
     */
    private void openLink() {
        if (!"".equals(this.url) && (this.url.startsWith("http://") || this.url.startsWith("https://"))) {
            // 标记添加企业微信
            RequestHelper.requestMarkWeCom();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
            this.getActivity().startActivity(intent);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogQueueManager.getInstance().onDialogDismissed();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // The checkbox state is read at close time, so ticking and then unticking sends no
            // hide request.
            if (remindChecked) {
                // 标记隐藏企业微信
                RequestHelper.requestHideWeCom();
            }
            dismiss();
        } else if (v == okButton) {
            openLink();
        }
    }

    /**
     * 使用队列显示对话框
     */
    public void showWithQueue() {
        DialogQueueManager.getInstance().addDialog(this, "add_wecom");
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_wecom"), layout);

        closeButton = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        messageView = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_content"));
        award1View = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_award1"));
        award2View = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_award2"));
        award3View = layout.findViewById(ResUtil.getId(getContext(), "id", "iv_award3"));
        okButton = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_ok"));
        remindCheckBox = layout.findViewById(ResUtil.getId(getContext(), "id", "cb_remind"));

        AnimationUtil.click(0.5f, closeButton, okButton);

        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                remindChecked = isChecked;
            }
        });

        if (!"".equals(this.message)) {
            this.messageView.setText(this.message);
        }
        // Images are read at indexes 0, 1 and 2 in order, and extra entries are ignored. With only
        // two entries, getString(2) throws a JSONException that is caught, so the first two images
        // load and the third view keeps its layout default.
        if (this.awardImages.length() > 0) {
            try {
                String url = this.awardImages.getString(0);
                Glide.with(layout).load(url).into(this.award1View);

                url = this.awardImages.getString(1);
                Glide.with(this.getContext()).load(url).into(this.award2View);

                url = this.awardImages.getString(2);
                Glide.with(this.getActivity()).load(url).into(this.award3View);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return layout;
    }
}
