/*
 * Lists coupons for a single selection during payment. Only coupons with status 0 can be selected
 * and show the check icon; the others get the hg_bg_coupon3 background and a hidden icon.
 * Selection is recorded both in selectedPosition and in each CouponBean's selected flag, and the
 * click handler keeps the two matched. The optional OnItemSelectListener is given the new position
 * and bean, or -1 and null after deselection. Validity text uses createTime in the same way as the
 * user coupon list.
 */
package com.dalverex.Jp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.config.CouponBean;
import com.dalverex.Jp.utils.DalverexTextUtil;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

public class PaySelectCouponRVAdapter extends RecyclerView.Adapter<PaySelectCouponRVAdapter.ViewHolder> {

    /**
     * -1 means nothing is selected; any other value indexes the single bean whose selected flag is
     * true.
     */
    private int selectedPosition = -1;
    /**
     * Seconds since the adapter was built, compared with each coupon's start time.
     */
    private long createTime = 0L;
    private OnItemSelectListener listener;
    private List<CouponBean> coupons;

    public PaySelectCouponRVAdapter(List<CouponBean> coupons) {
        this.coupons = coupons;
        createTime = System.currentTimeMillis() / 1000L;
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public void setOnItemSelectedListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onSelected(int position, CouponBean couponBean);
    }

    public void updateList(List<CouponBean> coupons) {
        // The old bean's flag is reset before the list is replaced. The new list starts with no
        // selection, but its beans keep whatever selected flag they bring.
        if (selectedPosition != -1) {
            this.coupons.get(selectedPosition).setSelected(false);
            notifyItemChanged(selectedPosition);

            selectedPosition = -1;
        }

        this.coupons.clear();
        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CouponBean couponBean = coupons.get(position);
        // Status 0 is the only selectable state, and only those rows show the check icon.
        if (couponBean.getStatus() == 0) {
            holder.couponLayout.setBackground(ResUtil.getDrawable(holder.couponLayout.getContext(), "hg_bg_coupon"));
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.couponLayout.setBackground(ResUtil.getDrawable(holder.couponLayout.getContext(), "hg_bg_coupon3"));
            // INVISIBLE keeps the icon's space so that all rows keep the same layout.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        holder.discountText.setText(DalverexTextUtil.formatDouble2ShortStr(couponBean.getDiscount()));

        double couponCondition = couponBean.getThreshold();
        String condition = DalverexTextUtil.formatDouble2ShortStr(couponCondition);
        if (couponCondition > 0) {
            holder.thresholdText.setText("满 " + condition + " 元可用");
        } else {
            holder.thresholdText.setText("无门槛");
        }

        holder.descText.setText(couponBean.getDesc());

        String timeText;
        long startTime = couponBean.getUseStartTime();
        long endTime = couponBean.getExpiredTime();
        if (createTime >= startTime) {
            timeText = "有效期至 " + DalverexTextUtil.formatDateBySecond(endTime);
        } else {
            timeText = "有效期 " + DalverexTextUtil.formatDateBySecond(startTime) + " 至 " + DalverexTextUtil.formatDateBySecond(endTime);
        }
        holder.timeText.setText(timeText);
        holder.codeText.setText("no." + couponBean.getCode());

        // The icon follows the bean's own flag, not selectedPosition, so the two must agree for
        // the display to be right.
        if (couponBean.isSelected()) {
            // getId with the drawable type returns a drawable resource id, which setImageResource
            // accepts.
            holder.checkIcon.setImageResource(ResUtil.getId(holder.itemView.getContext(),
                    "drawable", "hg_icon_check2"));
        } else {
            holder.checkIcon.setImageResource(ResUtil.getId(holder.itemView.getContext(),
                    "drawable", "hg_icon_uncheck2"));
        }

        // Every row gets a listener; unselectable rows are filtered out inside the handler.
        holder.couponLayout.setOnClickListener((v) -> {
            // Unlike the bind-time position, this is the holder's current position at the moment
            // of the click.
            int index = holder.getAdapterPosition();

            // With no valid position, the selection is left unchanged and the listener is just
            // told the current one again.
            if (index == RecyclerView.NO_POSITION) {
                if (listener != null) {
                    listener.onSelected(selectedPosition, selectedPosition == -1 ? null : coupons.get(selectedPosition));
                }
                return;
            }

            // Taps on non-zero statuses are ignored without notifying the listener.
            if (coupons.get(index).getStatus() != 0) {
                return;
            }

            // Example: with 2 selected, tapping 2 clears it and reports -1 and null; tapping 4
            // instead unflags 2, flags 4, sets selectedPosition to 4 and reports 4 with that bean.
            if (selectedPosition == index) {
                coupons.get(index).setSelected(false);
                selectedPosition = -1; // 取消选择
                // A full refresh redraws the row that just lost its check.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelected(selectedPosition, null);
                }
            } else {
                if (selectedPosition != -1) {
                    coupons.get(selectedPosition).setSelected(false);
                }

                coupons.get(index).setSelected(true);

                selectedPosition = index;

                if (listener != null) {
                    // The listener runs before the refresh, so it sees the new selection while the
                    // rows still show the old icons.
                    listener.onSelected(selectedPosition, coupons.get(selectedPosition));
                }

                // Both the previously selected row and the new one change, so every row is
                // rebound.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(parent.getContext(), "hg_list_item_select_coupon"), parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout couponLayout;
        public TextView discountText;
        public TextView thresholdText;
        public TextView descText;
        public TextView timeText;
        public TextView codeText;
        public ImageView checkIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            couponLayout = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "ll_coupon"));
            discountText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_discount"));
            thresholdText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_threshold"));
            descText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_desc"));
            timeText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_time"));
            codeText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_no"));
            // The check icon is found by resource name like the other views and is reused for both
            // the checked and unchecked images.
            checkIcon = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "iv_check"));
        }
    }
}
