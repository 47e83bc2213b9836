package com.mb.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads contact photos into image views off the UI thread, one ImageLoadTask per request; the task
 * caches the photo and shows it in the view.
 */
public class ImageThreadLoader {

	public ImageThreadLoader(Context context) {
	}

	/**
	 * Shows the photo of the contact uri in the view, scaled to size. The tag names the caller's
	 * view kind; the adapter tags the view itself.
	 */
	public void displayImage(String uri, Activity activity, ImageView imageView, int size, String tag) {
		// View id 4 makes the task show the photo in this view without a holder check.
		new ImageLoadTask(activity, 0, null, Uri.parse(uri), imageView, 4, size)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
