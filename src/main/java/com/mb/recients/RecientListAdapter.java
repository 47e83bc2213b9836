package com.mb.recients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Draws the RecientStock rows of the recent calls tab, the dial pad's recent calls and the caller
 * details' list of all calls.
 */
public class RecientListAdapter extends BaseAdapter {

	public static final int screen_calllog = 0;
	public static final int screen_callstats = 1;
	public static final int screen_dialer = 2;

	Activity activity;
	ListView lst;
	ArrayList<RecientStock> recientstock;
	int rowHeight;
	int screen;

	public RecientListAdapter(Activity activity, ListView lst, ArrayList<RecientStock> recientstock, int rowHeight, int screen) {
		this.activity = activity;
		this.lst = lst;
		this.recientstock = recientstock;
		this.rowHeight = rowHeight;
		this.screen = screen;
	}

	@Override
	public int getCount() {
		return recientstock.size();
	}

	@Override
	public Object getItem(int position) {
		return recientstock.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(activity);
	}
}
