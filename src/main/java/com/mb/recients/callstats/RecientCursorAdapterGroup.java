package com.mb.recients.callstats;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;

import com.mb.recients.RecientCursorAdapter;
import com.mb.swipedial.donate.R;

/**
 * Draws the call log rows of one group on the caller details' first page, in
 * listview_detail_tab_recient_list_group.
 */
public class RecientCursorAdapterGroup extends RecientCursorAdapter {

	public static final int screen_callstats = 3;

	public RecientCursorAdapterGroup(Activity activity, Cursor c, ListView lst, int rowHeight, int screen) {
		super(activity, c);
		rowLayout = R.layout.listview_detail_tab_recient_list_group;
	}
}
