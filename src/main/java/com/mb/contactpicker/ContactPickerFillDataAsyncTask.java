/*
 * Loads one contact's header for the contact picker, keyed by a lookup key. doInBackground queries
 * the Data table for the display name and contact id, then builds an ArrayAdapter from the
 * nickname, email, address and organization that the DB helpers return. onPostExecute shows the
 * name, hides the progress bar, reveals the photo view with a tap that opens the contact for
 * editing, and attaches the adapter to the list. The two phases share the result_ fields and
 * listAdapter, which AsyncTask writes in the first phase and reads in the second. The views are
 * held through weak references.
 */
package com.mb.contactpicker;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mb.swipedial.donate.R;
import com.mb.utils.DB;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContactPickerFillDataAsyncTask extends AsyncTask<Object, Uri, Object>
{
	String LookupKey = "";
	
	/**
	 * These are written in doInBackground and read in onPostExecute. If no row matches, they keep
	 * their defaults: the name shows empty, result_phContactUri stays null, and listAdapter stays
	 * null.
	 */
	Uri result_phContactUri;
	String result_display_name = "";
	long result_coId = 0;
	int result_cursorPos = 0;
	Bitmap result_contactPhoto = null;
	final Activity activity;
	
	/**
	 * get() returns null once a view has been collected. The resulting exception in onPostExecute
	 * is caught and logged.
	 */
	private final WeakReference<TextView> ContactName;
	private final WeakReference<ImageView> ContactPhoto;
	private final WeakReference<ListView> ContactInfoListView;
	private final WeakReference<ProgressBar> Contact_picker_progressbar;
	
	ArrayList<String> ContactInfoList = new ArrayList<String>();
	ArrayAdapter<String> listAdapter;
	
	public ContactPickerFillDataAsyncTask(Activity activitypassed, String lookup, TextView cn, ImageView cp, ListView listviewContactInfoList,ProgressBar Contact_picker_progressbar)
	{
		activity = activitypassed;
		
		LookupKey = lookup;
		ContactName = new WeakReference<TextView>(cn);
		ContactPhoto = new WeakReference<ImageView>(cp);
		ContactInfoListView = new WeakReference<ListView>(listviewContactInfoList);
		this.Contact_picker_progressbar = new WeakReference<ProgressBar>(Contact_picker_progressbar);
	}
	
	// This method runs on a background thread
	@Override
	protected Object doInBackground(Object... parameters)
	{
		Cursor dcursor = null;
		try
		{
			
			
			// The Data table has one row per data item, so several rows can match. Only the first
			// row is read, for the name and contact id.
			dcursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.DISPLAY_NAME_PRIMARY, ContactsContract.Data.CONTACT_ID }, ContactsContract.Contacts.LOOKUP_KEY + "=?", new String[] { LookupKey }, null);
			
			
			
			if (dcursor.moveToNext())
			{
				
				//Get Name
				result_display_name = dcursor.getString(dcursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME_PRIMARY));
				
				//Get contact ID
				result_coId = dcursor.getLong(dcursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
				
				//Get official Android Contact Uri
				result_phContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, result_coId);
				
				//Get Cursor position
				result_cursorPos = dcursor.getPosition();
				
				// Get Contact Info
				String email = DB.get_UserEmail(result_coId, activity.getApplicationContext());
				String address = DB.get_UserAddress(result_coId, activity.getApplicationContext());
				String organization = DB.get_UserOrganization(result_coId, activity.getApplicationContext());
				String nickname = DB.get_UserNickName(result_coId, activity.getApplicationContext());
				
				// The adapter wraps ContactInfoList, so add() fills that list. Non-empty entries
				// are shown in the order nickname, email, address, organization.
				listAdapter = new ArrayAdapter<String>(activity, R.layout.contact_picker_contact_info_listview_tab, ContactInfoList);
				
				// Null or empty values are skipped, so the list only contains details that exist.
				if (nickname != null && !nickname.equals(""))
				{
					listAdapter.add(nickname);
				}
				if (email != null && !email.equals(""))
				{
					listAdapter.add(email);
				}
				if (address != null && !address.equals(""))
				{
					listAdapter.add(address);
				}
				if (organization != null && !organization.equals(""))
				{
					listAdapter.add(organization);
				}
			}
			
		}
		catch (Exception e)
		{
			// Failures are written to the app's log file rather than thrown, and onPostExecute
			// still runs with whatever fields were set before the error.
			String message = Log.getStackTraceString(e);
			Utils.dumpErrorToLogFile(activity, message + " HostingActivity = ContactPickerFillDataAsyncTask");
		}
		finally
		{
			// The cursor is closed on every path, including a failed query that leaves it null.
			if (dcursor != null) dcursor.close();
		}
		
		
		return null;
	}
	
	@Override
	protected void onPostExecute(final Object result)
	{
		try
		{
			
			// Display the stuff we just got
			ContactName.get().setText(result_display_name);
			// The progress bar is hidden and the photo shown only after loading, so the user sees
			// the header appear all at once.
			Contact_picker_progressbar.get().setVisibility(View.GONE);
			ContactPhoto.get().setVisibility(View.VISIBLE);
			ContactPhoto.get().setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					Utils.vibrate(activity);
					StartPhoneCall Dialer = new StartPhoneCall();
					// The contact URI was built from the contact id in doInBackground. It is null
					// if no row matched.
					Dialer.editcontact(v.getContext(), result_phContactUri);
				}
			});
			ContactInfoListView.get().setAdapter(listAdapter);
			
		}
		
		catch (Exception e)
		{
			String message = Log.getStackTraceString(e);
			Utils.dumpErrorToLogFile(activity, message + " HostingActivity = ContactPickerFillDataAsyncTask");
		}
	}
	
}
