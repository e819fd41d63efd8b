package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

/**
 * Detail page shown inside the login dialog. Its back button sends the dialog back to the
 * real-name step in the mode that form had (goRealNameFromBindLogin or goRealName).
 */
public class FcmDetailView extends LinearLayout {

    private LoginDialog loginDialog;
    private boolean bindMode;

    public FcmDetailView(Activity context, LoginDialog dialog, boolean bindMode) {
        super(context);
        loginDialog = dialog;
        this.bindMode = bindMode;
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_dialog_fcm_detail"), this);
        initView();
    }

    public void initView() {
        ImageView imageView = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        imageView.setOnClickListener(v -> {
            if (bindMode) loginDialog.goRealNameFromBindLogin(); else loginDialog.goRealName();
        });
        AnimationUtil.click(0.5F, imageView);
    }
}
