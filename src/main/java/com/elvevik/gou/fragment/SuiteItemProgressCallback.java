package com.elvevik.gou.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.cache.EmptyCallback;
import com.elvevik.gou.helper.AppUtils;

/**
 * Load callbacks for one list row. url ties them to that row's image: an error shows the error
 * view, progress shows a percentage, finish hides the text and a load start shows it.
 */
class SuiteItemProgressCallback extends EmptyCallback {
    final SuiteItemListFragment.SuiteItemAdapter adapter;
    final TextView textView;
    final String url;
    final View view;

    SuiteItemProgressCallback(SuiteItemListFragment.SuiteItemAdapter suiteitemadapter,
            TextView textview,String url, View view) {
        adapter = suiteitemadapter;
        textView = textview;
        this.url = url;
        this.view = view;
    }

    @Override
    public void onError() {
        AppUtils.runOnMainThread(new SuiteItemShowErrorTask(this));
    }

    @Override
    public void onProgress(int progress) {
        AppUtils.runOnMainThread(new SuiteItemProgressTask(this,progress));
    }

    @Override
    public void onFinished(boolean success) {
        AppUtils.runOnMainThread(new SuiteItemHideTask(this));
    }

    @Override
    public void onLoadStart() {
        AppUtils.runOnMainThread(new SuiteItemShowTask(this));
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }
}
