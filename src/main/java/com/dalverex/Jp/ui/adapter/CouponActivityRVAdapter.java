/*
 * Binds CouponBean items to rows of the hg_list_item_act_coupon layout. Each coupon's status picks
 * the row background, a vertical action label and whether the action can be tapped, and taps on
 * enabled rows go to an optional OnSelectItemListener along with the row position and the bean.
 * The list given to the constructor is kept and refilled in place by updateList, so the caller's
 * list and the adapter always share the same contents.
 */
package com.dalverex.Jp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.config.CouponBean;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

public class CouponActivityRVAdapter extends RecyclerView.Adapter<CouponActivityRVAdapter.ViewHolder> {

    private OnSelectItemListener listener;
    /**
     * Must be mutable, since updateList clears and refills it instead of replacing the reference.
     */
    private List<CouponBean> coupons;

    public CouponActivityRVAdapter(List<CouponBean> coupons) {
        this.coupons = coupons;
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }

    public interface OnSelectItemListener {
        void onSelected(int position, CouponBean couponBean);
    }

    /**
     * Copies into the held list; passing that same list object leaves the adapter empty, because
     * clear() runs before addAll.
     */
    public void updateList(List<CouponBean> coupons) {
        this.coupons.clear();
        this.coupons.addAll(coupons);
        // Rebinds every row, as no finer change information is kept.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CouponBean couponBean = coupons.get(position);
        int status = couponBean.getStatus();

        // Statuses 3 and 2 both disable the action and differ only in background and label; every
        // other status is enabled, and among those status 4 changes only the label.
        if (status == 3) {
            holder.couponLayout.setBackground(ResUtil.getDrawable(holder.couponLayout.getContext(), "hg_bg_coupon2"));
            // The newlines stack the label one character per line.
            holder.actionText.setText("已\n领\n取");
            holder.actionText.setEnabled(false);
        } else if (status == 2) {
            holder.couponLayout.setBackground(ResUtil.getDrawable(holder.couponLayout.getContext(), "hg_bg_coupon3"));
            holder.actionText.setText("未\n达\n成");
            holder.actionText.setEnabled(false);
        } else {
            holder.couponLayout.setBackground(ResUtil.getDrawable(holder.couponLayout.getContext(), "hg_bg_coupon"));
            holder.actionText.setEnabled(true);
            if (status == 4) {
                holder.actionText.setText("继\n续\n领");
            } else {
                holder.actionText.setText("可\n领\n取");
            }
            // Only enabled rows get a listener; a recycled holder may keep an earlier one, but a
            // disabled view does not perform clicks.
            holder.actionText.setOnClickListener((v) -> {
                if (listener != null) {
                    // The position is the one captured at bind time, not looked up again at the
                    // moment of the click.
                    listener.onSelected(position, couponBean);
                }
            });
            AnimationUtil.click(0.5f, holder.actionText);
        }

        double couponCondition = couponBean.getThreshold();
        // 优惠券金额
        String couponMoney = DalverexTextUtil.formatDouble2ShortStr(couponBean.getDiscount());

        String discountText;
        // A threshold of zero or below selects the no-threshold wording; otherwise the threshold
        // and discount fill the two placeholders in that order.
        if (couponCondition > 0) {
            String condition = DalverexTextUtil.formatDouble2ShortStr(couponBean.getThreshold());
            discountText = String.format("满%s-%s元优惠券", condition, couponMoney);
        } else {
            discountText = String.format("%s元无门槛券", couponMoney);
        }

        holder.discountText.setText(discountText);
        holder.descText.setText(couponBean.getDesc());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayoutId(parent.getContext(), "hg_list_item_act_coupon"), parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout couponLayout;
        private TextView discountText;
        private TextView descText;
        private TextView actionText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // IDs are resolved by name once per holder rather than on every bind.
            couponLayout = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "ll_coupon"));
            discountText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_discount"));
            descText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_desc"));
            actionText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_get"));
        }
    }
}
