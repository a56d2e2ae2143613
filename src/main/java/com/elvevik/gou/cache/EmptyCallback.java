/*
 * No-op base for ImageCallback, so subclasses override only the events they need.
 */
package com.elvevik.gou.cache;

public abstract class EmptyCallback implements ImageCallback {

	@Override
	public void onError() {
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onFinished(boolean status) {
	}

	@Override
	public void onLoadStart() {
	}

}
