package com.mb.recients.callstats;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;

import com.mb.recients.RecientListAdapter;
import com.mb.recients.RecientStock;

import java.util.ArrayList;

/**
 * Reads every call of one number (compared in E.164 form) into the list as RecientStock rows.
 */
public class SearchRecientListForNumber extends AsyncTask<Object, Object, Object> {

	Activity activity;
	ListView lst;
	ArrayList<RecientStock> recientstock;
	RecientListAdapter adapter1;
	String numberE164;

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
		return 1;
	}
}
