/*
 * Fills a shop header, inflated into this view, from a ShopDetailResult: image, name, counts,
 * rating, location, grade or platform logo, service tags, DSR entries and notice. shopType picks
 * the branches. Types 1 and 2 share the favourites block and guarantee tags, and type 1 also shows
 * grade and good-comment rate. Other types get the platform logo, plain service text and the other
 * favourites count. updateData can run again on the same view; the DSR row is rebuilt each time.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.request.ShopDetailRequest.ShopDetailResult;

/**
 *   页头
 */
public class ShopDetailView extends LinearLayout {
	private ShopDetailResult mShopDetailInfo;

	public ShopDetailView(Context context,ShopDetailResult shopDetailInfo ) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.mlg_shop_detail_header_new, this);
		updateData(shopDetailInfo);
	}

	private void initUI(ShopDetailResult shopDetailInfo) {
		// It is stored first because updateFavoriteNum, called below, reads its shopType.
		mShopDetailInfo = shopDetailInfo;
		ImageView shopDetailPageImg = (ImageView) findViewById(R.id.shopDetailPageImg);
		ImageLoader.displayInView("babysnap",shopDetailInfo.imgUrl,shopDetailPageImg,R.drawable.mlg_gradient_default_pic);
		TextView shopDetailPageName = (TextView) findViewById(R.id.shopDetailPageName);
		shopDetailPageName.setText(shopDetailInfo.entranceName);
		// For types other than 1 and 2, this text is overwritten further down with udcFavorite, so
		// that count is what stays shown.
		updateFavoriteNum(shopDetailInfo.getTotalFavorites());
		TextView goodCommentRate = (TextView) findViewById(R.id.goodCommentRate);
		goodCommentRate.setText(String.valueOf(shopDetailInfo.rate));
		TextView shoplocation = (TextView) findViewById(R.id.shoplocation);
		if(!TextUtils.isEmpty(shopDetailInfo.sellerLocus)){
			shoplocation.setText(shopDetailInfo.sellerLocus);
		}else{
			// A null or empty location shows "未知".
			shoplocation.setText("未知");
		}
		
		if(shopDetailInfo.shopType == 1) {
			ViewGroup viewGroup = (ViewGroup)findViewById(R.id.detailShopGrade);
			MallHelper.showSellerLevel(shopDetailInfo.shopType,shopDetailInfo.shopGrade,viewGroup);
		}else {
			ImageView imageView = (ImageView) findViewById(R.id.platformlog);
			ImageLoader.displayInImageWithListener("constants",shopDetailInfo.thirdPlatformSmallLogo,imageView,R.drawable.mlg_gradient_default_pic,new PlatformLogoCallback(this));
		}

		if(!TextUtils.isEmpty(shopDetailInfo.shopService)) {
			if (shopDetailInfo.shopType == 1 || shopDetailInfo.shopType == 2) {
				ViewGroup detailShopService = (ViewGroup)findViewById(R.id.detailShopService);
				MallHelper.showGuarantees(shopDetailInfo.shopType, shopDetailInfo.shopService, detailShopService);
			} else {
				TextView servicetext = (TextView) findViewById(R.id.servicetext);
				// The pipe is escaped because replaceAll takes a regex, where | means alternation.
				// For example, "a|b|c" becomes "a b c".
				String serviceContent = shopDetailInfo.shopService.replaceAll("\\|", " ");
				// For type 3 with a non-empty rate and self false, the rate replaces the service
				// list entirely.
				if (shopDetailInfo.shopType == 3 && !TextUtils.isEmpty(shopDetailInfo.rate) && !shopDetailInfo.self) {
					serviceContent = "服务评价：" + shopDetailInfo.rate;
				}

				servicetext.setText(serviceContent);
			}
		}

		if (shopDetailInfo.shopType == 1 || shopDetailInfo.shopType == 2) {
			// Blocks are only ever set VISIBLE here; nothing in this class sets them back to
			// hidden.
			View shopinfo = findViewById(R.id.taobaoshopinfo);
			shopinfo.setVisibility(View.VISIBLE);
		}else {
			View otherparent = findViewById(R.id.otherfavoriteparent);
			otherparent.setVisibility(View.VISIBLE);
			TextView otherfavorite = (TextView) findViewById(R.id.otherfavorite);
			otherfavorite.setText("收藏数:" + shopDetailInfo.udcFavorite);
		}

		if(shopDetailInfo.shopType == 1) {
			View goodComment = findViewById(R.id.goodComment);
			goodComment.setVisibility(View.VISIBLE);
		}

		LinearLayout dsrLayout = (LinearLayout)findViewById(R.id.dsrParentView);
		// Clearing first keeps a repeated update from appending duplicate entries.
		dsrLayout.removeAllViews();
		dsrLayout.setVisibility(shopDetailInfo.services.size() > 0 ? View.VISIBLE : View.GONE);
		for(int i=0;i<shopDetailInfo.services.size();i++) {
			DSRView dsrView = new DSRView(getContext(),shopDetailInfo.services.get(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.weight = 1.0f;
			dsrLayout.addView(dsrView, lp);

			// Separators go only between entries, so n entries get n-1 separators.
			if (i < shopDetailInfo.services.size()-1) {
				ImageView iv = new ImageView(getContext());
				iv.setBackgroundResource(R.drawable.mlg_point_bg_v);
				LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				dsrLayout.addView(iv, lp2);
			}

			// With four or more entries, the content text shrinks to 11 so the row fits.
			if(shopDetailInfo.services.size() >= 4) {
				dsrView.setContextTextSize(11);
			}
		}

		// A null sellerDef or an empty notice leaves the notice view as the layout defines it.
		if (shopDetailInfo.sellerDef != null && !TextUtils.isEmpty(shopDetailInfo.sellerDef.notice)) {
			TextView noticeText = (TextView) findViewById(R.id.notice_content);
			noticeText.setText(shopDetailInfo.sellerDef.notice);
			View noticeview = findViewById(R.id.noticeview);
			noticeview.setVisibility(View.VISIBLE);
		}

	}


	public void updateData(ShopDetailResult shopDetailInfo) {
		initUI(shopDetailInfo);
	}

	/**
	 * Needs mShopDetailInfo, which initUI sets, so it works only after the first update. A count
	 * above 9,999,999, such as 12,000,000, shows "9999999" with the plus marker.
	 */
	public void updateFavoriteNum(long favoriteNum) {
		if(mShopDetailInfo.shopType == 1 || mShopDetailInfo.shopType == 2){
			TextView attentionNum = (TextView)findViewById(R.id.attentionNum);
			if(favoriteNum > 9999999) {
				attentionNum.setText(String.valueOf("9999999"));
				View attentionPlus = findViewById(R.id.attentionPlus);
				attentionPlus.setVisibility(View.VISIBLE);
			}else {
				attentionNum.setText(String.valueOf(favoriteNum));
			}
		}else {
			TextView otherfavorite = (TextView) findViewById(R.id.otherfavorite);
			otherfavorite.setText("收藏数:" + favoriteNum);
		}
	}

}
