package com.elvevik.gou.fragment;

import android.view.View;

/**
 * Runnable posted when a row's load finishes. It hides the progress text without checking the url
 * tag that the progress and show tasks check.
 */
class SuiteItemHideTask implements Runnable {
  final SuiteItemProgressCallback callback;
  SuiteItemHideTask(SuiteItemProgressCallback suiteItemProgressCallback) {
     this.callback=suiteItemProgressCallback;
  }
  @Override
  public void run() {
      this.callback.textView.setVisibility(View.GONE);
  }
}
