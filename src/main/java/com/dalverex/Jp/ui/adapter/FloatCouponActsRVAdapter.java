/*
 * Shows coupon activities as rows with a title and a description taken from CouponActListBean
 * items, using a fixed prompt when the description is missing. A tap on a row goes to an optional
 * OnClickItemListener with the position and the activity id. The constructor list is held and
 * refilled in place by updateList.
 */
package com.dalverex.Jp.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.config.CouponActListBean;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

public class FloatCouponActsRVAdapter extends RecyclerView.Adapter<FloatCouponActsRVAdapter.ViewHolder> {

    private OnClickItemListener listener;
    /**
     * Must be mutable, because updateList clears and refills this same list object.
     */
    private List<CouponActListBean> acts;

    public FloatCouponActsRVAdapter(List<CouponActListBean> acts) {
        this.acts = acts;
    }

    @Override
    public int getItemCount() {
        return acts.size();
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    public interface OnClickItemListener {
        void onClickItem(int position, String actId);
    }

    public void updateList(List<CouponActListBean> acts) {
        this.acts.clear();
        this.acts.addAll(acts);
        // Rebinds every row after the refill.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CouponActListBean bean = acts.get(position);

        holder.titleText.setText(bean.getTitle());
        String desc = bean.getDesc();
        // TextUtils.isEmpty covers both null and an empty string, so either one shows the fallback
        // prompt.
        if (TextUtils.isEmpty(desc)) {
            desc = "点此查看活动详情";
        }
        holder.descText.setText(desc);

        // The press animation is applied to the whole row layout, which is also the click target.
        AnimationUtil.click(0.5f, holder.actLayout);

        holder.actLayout.setOnClickListener((v) -> {
            if (listener != null) {
                // The id is read from the list when the tap happens, using the bind-time position,
                // so it reflects the list contents at tap time rather than the bean that was
                // bound.
                listener.onClickItem(position, acts.get(position).getId());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(parent.getContext(), "hg_list_item_float_coupon_acts"), parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout actLayout;
        private TextView titleText;
        private TextView descText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // All three views are resolved by resource name through ResUtil once, when the holder
            // is created.
            actLayout = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "ll_act"));
            titleText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_title"));
            descText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_desc"));
        }
    }
}
