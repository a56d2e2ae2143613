/*
 * Vertical header for a similar-products list. With a price history, it inflates a top block
 * holding a PriceCurveView with 12 sp labels and texts for the highest, current and lowest prices.
 * It always appends a tip text view with id 1000. setNoData finds that view by id to swap its
 * text, so no other child may reuse that id.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.filter.ProductInfo.PriceHistory;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PriceFormatter;

/**
 *   同款相似宝贝页头
 */
public class SimilarCompareHeaderView extends LinearLayout {
	private PriceHistory mPriceCurve;
	private PriceCurveView mPriceCurveView;
	public SimilarCompareHeaderView(Context context, PriceHistory priceCurve) {
		super(context);
		mPriceCurve = priceCurve;
		setOrientation(VERTICAL);
		init();
	}
	private void init() {
		final int KMargin = AppUtils.DpUtils.dpToPx(getContext(), 5);
		// The same params serve both added views: full width, height wrapping content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(mPriceCurve != null) {
			// Padding is applied only when the curve block is shown.
			setPadding(KMargin, AppUtils.DpUtils.dpToPx(getContext(), 8), KMargin, 0);
			View topView = LayoutInflater.from(getContext()).inflate(R.layout.mlg_similar_compare_top_vg, null);
			mPriceCurveView = (PriceCurveView)topView.findViewById(R.id.price_curve);
			// Called before the view is attached and measured, which PriceCurveView needs because
			// its onMeasure reads what init sets.
			mPriceCurveView.init(mPriceCurve, TypedValue.COMPLEX_UNIT_SP, 12);

			TextView highest = (TextView)topView.findViewById(R.id.highest_price);
			TextView current = (TextView)topView.findViewById(R.id.current_price);
			TextView lowest = (TextView)topView.findViewById(R.id.lowest_price);

			String highText = "最高:￥" + PriceFormatter.formatPrice(mPriceCurve.maxPrice);
			String currentText = "当前:￥" + PriceFormatter.formatPriceString(mPriceCurve.currency);
			String lowestText = "最低:￥" + PriceFormatter.formatPrice(mPriceCurve.minPrice);

			// Passing through Html.fromHtml renders any markup in these strings instead of showing
			// it literally.
			highest.setText(Html.fromHtml(highText));
			current.setText(Html.fromHtml(currentText));
			lowest.setText(Html.fromHtml(lowestText));
			addView(topView,lp);
		}

		TextView tipTextView = new TextView(getContext());
		tipTextView.setTextSize(13);
		tipTextView.setId(1000);
		tipTextView.setTextColor(getContext().getResources().getColor(R.color.mlg_baby_detail_viewpager_tv_color));
		tipTextView.setPadding(KMargin,KMargin,KMargin,0);
		tipTextView.setText("同款相似宝贝");
		addView(tipTextView,lp);
	}

	public void setNoData() {
		TextView tipTextView = (TextView)findViewById(1000);
		tipTextView.setText("暂无比价商品");
	}
}
