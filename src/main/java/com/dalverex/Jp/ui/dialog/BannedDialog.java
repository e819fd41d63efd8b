/*
 * Shows a blocking notice with the message given by the caller. Its only button closes the dialog,
 * finishes the activity and ends the process with System.exit(0), so nothing runs after the tap.
 * BaseDialog makes the dialog non-cancellable, so neither the back key nor an outside tap can
 * close it.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

public class BannedDialog extends BaseDialog {
    private String message;

    public BannedDialog(Activity activity, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_banned"), layout);
        TextView content = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_content"));
        TextView btnExit = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_exit"));

        AnimationUtil.click(0.5f,btnExit);

        btnExit.setOnClickListener(v -> {
            dismiss();
            getActivity().finish();
            System.exit(0);
        });
        content.setText(message);

        return layout;
    }
}
