/*
 * Binds GuessItem entries into rows that hold a name and up to three square images. Each row is
 * inflated once, and its holder is cached in the view tag. Its image views are sized at inflation,
 * because the edge length is fixed for each adapter, so later binds only change the text and
 * pictures. The list passed in is the one that clearItems and appendItems change in place, and
 * each of them notifies the view.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.request.GuessListRequest.GuessItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 猜你喜欢
 * 
 */
public class GuessListAdapter extends BaseAdapter {

    // 数据模型
    private List<GuessItem> items;
    // 剪切的图片尺寸
    private int imageSize = 90;

    /**
     * Caches the row's views so recycled rows skip repeated findViewById calls.
     */
    static class GuessViewHolder {
        public TextView title;
        public ImageView[] images;
        public ImageView arrow;
        public ViewGroup imageContainer;
    }

    private LayoutInflater inflater;

    public GuessListAdapter(Context context, List<GuessItem> items) {

        this.items = items;
        inflater = LayoutInflater.from(context);

        // Example: a 720 px screen with an 8 px image margin and a 16 px item margin gives (720 -
        // 32 - 32) / 3 = 218 px per image.
        imageSize = (int) ((AppUtils.getScreenWidth(context))
                         - (4 * context.getResources().getDimensionPixelSize(
                                R.dimen.mlg_image_margin))
                        - (2 * context.getResources().getDimensionPixelSize(
                                R.dimen.mlg_item_margin)) // 留出边界
                ) / 3;
    }

    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Duplicates are not filtered, and the whole batch goes to the end.
     */
    public void appendItems(ArrayList<GuessItem> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Guards only against a null list, so position must still be in range.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GuessViewHolder holder = null;
        if (convertView == null) {

            convertView = this.inflater.inflate(
                    R.layout.mlg_guess_list_item, null);

            holder = new GuessViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.cate_name);
            holder.imageContainer = (ViewGroup) convertView
                    .findViewById(R.id.img_list);
            // The array length follows the container's child count, so the container must hold at
            // least the three views looked up below.
            holder.images = new ImageView[holder.imageContainer.getChildCount()];
            holder.arrow = (ImageView) convertView
                    .findViewById(R.id.guess_arrow);

            int[] ids = {
                    R.id.imageView1, R.id.imageView2, R.id.imageView3
            };

            for (int i = 0; i < ids.length; ++i) {
                holder.images[i] = (ImageView) holder.imageContainer
                        .findViewById(ids[i]);

                // Sizing here, once per inflated row, is enough because imageSize never changes
                // after construction.
                ViewGroup.LayoutParams params = holder.images[i].getLayoutParams();
                params.height = imageSize;
                params.width = imageSize;

                holder.images[i].setLayoutParams(params);
            }

            convertView.setTag(holder);
        } else {
            holder = (GuessViewHolder) convertView.getTag();
        }

        GuessItem item = this.items.get(position);

        holder.title.setText(item.name);

        List<String> imageUrls = item.images;
        // Clears the slots this item has no URL for. One URL clears slots 1 and 2, and null clears
        // all three, so a recycled row keeps no earlier pictures.
        for (int i = imageUrls == null ? 0 : Math.min(imageUrls.size(), 3); i < 3; ++i) {
            holder.images[i].setImageDrawable(null);
            holder.images[i].setTag(null);
        }
        if (imageUrls != null) {
            // URLs past the third are skipped.
            for (int i = 0; i < imageUrls.size(); ++i) {
                if (i < 3) {
                    ImageView im = holder.images[i];
                    ImageLoader.displayInImageWithPlaceholder("babysnap",
                            imageUrls.get(i), im,
                            R.drawable.mlg_gradient_default_pic);
                }
            }
        }

        return convertView;
    }

}
