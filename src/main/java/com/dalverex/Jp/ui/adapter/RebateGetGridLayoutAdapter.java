/*
 * Feeds a list of image URLs into a RecyclerView. It inflates one image item layout per entry and
 * loads each URL into it with Glide, center-cropped. The list is kept by reference, so the item
 * count and contents follow whatever the caller's list holds when the RecyclerView asks for them.
 */
package com.dalverex.Jp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

public class RebateGetGridLayoutAdapter extends RecyclerView.Adapter<RebateGetGridLayoutAdapter.ViewHolder> {

    /**
     * This is the caller's own list, assigned rather than copied. Changes made to it later show
     * only after the owner calls a notify method.
     */
    private List<String> imageUrls;

    public RebateGetGridLayoutAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public RebateGetGridLayoutAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayoutId(parent.getContext(), "hg_list_item_rebate_reward_img"), parent, false);
        return new RebateGetGridLayoutAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RebateGetGridLayoutAdapter.ViewHolder holder, int position) {
        String url = imageUrls.get(position);
        // An empty URL clears the reused image view instead of loading. A null entry would throw
        // here.
        if (!url.isEmpty()) {
            Glide.with(holder.itemView.getContext())
                    .load(url)
                    .centerCrop()
                    .into(holder.imageView);
        } else {
            Glide.with(holder.itemView.getContext()).clear(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The view id is looked up through ResUtil by its name, iv_img, once per holder, and
            // reused on every bind.
            imageView = itemView.findViewById(ResUtil.getId(itemView.getContext(), "id", "iv_img"));
        }
    }
}
