package com.dalverex.Jp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small spinner over a transparent, non-cancelable dialog, shown while a form is submitted.
 */
public class LoadingDialog {
    private Dialog dialog;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Does nothing while the dialog is already showing.
     */
    public void start() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing when the dialog is not showing.
     */
    public void stop() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
