/*
 * Shows an age-restriction notice whose only action closes the dialog, finishes the Activity and
 * ends the process.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

public class LimitAgeDialog extends BaseDialog {
    public LimitAgeDialog(Activity activity) {
        super(activity);
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_limit_age"), layout);
        TextView exitView = layout.findViewById(ResUtil.getId(getContext(), "id", "tv_exit"));
        AnimationUtil.click(0.5f,exitView);
        // Dismiss, finish and System.exit(0) run back to back, so the process ends without waiting
        // for the Activity to finish tearing down.
        exitView.setOnClickListener(view -> {
            dismiss();
            getActivity().finish();
            System.exit(0);
        });
        return layout;
    }

    @Override
    public void show() {
        // Set before super.show so this showing uses the style.
        getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate"));
        super.show();
    }
}
