/*
 * Lets the user pick a phone number from the device contacts for a speed-dial slot and hands the
 * choice back to the calling activity as a result. onCreate builds the list once through
 * Recalculate, which queries every phone row, binds name and number into list rows and puts a
 * remove header above them. A tap reads the slot from the launching intent's "number" extra and
 * returns it with the chosen row's Phone._ID, or -1 for the header.
 */
package com.mb.settings;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.mb.contactlist.ContactCursorAdapter;
import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;

public class SpeedialContactPickActivity extends ListActivity{

	ContactCursorAdapter adapter2;
	Cursor c;
	String SpeedDialId;



	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactpicker);
		Recalculate("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the list's cursor lives as long as the activity
		c.close();
	}


public void Recalculate(String filter)
	{


	// Rows sort by display name in locale order; among one contact's numbers the super-primary one
	// comes first, since IS_SUPER_PRIMARY is 1 for it and DESC puts 1 before 0.
	String PEOPLE_SORT = Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC, "+Phone.IS_SUPER_PRIMARY+" DESC";
	String[] PEOPLE_PHONE_PROJECTION = new String[] {
	    Phone._ID,
	    Phone.LOOKUP_KEY,
	    Phone.DISPLAY_NAME,
	    Phone.NUMBER,
	    Phone.TYPE,
	    Phone.LABEL,
	    Phone.CONTACT_ID,
	    Phone.PHOTO_ID
	};
	//fetch two column from contacts 1 is name and 2nd is no

	c = getContentResolver().query(Phone.CONTENT_URI, PEOPLE_PHONE_PROJECTION, null, null, PEOPLE_SORT);

	String[] columns = new String[] {Contacts.DISPLAY_NAME,Phone.NUMBER};
	
	View headerView = getLayoutInflater().inflate(
            R.layout.listview_header_speedial_remove,
            getListView(),
            false);
	// The header takes list position 0, so cursor row n appears at list position n + 1.
	this.getListView().addHeaderView(headerView);

	SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this,R.layout.listview_detail_tab_recient_list, c,columns, new int[] {R.id.recient_contact_name,R.id.recient_contact_number});
	setListAdapter(mAdapter);

	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				Utils.vibrate((Activity) v.getContext());
			  	
		    	
		    	Intent intent = getIntent();
		    	SpeedDialId = intent.getStringExtra("number");

		        // Stays 0 if the cursor cannot move to the shifted row, so the caller then gets 0
		        // rather than a row id.
		        int dataId = 0;
	        	// rows after the header map to cursor rows shifted by one
	        	if (position > 0 && c.moveToPosition(position - 1))
	        	{
	        		dataId = c.getInt(c.getColumnIndexOrThrow(Phone._ID));
	        	}
	        	if (position == 0) //header view. - remove speedial
	        	{
	        		dataId = -1;
	        	}
		        

		    	
		          // Return the chosen contact to the caller
		          intent.putExtra("number", SpeedDialId);
		          // The caller gets back its unchanged slot id plus either -1 to clear the slot or
		          // the Phone._ID of the picked number row, e.g. list position 3 gives cursor row
		          // 2's _ID.
		          intent.putExtra("Contact_Data_ID", dataId);
		          setResult(RESULT_OK, intent);
		          // close this activity
		          finish();
		    }
		  });
	}



}
