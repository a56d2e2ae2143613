/*
 * Shows one product's detail screen. On view creation it parses the product item from the "data"
 * argument and fires three requests: detail, recommendations and similar products. Their results
 * come back through onRequestSucceeded as request types 100, 101 and 102 and are bound into views.
 * Taps on the detail view go through onClick to buying, favoriting, image browsing and the price
 * curve, and share-dialog choices go through onShare. Login and share outcomes return as Messages
 * to a weakly referenced handler, which resumes the pending action in onLoginSuccess; babyDetail
 * is set only after the detail request succeeds.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.BabyDetailImageWebviewActivity;
import com.elvevik.gou.BabyImgListActivity;
import com.elvevik.gou.PriceCureActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.ShareActivity;
import com.elvevik.gou.TaoBaoBuyActivity;
import com.elvevik.gou.UpdateActivity;
import com.elvevik.gou.auth.MessageHandler;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.dialog.ShareDialog;
import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.cache.CachedBitmap;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.filter.ProductInfo;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.request.BabyDetailRequest;
import com.elvevik.gou.request.SimilarProductRequest;
import com.elvevik.gou.request.DetailBackRequest;
import com.elvevik.gou.request.ClusterRequest;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.DownloadHelper;
import com.elvevik.gou.helper.DownloadTask;
import com.elvevik.gou.helper.FavoriteStore;
import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.taobao.TaobaoUtil;
import com.elvevik.gou.view.BabyDetailView;
import com.elvevik.gou.view.BabydetailRecommendView;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Baby详情页的Fragment.
 * 
 */
public class BabyDetailFragment extends BaseFragment implements View.OnClickListener, ShareDialog.OnShareListener, LoadingInfoView.RefreshListener{
    //详情
    ProductInfo babyDetail;
    //历史
    ProductItem babyItem;
    private BabyDetailView detailView;
    private BabydetailRecommendView recommendView;
    /**
     * Similar-product results can arrive before or after the detail, so they are kept here and
     * applied in bindDetailView if the detail view is built later.
     */
    private ArrayList<SimilarProductRequest.SimilarProduct> compareItems;
    private LoadingInfoView loadingView;
    /**
     * Receives the detail view; its height is fixed in onViewCreated so the detail fills the
     * screen below the title, status bar and reference areas.
     */
    private ViewGroup floatView;
    private ViewGroup detailParent;
    /**
     * Host for the fallback buy fragment; it is made visible when the handler receives message
     * 10000.
     */
    private ViewGroup taobaobuyParent;
    /**
     * Its selected state decides whether toggleFavorite adds or removes the favorite.
     */
    private View favoriteStatusView;
    /**
     * Wrapped in a Messenger for the login, share and favorite calls, so their outcomes come back
     * to onLoginSuccess or showShareUnavailable.
     */
    private Handler messageHandler = new BabyDetailHandler(this);
    /**
     * The product id is appended after the final "id=" to form the share link.
     */
    final static String WEIXIN_SHARE_URL = ServerUrls.apiHost + "weixin.do?p=android&fr=weixinShare&type=product&id=";
    /**
     * Hint shown after a favorite is added, and only while the "baby_tip" preference is still
     * true.
     */
    View tipView;
    
