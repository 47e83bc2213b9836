/*
 * Shows the phone numbers stored under one contact lookup key and lets the user pick one, then
 * dial it, text it or mark it as the contact's super-primary number. onCreateView inflates the
 * layout and wires the cancel, save and dial buttons. onStart queries the phone rows into a shared
 * cursor, binds it to the list, preselects any super-primary row, loads the photo and starts a
 * task that fills the info list. The button handlers and item clicks share that cursor and
 * chosenPosition, so they rely on onStart having run first, and onStop closes the cursor again.
 */
package com.mb.contactpicker;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mb.swipedial.donate.R;
import com.mb.utils.ContactPhotoManager;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;

public class ContactPickerDialog extends DialogFragment {

	/** create a shit load of variables **/
	ListView lst;
	/**
	 * Used for dialing, texting and the batch update in editPrimary instead of getActivity();
	 * nothing here assigns it, so it must be set before those buttons are used.
	 */
	public Activity activity;
	ContactPickerAdapter adapter;
	Button save, dial, cancel;
	StartPhoneCall Dialer = new StartPhoneCall();
	/**
	 * Cursor row index of the picked number, or -1 for none; set by a list click or by the
	 * super-primary scan in onStart.
	 */
	int chosenPosition = -1;
	/**
	 * The only filter of the phone query in onStart.
	 */
	public String lookupKey;	
	ArrayList<?> mSelectedItems;
	public Array PhoneNumbers;
	/**
	 * The dial button reads DialAfter, TextAfter and VideoAfter; if both DialAfter and TextAfter
	 * are true it both dials and texts. EditMode decides whether the save button is shown.
	 */
	public boolean DialAfter = false;
	public boolean EditMode = false;
	public boolean TextAfter = false;
	public boolean VideoAfter = false;

	public String HostingActivity;

