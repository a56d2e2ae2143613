package com.elvevik.gou.fragment;

import android.view.View;

/**
 * Runnable that hides the callback's progress text. SuitImgProgressCallback posts it to the main
 * thread when a load finishes.
 */
class SuitImgHideTask implements Runnable {
  final SuitImgProgressCallback callback;
  SuitImgHideTask(SuitImgProgressCallback suitImgProgressCallback) {
     this.callback=suitImgProgressCallback;
  }
  @Override
  public void run() {
      this.callback.textView.setVisibility(View.GONE);
  }
}
