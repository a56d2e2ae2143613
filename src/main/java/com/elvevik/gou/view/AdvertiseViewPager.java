/*
 * Ad carousel that wraps a ViewPager inflated from a layout, with an AdvertisePagerAdapter
 * building one AdvertiseView per ad. Auto-play runs on a Handler message with what 0: each
 * delivery advances one page, wrapping to the first, and queues the next. The dot indicator also
 * reschedules on every page change, so a manual swipe restarts the full interval. setShowIndicator
 * reads the current adapter, so call setPagerAdapter first.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.request.AdRequest.AdItem;

import java.util.List;

/**
 * 广告位ViewPager 提供广告位数据展示 
 */
public class AdvertiseViewPager extends LinearLayout {

    private ViewPager mViewPager;

    public AdvertiseViewPager(Context context) {
        this(context, null);
    }

    public AdvertiseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.mlg_advertise_viewpager, this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * Delay between automatic page changes in milliseconds, 6000 by default; a message already
     * queued keeps the delay it was sent with.
     */
    private long mTimeSpan = 6 * 1000;
    /**
     * True from a successful startAutoPlay until stopAutoPaly; the indicator checks it before
     * rescheduling.
     */
    private boolean isRunning = false;
    /**
     * Each message both advances the page and queues the next one, so one pending message keeps
     * the loop going until it is removed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            doBroadcast();
            scheduleNextBoradcast();
        };
    };

    final void doBroadcast() {
        PagerAdapter adapter = mViewPager.getAdapter();

        // Wraps around: with 3 pages and current item 2, next is 3, which equals the count, so it
        // becomes 0.
        int nextitem = mViewPager.getCurrentItem() + 1;

        if (nextitem == adapter.getCount())
            nextitem = 0;

        mViewPager.setCurrentItem(nextitem);
    }

    private void scheduleNextBoradcast() {
        // 清空掉以前的Message，统一只发一条broadcast的消息。
        mHandler.removeMessages(0);

        // The message code 0 must match the one removed here and in stopAutoPaly, or stray
        // messages would survive a stop.
        Message msg = mHandler.obtainMessage(0);

        mHandler.sendMessageDelayed(msg, mTimeSpan);
    }

    /**
     * Clears the adapter's list in place; since the adapter keeps the list it was constructed
     * with, the caller's list is emptied too.
     */
    public void clearAllData() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (null != adapter) {
            ((AdvertisePagerAdapter) adapter).cleanData();
        }
    }

    public int getCount() {
        PagerAdapter adapter = mViewPager.getAdapter();
        return null == adapter ? 0 : adapter.getCount();
    }

    /**
     * Returns the adapter's live list, not a copy, or null when no adapter is set.
     */
    public List<AdItem> getData() {
        PagerAdapter adapter = mViewPager.getAdapter();
        return null != adapter ? ((AdvertisePagerAdapter) adapter).getData() : null;
    }

    /**
     * The default placeholder is hidden and emptied only when the adapter has items; a null or
     * empty adapter leaves it as it is.
     */
    public void setPagerAdapter(AdvertisePagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        if (null != adapter && adapter.getCount() > 0) {
            mViewPager.setVisibility(View.VISIBLE);
            findViewById(R.id.defaultad).setVisibility(View.GONE);
            ((ViewGroup) findViewById(R.id.defaultad)).removeAllViews();
        }
    }

    public void setShowIndicator(boolean showIndicator) {
        PagerAdapter adapter = mViewPager.getAdapter();
        // The indicator constructor reads adapter.getCount(), so an adapter must already be set.
        AdvertiseIndicator indicator = new AdvertiseIndicator(getContext(), adapter);
        // Dots are added only for two or more pages, but the listener below is always installed so
        // auto-play rescheduling still works without visible dots.
        if (null != adapter && adapter.getCount() > 1 && showIndicator) {
            ((ViewGroup) findViewById(R.id.indicator)).removeAllViews();
            ((ViewGroup) findViewById(R.id.indicator)).addView(indicator);
        }
        mViewPager.setOnPageChangeListener(indicator);
    }

    public void setTimeSpan(long timeSpan) {
        this.mTimeSpan = timeSpan;
    }

    public void startAutoPlay() {
        if (!isRunning) {
            PagerAdapter adapter = mViewPager.getAdapter();
            // With zero or one page nothing is queued and isRunning stays false, so calling again
            // after data arrives can still start playback.
            if (null != adapter && adapter.getCount() > 1) {
                Message msg = mHandler.obtainMessage(0);
                mHandler.sendMessageDelayed(msg, mTimeSpan);
                isRunning = true;
            }
        }
    }

    public void stopAutoPaly() {
        // After this, page changes no longer reschedule because isRunning is false.
        mHandler.removeMessages(0);
        isRunning = false;
    }

    public class AdvertiseIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

        /**
         * Builds one dot per page, with the first dot selected to match the pager's starting page.
         */
        public AdvertiseIndicator(Context context, PagerAdapter adapter) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = createOnePointView(context, i);
                addView(view);
                // The cast holds because addView into a LinearLayout assigns
                // LinearLayout.LayoutParams; each dot becomes 8dp square with an 8dp gap on its
                // right.
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                params.width = AppUtils.DpUtils.dpToPx(context, 8.0F);
                params.height = AppUtils.DpUtils.dpToPx(context, 8.0F);
                params.rightMargin = AppUtils.DpUtils.dpToPx(context, 8.0F);
                view.setLayoutParams(params);
            }
        }

        private View createOnePointView(Context context, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource((position == 0) ? R.drawable.mlg_point_select
                    : R.drawable.mlg_point_unselect);
            return imageView;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Highlights only the dot whose index equals the selected page.
            for (int i = 0; i < getChildCount(); i++) {
                ImageView imageView = (ImageView) getChildAt(i);
                imageView.setImageResource((position == i) ? R.drawable.mlg_point_select
                        : R.drawable.mlg_point_unselect);
            }
            // When the handler advances a page, this reschedule and the handler's own one collapse
            // into a single message through removeMessages.
            if (isRunning) {
                scheduleNextBoradcast();
            }
        }
    }

    /**
     * Builds pages on demand: instantiateItem adds a new AdvertiseView to the pager and
     * destroyItem removes it.
     */
    public static  class AdvertisePagerAdapter extends PagerAdapter {

        private List<AdItem> mData;
        private String mPostion;
        private Context mContext;

        public AdvertisePagerAdapter(Context context, List<AdItem> datas, String position) {
            this.mData = datas;
            this.mPostion = position;
            this.mContext = context;
        }

        public void cleanData() {
            if (null != mData) {
                mData.clear();
                // Notifying lets the pager drop its pages now that getCount returns 0.
                notifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return null == mData ? 0 : mData.size();
        }

        public List<AdItem> getData() {
            return null != mData ? mData : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AdvertiseView view = new AdvertiseView(mContext, mPostion);
            // Position indexes the list directly, so the list must not shrink without
            // notifyDataSetChanged.
            AdItem data = mData.get(position);
            view.setData(data);
            ImageLoader.displayInView("advertise", data.imgUrl, view,
                    R.drawable.mlg_advetise_defaultpic);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object returned by instantiateItem is the view itself, so identity
            // comparison is enough.
            return arg0 == arg1;
        }
    }
}
