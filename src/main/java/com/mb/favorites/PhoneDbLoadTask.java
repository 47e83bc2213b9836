package com.mb.favorites;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.mb.swipedial.donate.R;
import com.mb.utils.DB;
import com.mb.utils.PhoneNumberFormattingTask;
import com.mb.utils.PhoneType;

/**
 * Looks up a contact's primary number off the UI thread. It writes the number and a one-letter
 * type label into the row, unless the row has since been rebound.
 */
public class PhoneDbLoadTask extends AsyncTask<Object, Uri, PhoneType> {
private final Activity activity;
private final TextView mtextview;
private final TextView mtextview_type;
private final Long mcontact_id;
private String mLookupKey ="";


public PhoneDbLoadTask(Activity activity, Long contact_id, String LookupKey, TextView textview_number,TextView textview_type) {
    this.activity = activity;
    mcontact_id = contact_id;
    mtextview = textview_number;
    mtextview_type = textview_type;
    mLookupKey = LookupKey;
}

@Override
protected PhoneType doInBackground(Object ... parameters) {
	
	// Runs on a background thread. onPostExecute then receives the result on the UI thread.
	return DB.GetPrimaryNumber(activity,mLookupKey);
	
	
}

@Override
protected void onPostExecute(PhoneType phoneType) {
 if(phoneType != null)   
  {
     if (mtextview != null)
     {
        //we need to check if the object has not been reused by the listView its contents may not pertain anymore to the contact's ID
        //because we're using a list view, the contents of the views may no longer match those of the row that originated the request.
	    if (((String) mtextview.getTag()).equals(String.valueOf(mcontact_id))) {
		     String Phoneno = phoneType.getNumber();
		     int phoneTypeId = phoneType.getType();
		     String PhoneLabel = phoneType.getLabel();
		     if ("".equals(PhoneLabel))
		     {
		     PhoneLabel = activity.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneTypeId));
		     }
		     if (PhoneLabel != null)
		     {
		    try
			{
			 // Only the first character of the label is kept, so "Mobile" becomes "M". An empty
			 // label throws, and the catch below substitutes "C".
			 PhoneLabel = String.valueOf(PhoneLabel.charAt(0));
			} catch (Exception e)
			{
			PhoneLabel = "C";
			}
		     }
	      
		      String Colon = ": ";
		
		      if ("".equals(Phoneno)) 
		      {
		         Colon = "";
		         PhoneLabel = activity.getResources().getString(R.string.pick_a_phone_number);
		      }
	        String PhoneNumber = PhoneNumberFormattingTask.FormatPhoneNumber(Phoneno, activity);
	        mtextview.setText(PhoneNumber);
	        mtextview_type.setText(PhoneLabel + Colon);	        
		} //end check if views are still manning the positions of the rows they were assigned to
     }
  }
  
 }

}
