/*
 * Supplies square image cells to a grid-style AdapterView, one ImageView per URL. Each cell is
 * sized to a given number of dp on both sides and loaded with Glide. getItem returns the URL
 * string itself, and the position doubles as the item id.
 */
package com.dalverex.Jp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class RebateGridAdapter extends BaseAdapter {
    private Context context;

    private List<String> urls;
    /**
     * The side length of every cell in dp. It is turned into pixels only when a new cell is built.
     */
    private int imageSize;


    public RebateGridAdapter(Context context,int size, List<String> urls) {
        this.context = context;
        this.urls = urls;
        this.imageSize = size;
    }
    /**
     * A size of 60 at density 2.0 gives 120 px per side.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        // Size, scale type and bounds are set only on new cells. A recycled convertView keeps
        // them, which matches because every cell uses the same size.
        if (convertView == null) {
            imageView = new ImageView(context);
            int dimension = dpToPx(imageSize);
            imageView.setLayoutParams(new AbsListView.LayoutParams(dimension, dimension));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
        } else {
            // A recycled cell is reused as it is. Glide's into on the same ImageView replaces any
            // earlier request still pending for it.
            imageView = (ImageView) convertView;
        }

        // 使用 Glide 加载图片
        Glide.with(context)
                .load(urls.get(position))
                .transition(DrawableTransitionOptions.withCrossFade()) // 可选动画
                .dontAnimate() // 禁用 Glide 默认动画
                .into(imageView);

        return imageView;
    }
}
