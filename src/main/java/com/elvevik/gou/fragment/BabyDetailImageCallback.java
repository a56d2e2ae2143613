/*
 * Completes a Weixin share once the thumbnail bitmap has loaded. On success it fills a
 * ShareContent from the stored title and scene, the fragment's detail description and the item's
 * product id appended to the share URL, then hands it to AccountHelper with the fragment's
 * activity. Both the success and the error path end by calling cancelPendingTasks on the fragment.
 */
package com.elvevik.gou.fragment;

import android.graphics.Bitmap;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.ImageLoader;

class BabyDetailImageCallback extends ImageLoader.SimpleImageListener {
	final BabyDetailFragment detailFragment;
	final String title;
	final int scene;

	BabyDetailImageCallback(BabyDetailFragment detailFragment, String title, int scene) {
		this.detailFragment = detailFragment;
		this.title = title;
		this.scene = scene;
	}

	@Override
	public void onError(String e) {
		detailFragment.cancelPendingTasks();
	}

	@Override
	public void onLoadedWithSource(String key, Bitmap image, boolean isNew) {
		final AccountHelper.ShareContent shareContent = new AccountHelper.ShareContent();
		shareContent.title = title;
		shareContent.description = detailFragment.babyDetail.getDescription();
		shareContent.thumbnail = image;
		shareContent.transactionSeed = "baby";
		shareContent.url = BabyDetailFragment.WEIXIN_SHARE_URL + detailFragment.babyItem.productId;
		shareContent.scene = scene;
		AccountHelper.shareToWeixin(detailFragment.getActivity(), shareContent);
		detailFragment.cancelPendingTasks();
	}
}
