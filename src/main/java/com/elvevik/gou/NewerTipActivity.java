/*
 * Shows a two-page first-run guide in a ViewPager, with a row of dots that tracks the selected
 * page. onCreate inflates both pages up front and hands them to GuidePagerAdapter, which adds and
 * removes those same views rather than building new ones. The first page holds a toggle button
 * that starts selected. The second holds a start button that opens MainActivity, sets
 * should_show_newertip to false and finishes this activity. PageIndicator listens to the pager,
 * swaps dot images when a page is selected and draws itself through an alpha layer.
 */
package com.elvevik.gou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;

public class NewerTipActivity extends Activity implements View.OnClickListener {

    private ViewGroup indicatorContainer;
    private View selectAllButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startbut) {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            PreferenceStore.putBoolean("should_show_newertip", false);
            this.finish();
        } else if (v.getId() == R.id.selectinsallbut) {
            // Each click flips the selected state, which onCreate sets to true at start.
            selectAllButton.setSelected(!selectAllButton.isSelected());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mlg_newertip_viewpager);
        pager = (ViewPager) findViewById(R.id.viewpager);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Both pages are inflated without a parent and kept for the activity's lifetime. Their
        // buttons are looked up on the page views because the pages are not yet attached to the
        // window.
        ViewGroup[] viewList = new ViewGroup[2];
        viewList[0] = (ViewGroup) inflater.inflate(R.layout.mlg_newertip1, null);
        viewList[1] = (ViewGroup) inflater.inflate(R.layout.mlg_newertip2, null);
        startButton = viewList[1].findViewById(R.id.startbut);
        selectAllButton = viewList[0].findViewById(R.id.selectinsallbut);
        selectAllButton.setOnClickListener(this);
        selectAllButton.setSelected(true);
        startButton.setOnClickListener(this);
        GuidePagerAdapter adapter = new GuidePagerAdapter(this, viewList);
        pager.setAdapter(adapter);
        indicatorContainer = (ViewGroup) findViewById(R.id.indicator);
        PageIndicator indicator = new PageIndicator(this, adapter);
        // The container is cleared only when there is more than one page; the indicator is added
        // in either case.
        if (adapter != null && adapter.getCount() > 1) {
            indicatorContainer.removeAllViews();
        }
        indicatorContainer.addView(indicator);
        // The indicator gets page events directly to update its dots and alpha.
        pager.setOnPageChangeListener(indicator);
    }

    /**
     * Serves the prebuilt page array. instantiateItem adds pages[position] to the pager and
     * returns the view itself as the key, so isViewFromObject is an identity check and destroyItem
     * removes that same view. getCount returns 0 when the array is null.
     */
    private static class GuidePagerAdapter extends PagerAdapter {

        private ViewGroup[] pages;

        public GuidePagerAdapter(Context context, ViewGroup[] page) {
            this.pages = page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pages[position]);
            return pages[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private ViewPager pager;
    private View startButton;

    /**
     * Lays out one 8 dp dot per adapter page, spaced 8 dp apart, with dot 0 showing as selected at
     * first.
     */
    private class PageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

        private float alpha = 1f;

        public PageIndicator(Context context, PagerAdapter adapter) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < adapter.getCount(); ++i) {
                View dot = createIndicatorDot(context, i);

                // addView comes first because LinearLayout then supplies default
                // LinearLayout.LayoutParams, which the next line casts and resizes.
                addView(dot);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();
                params.width = AppUtils.DpUtils.dpToPx(NewerTipActivity.this, 8f);
                params.height = AppUtils.DpUtils.dpToPx(NewerTipActivity.this, 8f);
                params.rightMargin = AppUtils.DpUtils.dpToPx(NewerTipActivity.this, 8f);
                dot.setLayoutParams(params);
            }

        }

        private View createIndicatorDot(Context context, int i) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(i == 0 ? R.drawable.kd_newtip_point_select : R.drawable.kd_newtip_point_unselect);
            return iv;

        }

        /**
         * 设置整个的透明度值
         */
        private void setIndicatorAlpha(float alpha) {

            // Only an actual change stores the new value and triggers a redraw.
            if (this.alpha != alpha) {
                this.alpha = alpha;
                invalidate();
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {

            if (this.alpha != 1f) {
                // 未完全不透明时持续重绘
                invalidate();
            }
            // Alpha is scaled to 0–255 for the layer; 0.5 gives 127 after truncation.
            int a = (int) (alpha * 255);
            canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), a, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
            super.dispatchDraw(canvas);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Position plus offset gives the scroll position in pages. Past 1, the alpha becomes 2
            // minus that value, falling linearly from 1 at page 1 to 0 at page 2; for example,
            // 1.25 gives 0.75.
            float initial = arg0 + arg1;
            if (initial > 1) {
                setIndicatorAlpha(2 - initial);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Each child is cast to ImageView, which works because the constructor adds only dots
            // from createIndicatorDot. The dot at position gets the selected image and the rest
            // get the unselected one.
            for (int i = 0; i < this.getChildCount(); ++i) {
                ImageView child = (ImageView) this.getChildAt(i);

                child.setImageResource(position == i ? R.drawable.kd_newtip_point_select
                    : R.drawable.kd_newtip_point_unselect);
            }
        }
    }
}
