/*
 * Header view of a product detail page, filled once in the constructor from a ProductInfo: photo
 * with load progress, current price with an optional struck-through market price, a decorated
 * description, favorite count, comment and shop buttons, a zoom hint and a lowest-price badge. It
 * also preloads the first detail image into an off-screen WebView when on Wi-Fi. Callers later
 * push similar-product data through updateCompareInfo and refresh updateFavoriteStatus, and must
 * call onDestroyView to release the WebView. A null model leaves the view empty, and the update
 * methods assume a model was given.
 */
package com.elvevik.gou.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.BabyCommentActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.ShopDetailActivity;
import com.elvevik.gou.cache.CachedBitmap;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductInfo;
import com.elvevik.gou.filter.ProductInfo.ProductDetail;
import com.elvevik.gou.filter.ProductInfo.Promotion;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.helper.PriceFormatter;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.SimilarProductRequest.SimilarProduct;

import java.util.List;

/**
 * 
 * description: 宝贝详情首页view
 */
public class BabyDetailView extends LinearLayout implements View.OnClickListener {
    private Logger logger = LoggerFactory.getDefaultLogger();
    /**
     * The zoom hint is shown while the "tip_zoom" preference is below 3; this class only reads
     * that counter.
     */
    public static final int ZOOM_TIP_COUNT = 3;
    /**
     * The favorite count is shown only when it exceeds 50, that is from 51 upward.
     */
    private static final int MIN_FAV_COUNT = 50;
    private WebView mWebView;
    /**
     * Keeps preLoadImg from loading the same HTML twice on one instance.
     */
    private boolean hasPreload = false;
    private ProductInfo mBabyDetailModel;

    public BabyDetailView(Context context, final ProductInfo model) {
        super(context);
        if (model != null) {
            mBabyDetailModel = model;
            inflate(context, R.layout.mlg_baby_detail_header_new, this);
            updateBabySnap((ImageView) findViewById(R.id.baby_image));
            if (!TextUtils.isEmpty(model.subtitle))
                ((TextView) findViewById(R.id.buytv)).setText(model.subtitle);
            updateFavoriteStatus();
            Promotion promotion = model.getPromotion();
            TextView marketPrice = (TextView) findViewById(R.id.marketPrice);
            TextView preferencePrice = (TextView) findViewById(R.id.preferencePrice);
            // Used as the struck-through market price when there is a promotion, otherwise as the
            // main price.
            String oldPrice = PriceFormatter.formatPriceString(mBabyDetailModel.getOldPrice());
            if (promotion != null) {
                marketPrice.setVisibility(View.VISIBLE);
                // Replaces the paint flags with strike-through plus anti-aliasing.
                marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                marketPrice.setText("￥" + oldPrice);
                preferencePrice.setText("￥" + PriceFormatter.formatPriceString(promotion.price));
            } else {
                marketPrice.setVisibility(View.GONE);
                preferencePrice.setVisibility(View.VISIBLE);
                preferencePrice.setText("￥" + oldPrice);
            }

            TextView babyDesc = (TextView) findViewById(R.id.babyDescription);
            String desc = mBabyDetailModel.getName();
            if (TextUtils.isEmpty(desc)) {
                desc = "还没有添加任何商品描述～";
            }
            ProductDetail shopDetail = mBabyDetailModel.getDetail();
            // Only shop status 1 or 2 gets decorated: a trailing "包邮" is cut, runs of spaces
            // collapse to one, then a suffix is rebuilt. With an active promotion and stock 12 the
            // text ends "（包邮，最近售出：12 件）"; with no active promotion and stock 0 no suffix is added.
            if (shopDetail != null && (shopDetail.status == 1 || shopDetail.status == 2)) {
                if (desc.endsWith("包邮")) {
                    desc = desc.substring(0, desc.length() - 2);
                }
                desc = desc.trim().replaceAll("( )+", " ");
                String extraMsg = "";
                if(promotion != null && promotion.active)
                {
                	extraMsg += "包邮";
                }
                if (mBabyDetailModel.getStock() > 0) {
                	if(extraMsg.length() > 0)
                	{
                		extraMsg += "，";
                	}
                    extraMsg += "最近售出：" + mBabyDetailModel.getStock() + " 件";
                }
                if(!TextUtils.isEmpty(extraMsg))
                {
                	desc += "（" + extraMsg + "）";
                }
            }

            // Bracketed forms are removed before the bare marker; the reverse order would leave
            // empty brackets behind.
            desc = desc.replaceAll("【口袋特惠】", "");
            desc = desc.replaceAll("<口袋特惠>", "");
            desc = desc.replaceAll("口袋特惠", "");
            babyDesc.setText(desc);

            findViewById(R.id.pricemap).setOnClickListener(this);
            findViewById(R.id.comment).setOnClickListener(this);
            findViewById(R.id.shopbut).setOnClickListener(this);

            // Without attributes the comment button is hidden and the shop button is pinned to the
            // parent's right edge.
            if (mBabyDetailModel.getAttributes() == null
                    || mBabyDetailModel.getAttributes().size() == 0) {
                findViewById(R.id.comment).setVisibility(View.GONE);
                View shopView = findViewById(R.id.shopbut);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shopView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                shopView.setLayoutParams(params);
            }

            // The shop button shows only when detail exists and is purchasable, which is the same
            // check switchBabyShop makes.
            findViewById(R.id.shopbut).setVisibility(
                    shopDetail != null && shopDetail.isPurchasable() ? View.VISIBLE : View.GONE);
            preLoadImg();
            if (PreferenceStore.getInt("tip_zoom", 0) < ZOOM_TIP_COUNT) {
                findViewById(R.id.zoom).setVisibility(View.VISIBLE);
                final Animation animation = AnimationUtils.loadAnimation(AppUtils.getAppContext(),
                        R.anim.mlg_tip_fade_out);
                findViewById(R.id.zoom).startAnimation(animation);
            }
            
            // The lowest-price badge shows when the current price exactly equals the lowest and
            // the history has a real range (highest above lowest). A non-numeric currency
            // throws here.
            if(null!=mBabyDetailModel.priceHistory&&Float.parseFloat(mBabyDetailModel.priceHistory.currency)==mBabyDetailModel.priceHistory.minPrice&&mBabyDetailModel.priceHistory.maxPrice>mBabyDetailModel.priceHistory.minPrice){
                findViewById(R.id.lowestPrice).setVisibility(View.VISIBLE);
            }
            
            // Logs the shop status used in the description check above.
            if(null!=shopDetail)
                logger.debug("shop type:"+shopDetail.status);
            
        }
    }

