/*
 * Wraps a plain Dialog as a non-cancelable full-screen confirmation with a title, a message and
 * submit and cancel buttons. The constructor inflates the layout and binds the views at once, so
 * setMessage can be called before show. Each button first dismisses the dialog and then calls its
 * matching Callback method, and show does nothing while the dialog is already showing.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;

public class TipsDialog {
    private Dialog dialog;
    private View view;
    private Callback callback;

    private TextView titleView, contentView;

    public TipsDialog(Context context, Callback callback) {
        this.callback = callback;

        dialog = new Dialog(context);
        // Neither the back key nor a touch outside closes it, so the dialog is left only through
        // one of the two buttons and their callbacks.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ScreenUtil.setDialogFullScreen(dialog.getWindow());
        view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_tips"), null);
        dialog.getWindow().setWindowAnimations(ResUtil.getId(context, "style", "hg_dialog_scale"));

        bindViews(context, view);
    }

    private void bindViews(Context context, View view) {
        titleView = view.findViewById(ResUtil.getId(context, "id", "tv_title"));
        contentView = view.findViewById(ResUtil.getId(context, "id", "tv_content"));
        TextView submitView = view.findViewById(ResUtil.getId(context, "id", "tv_submit"));
        TextView cancelView = view.findViewById(ResUtil.getId(context, "id", "tv_cancel"));
        AnimationUtil.click(0.5f, submitView, cancelView);

        submitView.setOnClickListener(v -> {
            dialog.dismiss();
            callback.submit();
        });

        cancelView.setOnClickListener(v -> {
            dialog.dismiss();
            callback.cancel();
        });
    }

    public void setMessage(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // The content view is set right after show; the inflated view was built in the
            // constructor and keeps any text set through setMessage.
            dialog.setContentView(view);
        }
    }

    public interface Callback {
        void submit();

        void cancel();
    }
}
