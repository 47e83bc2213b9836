/*
 * Stand-in for NewPopupMenu's PopupMenu (no registry serves the library): shows the header and the
 * items as an AlertDialog list, each with its icon, and hands the tapped item to the listener.
 */
package com.u1aryz.android.lib.newpopupmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Items keep the order of their add calls, so the dialog's tap index picks the matching item; the
 * listener is read only at tap time, and show(View) ignores its anchor.
 */
public class PopupMenu {

	public interface OnItemSelectedListener {
		void onItemSelected(MenuItem item);
	}

	private final Context mContext;
	private final ArrayList<MenuItem> mItems = new ArrayList<MenuItem>();
	private CharSequence mHeaderTitle;
	private OnItemSelectedListener mListener;

	public PopupMenu(Context context) {
		mContext = context;
	}

	public void setHeaderTitle(CharSequence title) {
		mHeaderTitle = title;
	}

	public MenuItem add(int itemId, int titleRes) {
		MenuItem item = new MenuItem(itemId, titleRes);
		mItems.add(item);
		return item;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	public void show() {
		ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(mContext,
				android.R.layout.select_dialog_item, android.R.id.text1, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				MenuItem item = getItem(position);
				tv.setText(item.getTitleRes());
				tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
				tv.setCompoundDrawablePadding(16);
				return tv;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (mHeaderTitle != null) {
			builder.setTitle(mHeaderTitle);
		}
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					mListener.onItemSelected(mItems.get(which));
				}
			}
		});
		builder.show();
	}

	public void show(View anchor) {
		show();
	}
}
