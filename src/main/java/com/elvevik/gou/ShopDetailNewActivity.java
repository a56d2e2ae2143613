/*
 * Shows one shop's details and its product list for the shop named by the "subappname" extra.
 * loadShopProducts sends a ShopDetailRequest tagged 100, and on success showShopDetail puts a
 * ShopDetailView in the floating header and a ShopProductTabFragment, tagged "fragment_tag", in
 * the fixed area below it, passing the first page of items as arguments. FixedScrollView
 * coordinates the two areas and asks this activity, through isTop, whether the fragment is
 * scrolled to the top. Title buttons open a share dialog, a category filter dialog or toggle the
 * favourite state, which is read from the ConcernColumns content provider. shopInfo holds the
 * latest result and is changed by favourite counts and filters. Share and favourite results use
 * codes 200 and 201; the static bridges route them to onShareError and onLoginResult.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvevik.gou.dialog.CategoryFilterDialog;
import com.elvevik.gou.dialog.CategoryFilterDialog.OnFilterListener;
import com.elvevik.gou.dialog.ShareDialog;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.FilterParams;
import com.elvevik.gou.fragment.ShopProductTabFragment;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.FavoriteStore;
import com.elvevik.gou.helper.FavoriteStore.ShopFavorite;
import com.elvevik.gou.provider.FenvolinContract.ConcernColumns;
import com.elvevik.gou.request.ShoppingSimpleRequest.ShoppingSimpleResult;
import com.elvevik.gou.request.ShopDetailRequest;
import com.elvevik.gou.request.ShopDetailRequest.ShopDetailResult;
import com.elvevik.gou.view.FixedScrollView;
import com.elvevik.gou.view.FixedScrollView.IFixViewPositionListener;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.LoadingInfoView.RefreshListener;
import com.elvevik.gou.view.ShopDetailView;
import com.fenvolin.net.handler.RequestException;

import java.util.HashMap;
import java.util.Map;

public class ShopDetailNewActivity extends BaseActivity  
    implements View.OnClickListener,
    ShareDialog.OnShareListener, OnFilterListener, IFixViewPositionListener, RefreshListener {
    /**
     * Built once from ServerUrls.apiHost and ends in "id=", so appending a shop id completes the
     * query.
     */
    static final String WEIXIN_SHARE_URL = new StringBuilder().append(ServerUrls.apiHost).append("weixin.do?p=android&type=shop&id=").toString();
    /**
     * Hides the base class's handler: requests use super.handler, while favourite and share
     * callbacks use this ShopDetailHandler.
     */
    private Handler handler = new ShopDetailHandler(this);
    private ShopDetailView shopDetailView;
    
    /**
     * Replaced by the intent extra, which may be null, and later by each result's refer, which the
     * next loadShopProducts sends.
     */
    String refer = "";
    ShopDetailResult shopInfo = null;
    
    private LoadingInfoView loadingView ;
    
    String appName;

    private FixedScrollView scrollView;
    
    private ViewGroup floatContainer;
    private ViewGroup fixedContainer;
    
    private ShareDialog shareMenu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail_new);
        
        scrollView = (FixedScrollView) findViewById(R.id.scrollView);
        floatContainer = (ViewGroup) findViewById(R.id.float_view);
        fixedContainer = (ViewGroup) findViewById(R.id.fixed_view);
        scrollView.setFixedView(fixedContainer);
        scrollView.setFloatView(floatContainer);
        scrollView.setFixViewPositionListener(this);
        
        loadingView = (LoadingInfoView) findViewById(R.id.shop_loading);
        loadingView.setRefreshListener(this);

        
        findViewById(R.id.title_back).setOnClickListener(backClickListener);
        findViewById(R.id.title_share).setOnClickListener(this);
        findViewById(R.id.title_promotion).setOnClickListener(this);
        
        appName = getIntent().getStringExtra("subappname");
        refer = getIntent().getStringExtra("refer");
        loadShopProducts();
       
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newAppName = intent.getStringExtra("subappname");
        // TextUtils.equals treats two nulls as equal; the shop is reloaded only when the name
        // changes.
        if (!TextUtils.equals(appName, newAppName)) {
            appName = newAppName;
            loadShopProducts();
        }
    }
    
    
    private void loadShopProducts() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        // Asks for 24 items over the full timestamp range 0 to Long.MAX_VALUE, so no time bound is
        // applied to the first page.
        params.put("limit", "24");
        params.put("imgtype", "1");
        params.put("minTimeStamp", "0");
        params.put("maxTimeStamp", String.valueOf(Long.MAX_VALUE));
        params.put("domainName", appName);
        params.put("refer", refer);
        params.put("apiv", "12");
        
        // Code 100 is the case matched in onRequestSucceeded.
        Message msg = super.handler.obtainMessage(100);
        ShopDetailRequest shopProductRequest = new ShopDetailRequest(this, params, msg);
        shopProductRequest.execute();
    }


    @Override
    protected void onRequestFailed(int what, RequestException error) {
        // Every failed request shows the error view, whatever its code.
        showError();
    }
    
    @Override
    protected void onRequestSucceeded(int what, Object response) {
        switch(what) {
        case 100:
            showShopDetail(what, (ShopDetailResult) response);
            break;
        default:
            break;
        }
    }
    
    private void showShopDetail(int what, ShopDetailResult shopinfo) {
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        
        // Removes the header from a previous load, so reloading does not stack two detail views.
        if (shopDetailView != null) {
            floatContainer.removeView(shopDetailView);
        }
        shopDetailView = new ShopDetailView(this, shopinfo);
        floatContainer.addView(shopDetailView, 
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Bundle args = new Bundle();
        // The fragment receives the first page of items and its last timestamp through its
        // arguments.
        ShoppingSimpleResult products = new ShoppingSimpleResult();
        products.items = shopinfo.items;
        products.lastTimestamp = shopinfo.lastTime;
        args.putSerializable("products", products);
        args.putString("shopID", appName);
        args.putString("refer", refer);
 
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        Fragment mContent = new ShopProductTabFragment();
        mContent.setArguments(args);
        t.replace(R.id.fixed_view, mContent, "fragment_tag");
        // Allows the replace even if the reply arrives after the activity's state has been saved,
        // where commit would throw.
        t.commitAllowingStateLoss();
        
        findViewById(R.id.title_favorite).setOnClickListener(this);
        findViewById(R.id.title_favorite).setSelected(isFavorite());
        
        // The server's refer replaces the current one and is sent by the next loadShopProducts.
        this.refer = shopinfo.refer;
        this.shopInfo = shopinfo;
    }
    
    
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void showError() {
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        loadingView.showError(true);
    }

 
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_share:
            showShareMenu();
            break;
        case R.id.title_promotion:
            showPromotion();
            break;
        case R.id.title_favorite:
            toggleFavorite();
            break;
        }
    }
    
    private void toggleFavorite() {
        if (isFavorite()) {
            FavoriteStore.removeShop(appName);
            // Clamped at zero, so a count of 0 stays 0 instead of going negative.
            shopInfo.favoriteAmount = Math.max(shopInfo.favoriteAmount - 1, 0);
            shopDetailView.updateFavoriteNum(shopInfo.getTotalFavorites());
            findViewById(R.id.title_favorite).setSelected(false);
        } else {
            // If addShop returns false, the count, view and button stay unchanged; code 201 is the
            // one onLoginResult answers by calling toggleFavorite again.
            if (addFavorite()) {
                shopInfo.favoriteAmount += 1;
                shopDetailView.updateFavoriteNum(shopInfo.getTotalFavorites());
                findViewById(R.id.title_favorite).setSelected(true);
                playLoadingAnimation();
            }
        }
     }

      /**
       * Copies the shop fields from shopInfo, so it must only run after a successful load.
       */
      private boolean addFavorite() {
        ShopFavorite f = new ShopFavorite();
        f.appName = appName;
        f.shopType = shopInfo.shopType;
        f.description = shopInfo.description;
        f.shopUrl = shopInfo.imgUrl;
        
        f.shopGrade = shopInfo.shopGrade;
        f.platformName = shopInfo.thirdPlatform;
        f.entranceName = shopInfo.entranceName;
        f.platformLog = shopInfo.thirdPlatformSmallLogo;
        
        return FavoriteStore.addShop(this, f, handler, 201);
    }


    /**
     * A shop is a favourite when the provider has at least one row whose app_name matches;
     * String.valueOf turns a null appName into the text "null".
     */
    private boolean isFavorite() {
        Cursor cursor = getContentResolver().query(ConcernColumns.CONTENT_URI, 
                new String[] {"app_name"}, 
                "app_name=?", new String[] {String.valueOf(appName)}, null);
        boolean isFav = false;
        if (cursor != null) {
            isFav = cursor.moveToNext();
            cursor.close();
        }
        return isFav;
    }


    private void showPromotion() {
        // Does nothing before the first result arrives or when the shop has no filter.
        if (shopInfo != null && shopInfo.filter != null) {
            CategoryFilterDialog p = new CategoryFilterDialog(this, shopInfo.filter);
            p.setOnFilterListener(this);
            p.show();
        }
    }
    
    @Override
    public void onFilter(FilterParams entity) {
        // getTaobaoCategoryId reads from this stored filter, and the fragment is refreshed only
        // once it has been added.
        shopInfo.filter = entity;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_tag");
        if (fragment != null) {
            ((ShopProductTabFragment) fragment).refreshAll();
        }
    }

    private void showShareMenu() {
        if (shopInfo == null) {
            return ;
        }
        // the shop goes to WeChat friends (3), Weibo (1) or QQ (2), not to the timeline or the album
        shareMenu = new ShareDialog(this, new int[] {4, 5}, this);
        shareMenu.show();
    }

    @Override
    public void onShare(int position) {
        // Position 3 shares an image of the shop, 1 and 2 go to shareTo, and any other position
        // only closes the menu.
        if (position == 3) {
            shareSnapshot();
        } else if (position == 1) {
            shareTo("sina");
        } else if (position == 2) {
            shareTo("qq");
        }
        
        dismissShareMenu();
    }
    
    
    
    private void shareSnapshot() {
        // The shop image is loaded under the key "shopsnap", and SnapshotCallback receives the
        // result.
        ImageLoader.loadAsyncWithPlaceholder(this, "shopsnap", shopInfo.imgUrl, 
                new SnapshotCallback(this), 0);
    }
    
    private void shareTo(String type) {
        // Wrapping the activity's own handler lets the share or authorisation result return to it
        // with code 200.
        Messenger messenger = new Messenger(handler);
        
        ShareActivity.ShareInfo loginParams = new ShareActivity.ShareInfo();
        loginParams.id = appName;
        loginParams.type = "shop";
        loginParams.loginType = type;
        loginParams.title = shopInfo.entranceName;
        
        // Only the two types passed by onShare reach shareOrAuthorize; any other type does
        // nothing.
        if ("sina".equals(type)) {
            AccountHelper.shareOrAuthorize(this, loginParams, messenger, 200);
        } else if ("qq".equals(type)) {
            AccountHelper.shareOrAuthorize(this, loginParams, messenger, 200);
        }
    }
    
    
    static void access$100(ShopDetailNewActivity shopDetailNewActivity, int code, String data) {
        shopDetailNewActivity.onShareError(code, data);
    }
    
    private void onShareError(int code, String data) {
        // Only failures from a share, code 200, show the toast.
        if (code == 200) {
            Toast.makeText(this, "暂时无法分享，请稍候重试", Toast.LENGTH_SHORT).show();
        }
    }
    
    static void access$200(ShopDetailNewActivity shopDetailNewActivity, int code, String type, String extra) {
        shopDetailNewActivity.onLoginResult(code, type, extra);
    }

    private void onLoginResult(int code, String type, String extra) {
        // 201 retries the favourite toggle; 200 starts the share, passing the token received in
        // extra. The debug line is logged for every code.
        if (code == 201) {
            toggleFavorite();
        } else if (code == 200) {
            ShareActivity.ShareInfo loginParams = new ShareActivity.ShareInfo();
            loginParams.id = appName;
            loginParams.type = "shop";
            loginParams.loginType = type;
            loginParams.title = shopInfo.entranceName;
            loginParams.token = extra;
            
            AccountHelper.startShare(this, loginParams);
        }
        log.debug("login success,loginType:" + type);
    }
    
    
    /**
     * A running animation is stopped first, so each call restarts it from its first frame.
     */
    public void playLoadingAnimation() {
        ImageView imageView = (ImageView)findViewById(R.id.favorite_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.start();
    }
    
    public String getShopName() {
        return shopInfo != null ? shopInfo.entranceName : null;
    }

    public String getTaobaoCategoryId() {
        // Returns null until a result with a filter has arrived.
        return shopInfo != null && shopInfo.filter != null ? shopInfo.getSelectedCategoryId() : null;
    }

    private void dismissShareMenu() {
        if (shareMenu != null) {
            shareMenu.dismiss();
            shareMenu = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open share dialog as the activity is destroyed.
        dismissShareMenu();
    }

    @Override
    public void finish() {
        super.finish();
        // FinishDelayRunnable runs on the base handler 600 ms after finishing starts.
        super.handler.postDelayed(new FinishDelayRunnable(this), 600);
    }
    
    @Override
    public boolean canBack(MotionEvent motionevent) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_tag");
        if (fragment != null) {
            // The back gesture is allowed only while the fragment shows its first tab.
            return ((ShopProductTabFragment) fragment).getCurrentIndex() == 0;
        }
        return super.canBack(motionevent);
    }
    

    @Override
    public boolean isTop() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_tag");
        if (fragment != null) {
            // The fragment decides whether its content is at the top; this assumes it implements
            // IFixViewPositionListener.
            return ((IFixViewPositionListener)fragment).isTop();
        }
        return false;
    }

    @Override
    public void onRefresh() {
        loadShopProducts();
    }
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sizes run after focus, when views have been measured: height = screen height − title
        // height − tab height, e.g. 1920 − 150 − 120 = 1650 px.
        if (hasFocus) {
            View fixedView = findViewById(R.id.fixed_view);
            View titleView = findViewById(R.id.title_container);
            int height = AppUtils.getScreenHeight(this) - titleView.getHeight() 
                    - getResources().getDimensionPixelSize(R.dimen.tab_height);
                    
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) fixedView.getLayoutParams();
            params2.height = height;
            fixedView.setLayoutParams(params2);
        }
    }

}