	public long ContactID;
	ImageView ContactPhoto;
	TextView ContactName;
	ListView ContactInfoListView;
	CheckBox default_number_checkbox;
	/**
	 * Opened in onStart and closed in onStop; the handlers move it, so its position must be reset
	 * before reading a row.
	 */
	Cursor cursor;
	ProgressBar Contact_picker_progressbar;
	public Uri Photouri;
	public long Photoid;
	private ContactPhotoManager mPhotoLoader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_picker_listview,container);
		// then must be set before the first LogNow call, which measures elapsed time from it.
		then = new Date();LogNow("1");
		mPhotoLoader = ContactPhotoManager.getInstance(getActivity());
		/** set up the views */
		if (Utils.debug) Log.d("ContactPickerDialog", "onCreateView");
		
		ContactPhoto = (ImageView) view.findViewById(R.id.contact_picker_contact_photo);
		ContactName = (TextView) view.findViewById(R.id.contact_picker_contact_name);
		ContactInfoListView = (ListView) view.findViewById(R.id.contact_info_list_view);
		Contact_picker_progressbar = (ProgressBar) view.findViewById(R.id.contact_picker_progressbar);
		lst = (ListView) view.findViewById(R.id.contact_picker_listview_list); 
		default_number_checkbox = (CheckBox) view.findViewById(R.id.default_checkbox);
		cancel = (Button) view.findViewById(R.id.Cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.debug) Log.d("ContactPickerDialog", "onClick:cancel");
				Utils.vibrate(getActivity());
				ContactPickerDialog.this.getDialog().dismiss();

			}
		});
		save = (Button) view.findViewById(R.id.Save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.vibrate(getActivity());
				if (Utils.debug) Log.d("ContactPickerDialog", "onClick:save");
				// moveToPosition(-1) returns false, so nothing is saved until a row has been
				// picked or a super-primary row was found in onStart. A failed save keeps the
				// cancel button's label.
				if (default_number_checkbox.isChecked() && cursor.moveToPosition(chosenPosition)) {
					// Sets IS_SUPER_PRIMARY to 1 on the rows matching the chosen row's type and
					// number; a failed update returns early.
					if (!editPrimary(cursor, String.valueOf(ContactID),
							cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), 1)) return;
					if (Utils.debug) Log.d("ContactPickerDialog", "save:onClick:save:editPrimary"+String.valueOf(ContactID) + " "+cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
					// Asks the list to redraw its rows so the new default can show.
					adapter.notifyDataSetChanged();
					if (chosenPosition>-1)
						cursor.moveToPosition(chosenPosition); // reset the pointer to the position in case its been knackered by the above.
				}
				/** relabel the cancel button */
				cancel.setText(getResources().getString(R.string.changelog_close));
			}
		});
		dial = (Button) view.findViewById(R.id.dial);
		dial
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.vibrate(getActivity());
						if (Utils.debug) Log.d("ContactPickerDialog", "onClick:dial");
						// A chosenPosition of -1 means no number chosen, so dialing and texting
						// are skipped.
						if (chosenPosition>-1) {
							// Needed because the super-primary scan in onStart leaves the cursor
							// after the last row.
							cursor.moveToPosition(chosenPosition);
							/** are we setting the default number too ?**/
							if (default_number_checkbox.isChecked()){
																														
								// Unlike save, the result is ignored, so dialing or texting goes
								// ahead even if the update failed.
								editPrimary(cursor, String.valueOf(ContactID),
										cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), 1);
								if (Utils.debug) Log.d("ContactPickerDialog", "dial:onClick:editPrimary"+String.valueOf(ContactID) + " "+cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
							}
							/** lets dial*/
							if (DialAfter) {
								if (Utils.debug) Log.d("ContactPickerDialog", "onClick:Dialer.dial"+cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))+" "+cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
								// VideoAfter is passed through so the same button can start a
								// video call.
								Dialer.dial(activity.getBaseContext(),
										cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)), 
										cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), 
										VideoAfter,
										false);
							}		
							/** or text**/
							if (TextAfter) {
								Dialer.sendText(activity.getBaseContext(),
										cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
							}
						}
						/** hide the dialog */
						ContactPickerDialog.this.getDialog().dismiss();

					}
				});

		getDialog().setTitle(getResources().getString(R.string.pick_a_phone_number));
		LogNow("2");
		return view;
	}


	@Override
	public void onStart() {
		super.onStart();
		// Any exception below is written to the error log file with HostingActivity, rather than
		// thrown, leaving the dialog only partly set up.
		try {
		LogNow("3");
		String dialLabel = getResources().getString(R.string.dial);
		if (TextAfter) dialLabel = getResources().getString(R.string.text);
		if (!EditMode) save.setVisibility(View.GONE);
		dial.setText(dialLabel);
		// Stays disabled until a row is clicked or a super-primary row is found below.
		dial.setEnabled(false);
		
		// One row per stored phone number with this lookup key; no sort order is given, so the
		// list shows the provider's order.
		cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				  new String[]{
				  ContactsContract.CommonDataKinds.Phone._ID,
				  ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				  ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				  ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
				  ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
				  ContactsContract.CommonDataKinds.Phone.NUMBER,
				  ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 
				  ContactsContract.CommonDataKinds.Phone.LABEL,
				  ContactsContract.CommonDataKinds.Phone.TYPE,
				  ContactsContract.CommonDataKinds.Phone.MIMETYPE
				  }, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY+" = ?", 
				  new String[]{lookupKey}, 
				  null);		
		

		// With more than three numbers the scrollbar stays visible, hinting that the list scrolls.
		if (cursor.getCount()>3) lst.setScrollbarFadingEnabled(false);
		
		// Name and photo ids are read from the first row only.
		if(cursor.moveToFirst()) {
			// set the contact name
			ContactName.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
			Photoid = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
			String PhotoUriString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
			// A null PHOTO_URI leaves Photouri null rather than parsing it.
			Photouri = (PhotoUriString==null) ? null : Uri.parse(PhotoUriString);;
		}	  
		/** set up the listview **/		
		mSelectedItems = new ArrayList<Object>();

		adapter = new ContactPickerAdapter(getActivity(), cursor);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Utils.vibrate(getActivity());
				/** uncheck all the checkboxes - this stops multiple numbers being highlighted **/
				for (int i =0; i<parent.getChildCount(); i++) {
					CheckBox C = (CheckBox) parent.getChildAt(i).findViewById(R.id.checkBox1);
					C.setChecked(false);
				}
				/** check the one we acually clicked on **/
				CheckBox c = (CheckBox) view.findViewById(R.id.checkBox1);
				c.setChecked(true);
				
				// Undoes the close label a save may have set, since a new choice is pending.
				cancel.setText(getResources().getString(R.string.cancel));
				
				// The buttons use this position as a cursor row index.
				chosenPosition = position;
				dial.setEnabled(true);
			}
		});			
		lst.setAdapter(adapter);
		LogNow("4");
		/** see if there's a primary number and check the 'absolute' box in the listview **/
		cursor.moveToPosition(-1);
		// If several rows are flagged, the last one wins: rows 0 and 2 flagged gives
		// chosenPosition 2.
		while (cursor.moveToNext()) {

	    	int is_supre_primary = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY));
	    	boolean superprimary = (is_supre_primary == 1) ? true : false;
	    	
	    	if (superprimary) {
	    		chosenPosition = cursor.getPosition();
	    		dial.setEnabled(true);
	    	}
	    }  
		
		// A nonzero photo id loads the thumbnail; otherwise the photo URI is used, which may be
		// null.
		if (Photoid != 0) {
			mPhotoLoader.loadThumbnail(ContactPhoto, Photoid, false);
		} else {
			mPhotoLoader.loadDirectoryPhoto(ContactPhoto,Photouri,false);
		}
		/* kick off the async task */
		new ContactPickerFillDataAsyncTask(getActivity(), lookupKey, ContactName, ContactPhoto, ContactInfoListView, Contact_picker_progressbar).execute();
		// Logs the time the setup above took.
		LogNow("7");
		
		} catch (Exception e) {
			// Turns the exception into text so it can be appended to the file with the hosting
			// activity's name.
			String stacktrace = Log.getStackTraceString(e);
			Utils.dumpErrorToLogFile(getActivity(), stacktrace+" HostingActivity = "+HostingActivity);
		}
	}

	/** Closes the cursor that onStart opened; onStart opens a new one when the dialog shows again. */
	@Override
	public void onStop() {
		super.onStop();
		if (cursor != null) cursor.close();
	}

	/**
	 * Builds one update on Data rows matching the contact id, the phone MIME type, the TYPE of the
	 * cursor's current row and asNumber exactly, setting IS_SUPER_PRIMARY to primaryTo. The cursor
	 * must therefore sit on the chosen row. Returns false when the batch throws RemoteException or
	 * OperationApplicationException, true otherwise.
	 */
	private Boolean editPrimary ( Cursor cursorPhones, String contactID, String asNumber, int primaryTo)
	{    
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();    
		String where;
		where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";

		String[] params = new String[] {    
				contactID,    
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
				String.valueOf(cursorPhones.getInt( cursorPhones.getColumnIndexOrThrow( ContactsContract.CommonDataKinds.Phone.TYPE))),
				asNumber
		};    
		ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)    
				.withSelection(where, params)    
				.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, primaryTo)
				.build());   
		
		try
		{  
			// Runs the single operation through the contacts provider on the caller-supplied
			// activity's resolver.
			activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);    
		}    
		catch (RemoteException e)
		{  
			e.printStackTrace();    
			return false;    
		}    
		catch (OperationApplicationException e)
		{    
			e.printStackTrace();    
			return false;    
		}

		return true;    
	}
	/**
	 * Timestamps for LogNow; then marks the start in onCreateView.
	 */
	Date then;
	Date now;
	
	/**
	 * In debug builds logs the milliseconds since then with a location tag, e.g. then at 1000 and
	 * now at 1045 logs "ms:45 : 2".
	 */
	public void LogNow(String location)
	{
		if (Utils.debug) {
			now = new Date();
			Long sub = now.getTime() - then.getTime();
			Log.d("Timing", "ContactPicker:bindView ms:"+sub+" : "+location);
		}
	}
}