    /**
     * 转化旧价格，若有折扣，显示折扣价
     */
    private float getBabyPrice() {
        // The promotion price replaces the old price; a parse failure keeps what was set so far,
        // so 0 if the old price fails or the old price if only the promotion price fails. For
        // example, old "99.00" and promotion "79.00" give 79.0.
        float price = 0f;
        try {
            price = Float.parseFloat(mBabyDetailModel.getOldPrice());
            Promotion promotion = mBabyDetailModel.getPromotion();
            if (promotion != null) {
                price = Float.parseFloat(promotion.price);
            }
        } catch (Exception e) {
        }
        return price;
    }

    private float getMinPrice(List<SimilarProduct> datas) {
        // Float.MAX_VALUE means nothing parsed; a parse failure ends the loop with the minimum of
        // the items before it, so prices "30", "abc", "10" give 30.
        float minPrice = Float.MAX_VALUE;
        try {
            for (int i = 0; i < datas.size(); i++) {
                minPrice = Math.min(minPrice, Float.parseFloat(datas.get(i).price));
            }
        } catch (Exception e) {
        }
        return minPrice;
    }

    /**
     * 是否已经收藏
     */
    private boolean isFavorite() {
        // Favorite state is read from the model's available flag.
        return mBabyDetailModel.available;
    }

    private void onComment() {
        // Runs with the comment event resource before the attribute check, so it happens even when
        // no comments exist.
        LoggerFactory.initialize(getContext(), R.string.umeng_event_babydetail_comment);
        if (mBabyDetailModel.getAttributes() == null || mBabyDetailModel.getAttributes().size() == 0) {
            Toast.makeText(getContext(), "该商品暂无评论", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getContext(), BabyCommentActivity.class);
        intent.putExtra("comments", mBabyDetailModel.getAttributes());
        getContext().startActivity(intent);
    }

    /**
     * 进入宝贝所属商户的首页
     */
    private void switchBabyShop() {
        // Reads the detail field directly; the shop button is only visible when this is true, so
        // clicks normally pass.
        if (mBabyDetailModel.detail.isPurchasable()) {
            Intent intent = new Intent(getContext(), ShopDetailActivity.class);
            intent.putExtra("subappname", mBabyDetailModel.getDetail().name);
            intent.putExtra("refer", "getItemInfo_2.do");
            // CLEAR_TOP with SINGLE_TOP brings back an existing ShopDetailActivity in the task
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            // Suppressing the transition needs an Activity context, so this view must be created
            // with one.
            if (ShopDetailActivity.hasInstance())
                (((Activity) getContext())).overridePendingTransition(0, 0);
            LoggerFactory.initialize(getContext(), R.string.umeng_event_babydetail_shop);
        }
    }

    private void updateBabySnap(final ImageView baby_snap) {
        final View load_progress = findViewById(R.id.load_progress);
        final TextView progresstv = (TextView) findViewById(R.id.progresstv);
        // A cached picture-wall bitmap keyed by category is shown at once with the progress bar
        // visible and percentage text hidden; otherwise a gradient placeholder is used until the
        // full photo arrives.
        CachedBitmap bmp = ImageLoader.getCachedImage("picwall", mBabyDetailModel.category);
        if (null != bmp && null != bmp.getBitmap()) {
            baby_snap.setImageBitmap(bmp.getBitmap());
            load_progress.setVisibility(View.VISIBLE);
            progresstv.setVisibility(View.GONE);
        } else {
            baby_snap.setImageResource(R.drawable.mlg_gradient_default_pic);
        }
        // Progress text starts at 0% before the listener receives updates for the full photo load.
        progresstv.setText("0%");
        ImageLoader.displayInImageWithListener("babydetail",
                mBabyDetailModel.getPhotoUrl(), baby_snap, 0, new BabySnapLoadListener(this, progresstv,
                        load_progress));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.comment:
                onComment();
                break;
            case R.id.shopbut:
                switchBabyShop();
                break;
        }
    }

