/*
 * Shows one shop: a header with its details above a staggered photo wall of its items, loaded in
 * pages. Requests go out through the inherited handler and come back to onRequestSucceeded or
 * onRequestFailed keyed by code: 100 for the full shop detail, 101 for a reload from the top and
 * 102 for the next page. Paging keeps a maxTimeStamp cursor, reset to Long.MAX_VALUE on reload and
 * advanced to each page's last timestamp. Favorite, share, filter and similar-shop buttons are
 * bound only once the shop has loaded, because their handlers read shopInfo. A Messenger handed to
 * the item-detail screen lets it ask for more items or report a scroll position, which onResume
 * applies.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.adapter.PhotoWallAdapter;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.dialog.CategoryFilterDialog;
import com.elvevik.gou.dialog.ShareDialog;
import com.elvevik.gou.filter.FilterParams;
import com.elvevik.gou.helper.FavoriteStore;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.ShopDetailRequest;
import com.elvevik.gou.request.ShoppingSimpleRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.ShopDetailView;
import com.elvevik.gou.view.photowall.StaggeredGridView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ShareDialog.OnShareListener, CategoryFilterDialog.OnFilterListener, LoadingInfoView.RefreshListener,StaggeredGridView.OnLoadMoreListener,StaggeredGridView.OnRefreshListener{
	static final String weixinUrl = ServerUrls.apiHost+"weixin.do?p=android&type=shop&id=";
	
	private PhotoWallAdapter adapter;
	private StaggeredGridView photoWall;
	private LoadingInfoView loadingInfoView;
	String subAppName;
	
	private ShopDetailView detailView;


	/**
	 * Null until the first code-100 result; getCategoryId and showShareDialog guard against that,
	 * while the favorite code relies on its button being bound only after loading.
	 */
	ShopDetailRequest.ShopDetailResult shopInfo = null;
	View tipView;
	private String referer = "";

	/**
	 * Upper time bound for the next page request; Long.MAX_VALUE means "start from the newest".
	 */
	private long maxTimeStamp = Long.MAX_VALUE;
	/**
	 * Position reported back by the item-detail screen; -1 or 0 means nothing to restore.
	 */
	private int scrollPosition= -1;

	/**
	 * Shop screens alive now, so a caller that reopens one with CLEAR_TOP can tell it is reused.
	 */
	private static int instanceCount = 0;

	public static boolean hasInstance() {
		return instanceCount > 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instanceCount++;
		setContentView(R.layout.mlg_shop_detail);
		
		photoWall = (StaggeredGridView) findViewById(R.id.photoWallView);
		loadingInfoView = (LoadingInfoView) findViewById(R.id.errorview);
		tipView = findViewById(R.id.tipviewparent);
		
		photoWall.setPullRefreshEnable(false);
		photoWall.setPullLoadEnable(true);
		photoWall.setOnItemClickListener(this);
		photoWall.setOnRefreshListener(this);
		photoWall.setOnLoadMoreListener(this);
		
		loadingInfoView.setRefreshListener(this);	
		findViewById(R.id.back).setOnClickListener(backClickListener);		
		
		subAppName = getIntent().getStringExtra("subappname");
		loadShopDetail();
		LoggerFactory.initialize(this,R.string.umeng_event_shopdetail_enter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instanceCount--;
		releaseResources();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ShopDetailActivity.this,BabyDetailActivity.class);
		// Passes the tapped item and every item after it. For example, tapping position 3 of 10
		// sends items 3 to 9, with lastPosition 3.
		ArrayList items = new ArrayList();
		List allItems = adapter.getItems();
		for(int i = position;i<allItems.size();i++){
			items.add(allItems.get(i));
		}
		intent.putExtra("products", items);
		// The Messenger wraps messageHandler, so the detail screen's messages are handled by
		// ShopDetailHandler below.
		Messenger handler = new Messenger(messageHandler);
		intent.putExtra("lastPosition", position);
		intent.putExtra("handler", handler);
		startActivity(intent);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String newSubAppName = intent.getStringExtra("subappname");
		// Reloads only when a different shop is requested; the same subappname keeps the current
		// screen and its scroll state.
		if(!subAppName.equals(newSubAppName)){
			subAppName = newSubAppName;
			loadShopDetail();
		}
	}
	
	private void openSimilarShops(){
		Intent intent = new Intent(ShopDetailActivity.this,SimilarShopListActivity.class);
		intent.putExtra("id", subAppName);
		startActivity(intent);
	}

	/**
	 * On the first load this creates the header and adapter. Later loads (refresh, new shop) reuse
	 * them, updating the header and replacing all items.
	 */
	private void onShopLoaded(int what,ShopDetailRequest.ShopDetailResult shop) {
		loadingInfoView.setVisibility(View.GONE);
		photoWall.setVisibility(View.VISIBLE);
		photoWall.setPullLoadEnable(true);
		shopInfo = shop;
		
		if(detailView==null){
			detailView = new ShopDetailView(this, shop);
			photoWall.addHeaderView(detailView);
			
			adapter = new PhotoWallAdapter(this,shop.items);
			photoWall.setAdapter(adapter);
			adapter.setDateSectionEnabled(true);
		}else{
			detailView.updateData(shop);
			
			adapter.clearItems();
			adapter.addItems(shop.items);		
		}
		// Buttons are wired here rather than in onCreate because their handlers dereference
		// shopInfo.
		findViewById(R.id.attentionimg).setOnClickListener(this);
		findViewById(R.id.attentionimg).setSelected(isFavorite());
		findViewById(R.id.sharebut).setOnClickListener(this);
		findViewById(R.id.filter).setOnClickListener(this);
		findViewById(R.id.similarbut).setOnClickListener(this);
		
		referer = shopInfo.refer;
		// Seeds the paging cursor and referer used by requestProducts. For example, lastTime 5000
		// makes the next page ask for items up to 5000.
		maxTimeStamp = shopInfo.lastTime;	
		this.shopInfo = shop;
	}

	void showShareResult(int what, String errorMessage) {
		if (what == 200) {
			Toast.makeText(this, "暂时无法分享，请稍候重试", Toast.LENGTH_SHORT).show();
		}
	}

	private Handler actionHandler = new ShopDetailCallback(this);

	/**
	 * The codes match those handed out with actionHandler: 201 from addFavorite, 200 from
	 * shareToPlatform. For 201 toggleFavorite runs again; for 200 the share starts with the token
	 * just obtained.
	 */
	void showLoginResult(int what, String loginType, String token) {
		if (what == 201) {
			toggleFavorite();
		} else if (what == 200) {
			ShareActivity.ShareInfo shareInfo = new ShareActivity.ShareInfo();
			shareInfo.id = subAppName;
			shareInfo.type = "shop";
			shareInfo.loginType = loginType;
			shareInfo.title = shopInfo.entranceName;
			shareInfo.token = token;

			AccountHelper.startShare(this, shareInfo);
		}
		log.debug("login success,loginType:" + loginType);
	}
	
	/**
	 * Both branches pass the same arguments; any loginType other than "sina" or "qq" does nothing.
	 */
	private void shareToPlatform(String loginType) {
		Messenger messenger = new Messenger(actionHandler);
		ShareActivity.ShareInfo shareInfo = new ShareActivity.ShareInfo();
		shareInfo.id = subAppName;
		shareInfo.type = "shop";
		shareInfo.loginType = loginType;
		shareInfo.title = shopInfo.entranceName;
		
		if ("sina".equals(loginType)) {
			AccountHelper.shareOrAuthorize(this, shareInfo,messenger,200);
		}else if ("qq".equals(loginType)) {
			AccountHelper.shareOrAuthorize(this, shareInfo,messenger,200);
		}
	}
	
	private void loadBabyDetail(String imgUrl,String shareContent,int shareTo){
		 // An empty image URL silently skips the share; otherwise the image is loaded
		 // asynchronously and ShopShareImageCallback receives the text and target.
		 if(!TextUtils.isEmpty(imgUrl)){
			ImageLoader.loadAsyncWithPlaceholder(this, "babydetail", imgUrl, new ShopShareImageCallback(this, shareContent, shareTo), 0);
		 }
	}
	
	private void loadProducts(int what) {
		requestProducts(what,null);
	}
	private void requestProducts(int what,Object extra) {
		// Code 101 starts over: it re-enables paging, resets the cursor and clears the items, so
		// the request below fetches the newest page.
		if (what == 101) {
			photoWall.setPullLoadEnable(true);
			if (adapter != null) {
				maxTimeStamp = Long.MAX_VALUE;
				adapter.clearItems();
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("limit","50");
		params.put("imgtype", "1");
		params.put("minTimeStamp", "0");
		// Window is 0..maxTimeStamp with at most 50 items; for a reload this is 0..Long.MAX_VALUE.
		params.put("maxTimeStamp", String.valueOf(maxTimeStamp));
		params.put("domainName", subAppName);

		String categoryId = getCategoryId();
		if (!TextUtils.isEmpty(categoryId)) {
			params.put("taobaoCategoryId", categoryId);
		}

		if (!TextUtils.isEmpty(referer)) {
			params.put("refer", referer);
		}

		// The extra object rides in msg.obj, so it comes back with the result message.
		Message msg = handler.obtainMessage(what);
		msg.obj=extra;
		new ShoppingSimpleRequest(this, params, msg).execute();
	}

	private void handleProductsResult(int what,Object result) {
		ShoppingSimpleRequest.ShoppingSimpleResult shoppingResult = (ShoppingSimpleRequest.ShoppingSimpleResult) result;

		// The cursor advances only on a non-empty page, so an empty page leaves it where it was.
		if (shoppingResult.items != null && shoppingResult.items.size() > 0) {
			adapter.addItems(shoppingResult.items);
			maxTimeStamp = shoppingResult.lastTimestamp;
		}

		if(what==101){
			photoWall.stopRefresh();
			photoWall.scrollTo(0, 0);
		}else{
			photoWall.stopLoadMore();
		}

		// An empty page is taken as the end of the list and turns off further load-more.
		if(shoppingResult.items == null||shoppingResult.items.size()==0){
			photoWall.setPullLoadEnable(false);
		}
		
		// The no-data screen appears only when nothing is displayed at all, not when a later page
		// comes back empty.
		if (adapter.getCount() == 0 && (shoppingResult.items == null || shoppingResult.items.size() == 0)) {
			showNoData();
		}
	}

	/**
	 * Always asks for the newest items (Long.MAX_VALUE), not the current cursor. Unlike
	 * requestProducts it sends refer even when empty.
	 */
	private void loadShopDetail() {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("limit","50");
		params.put("imgtype", "1");
		params.put("minTimeStamp", "0");
		params.put("maxTimeStamp", String.valueOf(Long.MAX_VALUE));
		params.put("domainName", subAppName);	
		params.put("refer", referer);	

		Message msg = handler.obtainMessage(100);
		new ShopDetailRequest(this, params, msg).execute();
	}
	
	private void showNoData() {
		loadingInfoView.setVisibility(View.VISIBLE);
		photoWall.setVisibility(View.GONE);
		loadingInfoView.showNoData();
	}

	private void showLoading() {
		loadingInfoView.setVisibility(View.VISIBLE);
		photoWall.setVisibility(View.GONE);
		loadingInfoView.showLoading();
	}

	private void showError() {
		loadingInfoView.setVisibility(View.VISIBLE);
		photoWall.setVisibility(View.GONE);
		loadingInfoView.showError(true);
	}

	@Override
	protected void onRequestFailed(int what, RequestException e) {
		// Show the full error screen when the shop detail fails or nothing is displayed yet.
		// Otherwise just stop the pull indicator, and show a network toast for other request codes
		// failing with 1001 or 1002.
		if(what==100||adapter==null||adapter.getCount()==0){
			showError();
		}else{
			if(what==101){
				photoWall.stopRefresh();
			}else if(what==102){
				photoWall.stopLoadMore();
			}else if(e.getErrorCode()==1002||e.getErrorCode()==1001){
				Toast.makeText(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onRequestSucceeded(int what, final Object result) {
		// Codes other than 100, 101 and 102 are ignored.
		switch (what) {
		case 100: {
			onShopLoaded(what,(ShopDetailRequest.ShopDetailResult)result);
			break;
		}
		case 101:
		case 102:{
			handleProductsResult(what,result);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Holds the activity weakly so messages queued from the detail screen do not keep a finished
	 * activity alive; once it is gone they are dropped.
	 */
	private static class ShopDetailHandler extends Handler{
		private WeakReference<ShopDetailActivity> activityRef;
		public ShopDetailHandler(ShopDetailActivity activity) {
			super();
			this.activityRef = new WeakReference<ShopDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if(activityRef.get()==null){
				return;
			}
			if(msg.what==101){
				// A 101 from the detail screen fetches the next page (code 102), carrying msg.obj
				// through to the result.
				activityRef.get().requestProducts(102,msg.obj);
			}else if(msg.what==100){
				activityRef.get().scrollPosition = msg.arg1;
			}
		}
	}
	
	private Handler messageHandler = new ShopDetailHandler(this);
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared; a reported position of 0 is not restored.
		if(scrollPosition>0){
			photoWall.scrollToPosition(scrollPosition);
			scrollPosition=-1;
		}
	}

	@Override
	public void onFilter(FilterParams filter) {
		// Storing the filter on shopInfo is what getCategoryId reads, so the 101 reload below
		// picks up the new category.
		shopInfo.filter = filter;
		loadProducts(101);
		LoggerFactory.initialize(this,R.string.umeng_event_shopdetail_filter);
	}

	@Override
	public void onShare(int shareWhere) {
		switch(shareWhere){
		// Codes 3 and 4 share an image with different text and targets 1 and 2; codes 1 and 2 go
		// through the sina and qq platform share. Other codes do nothing.
		case 3:
			loadBabyDetail(shopInfo.imgUrl, "推荐个不错的好店给你", 1);
			break;
		case 4:{
			loadBabyDetail(shopInfo.imgUrl, "这家店铺不错哟", 2);
			return;
		}
		default:
			if(shareWhere==1){
				shareToPlatform("sina");
			}else if(shareWhere==2){
				shareToPlatform("qq");
			}
			break;
		}
	}
	
	public String getCategoryId() {
		// Null before the shop loads, which leaves the category parameter out of requests.
		return shopInfo != null ? shopInfo.getSelectedCategoryId() : null;
	}
	
	private void releaseResources() {

	}

	private void showFilterDialog() {
		// Opens only when a filter came with the shop data.
		if (shopInfo != null && shopInfo.filter != null) {
			CategoryFilterDialog dialog = new CategoryFilterDialog(this,shopInfo.filter);
			dialog.setOnFilterListener(this);
			dialog.show();
		}
	}

	/**
	 * Copies the display fields from shopInfo into a stored record. actionHandler and code 201 go
	 * to the store, and the store's return value decides whether the UI marks the shop as
	 * favorited.
	 */
	private boolean addFavorite() {
		FavoriteStore.ShopFavorite shopFavorite = new FavoriteStore.ShopFavorite();
		shopFavorite.appName = subAppName;
		shopFavorite.shopUrl = shopInfo.imgUrl;
		shopFavorite.description = shopInfo.description;
		shopFavorite.entranceName = shopInfo.entranceName;
		shopFavorite.shopGrade = shopInfo.shopGrade;
		shopFavorite.shopType = shopInfo.shopType;
		shopFavorite.platformLog = shopInfo.thirdPlatformSmallLogo;
		shopFavorite.platformName = shopInfo.thirdPlatform;


		return FavoriteStore.addShop(this, shopFavorite, actionHandler, 201);
	}

	private void toggleFavorite() {
		final TextView textView = (TextView) findViewById(R.id.collectText);
		if (isFavorite()) {
			FavoriteStore.removeShop(subAppName);
			// The count is clamped so it never drops below 0.
			shopInfo.favoriteAmount = Math.max(shopInfo.favoriteAmount - 1, 0);
			detailView.updateFavoriteNum(shopInfo.getTotalFavorites());
			findViewById(R.id.attentionimg).setSelected(false);
			shopInfo.isFavorite = false;
			textView.setText("收藏");
		} else if (addFavorite()) {
			shopInfo.favoriteAmount += 1;
			detailView.updateFavoriteNum(shopInfo.getTotalFavorites());
			findViewById(R.id.attentionimg).setSelected(true);
			playTipAnimation();
			showTipView();
			shopInfo.isFavorite = true;
			textView.setText("已收藏");
		}
	}

	private void showTipView(){
		// One-time tip: the "shop_tip" preference defaults to true and is set false after the
		// first showing.
		if(PreferenceStore.getBoolean("shop_tip",true)){
			tipView.setVisibility(View.VISIBLE);
			tipView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.mlg_fade_in));
			// Posts ShopDetailClickBinder to run on the tip view after 1000 ms.
			tipView.postDelayed(new ShopDetailClickBinder(this), 1000);
			PreferenceStore.putBoolean("shop_tip", false);
		}
	}


	private boolean isFavorite() {
		// Requires a loaded shop; reached only through paths available after onShopLoaded.
		return shopInfo.isFavorite;
	}

	private void showShareDialog() {
		if (shopInfo != null) {
			ShareDialog shareDialog = new ShareDialog(this,new int[]{5},this);
			shareDialog.show();
		}
	}
	
	/**
	 * Stops a running animation first so every favorite restarts it from its first frame. The
	 * view's drawable must be an AnimationDrawable.
	 */
	public void playTipAnimation(){
		ImageView aniImageView = (ImageView) findViewById(R.id.animation);
		AnimationDrawable aniDrawable = (AnimationDrawable) aniImageView.getDrawable();
		if(aniDrawable.isRunning()){
			aniDrawable.stop();
		}
		aniDrawable.start();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.sharebut) {
			showShareDialog();
		} else if (id == R.id.filter) {
			showFilterDialog();
		} else if (id == R.id.attentionimg) {
			toggleFavorite();
		}else if(id==R.id.similarbut){
			openSimilarShops();
		}else if(id==R.id.tipviewparent){
			// Removing the listener stops further taps on the hidden tip from running this branch
			// again.
			tipView.setVisibility(View.GONE);
			tipView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.mlg_fade_out));
			tipView.setOnClickListener(null);
		}
	}

	@Override
	public void onRefresh() {
		loadShopDetail();
	}
	@Override
	public void onLoadMore() {
		loadProducts(102);
	}
}
