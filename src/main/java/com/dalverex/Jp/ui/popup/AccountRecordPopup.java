/*
 * Wraps a focusable PopupWindow whose ListView is backed by an AccountRecordAdapter over the given
 * account list. Listener registration is passed through to that adapter, and dismiss callbacks go
 * to the window. showAsDropDown sizes the window from the anchor each time it opens.
 */
package com.dalverex.Jp.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalverex.Jp.config.AccountBean;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

public class AccountRecordPopup {
    private PopupWindow popupWindow;

    private AccountRecordAdapter adapter;

    private List<AccountBean> accounts;

    public AccountRecordPopup(Context context, List<AccountBean> accounts) {
        popupWindow = new PopupWindow(context);
        this.accounts = accounts;
        // This must run after accounts is assigned, because the adapter is built from that field.
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_popup_account_record"), null);
        ListView listView = view.findViewById(ResUtil.getId(context, "id", "lv_account_record"));
        adapter = new AccountRecordAdapter(context, accounts);
        listView.setAdapter(adapter);
        popupWindow.setContentView(view);
        // A focusable, outside-touchable window with a background set closes when the user touches
        // outside it. Colour 0 makes that background fully transparent, so only the inflated
        // layout is visible.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    /**
     * The adapter is always built in the constructor, so the null check never skips here; the
     * adapter reads its listener when a row is clicked, so setting it after the window is shown
     * still works.
     */
    public void setOnClickItemListener(OnClickItemListener listener) {
        if (adapter != null) {
            adapter.setOnClickItemListener(listener);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    public void showAsDropDown(View anchor) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // For example, an anchor of 600×120 px gives a 600×240 px window placed directly below
            // it. The call is ignored while the window is already showing.
            popupWindow.setWidth(anchor.getWidth());
            popupWindow.setHeight(anchor.getHeight() * 2);
            popupWindow.showAsDropDown(anchor, 0, 0);
        }
    }

    /**
     * onDelete fires only after the user confirms in the dialog, and before the account leaves the
     * list.
     */
    public interface OnClickItemListener {
        void onClick(AccountBean data);

        void onDelete(AccountBean data);
    }
}
