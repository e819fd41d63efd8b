/*
 * Shows each saved AccountBean as a row with its phone number and a delete icon. Tapping the
 * number hands that account to the listener set through setOnClickItemListener. Tapping the icon
 * opens a TipsDialog; on confirm the listener hears onDelete first, then the account is removed
 * from the list passed to the constructor, and the rows refresh. The list is kept by reference, so
 * that removal also changes the caller's list.
 */
package com.dalverex.Jp.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverex.Jp.config.AccountBean;
import com.dalverex.Jp.ui.dialog.TipsDialog;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

public class AccountRecordAdapter extends BaseAdapter {

    private Context context;
    private List<AccountBean> accounts;

    public AccountRecordAdapter(Context context, List<AccountBean> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so an account's id shifts after a row above it is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the new row is inflated with attach set to false because
        // ListView attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_list_item_account"), parent, false);
        }
        // Views are looked up and both listeners are set again on every bind, so a recycled row
        // always acts on the account now at this position.
        TextView tvPhone = convertView.findViewById(ResUtil.getId(context, "id", "tv_phone"));
        ImageView ivDelete = convertView.findViewById(ResUtil.getId(context, "id", "iv_delete"));
        final AccountBean accountBean = accounts.get(position);
        tvPhone.setText(accountBean.getPhone());
        tvPhone.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(accountBean);
            }
        });
        ivDelete.setOnClickListener(v -> {
            TipsDialog tipsDialog = new TipsDialog(context, new TipsDialog.Callback() {
                @Override
                public void submit() {
                    if (listener != null) {
                        listener.onDelete(accountBean);
                    }
                    // The listener is told before removal, so it still gets the account. The
                    // position was captured at bind time; notifyDataSetChanged rebinds every row,
                    // so with three rows, deleting index 1 leaves two and the old index 2 rebinds
                    // as 1.
                    accounts.remove(position);
                    notifyDataSetChanged();
                }

                @Override
                public void cancel() {
                }
            });
            tipsDialog.setMessage("删除账号", "是否删除账号" + accountBean.getPhone() + "的登录记录?");
            tipsDialog.show();
        });
        return convertView;
    }

    /**
     * This stays null until setOnClickItemListener is called; both click paths check it, so clicks
     * before then do nothing beyond the local removal.
     */
    private AccountRecordPopup.OnClickItemListener listener;

    public void setOnClickItemListener(AccountRecordPopup.OnClickItemListener listener) {
        this.listener = listener;
    }
}
