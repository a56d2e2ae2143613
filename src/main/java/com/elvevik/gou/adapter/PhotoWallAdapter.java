/*
 * Supplies a two-column staggered photo wall of ProductItems. getItemHeight predicts each item's
 * height from a measured template view and the item's image ratio, caching it per product, and
 * getView binds the item with its image sized the same way. Date headers depend on call order:
 * getItemHeight records a position in dateSlots, and getView shows a header only at recorded
 * positions. Prepending or clearing drops the height cache and date slots because positions
 * change. Click listeners and the image callback are built with this adapter, and loadVisibleItems
 * reprioritizes image loading when lazy loading is on.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.TaoBaoBuyActivity;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.FavoriteStore;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.view.photowall.StaggeredGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoWallAdapter extends BaseAdapter implements StaggeredGridAdapter {

    Context context;
    private List<ProductItem> items;
    private LayoutInflater inflater;
    /**
     * Placeholder value; the constructor replaces it with half the screen width, e.g. 1080 px
     * gives 540.
     */
    private int columnWidth = 90;
    private int columnCount = 2;
    /**
     * Off-screen copy of the item layout, measured only to learn the height of everything except
     * the image.
     */
    private View measureView;
    /**
     * Positions where a date header starts. getItemHeight fills it in the order heights are
     * requested, getView reads it, and it is cleared whenever positions shift.
     */
    private List<DateKey> dateSlots = new ArrayList<DateKey>();
    private boolean dateFlag = false;
    /**
     * Predicted heights keyed by productId. They stay valid only while the width equals
     * lastMeasuredWidth.
     */
    private Map<String, Integer> heightCache = new HashMap();
    private int lastMeasuredWidth = 0;
    private int headerHeight = 0;
    private int imageWidth = 0;
    private boolean dateSectionEnabled;
    private boolean lazyLoad;

    /**
     * Equality needs both timestamp and position, so a slot matches only the same item at the same
     * index.
     */
    private class DateKey {
        public long timestamp;
        public int position;

        public DateKey(long time, int pos) {
            timestamp = time;
            position = pos;
        }

        @Override
        public boolean equals(Object obj) {
            DateKey other = (DateKey) obj;
            return timestamp == other.timestamp && position == other.position;
        }

    }

    public PhotoWallAdapter(Context context, List<ProductItem> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        columnWidth = AppUtils.getScreenWidth(context) / columnCount;
        prepareItems(this.items);
        this.measureView = inflater.inflate(R.layout.mlg_photowall_item, null);
        this.measureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    void playAnimation(ImageView favoriteAnim) {
        final AnimationDrawable drawable = (AnimationDrawable) favoriteAnim.getBackground();
        if (drawable.isRunning()) {
            drawable.stop();
        }
        drawable.start();
    }

    void buyItem(ProductItem item) {
        Intent intent = new Intent(context, TaoBaoBuyActivity.class);
        intent.putExtra("buyurl",
                AppUtils.buildUrlWithParams(item.productId, item.productId));
        intent.putExtra("babyID", item.productId);
        context.startActivity(intent);
        LoggerFactory.initialize(context, R.string.umeng_event_picwall_buy);
    }

    // A date header starts a new section when the item is more than 4 hours and 40 positions away from the last one.
    private boolean needsDateHeader(int position) {
        if (!dateSectionEnabled) {
            return false;
        }
        ProductItem curr = (ProductItem) getItem(position);
        if (dateSlots.size() == 0) {
            return true;
        }
        if (dateSlots.contains(new DateKey(curr.timestamp, position))) {
            return true;
        }
        DateKey latestDate = dateSlots.get(dateSlots.size() - 1);
        if (Math.abs(curr.timestamp - latestDate.timestamp) > 14400000L &&
                Math.abs(latestDate.position - position) > 40) {
            return true;
        }
        return false;
    }

    /**
     * Rewrites each photoUrl of the given list in place through AppUtils.resizeImageUrl. It runs
     * before duplicates are filtered, so rejected items are rewritten too.
     */
    private void prepareItems(List<ProductItem> items) {
        if (this.items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).photoUrl = AppUtils.resizeImageUrl(items.get(i).photoUrl, 2);
            }
        }
    }

    /**
     * When the item is not marked, adds it as a favorite and returns FavoriteStore's result;
     * otherwise removes it and returns true. tempFavorite itself is not changed here. The stored
     * price has the fullwidth yen sign stripped.
     */
    boolean toggleFavorite(ProductItem item) {
        if (!item.tempFavorite) {
            LoggerFactory.initialize(context, R.string.umeng_event_picwall_favorite);
            FavoriteStore.BabyFavorite babyFavorite = new FavoriteStore.BabyFavorite();
            babyFavorite.babyId = item.productId;
            babyFavorite.babyUrl = item.photoUrl;
            babyFavorite.babyPrice = item.getDisplayPrice().replaceAll("\uffe5", "");
            babyFavorite.subAppLabel = item.name;
            babyFavorite.extra = item.requestId;
            return FavoriteStore.addBaby(context, babyFavorite);
        } else {
            FavoriteStore.removeBaby(item.productId);
        }
        return true;
    }

    public List<ProductItem> getItems() {
        return items;
    }

    public void addItems(List<ProductItem> items) {
        addItemsAt(items, false);
    }

    /**
     * Items already present, by ProductItem.equals, are skipped. Prepending walks the new list
     * backwards so it keeps its order at the top. It also shifts every position, which is why
     * cached heights and date slots are dropped.
     */
    public void addItemsAt(List<ProductItem> items, boolean isheader) {
        prepareItems(items);
        if (isheader) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (!this.items.contains(items.get(i))) {
                    this.items.add(0, items.get(i));
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (!this.items.contains(items.get(i))) {
                    this.items.add(items.get(i));
                }
            }
        }
        if (isheader) {
            heightCache.clear();
            dateSlots.clear();
        }
        notifyDataSetChanged();
    }

    public void setDateSectionEnabled(boolean enabled) {
        this.dateSectionEnabled = enabled;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    /**
     * When the wall stops scrolling, a lazy adapter moves the pictures of the rows on screen (first
     * up to last, clamped to the list) ahead of the others still waiting to load.
     */
    public void loadVisibleItems(int first, int last) {
        if (!lazyLoad) {
            return;
        }
        List<String> urls = new ArrayList<String>();
        // last is exclusive: with 6 items, first -2 and last 10 give indexes 0 to 5.
        for (int i = Math.max(0, first); i < Math.min(items.size(), last); i++) {
            urls.add(items.get(i).photoUrl);
        }
        ImageLoader.prefetchWithPriority(urls);
    }

    public void clearItems() {
        items.clear();
        dateSlots.clear();
        heightCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items == null ? null : items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Key made from click count and product id, e.g. "3_12345".
     */
    @Override
    public String getItemName(int position) {
        ProductItem item = items.get(position);
        StringBuilder builder = new StringBuilder();
        builder.append(item.clickCount).append("_").append(item.productId);
        return builder.toString();
    }

    /**
     * On a new width the template is measured once: its image is sized to the first item's ratio,
     * and it is measured at exactly that width with unconstrained height. headerHeight is whatever
     * is left above the image, and this step needs at least one item. Each height is then
     * headerHeight plus imageWidth times imgRatio, e.g. 120 + 540 × 1.5 = 930, plus the date
     * dimension where a section starts.
     */
    @Override
    public int getItemHeight(int position, int width) {
        if (lastMeasuredWidth != width) {
            lastMeasuredWidth = width;
            heightCache.clear();
            ImageView iv = (ImageView) measureView.findViewById(R.id.babyimg);
            LayoutParams params = (LayoutParams) iv.getLayoutParams();
            params.width = columnWidth;
            ProductItem item = items.get(0);
            params.height = (int) (columnWidth * item.imgRatio);
            iv.setLayoutParams(params);
            measureView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
            imageWidth = iv.getMeasuredWidth();
            headerHeight = measureView.getMeasuredHeight() - iv.getMeasuredHeight();
        }
        ProductItem item = items.get(position);
        Integer itemHeight = heightCache.get(item.productId);
        if (itemHeight == null) {
            itemHeight = (int) (headerHeight + imageWidth * item.imgRatio);
            if (needsDateHeader(position)) {
                itemHeight += context.getResources().getDimensionPixelSize(R.dimen.mlg_date_height);
                // Recording the slot here is what makes getView draw the header, so dates appear
                // only at positions whose height was computed.
                if (!dateSlots.contains(new DateKey(items.get(position).timestamp, position))) {
                    dateSlots.add(new DateKey(items.get(position).timestamp, position));
                }
            }
            heightCache.put(item.productId, itemHeight);
        }
        return itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mlg_photowall_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.image = (ImageView) convertView.findViewById(R.id.babyimg);
            holder.actionBar = (ViewGroup) convertView.findViewById(R.id.actionbar);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.favoriteAnim = (ImageView) convertView.findViewById(R.id.favoriteanima);
            holder.priceView = convertView.findViewById(R.id.priceview);
            holder.favoriteView = convertView.findViewById(R.id.favoriteview);
            holder.dateContainer = (ViewGroup) convertView.findViewById(R.id.datetvparent);
            holder.dateText = (TextView) convertView.findViewById(R.id.datetv);
            holder.dayText = (TextView) convertView.findViewById(R.id.daytv);
            holder.timeText = (TextView) convertView.findViewById(R.id.timetv);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.favoriteicon);
            holder.promoView = convertView.findViewById(R.id.tehui);
            holder.extraBuyView = convertView.findViewById(R.id.extrabuy);
            holder.extraFavView = convertView.findViewById(R.id.extrafav);
            holder.progressText = (TextView) convertView.findViewById(R.id.progresstv);
            holder.errorView = convertView.findViewById(R.id.errorimg);
            holder.divider = convertView.findViewById(R.id.splite);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductItem item = items.get(position);
        // Rows with clickCount zero show the action bar and the extra buy and favorite buttons;
        // other rows hide them.
        holder.actionBar.setVisibility(item.clickCount == 0 ? View.VISIBLE : View.GONE);
        holder.extraBuyView.setVisibility(item.clickCount == 0 ? View.VISIBLE : View.GONE);
        holder.extraFavView.setVisibility(item.clickCount == 0 ? View.VISIBLE : View.GONE);
        boolean showDate = dateSlots.contains(new DateKey(items.get(position).timestamp, position));
        holder.dateContainer.setVisibility(showDate ? View.VISIBLE : View.GONE);
        if (showDate) {
            holder.dateText.setText(AppUtils.formatMonthWeek(item.timestamp));
            holder.timeText.setText(AppUtils.formatTime(item.timestamp));
            holder.dayText.setText(AppUtils.formatDayLabel(item.timestamp));
        }

        // The tag keeps the URL last bound to this recycled row. That URL goes to
        // ImageLoader.prefetch before the new one replaces it.
        Object tag = holder.progressText.getTag();
        if (tag != null) {
            ImageLoader.prefetch(context, tag.toString());
        }
        holder.progressText.setTag(item.photoUrl);
        TextView progressText = holder.progressText;
        progressText.setVisibility(View.GONE);
        progressText.setText("0%");
        View errorView = holder.errorView;
        errorView.setVisibility(View.GONE);
        // The callback gets the progress label and error view, both reset to hidden just above.
        ImageLoader.displayInImageWithListener("picwall", item.photoUrl, holder.image, R.drawable.mlg_picwall_default, new BabyImageLoadCallback(this,
                progressText, item, errorView, holder));
        String priceString = item.getDisplayPrice();
        // A discount is shown as "discount-price", and an empty result shows a fallback label. The
        // divider appears only when there is no discount.
        if (!TextUtils.isEmpty(item.discount)) {
            priceString = item.discount + "-" + priceString;
        }
        holder.price.setText(TextUtils.isEmpty(priceString) ? "购买" : priceString);
        holder.promoView.setVisibility(item.hasDiscount() ? View.VISIBLE : View.GONE);
        holder.divider.setVisibility(TextUtils.isEmpty(item.discount) ? View.VISIBLE : View.GONE);
        holder.favoriteIcon.setSelected(item.tempFavorite);
        FavoriteClickListener favoriteClickListener = new FavoriteClickListener(this, item, holder);
        holder.favoriteView.setOnClickListener(favoriteClickListener);
        holder.extraFavView.setOnClickListener(favoriteClickListener);
        BuyItemClickListener photoClickListner = new BuyItemClickListener(this, item);
        holder.priceView.setOnClickListener(photoClickListner);
        holder.extraBuyView.setOnClickListener(photoClickListner);

        // The image uses the same columnWidth × imgRatio as the height prediction, and the four
        // action areas each take half a column.
        LayoutParams params = (LayoutParams) holder.image.getLayoutParams();
        params.width = columnWidth;
        params.height = (int) (columnWidth * item.imgRatio);
        holder.image.setLayoutParams(params);
        params = (LayoutParams) holder.extraBuyView.getLayoutParams();
        params.width = columnWidth / 2;
        holder.extraBuyView.setLayoutParams(params);
        params = (LayoutParams) holder.extraFavView.getLayoutParams();
        params.width = columnWidth / 2;
        holder.extraFavView.setLayoutParams(params);
        params = (LayoutParams) holder.favoriteView.getLayoutParams();
        params.width = columnWidth / 2;
        holder.favoriteView.setLayoutParams(params);
        params = (LayoutParams) holder.priceView.getLayoutParams();
        params.width = columnWidth / 2;
        holder.priceView.setLayoutParams(params);
        return convertView;
    }

    class ViewHolder {
        public ImageView image;
        public ViewGroup actionBar;
        public TextView price;
        public ImageView favoriteAnim;
        public View priceView;
        public View favoriteView;

        public ViewGroup dateContainer;
        public TextView dateText;
        public TextView timeText;
        public TextView dayText;
        public ImageView favoriteIcon;
        public View promoView;
        public TextView progressText;
        public View errorView;
        public View divider;
        public View extraFavView;
        public View extraBuyView;

        private ViewHolder() {
        }
    }

    /**
     * Staggered-grid hooks: nothing is released, and animation is reported off with requests to
     * change it ignored.
     */
    @Override
    public void recycleViewResource(View view) {

    }

    @Override
    public void setAnimationEnabled(boolean enabled) {

    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }
}