    /**
     * Only request type 103 (share) shows a toast on cancel; a cancelled favorite or buy login is
     * silent.
     */
    private void showShareUnavailable(int requestType, String source){
        if(requestType == 103){
            Toast.makeText(getActivity(), "暂时无法分享，请稍候重试", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Resumes the action that required login, chosen by request type: 101 favorites, 102 buys, 103
     * shares. token is null when the callback came through onSuccess.
     */
    private void onLoginSuccess(int requestType, String source, String token) {
        if (requestType == 101) {
            toggleFavorite();
        } else if (requestType == 103) { // 分享
            // The request id travels as the share content, and the login type passed in becomes
            // the share target.
            ShareActivity.ShareInfo shareInfo = new ShareActivity.ShareInfo();
            shareInfo.id = babyItem.productId;
            shareInfo.type = "product";
            shareInfo.loginType = source;
            shareInfo.title = babyDetail.getName();
            shareInfo.content = babyItem.requestId;
            shareInfo.token = token;
            AccountHelper.startShare(getActivity(), shareInfo);
        } else if (requestType == 102) {
            openTaobaoBuyActivity();
        }
        LOG.debug("login success,loginType:" + source);
    }

    /**
     * Routes login and share callbacks to the fragment through a weak reference, so a queued
     * Message does not keep a destroyed fragment reachable.
     */
    private static class BabyDetailHandler extends MessageHandler.NoOpCallback {

        private WeakReference<BabyDetailFragment> fragmentRef;

        public BabyDetailHandler(BabyDetailFragment fragment) {
            fragmentRef = new WeakReference<BabyDetailFragment>(fragment);
        }

        @Override
        public void onSuccess(int requestType, String source, Object obj) {
            fragmentRef.get().onLoginSuccess(requestType, source, null);
        }

        @Override
        public void onSuccessWithExtra(int requestType, String source, Object obj, String token) {
            fragmentRef.get().onLoginSuccess(requestType, source, token);
        }

        @Override
        public void onCancel(int requestType, String source, Object obj) {
            fragmentRef.get().showShareUnavailable(requestType, source);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is gone are dropped before the superclass
            // dispatches them to the callback methods above.
            if (fragmentRef.get() == null) {
                return;
            }
            super.handleMessage(msg);
            // Message 10000 swaps the loading view for the fallback buy container that
            // showTaobaoBuyFragment filled.
            if(msg.what == 10000){
                fragmentRef.get().taobaobuyParent.setVisibility(View.VISIBLE);
                fragmentRef.get().loadingView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Also used by onRefresh. reqID is sent only when the item has a request id; the result
     * arrives as type 100 in onRequestSucceeded or onRequestFailed.
     */
    private void requestDetail(){
        showLoadingState();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", babyItem.productId);
        if(!TextUtils.isEmpty(babyItem.requestId)){
            params.put("reqID", babyItem.requestId);
        }
        Message message = handler.obtainMessage(100);
        BabyDetailRequest request = new BabyDetailRequest(getActivity(), params, message);
        request.execute();
    }

    /**
     * Asks for three recommendations ("limit" and "pre_num" both 3); the type 101 result goes to
     * showRecommendView.
     */
    private void requestRecommend() {
        Map<String, String> params = new HashMap<String, String>();
        Message message = handler.obtainMessage(101);
        params.put("limit", "3");
        params.put("product_id", babyItem.productId);
        params.put("pre_num", "3");
        ClusterRequest request = new ClusterRequest(getActivity(), params, message);
        request.execute();
    }

    /**
     * The type 102 result is stored in compareItems and pushed to the detail view if it exists.
     */
    private void requestCompare() {
        Map<String, String> params = new HashMap<String, String>();
        Message message = handler.obtainMessage(102);
        params.put("itemId", babyItem.productId);
        SimilarProductRequest request = new SimilarProductRequest(getActivity(), params, message);
        request.execute();
    }
    
    private void scheduleDelayedTask(){
        handler.postDelayed(new BabyDetailStartTask(this), 600);
    }

    /**
     * Replaces whatever is in taobaobuy_parent with a new buy fragment. The Messenger lets that
     * fragment send messages back to messageHandler.
     */
    private void showTaobaoBuyFragment(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = new TaoBaoBuyFragment();
        Bundle args = new Bundle();
        String buyUrl = AppUtils.buildUrlWithParams(babyItem.productId, "");
        args.putString("buyurl", buyUrl);
        args.putString("babyID", babyItem.productId);
        args.putParcelable("handler", new Messenger(messageHandler));
        fragment.setArguments(args);
        ft.replace(R.id.taobaobuy_parent, fragment);
        ft.commit();
    }
    
    /**
     * Both states hide the detail content behind the loading view; the error state's refresh leads
     * back to requestDetail through onRefresh.
     */
    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        detailParent.setVisibility(View.GONE);
        loadingView.showLoading();
    }
    
    private void showErrorState() {
        loadingView.setVisibility(View.VISIBLE);
        detailParent.setVisibility(View.GONE);
        loadingView.showError(true);
    }
    
    /**
     * Saves only a bitmap already held in the "babydetail" image cache, so a photo that is still
     * loading gives a retry toast instead. The file name is an optional origin prefix plus the MD5
     * of the product id plus ".jpg"; for example, origin "A/B" gives the prefix "_A-B", because
     * slashes are replaced so the origin cannot form subfolders.
     */
    private void saveImageToGallery(){
        //尝试从缓存中读取，可能出于缓存资源未加载完成的状态
        CachedBitmap cache = ImageLoader.getCachedImage("babydetail", babyDetail.getPhotoUrl());
        Bitmap bitmap = null;
        if(cache != null){
            bitmap = cache.getBitmap();
        }
        if(bitmap != null){
            String path = CacheUtil.getExternalStoragePath();
            if(TextUtils.isEmpty(path)){
                Toast.makeText(getActivity(), "SD卡目前不可用，无法保存，请检查后重试", Toast.LENGTH_LONG).show();
            }else{
                String folder = path + File.separator + "美丽购";
                String brand = "";
                if(babyDetail.getDetail() != null){
                	brand = "_" + babyDetail.getDetail().origin.replaceAll("/", "-");
                }
                boolean saved = FileStorage.saveFile(folder, brand + CacheUtil.md5(babyItem.productId) + ".jpg", CacheUtil.bitmapToBytes(bitmap));
                if(saved){
                    Toast.makeText(getActivity(), "图片已保存，请在手机相册【美丽购】中查看", Toast.LENGTH_SHORT).show();
                    // The name is rebuilt exactly as in the save call, so the existence check
                    // looks at the file just written.
                    File file = new File(folder, brand + CacheUtil.md5(babyItem.productId) + ".jpg");
                    if(file.exists()){
                        // The media-scanner broadcast makes the saved file appear in the gallery
                        // without waiting for a rescan.
                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        getActivity().sendBroadcast(intent);
                    }
                }else{
                    Toast.makeText(getActivity(), "SD卡目前不可用，无法保存，请检查后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            Toast.makeText(getActivity(), "图片尚未加载，请稍候重试", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The "baby_tip" flag defaults to true and is cleared right after the first showing, so the
     * tip appears at most once.
     */
    private void showBabyTip(){
        if(PreferenceStore.getBoolean("baby_tip", true)){
            tipView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.mlg_fade_in);
            tipView.startAnimation(anim);
            tipView.postDelayed(new BabyDetailButtonTask(this), 1000);
            PreferenceStore.putBoolean("baby_tip", false);
        }
    }

    /**
     * Reads the "jumptaobao" config JSON to decide whether to open the product directly in an
     * external app. It returns true only when an activity was started or the install dialog was
     * shown. Any exception, such as missing config or bad JSON, yields false, so onBuyClicked
     * falls back to the in-app buy page.
     */
    private boolean tryJumpToTaobao(){
        boolean handled = false;
        try{
            String value = AppUtils.getConfigValue(getActivity(), "jumptaobao");
            JSONObject json = new JSONObject(value);
            boolean enable = json.optBoolean("enable");
            if(enable){
                //根据特定id的映射自跳
                String url = TaobaoUtil.covertUrl(babyDetail.productId);
                // An empty converted URL means this product has no mapping, and no jump is tried.
                if(!TextUtils.isEmpty(url)){
                    //拼接url参数
                    String params = buildJumpParams(json);
                    if(!TextUtils.isEmpty(params)){
                        url += params;
                    }
                    
                    //判断时间间隔
                    int interval = json.optInt("interval");
                    // The interval is in seconds and is multiplied by 1000L so the math is done in
                    // long. With interval 60 and a stored "last_taobao_request" 90 s in the past,
                    // 90000 > 60000, and the method returns false.
                    if(interval > 0){
                        long last = PreferenceStore.getLong("last_taobao_request", 0);
                        if(System.currentTimeMillis() - last > interval * 1000L){
                            return handled;
                        }
                    }
                    
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // If no installed app can handle the URL, the install dialog is shown only
                    // when the config's "force" is true, using its "url" and "des"; otherwise the
                    // result stays false.
                    if(AppUtils.isIntentResolvable(getActivity(), intent)){
                        startActivity(intent);
                        handled = true;
                    }else{
                        //未安装
                        boolean force = json.optBoolean("force");
                        if(force){
                            String installUrl = json.optString("url");
                            String desc = json.optString("des");
                            showTaobaoInstallDialog(installUrl, desc);
                            handled = true;
                        }
                    }
                }
            }
        }catch(Exception e){
        }
        
        return handled;
    }
    
    /**
     * Appends "&name=value" for each name in the config's "params" array that is present among the
     * cookies for its "host", in array order. For example, params ["a","b"] with only cookie a=1
     * gives "&a=1". It returns "" when the host is empty, there are no cookies, or parsing fails.
     */
    private String buildJumpParams(JSONObject json){
        String params = "";
        try{
            String host = json.optString("host");
            if(!TextUtils.isEmpty(host)){
                Map<String, String> map = AppUtils.getCookies(host);
                if(map != null && map.size() > 0){
                    JSONArray array = json.optJSONArray("params");
                    if(array != null){
                        int len = array.length();
                        if(len > 0){
                            for(int i = 0; i < len; i ++){
                                String name = array.getString(i);
                                if(map.containsKey(name)){
                                    String value = map.get(name);
                                    params += "&" + name + "=" + value;
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            
        }
        
        return params;
    }
    
    /**
     * The mall-code title is set first. When directPurchase is true, the later putExtra with the
     * same key overwrites it with the quick-purchase label.
     */
    private void openTaobaoBuyActivity(){
        Intent intent = new Intent(getActivity(), TaoBaoBuyActivity.class);
        String buyUrl = AppUtils.buildTaobaoUrl(babyDetail.getDescription(), babyItem.productId, babyItem.requestId);
        intent.putExtra("buyurl", buyUrl);
        if(babyDetail != null && babyDetail.detail != null){
            intent.putExtra("title", MallHelper.getMallCode(babyDetail.detail.brand));
        }
        intent.putExtra("babyID", babyItem.productId);
        if(babyDetail.directPurchase){
        	intent.putExtra("title", "快捷购买");
        }
        startActivity(intent);
    }
    
    /**
     * 是否需要强制更新提示.
     */
    private boolean isForceUpdateNeeded(){
        // True only when the "forceupdate" config is enabled and the installed version code is
        // below its "version"; missing or malformed config gives false.
        boolean needUpdate = false;
        try{
            String value = AppUtils.getConfigValue(getActivity(), "forceupdate");
            JSONObject json = new JSONObject(value);
            int version = json.optInt("version");
            boolean enable = json.optBoolean("enable");
            if(enable && AppUtils.getVersionCode() < version){
                needUpdate = true;
            }
        }catch(Exception e){
            
        }
        
        return needUpdate;
    }
    
    /**
     * On wifi the zoomable web-view gallery opens; otherwise the image list opens. Both use
     * startActivityForResult so onActivityResult can add the child's "remainTime".
     */
    private void openBabyImages(){
        if (getActivity() == null) {
            return;
        }
        if(AppUtils.isWifiConnected()){
            Intent intent = new Intent(getActivity(), BabyDetailImageWebviewActivity.class);   
            intent.putStringArrayListExtra("imgs", new ArrayList<String>(babyDetail.getImageUrls()));  
            intent.putExtra("zoom", true);   
            startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.mlg_scale_in, 0);
        }else{            
            Intent intent = new Intent(getActivity(), BabyImgListActivity.class);
            intent.putStringArrayListExtra("imgs", new ArrayList<String>(babyDetail.getImageUrls()));
            startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.mlg_scale_in, 0);
        }
        // The "tip_zoom" counter is incremented only while it is at most 3, so it stops at 4.
        int tip = PreferenceStore.getInt("tip_zoom", 0);
        if(tip <= 3) {
        	PreferenceStore.putInt("tip_zoom", tip+1);
        }
        
        LoggerFactory.initialize(getActivity(), R.string.umeng_event_babydetail_piclist);
    }
    
    /**
     * Price, price history and the similar products (when already loaded) travel together in one
     * bundle under the "data" extra.
     */
    private void openPriceCurve(){
    	Bundle bundle = new Bundle();
    	bundle.putString("product_id",babyDetail.productId);
    	bundle.putString("price", babyDetail.getDisplayPrice());
    	bundle.putSerializable("price_curve", babyDetail.priceHistory);
    	if(compareItems!=null){
    		bundle.putSerializable("data", compareItems);
    	}
    	
    	Intent intent = new Intent(getActivity(),PriceCureActivity.class);
    	intent.putExtra("data", bundle);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        if (PriceCureActivity.isAnimationEnabled()) {
            getActivity().overridePendingTransition(0, 0);
        }
        LoggerFactory.initialize(getActivity(), R.string.umeng_event_babydetail_compare);
    }

    final void cancelPendingTasks() {
    }
    
    /**
     * Nothing is shown when the install URL is empty. If the apk was already downloaded, the
     * default wording and the OK label switch from download to install. A non-empty config
     * description replaces the default message, and the OK listener receives the install URL.
     */
    private void showTaobaoInstallDialog(final String installUrl, String desc){
        String message = "亲，为了你的购物安全及购物体验，你的交易需在淘宝客户端中完成，是否现在下载淘宝客户端？";
        if(!TextUtils.isEmpty(installUrl)){
            boolean downloaded = DownloadTask.hasDownloadedApk(installUrl);
            if(downloaded){
                message = "亲，为了你的购物安全及购物体验，你的交易需在淘宝客户端中完成，是否现在安装淘宝客户端？";
            }
            
            if(TextUtils.isEmpty(desc)){
                desc = message;
            }
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
            builder.setTitle("提示");
            builder.setAlertImage(R.drawable.mlg_alert);
            builder.setMessage(desc);
            builder.setCancelButton("取消", null);
            
            String okBtnContent = "下载";
            if(downloaded){
                okBtnContent = "安装";
            }
            builder.setOkButton(okBtnContent, new BabyDetailClickListener(this, installUrl));
            builder.build().show();
        }
    }
    
    /**
     * 安装淘宝安全客户端.
     * 
     * @param url apk链接
     */
    private void installTaobaoClient(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        // A downloaded apk is looked up under the SD card path at elvevik/apk/<MD5 of url>.apk; if
        // that file is missing, nothing is done.
        boolean downloaded = DownloadTask.hasDownloadedApk(url);
        if(downloaded){
            //读取下载好的apk尝试安装
            String apkFolderPath = FileStorage.getSdCardPath() + File.separator + "elvevik" + File.separator + "apk";
            String filename = CacheUtil.md5(url) + ".apk";
            File file = new File(apkFolderPath, filename);
            if(file.exists()){
                DownloadTask.installApk(file);
            }
        }else{
            //启动下载
            DownloadHelper.startDownload(getActivity(), url, "正在下载淘宝安全客户端");
        }
    }
    
    /**
     * The item's photo URL is copied into category, which toggleFavorite later stores as babyUrl.
     * The ids from the list item overwrite the ids in the response.
     */
    private void bindDetailView(ProductInfo babyInfo) {    	
        if(!TextUtils.isEmpty(babyItem.photoUrl)){
            babyInfo.category = babyItem.photoUrl;
        }
        babyInfo.productId = babyItem.productId;
        babyInfo.requestId = babyItem.requestId;
        detailView = new BabyDetailView(getActivity(), babyInfo);
        floatView.addView(detailView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Applies similar-product data that arrived before the detail.
        if(compareItems != null){
            detailView.updateCompareInfo(compareItems);
        }
        favoriteStatusView = detailView.findViewById(R.id.favoritestatus);
        detailView.findViewById(R.id.buy).setOnClickListener(this);
        detailView.findViewById(R.id.favorite).setOnClickListener(this);
        detailView.findViewById(R.id.baby_image).setOnClickListener(this);
        detailView.findViewById(R.id.pricemap).setOnClickListener(this);
        // Only here does the detail content replace the loading view.
        loadingView.setVisibility(View.GONE);
        detailParent.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is added for a null or empty list, and the recommendations sit below the detail
     * inside detailParent.
     */
    private void showRecommendView(List<ClusterRequest.ItemCluster> itemClusters) {
      if (itemClusters != null && itemClusters.size() > 0) {
          recommendView = new BabydetailRecommendView(getActivity(), itemClusters);
          detailParent.addView(recommendView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      }
    }

    /**
     * On add, the count, the animation, the tip and the available flag change only when addBaby
     * reports success. Request type 101 matches the onLoginSuccess branch that calls
     * toggleFavorite again. On remove, the count and the store are updated with no success check.
     */
    public void toggleFavorite() {
        if (!favoriteStatusView.isSelected()) {
            FavoriteStore.BabyFavorite baby = new FavoriteStore.BabyFavorite();
            baby.babyId = babyDetail.productId;
            baby.babyUrl = babyDetail.category;
            baby.shopUrl = babyDetail.getDetail().grade;
            baby.shopName = babyDetail.getDetail().origin;
            baby.subAppName = babyDetail.getDetail().name;
            baby.babyPrice = babyDetail.getDisplayPrice();
            baby.babyIsPreference = babyDetail.isInStock() ? 1:0;
            baby.subAppLabel = babyDetail.getName();
            baby.extra = babyDetail.requestId;
            if(FavoriteStore.addBaby(getActivity(), baby, messageHandler, 101)){
                detailView.startFavoriteAniamtion();
                babyDetail.quantity ++;
                showBabyTip();
                babyDetail.available = true;
            }
        } else {
            babyDetail.quantity --;
            FavoriteStore.removeBaby(babyDetail.productId);
            babyDetail.available = false;
        }
        detailView.updateFavoriteStatus();
    }

    /**
     * Only the two login types named here start a share or authorization, with request type 103;
     * any other value builds the share info but sends nothing.
     */
    void shareToPlatform(String loginType) {
        Messenger messenger = new Messenger(messageHandler);
        ShareActivity.ShareInfo shareInfo = new ShareActivity.ShareInfo();
        shareInfo.id = babyItem.productId;
        shareInfo.type = "product";
        shareInfo.title = babyDetail.getName();
        shareInfo.content = babyItem.requestId;
        if("sina".equals(loginType)){
            shareInfo.loginType = "sina";
            AccountHelper.shareOrAuthorize(getActivity(), shareInfo, messenger, 103);
        }else if("qq".equals(loginType)){
            shareInfo.loginType = "qq";
            AccountHelper.shareOrAuthorize(getActivity(), shareInfo, messenger, 103);
        }
        cancelPendingTasks();
    }
    
    /**
     * The share caption and type are kept in the callback. The photo goes through the "babydetail"
     * cache key, the same one saveImageToGallery reads.
     */
    private void loadBabyImage(String url, String shareType, int type){
        if(!TextUtils.isEmpty(url)){
            BabyDetailImageCallback callback = new BabyDetailImageCallback(this, shareType, type);
            ImageLoader.loadAsyncWithPlaceholder(getActivity(), "babydetail", babyDetail.getPhotoUrl(), callback, 0);
        }
    }
    
    /**
     * Order of precedence: a forced update wins, then the direct external jump, then the in-app
     * buy page.
     */
    public void onBuyClicked(){
        LoggerFactory.initialize(getActivity(), R.string.umeng_event_babydetail_buy);
        if(isForceUpdateNeeded()){
            startActivity(new Intent(getActivity(), UpdateActivity.class));
        }else{            
            boolean result = tryJumpToTaobao();
            if(!result){
                openTaobaoBuyActivity();
            }
        }
    }
    
    /**
     * Reports how long the page was viewed, with start time, duration and request id, only when
     * wifi is connected.
     */
    @Override
    public void onLeave() {
        super.onLeave();
        if(detailView != null){
            detailView.releasePreLoadResource();
        }
        if(AppUtils.isWifiConnected()){            
            Map<String, String> params = new HashMap<String, String>();
            params.put("productID", babyItem.productId);
            params.put("startTime", getStartTime() + "");
            params.put("rtime", getDuration() + "");
            params.put("reqID", babyItem.requestId);
            DetailBackRequest request = new DetailBackRequest(AppUtils.getAppContext(), params);
            request.execute();
            LOG.debug("baby detail remain time：" + getDuration()/1000);
            scheduleDelayedTask();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_baby_detail_fragment, container, false);
    }
    
    /**
     * The cast assumes the host is BabyDetailActivity; the title comes from the same "data"
     * argument that onViewCreated parses.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if(detailView != null){
            detailView.preLoadImg();
        }
        BabyDetailActivity activity = (BabyDetailActivity)getActivity();
        HistoryItem item = (HistoryItem)getArguments().getSerializable("data");
        activity.updateTitle(item);
        LoggerFactory.initialize(getActivity(), R.string.umeng_event_babydetail_enter);
    }
    
    /**
     * Time spent in child activities comes back as "remainTime" and is added to this page's time;
     * a missing extra adds 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            addAccumulatedTime(data.getLongExtra("remainTime", 0));
        }
    }
    /**
     * A failed detail request falls back to the buy fragment when the network is up and the
     * product id contains "taobao" or "tmall"; otherwise it shows the error view with refresh.
     */
    @Override
    protected void onRequestFailed(int requestType, RequestException exception) {
        super.onRequestFailed(requestType, exception);
        if(requestType == 100){
            boolean result = AppUtils.isNetworkAvailable(AppUtils.getAppContext())                    
                    && !TextUtils.isEmpty(babyItem.productId) 
                    && (babyItem.productId.indexOf("taobao") != -1 || babyItem.productId.indexOf("tmall") != -1);
            if(result){
                showTaobaoBuyFragment();
            }else{                
                showErrorState();
            }
        }
    }
    
    /**
     * A type 102 result can arrive before the detail view exists; it is then only stored until
     * bindDetailView applies it.
     */
    @Override
    protected void onRequestSucceeded(int requestType, Object obj) {
        super.onRequestSucceeded(requestType, obj);
        if(requestType == 100){
            ProductInfo detail = (ProductInfo) obj;
            babyDetail = detail;
            bindDetailView(detail);
        }else if(requestType == 101){
          ArrayList<ClusterRequest.ItemCluster> itemList = (ArrayList<ClusterRequest.ItemCluster>) obj;
          showRecommendView(itemList);
        }else if(requestType == 102){
            compareItems = (ArrayList<SimilarProductRequest.SimilarProduct>) obj;
            if (detailView != null) {
                detailView.updateCompareInfo(compareItems);
            }
        }
    }

    /**
     * The dialog is offered only after the detail has loaded, because every share option reads
     * babyDetail.
     */
    public void onShareButtonClicked(View v) {
        if(babyDetail != null){
            new ShareDialog(getActivity(), this).show();
        }
    }

    /**
     * The product item is parsed from the HistoryItem's imageUrl field. If parsing returns null,
     * no views are looked up and no request is sent, so the inflated layout stays as it is.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HistoryItem item = (HistoryItem)getArguments().getSerializable("data");
        babyItem = ProductItem.fromJson(item.imageUrl);
        if(babyItem != null){
            loadingView = (LoadingInfoView) view.findViewById(R.id.errorview);
            loadingView.setRefreshListener(this);
            detailParent = (ViewGroup) view.findViewById(R.id.detailparent);
            taobaobuyParent = (ViewGroup) view.findViewById(R.id.taobaobuy_parent);
            tipView = view.findViewById(R.id.tipviewparent);
            floatView = (ViewGroup) view.findViewById(R.id.floatview);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) floatView.getLayoutParams();
            // The float area height is the screen height minus the title, status-bar and reference
            // heights, so the detail view fills exactly the remaining space.
            params.height = AppUtils.getScreenHeight(getActivity())
                    - getResources().getDimensionPixelSize(R.dimen.mlg_title_height)
                    - getResources().getDimensionPixelSize(R.dimen.mlg_statusbar_height)
                    - getResources().getDimensionPixelSize(R.dimen.mlg_reference_height);
            floatView.setLayoutParams(params);
            // The three requests run independently, and their results may arrive in any order.
            requestDetail();
            requestRecommend();
            requestCompare();
        }
    }
    
    /**
     * Indexes 1 and 2 share through a login type, 3 and 4 load the photo with different captions
     * and types 1 and 2, and 5 saves the photo. Any other index only logs the share event.
     */
    @Override
    public void onShare(int index){
        switch (index) {
        case 1:
            shareToPlatform("sina");
            break;
        case 2:
            shareToPlatform("qq");
            break;
        case 3:
            loadBabyImage(babyDetail.getPhotoUrl(), "看看这个怎么样?", 1);
            break;
        case 4:
            loadBabyImage(babyDetail.getPhotoUrl(), "这个东西好棒哟!", 2);
            break;
        case 5:
            saveImageToGallery();
            break;
        }
        LoggerFactory.initialize(getActivity(), R.string.umeng_event_babydetail_share);
    }
    
    
 
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released and then nulled so the fragment keeps no view hierarchy after its
        // view is destroyed; messageHandler and babyItem stay set.
        cancelPendingTasks();
        if(detailView != null){
            detailView.onDestroyView();
        }
        if(recommendView !=null){
        	  recommendView.onDestoryView();
              recommendView.removeAllViews();
        }
      
        // detailParent is assigned together with floatView in onViewCreated, so the floatView
        // check covers both.
        if(floatView != null){
            floatView.removeAllViews();
            detailParent.removeAllViews();
        }
        loadingView = null;
        floatView = null;
        detailParent = null;
        detailView = null;
        recommendView = null;
        favoriteStatusView = null;
        babyDetail = null;
        compareItems = null;
        tipView = null;
    }
    
    @Override
    public void onClick(View v) {
    	// Except for tipviewparent, the ids handled here are the ones bindDetailView registers;
    	// tapping the tip fades it out and removes its listener, so later taps do nothing.
    	int id = v.getId();
        if(id == R.id.buy){
            onBuyClicked();
        }else if(id == R.id.favorite){
            toggleFavorite();
        }else if(id == R.id.baby_image){
            openBabyImages();
        }else if(id == R.id.pricemap){
        	openPriceCurve();
        }else if(id == R.id.tipviewparent){
            tipView.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.mlg_fade_out);
            tipView.startAnimation(anim);
            tipView.setOnClickListener(null);
        }
    }
    
    /**
     * Refresh from the error view retries only the detail request, not the recommendation or
     * similar-product requests.
     */
    @Override
    public void onRefresh() {
        requestDetail();
    }
}
