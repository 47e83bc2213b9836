package com.mb.recients.callstats;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;

import com.mb.recients.RecientCursorAdapter;

/**
 * Draws the call log rows of one group on the caller details' first page.
 */
public class RecientCursorAdapterGroup extends RecientCursorAdapter {

	public static final int screen_callstats = 1;

	public RecientCursorAdapterGroup(Activity activity, Cursor c, ListView lst, int rowHeight, int screen) {
		super(activity, c);
	}
}
