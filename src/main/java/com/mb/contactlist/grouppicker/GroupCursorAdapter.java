/*
 * Draws the rows of a contact-group summary cursor, each showing the group title and its summary
 * count. newView inflates a row and stores its two TextViews and the cursor's column indexes in a
 * holder set as the row's tag; bindView reads that holder back on every reuse and fills in the
 * current cursor row.
 */
package com.mb.contactlist.grouppicker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mb.swipedial.donate.R;
import com.mb.utils.Contact_ViewHolder;
import com.mb.utils.Utils;

public class GroupCursorAdapter extends CursorAdapter {
	
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	boolean IsScrolling=false;
	Boolean SortBySurname=false;
	Boolean ShowAllContacts=false;
	
	private final LayoutInflater iInflater;
	private Context iContext;
	Cursor cursor;
	
	SharedPreferences prefs;
	

	public GroupCursorAdapter(Context context, Cursor c) {
		super(context, c);
		iInflater = LayoutInflater.from(context);
		iContext=context;
		cursor=c;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SortBySurname=prefs.getBoolean("pref_sort_by_surname", false);
	}
	
	

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was stored as the tag by newView, so every recycled row already has one.
		final Contact_ViewHolder holder = (Contact_ViewHolder) view.getTag();
		holder.group_title.setText(cursor.getString(holder.group_titleIndex));
		// The cast needs the row's context to be an Activity, which holds when the adapter is
		// built from an Activity such as GroupListActivity.
		Utils.SetContactTextColor(holder.group_title,(Activity) view.getContext());
		holder.group_summary.setText(cursor.getString(holder.group_summaryIndex));
		Utils.SetContactTextColor(holder.group_summary,(Activity) view.getContext());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = iInflater.inflate(R.layout.listview_detail_tab_groups_list, parent, false);
		final Contact_ViewHolder holder = new Contact_ViewHolder();
		
		holder.group_title = (TextView) view.findViewById(R.id.group_title);
		holder.group_summary = (TextView) view.findViewById(R.id.group_summary);

		// These indexes are resolved once per new row and reused in bindView;
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no "title" or
		// "summ_phones" column.
		holder.group_titleIndex = cursor.getColumnIndexOrThrow("title");
		holder.group_summaryIndex= cursor.getColumnIndexOrThrow("summ_phones");
		
		view.setTag(holder);
		return view;
	}
	
}
