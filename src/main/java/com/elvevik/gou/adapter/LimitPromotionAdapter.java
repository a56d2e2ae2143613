/*
 * Binds a list of timed-promotion products to rows and keeps each row's countdown, buy button and
 * image-loading state in step with its item. getView inflates or recycles a row, fills in names
 * and prices, and starts an image load whose callback checks the progress view's tag. It then
 * calls updateCountdown without a tick to show the current count. The tick path calls
 * updateCountdown with tick true, which lowers the item's two counters and may switch it to the
 * notice state or remove it. The adapter edits the list it was given, and a buy click in an open
 * sale opens the detail screen with the items from that row onward.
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
import com.elvevik.gou.helper.AppConfig;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PriceFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LimitPromotionAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * This is the constructor's list itself, not a copy, so clear, removeAt, addAll and countdown
     * removals change the caller's list too.
     */
    private List<ProductItem> items;
    private Context context; 

    /**
     * openDetail wraps this in a Messenger so the detail screen can send messages back to whoever
     * owns the handler.
     */
    private Handler handler;

    public LimitPromotionAdapter(Context context, List<ProductItem> items,
                                 Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;

        this.inflater = LayoutInflater.from(context);
    }

    // image URLs end in "_<width>x<height>.<ext>"; returns height/width or 0
    private double parseImageRatio(String purl){
        double ratio = 0;
        // Only URLs that contain this marker are parsed; all others return 0. purl must not be
        // null, because this call runs outside the try.
        if(purl.indexOf("geilicdn") >= 0){
            try {
                int idx = purl.lastIndexOf("_");
                int idy = purl.lastIndexOf(".");
                // Takes the text between the last underscore and the last dot. If the dot comes
                // first, substring throws and the catch leaves the ratio at 0.
                String wh = purl.substring(idx+1,idy);

                String[] parts = wh.split("x");
                if(parts.length == 2){
                    int width = Integer.parseInt(parts[0]);
                    int height = Integer.parseInt(parts[1]);

                    // Example: "640x960" splits into width 640 and height 960, giving 960 / 640.0
                    // = 1.5. The string round trip only makes the division floating point.
                    ratio = height/Double.parseDouble(width+"");
                }
            } catch (Exception e) {
                // malformed size suffix: keep ratio 0
            }
        }

        return ratio;
    }


    private String formatCountdown(long second) {
        // This text is returned unchanged when second is 0 or negative.
        String ret = "00时00分";

        if (second > 0) {
            // Example: 3725 seconds gives 1 hour, (3725 % 3600) / 60 = 2 minutes and 5 seconds,
            // each passed to AppUtils.formatNumber with width 2 and joined as
            // hours:minutes:seconds. Hours do not wrap at 24, so 90000 seconds gives 25 hours.
            int h_int = (int) (second / 3600);
            String h_str = AppUtils.formatNumber(h_int, 2);

            int m_int = (int) ((second % 3600) / 60);
            String m_str = AppUtils.formatNumber(m_int, 2);

            int s_int = (int) ((second % 3600) % 60);
            String s_str = AppUtils.formatNumber(s_int, 2);

            ret = h_str + ":";
            ret = ret + m_str + ":";
            ret = ret + s_str;
        }

        return ret;
    }

    /**
     * Copies the items from position to the end, so the detail screen's first product is the one
     * clicked. With 10 items and position 7, it gets items 7, 8 and 9. The cast relies on
     * ArrayList being Serializable, and ProductItem must be Serializable as well for the list to
     * be written into the Intent.
     */
    void openDetail(ProductItem product,int position){
        Intent intent = new Intent(context,BabyDetailActivity.class);

        List<ProductItem> subList = new ArrayList<ProductItem>();
        List<ProductItem> orig = getItems();
        for(int i = position;i < orig.size();i++){
            subList.add(orig.get(i));
        }

        intent.putExtra("products",(Serializable)subList);

        // The Messenger carries the handler across to the detail screen, and lastPosition tells it
        // which row the sublist starts at.
        Messenger mess = new Messenger(handler);
        intent.putExtra("lastPosition", position);
        intent.putExtra("handler", mess);
        context.startActivity(intent);

    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes by index from the shared list. position must lie between 0 and getCount() - 1, or
     * List.remove throws.
     */
    public void removeAt(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Shows the row's countdown; only the one-second tick (tick true) counts one second off both
     * countdowns, a bind in getView does not.
     */
    public void updateCountdown(int position, TextView countdownView, boolean tick) {

        // From here on the code uses the item object rather than the index, so the posted removal
        // below still finds the item even if the list shifts first.
        final ProductItem item = items.get(position);

        if (tick) {
            // Both counters are in seconds and keep falling below zero. A negative remainStartTime
            // marks the sale as started.
            item.preference.remainStartTime = item.preference.remainStartTime - 1;

            item.preference.remainTime = item.preference.remainTime - 1;
        }

        long startcd = item.preference.remainStartTime;
        long endcd = item.preference.remainTime;

        // A tick that brings the start count to exactly 0 switches to status 1, which shows the
        // notice.
        if (tick && startcd == 0) {
            item.preference.dateType = 1;
        }

        // For dateType 0, a start count below zero means the sale is open and the end count is
        // shown. A start count of zero or more is shown as is, so a bind with startcd 0 shows
        // formatCountdown's default text. Any dateType other than 0 or 1 leaves the text as it
        // was.
        if (item.preference.dateType == 0) {
            if (startcd < 0) {
                if (endcd == 0) {
                    // Removed later on the main thread, so positions do not shift under a layout
                    // pass or the tick's loop; this view's text is left unchanged.
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // remove(Object) removes the first matching entry, or nothing if an
                            // earlier posted removal already took this item out.
                            items.remove(item);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // A negative end count is shown as its absolute value; for example, -30 shows
                    // as 30 seconds.
                    String cdstr = formatCountdown(Math.abs(endcd));
                    countdownView.setText("疯抢进行中 " + cdstr);
                }
            } else {
                String cdstr = formatCountdown(Math.abs(startcd));
                countdownView.setText("疯抢倒计时 " + cdstr);

            }
        } else if (item.preference.dateType == 1) {
            // The notice text comes from AppConfig and replaces any countdown once dateType is 1.
            countdownView.setText(AppConfig.getPromotionNotice());
        }
    }

    /**
     * Null or empty input is ignored and triggers no redraw.
     */
    public void addAll(List<ProductItem> addItems){
        if(addItems != null && addItems.size() > 0){
            items.addAll(addItems);
            notifyDataSetChanged();
        }
    }

    public List<ProductItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    /**
     * Holds a row's child views and is stored as the row's tag, so findViewById runs only when a
     * row is first inflated.
     */
    private class ViewHolder {
        public ImageView image;
        public TextView nameText;
        public TextView priceText;
        public TextView oldPriceText;
        public TextView soldOutText;

        public TextView discountText;

        public TextView timeText;
        public Button buyButton;

        public TextView progressText;
        public View errorImage;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.mlg_limit_promotion, null);
            holder = new ViewHolder();

            convertView.setTag(holder);

            holder.image = (ImageView) convertView
                    .findViewById(R.id.babysnapIV);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.babynameTV);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.priceTV);
            holder.oldPriceText = (TextView) convertView
                    .findViewById(R.id.oldpriceTV);
            holder.soldOutText = (TextView) convertView
                    .findViewById(R.id.soldoutTV);
            holder.discountText = (TextView) convertView
                    .findViewById(R.id.zhekoutv);

            holder.timeText = (TextView) convertView
                    .findViewById(R.id.timeTV);

            holder.buyButton = (Button) convertView
                    .findViewById(R.id.flagbut);

            holder.progressText = (TextView) convertView.findViewById(R.id.progresstv);

            holder.errorImage = convertView.findViewById(R.id.errorimg);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final ProductItem item = this.items.get(position);

        final TextView valueTV = holder.progressText;
        // Tagging the progress text with the photo URL lets the image callback's runnables ignore
        // a load whose row has since been recycled for another product.
        valueTV.setTag(item.photoUrl);
        // Recycled rows keep their old state, so the progress and error views are reset here. Only
        // the callback's main-thread runnables show them again.
        holder.progressText.setVisibility(View.GONE);
        holder.progressText.setText("0%");

        final View loadingView = holder.errorImage;
        loadingView.setVisibility(View.GONE);

        // The callback holds this row's views and item. Its load-start, progress and error
        // runnables act only while the tag set above still matches.
        ImageLoader.displayInImageWithListener("babydetail",item.photoUrl,holder.image, R.drawable.mlg_gradient_default_pic, new ProductImageCallback(this, valueTV, item, loadingView));
        holder.nameText.setText(item.name);

        holder.priceText.setText(item.getDisplayPrice());
        // Hidden first so a recycled row does not keep an earlier product's struck-through price.
        holder.oldPriceText.setVisibility(View.GONE);

        String originPrice = "￥"
                + PriceFormatter.formatPriceString(item.originalPrice);
        String curPrice = item.getDisplayPrice();
        // The comparison is on text: the old price shows only when its "￥"-prefixed formatted form
        // differs from getDisplayPrice's text.
        if (!originPrice.equals(curPrice)) {

            holder.oldPriceText.setText(originPrice);

            // setFlags replaces the whole flag set and drops anti-aliasing, which the next line
            // turns back on.
            holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldPriceText.getPaint().setAntiAlias(true);
            holder.oldPriceText.setVisibility(View.VISIBLE);
        }

        // Reset on every bind, then shown only when the item has a non-empty discount.
        holder.discountText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.preference.discount)) {
            holder.discountText.setText(item.preference.discount);
            holder.discountText.setVisibility(View.VISIBLE);
        }

        holder.soldOutText.setText("月销量：" + item.soldout);
        // Shown only when the sales count is positive.
        holder.soldOutText.setVisibility(item.soldout > 0 ? View.VISIBLE
                : View.GONE);

        // The tag reads "time_" plus the row index, for example "time_3" for row 3.
        holder.timeText.setTag("time_" + position);
        // A bind only shows the countdown; the tick alone counts seconds off.
        updateCountdown(position, holder.timeText, false);

        // Read after updateCountdown so the button matches the countdown just shown.
        long startcd = item.preference.remainStartTime;

        // Cleared first so a recycled button cannot keep another row's listener; only an open sale
        // sets a new one.
        holder.buyButton.setOnClickListener(null);

        // This follows updateCountdown's states. dateType 0 with a negative start count is an open
        // sale, and with zero or more it is upcoming. Any other dateType gets the not-started
        // label.
        if (item.preference.dateType == 0) {

            if (startcd < 0) {

                holder.buyButton.setText("立即抢购");
                holder.buyButton.setBackgroundResource(R.drawable.mlg_red_big_bug);
                // The listener captures this item and position at bind time. Each rebind replaces
                // it, so they always match the row shown.
                holder.buyButton.setOnClickListener(new LimitPromotionBuyClickListener(this,item,position));
            } else {
                holder.buyButton.setText("即将开始");
                holder.buyButton
                        .setBackgroundResource(R.drawable.mlg_blue_big_bug);

            }
        } else {
            holder.buyButton.setText("暂未开始");
            holder.buyButton
                    .setBackgroundResource(R.drawable.mlg_tomorow_start_normal);

        }

        // Padding is set after setBackgroundResource, which may apply the drawable's own padding.
        // It adds 25dp on the left and right and none on top or bottom.
        holder.buyButton.setPadding(AppUtils.DpUtils.dpToPx(convertView.getContext(), 25), 0, AppUtils.DpUtils.dpToPx(convertView.getContext(), 25), 0);

        // When the URL carries a size, the image fills the screen width less 32dp and keeps the
        // parsed aspect ratio. For example, if that width comes to 984px and the ratio is 1.5, the
        // height is 1476px. A ratio of 0 leaves the layout params untouched.
        double ratio = parseImageRatio(item.photoUrl);
        if(ratio > 0){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            lp.width = AppUtils.getScreenWidth(AppUtils.getAppContext())-AppUtils.DpUtils.dpToPx(AppUtils.getAppContext(),32);
            lp.height = (int)(lp.width*ratio);
        }

        return convertView;

    }

}