    /**
     * Call when the page goes away: it removes all children and destroys the preload WebView.
     */
    public void onDestroyView() {
        removeAllViews();
        releasePreLoadResource();
    }

    public void preLoadImg() {
        // The WebView uses the application context and is never added to a layout here; it only
        // fetches the image ahead of time.
        mWebView = new WebView(AppUtils.getAppContext());
        // On the first install the web task runs instead of the preload, and the flag is cleared
        // so later views take the Wi-Fi branch.
        if (PreferenceStore.getBoolean("firstInstall", true)) {
            AppUtils.runWebTask(AppUtils.getAppContext());
            PreferenceStore.putBoolean("firstInstall", false);
        } else if (!hasPreload && AppUtils.isWifiConnected()) {
            StringBuilder buf = new StringBuilder();
            buf.append("<html><head><title>宝贝详情</title></head><body style=\"margin: 0; padding: 0\">");
            List<String> imgUrls = mBabyDetailModel.getImageUrls();
            if (imgUrls != null && imgUrls.size() != 0) {
                // Math.min(1, size) limits the page to the first image only.
                for (int i = 0; i < Math.min(1, imgUrls.size()); i++) {
                    buf.append("<div style=\"width:100%; background-color:#ffffff; padding:0 0; text-align:center; margin:0 auto; \"><img src=\""
                            + imgUrls.get(i) + "\" width=\"100%\" /></div>");
                }
                buf.append("</body></html>");
                mWebView.loadDataWithBaseURL(null, buf.toString(), "text/html", "utf-8", "");
                // Set only when there was at least one URL, so an empty list lets a later call try
                // again.
                hasPreload = true;
            }
        }
    }

    /**
     * Stops, clears, detaches and destroys the WebView, then nulls it so a second call does
     * nothing.
     */
    public void releasePreLoadResource() {
        // 关闭预载功能，释放资源
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.clearView();
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeAllViews();
            };
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    public void startFavoriteAniamtion() {
        ImageView image = (ImageView) findViewById(R.id.animation);
        // Assumes the image holds an AnimationDrawable; stopping first makes start replay from the
        // first frame.
        AnimationDrawable drawable = (AnimationDrawable) image.getDrawable();
        if (drawable.isRunning()) {
            drawable.stop();
        }
        drawable.start();
        LoggerFactory.initialize(getContext(), R.string.umeng_event_babydetail_favorite);
    }

    public void updateCompareInfo(List<SimilarProduct> datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        // For 3 similar items with minimum 59.9 against a price of 79, the text becomes "3件相似款最低￥"
        // plus 59.9 formatted; if the minimum is not below the price, only the count shows.
        String compareStr = datas.size() + "件相似款";
        float minprice = getMinPrice(datas);
        float babyPrice = getBabyPrice();
        // The MAX_VALUE check excludes the case where the first price failed to parse.
        if (minprice != Float.MAX_VALUE && minprice > 0 && babyPrice > 0 && minprice < babyPrice) {
            compareStr += "最低￥" + PriceFormatter.formatPrice(minprice);
        }
        ((TextView) findViewById(R.id.comparetv)).setText(compareStr);
    }

    public void updateFavoriteStatus() {
        TextView favoriteCountView = (TextView) findViewById(R.id.tv_favorite_count);
        // Favorite count is quantity plus rank; the text is always set but shown only above
        // MIN_FAV_COUNT.
        int favoriteCount = mBabyDetailModel.quantity + mBabyDetailModel.getRank();
        favoriteCountView.setText((mBabyDetailModel.quantity + mBabyDetailModel.getRank()) + "");
        favoriteCountView.setVisibility(favoriteCount > MIN_FAV_COUNT ? View.VISIBLE : View.GONE);
        // The selected state switches the favorite icon according to isFavorite.
        findViewById(R.id.favoritestatus).setSelected(isFavorite());
    }
}
