package com.elvevik.gou.fragment;

/**
 * Runnable posted to the main thread that writes a load percentage into the callback's text view.
 * For example, 42 shows as "42%".
 */
class SuitImgProgressTask implements Runnable {
  final int progress;
  final SuitImgProgressCallback callback;
  SuitImgProgressTask(SuitImgProgressCallback suitImgProgressCallback, int progress) {
     this.callback=suitImgProgressCallback;
     this.progress=progress;
  }
  @Override
  public void run() {
      this.callback.textView.setText(progress+"%");
  }
}
