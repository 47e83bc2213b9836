/*
 * A single update on the call-log provider clears the new flag and sets the read flag, and the
 * activity serves only as the source of the content resolver.
 */
package com.mb.recients;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.provider.CallLog;

/**
 * Marks the unread calls of the call log read, off the UI thread.
 */
public class SetCallsIsRead extends AsyncTask<Object, Object, Object> {

	Activity activity;

	public SetCallsIsRead(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NEW, 0);
		values.put(CallLog.Calls.IS_READ, 1);
		// The selection matches rows that are new or unread, so rows that are already old and read
		// are not rewritten.
		activity.getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
				CallLog.Calls.NEW + " = ? OR " + CallLog.Calls.IS_READ + " = ?", new String[] { "1", "0" });
		return 1;
	}
}
