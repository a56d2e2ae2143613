/*
 * Image-load listener that builds a share payload once the thumbnail bitmap has loaded. The title,
 * text, link and scene come from the constructor, and the payload is sent through
 * AccountHelper.shareToWeixin.
 */
package com.elvevik.gou;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.ImageLoader;

class ShareImageCallback extends ImageLoader.SimpleImageListener {
    final HrefWebViewClient owner;
    final String shareTitle;
    final String shareText;
    final String shareLink;
    final int shareType;
    final Context context;

    ShareImageCallback(HrefWebViewClient owner, String shareTitle, String shareText, String shareLink, int shareType, Context context) {
        super();
        this.owner = owner;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareLink = shareLink;
        this.shareType = shareType;
        this.context = context;
    }

    @Override
    public void onLoadedWithSource(String url, Bitmap bitmap, boolean isHit) {
        AccountHelper.ShareContent shareContent = new AccountHelper.ShareContent();
        shareContent.title = shareTitle;
        shareContent.description = shareText;
        shareContent.compressThumb = false;
        shareContent.url = shareLink;
        shareContent.transactionSeed = "choujiang";
        shareContent.thumbnail = bitmap;
        shareContent.scene = shareType;
        AccountHelper.shareToWeixin(context, shareContent);
    }
}
