/*
 * Binds ClothesPair entries into a two-column picture wall. Each cell takes half the screen width,
 * and its height is scaled by the item's image ratio. shouldShowDateHeader decides whether a row
 * gets an optional date header, and it reads state that getView writes: shownKeys holds the
 * timestamp and position of each header already shown, and lastDate holds the timestamp of the
 * last bound row. Image URLs get a size suffix chosen by network type, and each load reports
 * through a TaggedImageCallback that receives the row's progress text and error views.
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
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.http.HttpUtils2;
import com.elvevik.gou.request.ClothesPairRequest.ClothesPair;

import java.util.ArrayList;
import java.util.List;

public class PicWallAdapter extends BaseAdapter {

    private List<ClothesPair> items;
    private LayoutInflater inflater;
    private int imageWidth = 90;
	private int columns = 2; // 每行显示的数目
	private Context context = null;
	private boolean dateHeaderEnabled;
	
	/**
	 * Equality covers both timestamp and position, so List.contains counts a header as shown only
	 * for the same item at the same row.
	 */
	private class DateKey {
        public long timeMillis;
        public int position;
        
        public DateKey(long timeMillis, int position) {
            this.timeMillis = timeMillis;
            this.position = position;
        }
        
        @Override
        public boolean equals(Object o) {
            DateKey k = (DateKey) o;
            return this.timeMillis == k.timeMillis && this.position == k.position;
        }
    }

    /**
     * Stored positions go stale once rows are inserted at the front, which is why addItems clears
     * this list when prepending.
     */
    private List<DateKey> shownKeys = new ArrayList<DateKey>();
    private long lastDate = 0;
    private boolean hasPending = false;
    
    /**
     * Example: "x.jpg" becomes "x.jpg_400x400" when the network type is 0 and "x.jpg_250x250"
     * otherwise. URLs not ending in "jpg" come back unchanged.
     */
    private String imageUrlWithSize(String url) {
        int networkType = HttpUtils2.getNetworkType();
        String size = networkType == 0 ? "400x400" : "250x250";
        if (url.endsWith("jpg")) {
            return url + "_" + size;
        }
        return url;
    }
    
    private boolean shouldShowDateHeader(int position) {
        if (!dateHeaderEnabled) {
            return false;
        }
        ClothesPair pair = (ClothesPair)getItem(position);
        // Before any header has been recorded, the row being bound gets one.
        if (shownKeys.size() == 0) {
            return true;
        }
        DateKey k = new DateKey(pair.timeStamp, position);
        // A row that already showed its header keeps it when rebound.
        if (shownKeys.contains(k)) {
           return true;
        }
        // k was just found absent, so a row newer than the last bound row gets no header here.
        if (pair.timeStamp > lastDate) {
            return shownKeys.contains(k);
        }
        DateKey last = shownKeys.get(shownKeys.size() - 1);
        // 4 * 3600 * 1000 ms is four hours. A header appears only when the row is more than four
        // hours from the last recorded header and more than 20 rows away from it.
        long diff = Math.abs(pair.timeStamp - last.timeMillis);
        if (diff > 4 * 3600 * 1000 && Math.abs(last.position - position) > 20) {
            return true;
        }
        return false;
    }

    private class ItemViewHolder {
        public ImageView image;
        public ViewGroup dateContainer;
        public TextView dateText;
        public TextView timeText;
        public TextView dayText;
        public TextView progressText;
        public TextView description;
        public View errorView;
    }

    public PicWallAdapter(Context context, List<ClothesPair> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // 每个图片的宽度
        imageWidth = AppUtils.getScreenWidth(context) / columns;
    }

    public List<ClothesPair> getItems() {
        return items;
    }

    public void addItems(List<ClothesPair> items, boolean prepend) {
        if (prepend) {
            // Walking the batch backwards while inserting at index 0 keeps its order, so
            // prepending [a, b, c] to [x] gives [a, b, c, x]. Entries already present, by
            // ClothesPair equality, are skipped.
            for (int i = items.size() - 1; i >= 0; --i) {
                if (!this.items.contains(items.get(i))) {
                    this.items.add(0, items.get(i));
                }
            }
        } else {
            for (int i = 0; i < items.size(); ++i) {
                if (!this.items.contains(items.get(i))) {
                    this.items.add(items.get(i));
                }
            }
        }
        if (prepend) {
            this.shownKeys.clear();
        }
        notifyDataSetChanged();
    }

    public void setDateHeaderEnabled(boolean enabled) {
        this.dateHeaderEnabled = enabled;
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mlg_suit_item, null);
            holder = new ItemViewHolder();
            convertView.setTag(holder);

            holder.image = (ImageView) convertView.findViewById(R.id.babyimg);
            holder.dateContainer = (ViewGroup) convertView.findViewById(R.id.datetvparent);
            holder.dateText = (TextView) convertView.findViewById(R.id.datetv);
            holder.dayText = (TextView) convertView.findViewById(R.id.daytv);
            holder.timeText = (TextView) convertView.findViewById(R.id.timetv);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.progressText = (TextView) convertView.findViewById(R.id.progresstv);
            holder.errorView = (View) convertView.findViewById(R.id.errorimg);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        ClothesPair item = items.get(position);

        // shouldShowDateHeader is called twice with no state change in between, so both calls
        // agree.
        holder.dateContainer
                .setVisibility(shouldShowDateHeader(position) ? View.VISIBLE : View.GONE);

        if (shouldShowDateHeader(position)) {
            holder.dateText.setText(AppUtils.formatMonthWeek(item.timeStamp));
            holder.timeText.setText(AppUtils.formatTime(item.timeStamp));
            holder.dayText.setText(AppUtils.formatDayLabel(item.timeStamp));

            // Recording the key keeps the header when this row is bound again.
            if (!this.shownKeys.contains(new DateKey(item.timeStamp, position))) {
                this.shownKeys.add(new DateKey(item.timeStamp, position));
            }
        }
        // The next bind's newer-than-last check reads this value.
        this.lastDate = item.timeStamp;

        if (TextUtils.isEmpty(item.title)) {
            holder.description.setVisibility(View.GONE);
        } else {
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(item.title);
		}

        // On a recycled row the tag still holds the URL of the item shown before, and that URL
        // goes to ImageLoader.prefetch before it is replaced.
        Object oldTag = holder.progressText.getTag();
        if (oldTag != null) {
            ImageLoader.prefetch(this.context, oldTag.toString());
        }

        String imageUrl =  imageUrlWithSize(item.originalImgUrl);
        
        holder.progressText.setTag(imageUrl);
        final TextView progressText = holder.progressText;
        // The progress and error views start hidden, and these same views are handed to the load
        // callback below.
        holder.progressText.setVisibility(View.GONE);
        holder.progressText.setText("0%");

        final View errorView = holder.errorView;
        errorView.setVisibility(View.GONE);

		ImageLoader.displayInImageWithListener("picwall", imageUrl,
				holder.image, R.drawable.mlg_picwall_default,
				new TaggedImageCallback(this, progressText, imageUrl, errorView));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        params.width = imageWidth;
        // A ratio of 0 is stored back as 1.0, which gives a square cell. With a 720 px screen
        // imageWidth is 360, so a ratio of 1.5 gives a cell 540 px tall.
        item.imageRatio = item.imageRatio == 0 ? 1.0 : item.imageRatio;
        params.height = (int) (imageWidth * item.imageRatio);
        holder.image.setLayoutParams(params);

        return convertView;
    }

}
