/*
 * DiskCache whose entries are bitmaps, kept as PNG files.
 */
package com.sec.android.iap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * DiskCache passes entries as plain Objects. This subclass casts each entry it writes to Bitmap
 * and decodes each stored file back into one.
 */
public class BitmapDiskCache extends DiskCache {

	public BitmapDiskCache(Context context) {
		super(context);
	}

	@Override
	protected Object readEntry(Object key, InputStream input) {
		// decodeStream returns null for data it cannot decode, so reading a damaged file gives
		// null rather than throwing.
		return BitmapFactory.decodeStream(input);
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect. An entry that is not a Bitmap
	 * throws ClassCastException.
	 */
	@Override
	protected void writeEntry(Object key, Object entry, OutputStream output) {
		((Bitmap) entry).compress(Bitmap.CompressFormat.PNG, 100, output);
	}
}
