/*
 * Renders the user's coupons as hg_list_item_float_coupon rows showing discount, threshold,
 * description, validity and code, with a background chosen from the status. Rows have no click
 * handling. The validity wording compares each coupon's start time with createTime, taken once
 * when the adapter is built, so it reflects that moment rather than the time of each bind.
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
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

public class FloatUserCouponRVAdapter extends RecyclerView.Adapter<FloatUserCouponRVAdapter.ViewHolder> {

    private List<CouponBean> coupons;
    /**
     * Stored in seconds (milliseconds divided by 1000) and compared directly with each coupon's
     * use start time.
     */
    private long createTime = 0L;

    public FloatUserCouponRVAdapter(List<CouponBean> coupons) {
        this.coupons = coupons;
        createTime = System.currentTimeMillis() / 1000L;
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Refills the held list in place and rebinds all rows; createTime is not refreshed.
     */
    public void updateList(List<CouponBean> coupons) {
        this.coupons.clear();
        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CouponBean couponBean = coupons.get(position);
        // Statuses 1 and 2 get their own backgrounds; every other value, including 0, uses the
        // default background.
        switch (couponBean.getStatus()) {
            case 1:
                holder.couponLayout.setBackground(ResUtil.getDrawable(holder.couponLayout.getContext(), "hg_bg_coupon2"));
                break;
            case 2:
                holder.couponLayout.setBackground(ResUtil.getDrawable(holder.couponLayout.getContext(), "hg_bg_coupon3"));
                break;
            default:
                holder.couponLayout.setBackground(ResUtil.getDrawable(holder.couponLayout.getContext(), "hg_bg_coupon"));
        }

        holder.discountText.setText(DalverexTextUtil.formatDouble2ShortStr(couponBean.getDiscount()));

        double couponCondition = couponBean.getThreshold();
        // The condition is formatted even when it is not shown.
        String condition = DalverexTextUtil.formatDouble2ShortStr(couponCondition);
        // A threshold of zero or below shows the no-threshold text.
        if (couponCondition > 0) {
            holder.thresholdText.setText("满 " + condition + " 元可用");
        } else {
            holder.thresholdText.setText("无门槛");
        }

        holder.descText.setText(couponBean.getDesc());

        String timeText;
        long startTime = couponBean.getUseStartTime();
        long endTime = couponBean.getExpiredTime();
        // Example: with createTime 1000 and a start of 900, only the end date is shown; with a
        // start of 1200, both dates are shown. Equal values count as already started.
        if (createTime >= startTime) {
            timeText = "有效期至 " + DalverexTextUtil.formatDateBySecond(endTime);
        } else {
            timeText = "有效期 " + DalverexTextUtil.formatDateBySecond(startTime) + " 至 " + DalverexTextUtil.formatDateBySecond(endTime);
        }
        holder.timeText.setText(timeText);
        // The code is shown with a fixed no. prefix.
        holder.codeText.setText("no." + couponBean.getCode());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(parent.getContext(), "hg_list_item_float_coupon"), parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout couponLayout;
        public TextView discountText;
        public TextView thresholdText;
        public TextView descText;
        public TextView timeText;
        public TextView codeText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // All six views are looked up by resource name once, when the holder is built.
            couponLayout = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "ll_coupon"));
            discountText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_discount"));
            thresholdText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_threshold"));
            descText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_desc"));
            timeText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_time"));
            codeText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_no"));
        }
    }
}
