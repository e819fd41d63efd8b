/*
 * Base for full-screen modal dialogs. Subclasses supply their view through createContentView,
 * which show sets as the content each time the dialog is shown.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalverex.Jp.utils.ScreenUtil;

public class BaseDialog extends Dialog {

    private Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);

        this.activity = activity;

        // Only an explicit dismiss can close these dialogs, not the back key or an outside tap.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ScreenUtil.setDialogFullScreen(getWindow());
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, so each showing gets a freshly built view from createContentView.
        setContentView(createContentView());
    }

    public View createContentView() {
        return null;
    }
}
