/*
 * Shows the contacts that have phone numbers in a CoverFlow widget, sorted by name or by
 * alternative name according to a preference. BindDataSource queries the contacts and hands the
 * cursor to ImageAdapter. The same cursor goes to DB.CheckAndDial when an item is tapped, so
 * positions match rows. The cursor stays open until onDestroy, and the activity finishes itself
 * when the display turns portrait.
 */
package com.mb.coverflow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

import com.mb.swipedial.donate.R;
import com.mb.utils.DB;
import com.mb.utils.Utils;

public class coverflowActivity extends Activity {
	CoverFlow coverFlow;
	ImageAdapter coverImageAdapter;
	Cursor cCursor;
	SharedPreferences prefs;
	Boolean Tried = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the text colours the adapter sets, as the other screens read them
		Utils.updateSettings(this);
		setContentView(R.layout.main_coverflow);
		coverFlow = (CoverFlow) findViewById(R.id.coverflowReflect);

		// Runs before the click listener is set, since that handler reads cCursor.
		BindDataSource();
		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long rowid) {
					Utils.vibrate(((Activity) v.getContext()));
					DB.CheckAndDial(((Activity) v.getContext()), cCursor,
							position, false, true);
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// portrait
		if (this.getResources().getDisplayMetrics().widthPixels <= this
				.getResources().getDisplayMetrics().heightPixels) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cCursor != null)
			cCursor.close();
	}

	public void BindDataSource() {
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Boolean SortBySurname = prefs.getBoolean("pref_sort_by_surname", false);
		String SortOrder;
		// With the preference on, the order becomes UPPER(display_name_alt) COLLATE LOCALIZED ASC,
		// so contacts sort case-insensitively by the alternative name form.
		if (SortBySurname)
			SortOrder = "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE
					+ ") COLLATE LOCALIZED ASC";
		else
			SortOrder = "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME
					+ ") COLLATE LOCALIZED ASC";
		// The fragment from DB.Filterallcontacts is appended directly after IN_VISIBLE_GROUP with
		// no operator in between, so that fragment supplies the column's test.
		cCursor = getContentResolver()
				.query(ContactsContract.Contacts.CONTENT_URI,
						null,
						ContactsContract.Contacts.HAS_PHONE_NUMBER
								+ " > 0 AND "
								+ ContactsContract.Contacts.IN_VISIBLE_GROUP
								+ DB.Filterallcontacts(this), null, SortOrder);

		if (cCursor != null) {
			coverImageAdapter = new ImageAdapter(this, cCursor);
			coverFlow.setAdapter(coverImageAdapter);
			coverFlow.setSpacing(30);
			coverFlow.setSelection(4, true);
			coverFlow.setAnimationDuration(1000);
		}

		// attempt to set list to show all contacts, if no contacts are here
		if (cCursor != null && cCursor.getCount() == 0 && !Tried
				&& !prefs.getBoolean("pref_show_all_contacts", true)) {
			prefs.edit().putBoolean("pref_show_all_contacts", true).commit();
			cCursor.close();
			BindDataSource();
			Tried =true;
		}
	}

}
