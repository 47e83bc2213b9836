/*
 * Keeps its rows in an unnamed, in-memory SQLite database and checks no permission, while the
 * phone's call-log provider refuses a caller that lacks READ_CALL_LOG for a query or
 * WRITE_CALL_LOG for a change by throwing a SecurityException.
 */
package com.mb.host;

/*
 * Stands in for the phone's call-log provider (authority call_log) under Robolectric. Backed by an
 * in-memory SQLite table of calls with the columns android.provider.CallLog.Calls names; every row
 * comes from what is inserted (PhoneHost loads sample-data.txt through insert). Answers calls,
 * calls/# and calls/filter/<number> (numbers compared as phone numbers) with query, insert, update
 * and delete; each change notifies content://call_log/calls and all URIs below it.
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogProvider extends ContentProvider {

	private static final int CALLS = 1, CALLS_ID = 2, CALLS_FILTER = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
		MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALLS_ID);
		MATCHER.addURI(CallLog.AUTHORITY, "calls/filter/*", CALLS_FILTER);
	}

	private SQLiteOpenHelper helper;
	/** The database of the instance set up before (by an earlier test), closed when a new one starts. */
	private static SQLiteOpenHelper previous;

	@Override
	public boolean onCreate() {
		if (previous != null) {
			previous.close();
		}
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
						+ "presentation INTEGER NOT NULL DEFAULT 1, date INTEGER, duration INTEGER, "
						+ "data_usage INTEGER, type INTEGER, features INTEGER NOT NULL DEFAULT 0, name TEXT, "
						+ "numbertype INTEGER, numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT, "
						+ "is_read INTEGER, geocoded_location TEXT, lookup_uri TEXT, matched_number TEXT, "
						+ "normalized_number TEXT, photo_id INTEGER NOT NULL DEFAULT 0, photo_uri TEXT, "
						+ "formatted_number TEXT, new INTEGER, transcription TEXT, last_modified INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		previous = helper;
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == CALLS_ID ? CallLog.Calls.CONTENT_ITEM_TYPE : CallLog.Calls.CONTENT_TYPE;
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown call log URI " + uri);
		}
		return code;
	}

	/** The where clause a URI adds, its arguments first in the returned array, then the caller's. */
	private String[] limit(Uri uri, StringBuilder where, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		switch (match(uri)) {
			case CALLS_ID:
				where.append("_id = ?");
				args.add(uri.getLastPathSegment());
				break;
			case CALLS_FILTER: {
				Cursor c = helper.getReadableDatabase().query("calls", new String[] { "_id", "number" }, null, null,
						null, null, null);
				try {
					while (c.moveToNext()) {
						if (c.getString(1) != null && PhoneNumberUtils.compare(uri.getLastPathSegment(), c.getString(1))) {
							args.add(c.getString(0));
						}
					}
				} finally {
					c.close();
				}
				where.append("_id IN (").append(ContactsProvider.placeholders(args.size())).append(")");
				break;
			}
			default:
				break;
		}
		if (selection != null && selection.trim().length() > 0) {
			where.append(where.length() > 0 ? " AND (" + selection + ")" : selection);
			if (selectionArgs != null) {
				for (String a : selectionArgs) {
					args.add(a);
				}
			}
		}
		return args.toArray(new String[0]);
	}

	private static String orNull(StringBuilder where) {
		return where.length() > 0 ? where.toString() : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		StringBuilder where = new StringBuilder();
		String[] args = limit(uri, where, selection, selectionArgs);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("calls");
		Cursor c = qb.query(helper.getReadableDatabase(), projection, orNull(where), args, null, null,
				sortOrder == null ? CallLog.Calls.DEFAULT_SORT_ORDER : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (match(uri) != CALLS) {
			throw new UnsupportedOperationException("Insert not supported here: " + uri);
		}
		long id = helper.getWritableDatabase().insertOrThrow("calls", "number", values);
		notifyChanged();
		return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		StringBuilder where = new StringBuilder();
		String[] args = limit(uri, where, selection, selectionArgs);
		int count = helper.getWritableDatabase().update("calls", values, orNull(where), args);
		if (count > 0) {
			notifyChanged();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		StringBuilder where = new StringBuilder();
		String[] args = limit(uri, where, selection, selectionArgs);
		// "1" rather than no clause, so that clearing every call still counts the rows.
		int count = helper.getWritableDatabase().delete("calls", where.length() > 0 ? where.toString() : "1", args);
		if (count > 0) {
			notifyChanged();
		}
		return count;
	}

	private void notifyChanged() {
		ChangeNotifier.notifyTree(getContext(), CallLog.Calls.CONTENT_URI);
	}
}
