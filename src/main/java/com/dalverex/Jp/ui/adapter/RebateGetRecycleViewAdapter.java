/*
 * Shows a list of rebate rewards, one row per RebateGetDialog.RebateReward. Each row has a title,
 * an optional points badge with a plus icon, a claim button and a horizontal strip of reward
 * images filled by RebateGetGridLayoutAdapter. A tap on a row's button goes to the
 * OnItemButtonClickListener as that row's adapter position. The owner can then put a changed
 * reward in with updateItemReward, which rebinds only that row. The Activity is used only to turn
 * dp into pixels for the image strip's height.
 */
package com.dalverex.Jp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.ui.dialog.RebateGetDialog;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

public class RebateGetRecycleViewAdapter extends RecyclerView.Adapter<RebateGetRecycleViewAdapter.ViewHolder> {

    /**
     * This is the caller's list, kept by reference. updateItemReward writes into this same list.
     */
    private List<RebateGetDialog.RebateReward> rewards;
    private Activity activity;
    private OnItemButtonClickListener listener;

    /**
     * Receives only the row's adapter position, so the owner looks the reward up in its own list.
     */
    public interface OnItemButtonClickListener {
        void onButtonClick(int position);
    }

    public RebateGetRecycleViewAdapter(Activity activity,List<RebateGetDialog.RebateReward> rewards, OnItemButtonClickListener listener) {
        this.activity = activity;
        this.rewards = rewards;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayoutId(parent.getContext(), "hg_list_item_rebate_reward"), parent, false);
        // Every holder gets the same listener. If it was passed as null, the buttons do nothing.
        return new ViewHolder(parent.getContext(), view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RebateGetDialog.RebateReward reward = rewards.get(position);
        holder.bindData(reward);
        // Runs after bindData, which has already set the strip's visibility. For an empty URL list
        // this call returns early, so a recycled row keeps its old layout manager and adapter,
        // hidden.
        bindImageGrid(holder.picsView, reward.getImgUrls());
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    /**
     * Replaces one reward in place and refreshes only that row. A position outside 0 to size minus
     * one is silently ignored; with three rewards, position 3 does nothing.
     */
    public void updateItemReward(int position, RebateGetDialog.RebateReward reward) {
        if (position < 0 || position >= rewards.size()) {
            return;
        }
        rewards.set(position, reward);
        notifyItemChanged(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RelativeLayout pointsLayout;
        public ImageView addView;
        public TextView pointsView;
        public Button okButton;
        public RebateGetDialog.RebateReward reward;
        public RecyclerView picsView;

        public ViewHolder(Context context, View itemView, OnItemButtonClickListener listener) {
            super(itemView);
            titleView = itemView.findViewById(ResUtil.getId(context, "id", "tv_title"));
            pointsLayout = itemView.findViewById(ResUtil.getId(context, "id", "rl_points"));
            addView = itemView.findViewById(ResUtil.getId(context, "id", "iv_add"));
            pointsView = itemView.findViewById(ResUtil.getId(context, "id", "tv_points"));
            okButton = itemView.findViewById(ResUtil.getId(context, "id", "bn_ok"));
            picsView = itemView.findViewById(ResUtil.getId(context, "id", "rv_pics"));

            // Both stay hidden until bindData decides from the reward's points.
            pointsLayout.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);

            okButton.setOnClickListener(v -> {
                // getAdapterPosition returns NO_POSITION while a row is being removed or laid out
                // anew. A tap in that window is dropped instead of reporting a stale index.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onButtonClick(getAdapterPosition());
                }
            });
        }

        public void bindData(RebateGetDialog.RebateReward reward) {
            this.reward = reward;
            titleView.setText(reward.getTitle());
            String pointStr = reward.getPoints();
            // A points string that is null, empty or exactly "0" hides the badge. "10" shows it,
            // and so do " 0" and "00", because only the exact string "0" counts as zero.
            if (!TextUtils.isEmpty(pointStr) && !pointStr.equals("0")) {
                pointsView.setText(pointStr);
                pointsLayout.setVisibility(View.VISIBLE);
                addView.setVisibility(View.VISIBLE);
            } else {
                pointsLayout.setVisibility(View.GONE);
                addView.setVisibility(View.GONE);
            }
            // With no images the plus icon is hidden even if points showed it. So the icon appears
            // only when there are both points and images.
            if (reward.getImgUrls().isEmpty()) {
                addView.setVisibility(View.GONE);
                picsView.setVisibility(View.GONE);
            } else {
                picsView.setVisibility(View.VISIBLE);
            }
            // Every status sets the row's text and colours, as a reused view keeps the last ones.
            titleView.setTextColor(ResUtil.getColorId(itemView.getContext(), "hg_text"));
            // Status 1 tints both the title and the button with one light colour. Status 2 tints
            // only the button. Any other value removes the button tint and keeps the default title
            // colour set just above. Each case also sets its own button label.
            if (reward.getStatus() == 1) {
                ColorStateList stateList = ColorStateList.valueOf(Color.parseColor("#EED8AE"));
                titleView.setTextColor(stateList);
                okButton.setBackgroundTintList(stateList);
                okButton.setText("已领取");
            } else if (reward.getStatus() == 2) {
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#CD853F"));
                okButton.setBackgroundTintList(colorStateList);
                okButton.setText("未开放");
            } else {
                okButton.setBackgroundTintList(null);
                okButton.setText("领取");
            }

        }
    }

    private void bindImageGrid(RecyclerView recyclerView, List<String> urls) {
        // bindData has already hidden the strip when the list is empty.
        if (urls.isEmpty()) return;

        // A span count of 1 with horizontal orientation makes the grid a single row that scrolls
        // sideways. A new layout manager and a new adapter are made on every bind.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RebateGetGridLayoutAdapter(urls));
        // 设置固定高度
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // 40 dp is turned into pixels by the screen density; at density 2.75 that is round(110.0),
        // 110 px. The existing params object is changed directly, and requestLayout makes the new
        // height take effect.
        params.height = dpToPx(40);
        recyclerView.requestLayout();
    }

    /**
     * Multiplies by the density and rounds to the nearest pixel; 40 dp at density 1.5 gives 60 px.
     */
    private int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
