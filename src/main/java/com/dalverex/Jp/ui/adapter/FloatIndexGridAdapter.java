/*
 * Fills a grid of hg_grid_item_index cells from FloatIndexView.GridItemData entries, each with a
 * title and an icon resource. Taps go to an optional OnItemClickListener with both the adapter
 * position and the item's own index value. The item list is final and the adapter has no update
 * method, so the grid changes only when the caller mutates that list and notifies the adapter.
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

import com.dalverex.Jp.ui.view.FloatIndexView;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

public class FloatIndexGridAdapter extends RecyclerView.Adapter<FloatIndexGridAdapter.ViewHolder> {

    private OnItemClickListener listener;
    private final List<FloatIndexView.GridItemData> items;

    public FloatIndexGridAdapter(List<FloatIndexView.GridItemData> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * position is the cell's place in this grid, while index is the value carried by
         * GridItemData, which lets a caller identify a tap without relying on display order.
         */
        void onClick(int position, int index);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FloatIndexView.GridItemData data = items.get(position);
        holder.titleText.setText(data.getTitle());
        // getIconResId must return a drawable resource id, since it is passed straight to
        // setImageResource.
        holder.iconView.setImageResource(data.getIconResId());
        holder.itemLayout.setOnClickListener((v) -> {
            // The listener is read when the tap happens, so it can be set after the cells are
            // bound.
            if (listener != null) {
                listener.onClick(position, data.getIndex());
            }
        });
        // The same press animation helper as the other adapters, with 0.5f as its argument.
        AnimationUtil.click(0.5f, holder.itemLayout);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(parent.getContext(), "hg_grid_item_index"), parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The fields are public so any code holding a holder can reach the cell's views directly.
         */
        public LinearLayout itemLayout;
        public TextView titleText;
        public ImageView iconView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "ll_item"));
            titleText = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "tv_item"));
            iconView = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "iv_item"));
        }
    }
}
