/*
 * Binds a flat product list to list rows of two product cells each: getCount returns the
 * rounded-up number of pairs, and getView fills row n from products 2n and 2n+1, leaving any
 * unused cell invisible. For each filled cell it loads a small image, sets the display price,
 * shows a struck-through original price only when pricesEqual finds it differs from
 * preference.price, hides the title and attaches an ItemClickListener built from this adapter and
 * the product. openProductDetail starts the detail screen for a single product id.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays products out two per list row, so a row position is not a product index.
 */
public class TwoColumnAdapter extends BaseAdapter {
    protected static final Logger logger = LoggerFactory.getLogger("elvevik");
    /**
     * Kept as the caller's list, not copied; getCount and getView read it on every call.
     */
    private List<ProductItem> products;
    private Context context;
    private LayoutInflater inflater = null;

    public TwoColumnAdapter(Context context, List<ProductItem> items) {
        this.context = context;
        this.products = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only productId is copied into a fresh ProductItem. The detail screen receives a list holding
     * just that one entry.
     */
    final void openProductDetail(ProductItem item) {
        Intent intent = new Intent(context, BabyDetailActivity.class);
        ArrayList<ProductItem> list = new ArrayList<ProductItem>();
        // The entry carries only the id, with no name, price or photo.
        ProductItem entry = new ProductItem();
        entry.productId = item.productId;
        list.add(entry);
        intent.putExtra("products", list);
        context.startActivity(intent);
        // This call runs only after startActivity returns, with the context and a string resource
        // id.
        LoggerFactory.initialize(context, R.string.umeng_event_babydetail_buy);
    }

    /**
     * An empty side counts as equal, so no old price is shown. Text that still fails to parse
     * after "￥" is removed counts as different.
     */
    private boolean pricesEqual(String price1, String price2) {
        if (TextUtils.isEmpty(price1) || TextUtils.isEmpty(price2)) {
            return true;
        }

        // Stripping the sign lets "￥12.50" and "12.5" both parse to 12.5 and compare equal.
        price1 = price1.replaceAll("￥", "");
        price2 = price2.replaceAll("￥", "");

        try {
            return Float.parseFloat(price2) == Float.parseFloat(price1);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        if (products == null || products.size() == 0) {
            return 0;
        }
        // This rounds up: 5 products give 3 rows, and the last row has one cell.
        int count = products.size() / 2;
        if (products.size() % 2 != 0) {
            count += 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Position here indexes products, not rows: getItem(1) is the second product, though row 1
        // shows products 2 and 3.
        return products == null ? null : products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only when a view is inflated; a recycled view's tag replaces
        // it.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            // A null parent means the root's XML layout params are not applied when inflating.
            convertView = inflater.inflate(R.layout.mlg_trend_two_column, null);
            holder.itemLayouts = new ViewGroup[2];
            holder.itemLayouts[0] = (ViewGroup) convertView.findViewById(R.id.item1);
            holder.itemLayouts[1] = (ViewGroup) convertView.findViewById(R.id.item2);
            holder.images = new ImageView[2];
            holder.images[0] = (ImageView) convertView.findViewById(R.id.image1);
            holder.images[1] = (ImageView) convertView.findViewById(R.id.image2);
            holder.titles = new TextView[2];
            holder.titles[0] = (TextView) convertView.findViewById(R.id.title1);
            holder.titles[1] = (TextView) convertView.findViewById(R.id.title2);
            holder.oldPrices = new TextView[2];
            holder.oldPrices[0] = (TextView) convertView.findViewById(R.id.oldprice1);
            holder.oldPrices[1] = (TextView) convertView.findViewById(R.id.oldprice2);
            holder.newPrices = new TextView[2];
            holder.newPrices[0] = (TextView) convertView.findViewById(R.id.newprice1);
            holder.newPrices[1] = (TextView) convertView.findViewById(R.id.newprice2);
            holder.promotionInfos = new View[2];
            holder.promotionInfos[0] = convertView.findViewById(R.id.promotion_info1);
            holder.promotionInfos[1] = convertView.findViewById(R.id.promotion_info2);
            // The tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // INVISIBLE rather than GONE keeps the empty half of an odd last row taking its space.
        holder.itemLayouts[0].setVisibility(View.INVISIBLE);
        holder.itemLayouts[1].setVisibility(View.INVISIBLE);

        // Row 2 covers products 4 and 5. end is clamped so the final row stops at the list size.
        int start = position * 2;
        int end = Math.min(start + 2, this.products.size());
        // item is the cell index in the row, 0 or 1, and steps with i.
        int item = 0;
        for (int i = start; i < end; i++) {
            holder.itemLayouts[item].setVisibility(View.VISIBLE);
            holder.oldPrices[item].setVisibility(View.GONE);
            final ProductItem product = this.products.get(i);
            // Loads the small-size URL from addSmallImageView into the "picwall" group, showing
            // the gradient drawable as placeholder.
            ImageLoader.displayInImageWithPlaceholder("picwall",
                 AppUtils.addSmallImageView(product.getPhotoUrl()),
                holder.images[item], R.drawable.mlg_gradient_default_pic);

            holder.promotionInfos[item].setVisibility(View.VISIBLE);

            holder.newPrices[item].setText(product.getDisplayPrice());
            holder.oldPrices[item].setVisibility(View.GONE);
            // With preference null the old price stays hidden.
            if (product.preference != null && !pricesEqual(product.originalPrice, product.preference.price)) {
                // The original price is shown as given, with any ￥ sign, since pricesEqual strips
                // it only for comparing.
                holder.oldPrices[item].setText(product.originalPrice);
                // setFlags replaces every paint flag, which clears antialiasing, so it is set
                // again next.
                holder.oldPrices[item].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.oldPrices[item].getPaint().setAntiAlias(true);
                holder.oldPrices[item].setVisibility(View.VISIBLE);
            }

            holder.titles[item].setText(product.name);
            // The title text is filled but every cell keeps it hidden.
            holder.titles[item].setVisibility(View.GONE);

            // 点击购买
            holder.itemLayouts[item].setOnClickListener(new ItemClickListener(this,product));

            item++;
        }

        return convertView;
    }

    /**
     * Each array holds one view per cell, index 0 from the ids ending in 1 and index 1 from those
     * ending in 2.
     */
    private static class ViewHolder {
        public ViewGroup[] itemLayouts;
        public ImageView[] images;
        public TextView[] titles;
        public TextView[] oldPrices;
        public TextView[] newPrices;
        public View[] promotionInfos;
    }
}
