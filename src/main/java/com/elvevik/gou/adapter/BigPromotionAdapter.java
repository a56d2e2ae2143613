/*
 * Adapter for a list of large product cards backed by the caller's List of ProductItem. Photo urls
 * are rewritten through AppUtils.resizeImageUrl when the adapter is built and whenever items are
 * added. getView binds each recycled row, tags its progress text with the photo url, and starts an
 * image load whose BigItemImageCallback reports through the Big*Task runnables, which check that
 * tag. The buy button goes through BuyClickListener to openDetail, which launches
 * BabyDetailActivity with the remaining products and a Messenger around the supplied handler.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class BigPromotionAdapter extends BaseAdapter {

    /**
     * Kept by reference, so clear and addItems change the caller's own list, and convertUrls
     * alters its ProductItem objects in place.
     */
    private List<ProductItem> items;
    private Context context;
    private LayoutInflater inflater = null;
    private Handler handler;

    public BigPromotionAdapter(Context context, List<ProductItem> items, Handler handler) {
        this.items = items;
        this.context = context;
        this.handler = handler;
        convertUrls(this.items);

        inflater = LayoutInflater.from(this.context);
    }

    // height / width ratio taken from the "_WxH." suffix of CDN image urls
    private double getImageScale(String url) {
        // Urls without shopcdn return 0, which makes getView leave the image size untouched; url
        // must be non-null because this check sits outside the try.
        if (url.indexOf("shopcdn") < 0) {
            return 0;
        }

        // For a url ending in _400x600.jpg the text between the last underscore and the last dot
        // is 400x600, giving 600 / 400.0 = 1.5; text that does not split into two integers, or a
        // dot before the underscore, throws or misses and falls through to 1.
        try {
            String size = url.substring(
                    url.lastIndexOf("_") + 1, url.lastIndexOf("."));
            String[] dim = size.split("x");
            if (dim.length == 2) {
                int width = Integer.parseInt(dim[0]);
                int height = Integer.parseInt(dim[1]);
                double rate = Double.parseDouble(width + "");
                return height / rate;
            }
        } catch (Exception e) {}
        return 1;
    }

    private void openDetail(int position) {
        Intent intent = new Intent(context, BabyDetailActivity.class);
        // Only products from the clicked one to the end of the list are passed, so the clicked
        // product is first in the extra.
        ArrayList<ProductItem> list = new ArrayList<ProductItem>();
        List<ProductItem> allItems = this.getItems();
        for (int i = position; i < allItems.size(); i++) {
            list.add(allItems.get(i));
        }
        intent.putExtra("products", list);

        // The Messenger wraps the adapter's handler so the detail screen can send messages back to
        // it; lastPosition is one past the clicked index.
        Messenger messenger = new Messenger(handler);
        intent.putExtra("lastPosition", position + 1);
        intent.putExtra("handler", messenger);
        context.startActivity(intent);
    }

    /**
     * Static entry point that lets BuyClickListener reach the private openDetail.
     */
    static void openDetailAt(BigPromotionAdapter adapter, int position) {
        adapter.openDetail(position);
    }

    private void convertUrls(List<ProductItem> items) {
        if (this.items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).photoUrl = AppUtils.resizeImageUrl(items.get(i).photoUrl, 1);
            }
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void appendItems(List<ProductItem> newItems) {
        addItems(newItems, false);
    }

    public void addItems(List<ProductItem> newItems, boolean toFront) {
        convertUrls(newItems);
        if (!(newItems == null || newItems.size() <= 0)) {
            // toFront inserts the whole batch at index 0 in its own order, otherwise it is
            // appended; no duplicate check is made, and null or empty input skips the refresh.
            items.addAll(toFront ? 0 : items.size(), newItems);

            notifyDataSetChanged();
        }
    }

    public List<ProductItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BigItemHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.mlg_promotion_big_item, null);
            holder = new BigItemHolder();
            convertView.setTag(holder);

            holder.image = (ImageView)convertView.findViewById(R.id.babysnapIV);
            holder.nameText = (TextView)convertView.findViewById(R.id.babynameTV);
            holder.priceText = (TextView)convertView.findViewById(R.id.priceTV);
            holder.oldPriceText = (TextView)convertView.findViewById(R.id.oldpriceTV);
            holder.soldText = (TextView)convertView.findViewById(R.id.soldoutTV);
            holder.discountText = (TextView)convertView.findViewById(R.id.zhekoutv);
            holder.flagButton = (Button)convertView.findViewById(R.id.flagbut);
            holder.shopText = (TextView)convertView.findViewById(R.id.shopTV);
            holder.progressText = (TextView)convertView.findViewById(R.id.progresstv);
            holder.errorView = convertView.findViewById(R.id.errorimg);
        } else {
            holder = (BigItemHolder)convertView.getTag();
        }

        ProductItem item = this.items.get(position);

        final TextView progressText = holder.progressText;
        // BigShowErrorTask, BigShowProgressTask and BigUpdateProgressTask compare the product's
        // photo url against this tag, so events from a load started for an earlier item on this
        // recycled row are ignored.
        holder.progressText.setTag(item.photoUrl);
        // Reset because a recycled row may still show the previous item's progress or error.
        progressText.setVisibility(View.GONE);
        holder.progressText.setText("0%");
        final View errorView = holder.errorView;
        errorView.setVisibility(View.GONE);

        final ProductItem product = item;
        ImageLoader.displayInImageWithListener("babydetail", product.photoUrl,
                holder.image, R.drawable.mlg_gradient_default_pic, new BigItemImageCallback(this, progressText, product, errorView));

        holder.nameText.setText(item.name);
        // Fallback label, kept when shopInfo is null or its shopName is empty.
        String shopName = "宝贝来源：未知";
        if (item.shopInfo != null) {
            String showName = item.shopInfo.shopName;
            if (!TextUtils.isEmpty(showName)) {
                shopName = "宝贝来源：" + showName;
            }
        }
        holder.shopText.setText(shopName);
        holder.priceText.setText(item.getDisplayPrice());
        holder.oldPriceText.setVisibility(View.GONE);
        String origPriceText = "￥" + PriceFormatter.formatPriceString(item.originalPrice);
        // The strike-through price appears only when this formatted string differs from
        // getDisplayPrice as text; an exact match keeps it hidden.
        if (!(origPriceText.equals(item.getDisplayPrice()))) {
            holder.oldPriceText.setText(origPriceText);
            // setFlags replaces every paint flag with strike-through alone, so anti-aliasing is
            // switched back on right after.
            holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldPriceText.getPaint().setAntiAlias(true);
            holder.oldPriceText.setVisibility(View.VISIBLE);
        }

        // 折扣类型
        holder.discountText.setVisibility(View.GONE);
        // item.preference must be non-null here; an empty discount keeps the label hidden.
        if (!TextUtils.isEmpty(item.preference.discount)) {
            holder.discountText.setText(item.preference.discount);
            holder.discountText.setVisibility(View.VISIBLE);
        }

        // 已售出数量
        holder.soldText.setText("已售出：" + item.soldout);
        holder.soldText.setVisibility(item.soldout > 0 ? View.VISIBLE : View.GONE);

        // 点击购买按钮
        holder.flagButton.setOnClickListener(new BuyClickListener(this,position));

        // With a 1080 px screen where 32 dp is 96 px, the image is 984 px wide, and a rate of 1.5
        // makes it 1476 px tall; a rate of 0 skips resizing.
        double rate = getImageScale(item.photoUrl);
        if (rate > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
            params.width = AppUtils.getScreenWidth(AppUtils.getAppContext()) - AppUtils.DpUtils.dpToPx(AppUtils.getAppContext(), 32);
            params.height = (int)(params.width * rate);
        }

        return convertView;
    }


    private class BigItemHolder  {
        public ImageView image;
        public TextView nameText;
        public TextView priceText;
        public TextView oldPriceText;
        public TextView soldText;
        public TextView discountText;
        public Button flagButton;
        public TextView shopText;
        public TextView progressText;
        public View errorView;
    }
}
