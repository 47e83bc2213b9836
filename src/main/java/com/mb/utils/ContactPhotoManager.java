package com.mb.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.mb.theme.ThemeResources;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads contact photos into image views off the UI thread. A photo id names the Data row that holds
 * the photo bytes; a URI is read through the ContentResolver. A result is shown only if the view
 * still asks for it; with no photo the view shows the default avatar that ThemeResources gives.
 */
public class ContactPhotoManager {

	private static ContactPhotoManager sInstance;
	private final Context mContext;
	/** What each view asks for now; touched on the UI thread only. */
	private final Map<ImageView, Object> mPending = new WeakHashMap<ImageView, Object>();

	private ContactPhotoManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ContactPhotoManager getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext())
			sInstance = new ContactPhotoManager(context);
		return sInstance;
	}

	public void loadThumbnail(ImageView view, long photoId, boolean darkTheme) {
		loadThumbnail(view, photoId, darkTheme, null);
	}

	public void loadThumbnail(ImageView view, long photoId, boolean darkTheme, String name) {
		load(view, photoId == 0 ? null : Long.valueOf(photoId), -1, darkTheme, name);
	}

	public void loadDirectoryPhoto(ImageView view, Uri uri, boolean darkTheme) {
		loadDirectoryPhoto(view, uri, darkTheme, null);
	}

	public void loadDirectoryPhoto(ImageView view, Uri uri, boolean darkTheme, String name) {
		load(view, uri, -1, darkTheme, name);
	}

	/** size -1 keeps the photo as stored, otherwise it is scaled to size by size. */
	public void loadPhoto(ImageView view, Uri uri, int size, boolean darkTheme, String name) {
		load(view, uri, size, darkTheme, name);
	}

	private void load(final ImageView view, final Object request, final int size, final boolean darkTheme, String name) {
		view.setContentDescription(name);
		// The view remembers what it asks for; a late result for an older request is dropped.
		mPending.put(view, request);
		if (request == null) {
			view.setImageBitmap(defaultAvatar(darkTheme));
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = (request instanceof Long) ? decodePhotoRow((Long) request) : decodeUri((Uri) request);
				if (bitmap != null && size > 0) bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (mPending.get(view) != request) return;
				mPending.remove(view);
				view.setImageBitmap(bitmap != null ? bitmap : defaultAvatar(darkTheme));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Bitmap defaultAvatar(boolean darkTheme) {
		return ThemeResources.GetBitmapFromThemeApk(mContext,
				darkTheme ? ThemeResources.ic_contact_picture_holo_dark : ThemeResources.ic_contact_picture_holo_light);
	}

	private Bitmap decodePhotoRow(long photoId) {
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(
					ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			return (c != null && c.moveToFirst()) ? decodeBytes(c.getBlob(0)) : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	/** Reads the URI as a stream; a contact's photo directory is a row, so that is queried instead. */
	private Bitmap decodeUri(Uri uri) {
		ContentResolver cr = mContext.getContentResolver();
		try {
			InputStream is = cr.openInputStream(uri);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				if (bitmap != null) return bitmap;
			} finally {
				is.close();
			}
		} catch (Exception e) {
		}
		Cursor c = null;
		try {
			c = cr.query(uri, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			return (c != null && c.moveToFirst()) ? decodeBytes(c.getBlob(0)) : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	private static Bitmap decodeBytes(byte[] bytes) {
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
