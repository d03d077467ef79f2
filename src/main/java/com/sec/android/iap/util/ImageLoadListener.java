/*
 * Told on the main thread when an image that ImageLoader.loadImage could not return at once has
 * been downloaded.
 */
package com.sec.android.iap.util;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageLoadListener {
	void onImageLoaded(long id, Uri uri, Bitmap bitmap);
}
