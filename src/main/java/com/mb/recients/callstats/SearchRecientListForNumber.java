/*
 * The background step scans the whole call log on its own thread and collects the matches into a
 * private list. Then onPostExecute, on the UI thread, appends that list to the caller's shared
 * recientstock and makes sure the list view shows the adapter. Run it once per instance. If only
 * this number's calls should appear, the caller must empty recientstock first.
 */
package com.mb.recients.callstats;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.widget.ListView;

import com.mb.recients.RecientListAdapter;
import com.mb.recients.RecientStock;
import com.mb.utils.DB;
import com.mb.utils.PhoneNumberFormattingTask;

import java.util.ArrayList;

/**
 * Reads every call of one number, newest first, into the list as one RecientStock row per call.
 * Numbers are compared in E.164 form, so the same number written in other ways still matches.
 */
public class SearchRecientListForNumber extends AsyncTask<Object, Object, Object> {

	Activity activity;
	ListView lst;
	ArrayList<RecientStock> recientstock;
	RecientListAdapter adapter1;
	String numberE164;
	/**
	 * Filled only on the background thread, while the shared list the adapter reads is touched
	 * later, on the UI thread.
	 */
	ArrayList<RecientStock> found = new ArrayList<RecientStock>();

	public SearchRecientListForNumber(Activity activity, ListView lst, ArrayList<RecientStock> recientstock,
			RecientListAdapter adapter, String numberE164) {
		this.activity = activity;
		this.lst = lst;
		this.recientstock = recientstock;
		this.adapter1 = adapter;
		this.numberE164 = numberE164;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String[] strFields = { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DURATION,
				CallLog.Calls.DATE, CallLog.Calls.CACHED_NUMBER_LABEL };
		// There is no selection because the match is made on the E.164 form below, and the stored
		// number text need not be in that form.
		Cursor c = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null,
				CallLog.Calls.DATE + " DESC");
		// Stays null until a row without a cached name needs it; every matching row is the same
		// number, so one lookup serves them all.
		String name = null;
		while (c.moveToNext()) {
			String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
			if (!PhoneNumberFormattingTask.FormatPhoneNumberE164(number, activity).equals(numberE164))
				continue;
			String cachedName = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
			if (cachedName == null || cachedName.equals("")) {
				// Looked up once, as ReadRecientListAsyncTask does for a call with no cached name
				if (name == null)
					name = DB.get_NameFromContactID(activity, DB.getContactIdFromNumber(activity, number));
				cachedName = name;
			}
			RecientStock stock = new RecientStock(null, null, 0, cachedName, number, numberE164, null,
					c.getInt(c.getColumnIndex(CallLog.Calls.DURATION)),
					c.getLong(c.getColumnIndex(CallLog.Calls.DATE)),
					c.getInt(c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE)),
					c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL)), 0,
					c.getInt(c.getColumnIndex(CallLog.Calls.TYPE)), 0, 0, 0, 0);
			// Each stock carries the id of its single call-log row.
			stock.addCallLogID(c.getString(c.getColumnIndex(CallLog.Calls._ID)));
			found.add(stock);
		}
		c.close();
		return 1;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Appends rather than replaces, so any rows already in recientstock stay ahead of these.
		recientstock.addAll(found);
		// A list that already shows this adapter is only refreshed, not reattached.
		if (lst.getAdapter() != adapter1)
			lst.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
	}
}
