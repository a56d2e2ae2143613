package com.elvevik.gou.fragment;

import android.view.View;

class SuiteItemShowErrorTask implements Runnable {
  final SuiteItemProgressCallback callback;
  SuiteItemShowErrorTask(SuiteItemProgressCallback suiteItemProgressCallback) {
     this.callback=suiteItemProgressCallback;
  }
  @Override
  public void run() {
      // Runs on error: the error view is shown and the progress text hidden, without any url
      // check.
      this.callback.view.setVisibility(View.VISIBLE);
      this.callback.textView.setVisibility(View.GONE);
  }
}
