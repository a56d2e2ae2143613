/*
 * Banner tile for a HistoryItem. It loads the picture URL held in summary into the ad image and
 * sets the image height from screen width times the item's weight. A tap anywhere on the view
 * opens BabyDetailActivity with this item.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.helper.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题
 */
public class ThemeView extends LinearLayout implements View.OnClickListener{
	public ThemeView(Context context,HistoryItem picwallItem) {
		super(context);
		this.mPicwallItem = picwallItem;
		LayoutInflater.from(context).inflate(R.layout.mlg_theme_view, this);
		ImageView mAdview = (ImageView)findViewById(R.id.adview);
		ImageLoader.displayInImage("advertise", mPicwallItem.summary,mAdview);
		adjustAdvertiseHeight(mPicwallItem.weight);
		setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	    Intent intent = new Intent(getContext(), BabyDetailActivity.class);
	    List<HistoryItem> list = new ArrayList<HistoryItem>();
	    list.add(mPicwallItem);
	    // The raw ArrayList cast selects the Serializable overload of putExtra, so the single item
	    // goes out as a one-element list.
	    intent.putExtra("mul_products",(ArrayList)list);
	    getContext().startActivity(intent);
	}
	
    private HistoryItem mPicwallItem ;
	private void adjustAdvertiseHeight(double weight) {
		ImageView view  = (ImageView)findViewById(R.id.adview);
		if(view != null) {
			LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams)view.getLayoutParams();
			// For example, a 1080 px wide screen with weight 0.4 gives a 432 px tall image.
			lp.height = (int)Math.round(AppUtils.getScreenWidth(AppUtils.getAppContext()) * weight);
			view.setLayoutParams(lp);
		}
	}
	
	public void hiddenADView() {
	    // GONE also removes the image's space from the layout, unlike INVISIBLE.
	    findViewById(R.id.adview).setVisibility(View.GONE);
	}

}
