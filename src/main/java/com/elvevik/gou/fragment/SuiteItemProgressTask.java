package com.elvevik.gou.fragment;

import android.view.View;

/**
 * Runnable that shows load progress in one list row, but only while that row's text view is still
 * tagged with the callback's url.
 */
class SuiteItemProgressTask implements Runnable {
  final int progress;
  final SuiteItemProgressCallback callback;
  SuiteItemProgressTask(SuiteItemProgressCallback suiteItemProgressCallback, int progress) {
     this.callback=suiteItemProgressCallback;
     this.progress=progress;
  }
  @Override
  public void run() {
      String url = (String) this.callback.textView.getTag();
      // A tag holding another url, or null, leaves the row untouched. On a match, the error view
      // is also hidden.
      if (this.callback.url.equals(url)) {
          this.callback.textView.setText(progress + "%");
          this.callback.view.setVisibility(View.GONE);
      }
  }
}
