/*
 * Lists the contact groups below a fixed "all contacts" header row and returns the choice to the
 * caller that started it for a result. Tapping a group returns RESULT_OK with the group's id and
 * title in the "GroupId" and "GroupName" extras; the header, and the back key, return id 0 with an
 * empty name. The adapter owns the group cursor, which onDestroy releases.
 */
package com.mb.contactlist.grouppicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;

public class GroupListActivity extends Activity {
	
	GroupCursorAdapter adapter2;
	ListView lst; 
	
	protected ImageButton imageButtonadd_contacts;
	protected ImageButton imageButtonsearch;

	protected LinearLayout searchlayout;
	protected EditText inputSearch;

	protected Button inputSearch_clear_button;

	Boolean ShowAllContacts=false;
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	
	SharedPreferences prefs;
	
	boolean keyDel=false;
	

	boolean Tried=false;
	

	public Activity newInstance(Context context) {
		Activity f=new GroupListActivity();
	      return f;
	    }    	
	 public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      Utils.updateSettings(this);
	      setContentView(R.layout.layout_grouplist);
	      //Get a reference to the list
			lst=(ListView) findViewById(R.id.tab_group_list);
	      // Runs after setContentView and the lookup of lst, since binding needs the list view.
	      BindDataSource();
		}

    public void onBackPressed(){
    	//return the "all contacts" selection
		final Intent intent = getIntent();
    	int group=0;
		String groupName="";
    	intent.putExtra("GroupId", group);
		intent.putExtra("GroupName", groupName);
        setResult(RESULT_OK, intent);
    	finish();
	}

	@Override
	protected void onDestroy() {
		if (adapter2 != null)
			adapter2.changeCursor(null);
		super.onDestroy();
	}

		public void BindDataSource() {
			// A null projection returns every column, including the "title" and "summ_phones"
			// columns the adapter reads.
			final Cursor groupCur = GroupListActivity.this.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, null, null, null, null);

			// With a null cursor no adapter, header or click listener is set, so the list stays
			// empty.
			if(groupCur != null) {
				adapter2 = new GroupCursorAdapter(this,groupCur);

				View header=getLayoutInflater().inflate(R.layout.listview_header_tab_groups_list_all, lst, false);
				// The header is added before setAdapter, which older ListView versions require.
				lst.addHeaderView(header);
				lst.setAdapter(adapter2);
				lst.setFastScrollEnabled(true);
				lst.setFastScrollAlwaysVisible(true);

				lst.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View v, int position, long rowid) {
						Utils.vibrate((Activity) v.getContext());
						final Intent intent = getIntent();
						int group=0;
						String groupName="";
						//position 0 is the "all contacts" header
						if (position > 0) {
							// The header shifts list positions by one: list position 3 reads
							// cursor row 2.
							groupCur.moveToPosition(position - 1);
						}
						try {
							group=groupCur.getInt(groupCur.getColumnIndexOrThrow(ContactsContract.Groups._ID));
							groupName=groupCur.getString(groupCur.getColumnIndexOrThrow(ContactsContract.Groups.TITLE));
						} catch (Exception e){
							Log.d("GroupListActivity", e.toString());
						}
						// For the header, the read above uses whatever row the cursor is on, or it
						// throws. The id and name are reset either way, so that choice always means
						// all contacts.
						if (position==0) {
							group=0;
							groupName="";
						}

						// These are the keys the contact list fragment reads in its
						// onActivityResult.
						intent.putExtra("GroupId", group);
						intent.putExtra("GroupName", groupName);
						setResult(RESULT_OK, intent);
					    finish();
					}
				});
			}
		}

	
}
