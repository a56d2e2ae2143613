/*
 * Adapter for a two-column picture wall of ProductSummary items, where shopName is used as the
 * image url, imageUrl as the description text and price as the image's height-to-width ratio. Urls
 * are rewritten through AppUtils.resizeImageUrl on construction and on every addItems. getView
 * binds rows, starts loads reported through SuitImageCallback, and places date headers with
 * isDateVisible, which reads shownMarkers and lastTime that getView itself updates, so header
 * placement depends on the order rows are bound.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductWrapper.ProductSummary;
import com.elvevik.gou.helper.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SuitItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<ProductSummary> items;
    private int imageWidth = 90;
    private int columnCount = 2;

    /**
     * (updatedAt, position) pairs of rows already given a date header, in the order getView
     * recorded them; the last entry is the reference for the next header.
     */
    private List<TimeMarker> shownMarkers = new ArrayList<TimeMarker>();
    private long lastTime = 0L;
    private boolean enabled;
    private boolean preloadEnabled = false;

    public SuitItemAdapter(Context context, List<ProductSummary> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Each column is half the screen, e.g. 540 px on a 1080 px screen.
        imageWidth = AppUtils.getScreenWidth(context) / columnCount;

        rewriteUrls(this.items);
    }

    private void rewriteUrls(List<ProductSummary> items) {
        if (this.items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).shopName = AppUtils.resizeImageUrl(items.get(i).shopName, 2);
            }
        }
    }

    private boolean isDateVisible(int position) {
        if (!enabled) {
            return false;
        }

        ProductSummary item = (ProductSummary)this.getItem(position);

        // The first row bound while no markers exist gets a header.
        if (shownMarkers.size() == 0) {
            return true;
        }

        // A row that already has a header keeps it when rebound.
        if (shownMarkers.contains(new TimeMarker(item.updatedAt, position))) {
            return true;
        }

        // The marker is known to be absent by now, so a row newer than the last bound row gets no
        // new header.
        if (item.updatedAt > lastTime) {
            return shownMarkers.contains(new TimeMarker(item.updatedAt, position));
        }

        // show a new date header only after four hours and more than 20 rows since the last one
        TimeMarker lastMarker = shownMarkers.get(shownMarkers.size() - 1);
        // Example: last marker at position 0 with time T; a row at position 25 updated at T minus
        // five hours passes both tests, five hours exceeding 14,400,000 ms and 25 exceeding 20.
        return Math.abs(item.updatedAt - lastMarker.time) > 3600 * 1000 * 4
            && Math.abs(lastMarker.position - position) > 20;
    }

    public List<ProductSummary> getItems() {
        return items;
    }

    public void preloadImages(int first, int last) {
        if (items == null || !preloadEnabled) {
            return;
        }

        // The range is clamped to the list, so first -3 and last 50 on 30 items prefetch urls 0
        // through 29; an empty list yields no urls.
        first = Math.max(0, first);
        last = Math.min(items.size() - 1, last);

        List<String> urls = new ArrayList<String>();
        for (int i = first; i <= last; i++) {
            urls.add(items.get(i).shopName);
        }

        ImageLoader.prefetchWithPriority(urls);
    }

    public void addItems(List<ProductSummary> newItems, boolean addToHead) {
        rewriteUrls(newItems);
        if (addToHead) {
            // Walking the batch backwards while inserting at 0 keeps its order: adding [a, b] to
            // [x] gives [b, x] then [a, b, x]; items List.contains already finds are skipped.
            for (int i = newItems.size() - 1; i >= 0; i--) {
                if (!items.contains(newItems.get(i))) {
                    items.add(0, newItems.get(i));
                }
            }
        } else {
            for (int i = 0; i < newItems.size(); i++) {
                if (!items.contains(newItems.get(i))) {
                    items.add(newItems.get(i));
                }
            }
        }
        if (addToHead) {
            // Head inserts shift every position, so the recorded markers no longer match and are
            // dropped.
            shownMarkers.clear();
        }
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items == null ? null : (ProductSummary)this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mlg_suit_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.image = (ImageView)convertView.findViewById(R.id.babyimg);
            holder.dateLayout = (ViewGroup)convertView.findViewById(R.id.datetvparent);
            holder.dateText = (TextView)convertView.findViewById(R.id.datetv);
            holder.dayText = (TextView)convertView.findViewById(R.id.daytv);
            holder.timeText = (TextView)convertView.findViewById(R.id.timetv);
            holder.descriptionText = (TextView)convertView.findViewById(R.id.description);
            holder.progressText = (TextView)convertView.findViewById(R.id.progresstv);
            holder.errorImage = convertView.findViewById(R.id.errorimg);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ProductSummary item = this.items.get(position);

        holder.dateLayout.setVisibility(isDateVisible(position) ? View.VISIBLE : View.GONE);
        if (isDateVisible(position)) {
            holder.dateText.setText(AppUtils.formatMonthWeek(item.updatedAt));
            holder.timeText.setText(AppUtils.formatTime(item.updatedAt));
            holder.dayText.setText(AppUtils.formatDayLabel(item.updatedAt));

            // Recording the marker keeps this row's header on later rebinds and makes it the
            // reference for the next header.
            if (!shownMarkers.contains(new TimeMarker(item.updatedAt, position))) {
                shownMarkers.add(new TimeMarker(item.updatedAt, position));
            }
        }
        // Set after the header check, so the next bound row is compared against this one.
        lastTime = item.updatedAt;

        if (!TextUtils.isEmpty(item.imageUrl)) {
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(item.imageUrl);
        } else {
            holder.descriptionText.setVisibility(View.GONE);
        }

        Object oldTag = holder.progressText.getTag();
        // Before retagging, the url this recycled row was showing is passed to
        // ImageLoader.prefetch.
        if (oldTag != null) {
            ImageLoader.prefetch(context, oldTag.toString());
        }
        // The Suit*Task runnables compare item.shopName against this tag to drop events from a
        // load the row no longer shows.
        holder.progressText.setTag(item.shopName);

        final TextView progressText = holder.progressText;
        // Reset because the recycled row may still show the previous item's progress or error.
        progressText.setVisibility(View.GONE);
        holder.progressText.setText("0%");
        final View errorView = holder.errorImage;
        errorView.setVisibility(View.GONE);

        ImageLoader.displayInImageWithListener("picwall", item.shopName, holder.image, R.drawable.mlg_picwall_default,
                new SuitImageCallback(this, progressText, item, errorView));

        // 这里按2列的方式显示
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
        imageParams.width =  imageWidth;
        // A zero ratio is replaced by 1 and written back into the item, giving a square image; a
        // ratio of 1.5 on a 540 px column gives 810 px height.
        item.price = item.price == 0 ? 1 : item.price;
        imageParams.height = (int)((imageWidth) * item.price);
        holder.image.setLayoutParams(imageParams);

        return convertView;
    }


    private class TimeMarker {
    	public long time;
        public int position;

        public TimeMarker(long time, int position) {
        	this.time = time;
            this.position = position;
        }

        @Override
        public boolean equals(Object e) {
            TimeMarker marker = (TimeMarker)e;
            return this.time == marker.time && this.position == marker.position;
        }
    }

    private class ViewHolder {
        public ImageView image;
        public ViewGroup dateLayout;
        public TextView dateText;
        public TextView timeText;
        public TextView dayText;
        public TextView descriptionText;
        public TextView progressText;
        public View errorImage;
    }
}
