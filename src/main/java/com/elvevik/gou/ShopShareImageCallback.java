/*
 * Image listener that builds a share payload once the shop's thumbnail loads and sends it through
 * AccountHelper.shareToWeixin. onError is empty, so nothing is shared when the image fails.
 */
package com.elvevik.gou;

import android.graphics.Bitmap;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.ImageLoader;

class ShopShareImageCallback extends ImageLoader.SimpleImageListener {

    final String url;

    final ShopDetailActivity activity;

    final int position;

    ShopShareImageCallback(ShopDetailActivity activity, String url, int position) {
        this.activity = activity;
        this.url = url;
        this.position = position;
    }

    @Override
    public void onError(String s) {
    }

    @Override
    public void onLoadedWithSource(String key, Bitmap bitmap, boolean loadWithSource) {
        AccountHelper.ShareContent shareContent = new AccountHelper.ShareContent();
        // The constructor's url string is used as the share title. The link is the fixed weixinUrl
        // followed by the shop's subAppName.
        shareContent.title = this.url;
        shareContent.description = activity.shopInfo.description;
        shareContent.thumbnail = bitmap;
        shareContent.transactionSeed = "shop";
        shareContent.url = ShopDetailActivity.weixinUrl + activity.subAppName;
        // The constructor's position is passed on unchanged as the share scene.
        shareContent.scene = this.position;
        AccountHelper.shareToWeixin(activity, shareContent);
    }
}
