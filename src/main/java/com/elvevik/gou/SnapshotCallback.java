package com.elvevik.gou;

import android.graphics.Bitmap;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.ImageLoader;

/**
 * Sends the new shop page to WeChat friends once the shop's picture has loaded.
 */
class SnapshotCallback extends ImageLoader.SimpleImageListener {

    final ShopDetailNewActivity activity;

    SnapshotCallback(ShopDetailNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadedWithSource(String key, Bitmap bitmap, boolean loadWithSource) {
        AccountHelper.ShareContent shareContent = new AccountHelper.ShareContent();
        shareContent.title = activity.getShopName();
        shareContent.description = activity.shopInfo.description;
        shareContent.thumbnail = bitmap;
        shareContent.transactionSeed = "shop";
        shareContent.url = ShopDetailNewActivity.WEIXIN_SHARE_URL + activity.appName;
        shareContent.scene = 1;
        AccountHelper.shareToWeixin(activity, shareContent);
    }
}
