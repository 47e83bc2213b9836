package com.mb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images held as bytes at a reduced size.
 */
public class BitmapUtil {

	/**
	 * The largest power of two by which the extent can be divided and still be at least the
	 * target; 1 when the extent is already at or below the target.
	 */
	public static int findOptimalSampleSize(int originalSmallerExtent, int targetExtent) {
		int sampleSize = 1;
		if (targetExtent < 1) {
			return sampleSize;
		}
		while (originalSmallerExtent / (sampleSize * 2) >= targetExtent) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * The shorter side of the encoded image, read from its header only; 0 when the bytes are not
	 * an image.
	 */
	public static int getSmallerExtentFromBytes(byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		return Math.max(0, Math.min(options.outWidth, options.outHeight));
	}

	/**
	 * Decodes the bytes with the given sample size; null when they are not an image.
	 */
	public static Bitmap decodeBitmapFromBytes(byte[] bytes, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
