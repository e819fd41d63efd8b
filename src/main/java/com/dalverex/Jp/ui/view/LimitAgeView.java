/*
 * Blocks entry to the game with a single exit label shown inside LoginDialog. Tapping it dismisses
 * the dialog and then ends the whole process with System.exit(0), so nothing after that click
 * runs.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.ResUtil;

/**
 * 进游戏年龄限制
 */
public class LimitAgeView extends LinearLayout implements View.OnClickListener{
    private LoginDialog loginDialog;
    private TextView tvExit; // 退出游戏

    public LimitAgeView(Activity activity, LoginDialog loginDialog) {
        super(activity);
        this.loginDialog = loginDialog;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_dialog_limit_age"), this);
        initView();
    }

    public void initView(){
        tvExit = findViewById(ResUtil.getId(getContext(), "id", "tv_exit"));

        // The exit label is the only view given a listener, so no other tap closes this screen.
        tvExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tvExit) {
            loginDialog.dismiss();
            // 强制退出程序
            System.exit(0);
        }
    }
}
