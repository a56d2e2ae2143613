/*
 * Hooks to transform a downloaded bitmap and report start, progress, errors, completion.
 */
package com.elvevik.gou.cache;

import android.graphics.Bitmap;

public interface ImageCallback
{
	Bitmap transform(Bitmap b);

	void onError();

	void onProgress(int progress);

	void onFinished(boolean s);

	void onLoadStart();
}
