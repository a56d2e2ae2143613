package com.elvevik.gou.fragment;

import android.view.View;

/**
 * Runnable posted on load start that makes the row's progress text visible, but only while the
 * text view's tag still equals the callback's url.
 */
class SuiteItemShowTask implements Runnable {
  final SuiteItemProgressCallback callback;
  SuiteItemShowTask(SuiteItemProgressCallback suiteItemProgressCallback) {
     this.callback=suiteItemProgressCallback;
  }
  @Override
  public void run() {
      String url = (String) this.callback.textView.getTag();
      if (this.callback.url.equals(url)) {
          this.callback.textView.setVisibility(View.VISIBLE);
      }
  }
}
