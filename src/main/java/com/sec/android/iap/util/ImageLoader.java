/*
 * Loads images by URI: one already in the disk cache is returned at once; any other is downloaded
 * in the background, stored in the disk cache and handed to the listener on the main thread.
 */
package com.sec.android.iap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();
	private static ImageLoader instance = null;

	private final DiskCache diskCache;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private long lastId = 0;

	private ImageLoader(Context context) {
		this.diskCache = new BitmapDiskCache(context);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	public synchronized long nextId() {
		return ++lastId;
	}

	/**
	 * Returns the cached bitmap, or null when the image is being downloaded for the listener.
	 */
	public Bitmap loadImage(final long id, final Uri uri, final ImageLoadListener listener) throws IOException {
		Bitmap cached = (Bitmap) diskCache.get(uri);
		if (cached != null) {
			return cached;
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					InputStream input = new URL(uri.toString()).openStream();
					try {
						diskCache.store(uri, input);
					} finally {
						input.close();
					}
					final Bitmap bitmap = (Bitmap) diskCache.get(uri);
					if (bitmap != null) {
						mainHandler.post(new Runnable() {
							public void run() {
								listener.onImageLoaded(id, uri, bitmap);
							}
						});
					}
				} catch (IOException e) {
					IapLogger.error(TAG, "loadImage " + uri + "\n" + e.toString());
				}
			}
		});
		return null;
	}
}
