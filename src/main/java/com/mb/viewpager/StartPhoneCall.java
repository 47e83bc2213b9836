/*
 * Starts phone actions through intents: voice and video calls, voicemail, SMS, and the contact
 * editor or insert screens. It also finds which of a contact's phone rows is super primary. The
 * video-call and contact-editor methods catch launch failures and show a toast instead.
 */
package com.mb.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class StartPhoneCall {
	public String UrlToDial;

	public void dialVoicemail(Context mcontext) {

		TelephonyManager telephonyManager = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
		// With no voicemail number on the SIM, the phone's own voicemail URI is dialed.
		String number = telephonyManager.getVoiceMailNumber();
		String phoneNumberString = number != null ? "tel:" + number : "voicemail:";

		// ACTION_CALL places the call with no confirmation screen; NEW_TASK lets a non-Activity
		// context start it.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(phoneNumberString));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mcontext.startActivity(intent);

	}

	public void sendText(Context mcontext, String PhoneNumber) {
		// An empty number launches nothing.
		if (!"".equals(PhoneNumber)) {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);				
			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendIntent.setType("vnd.android-dir/mms-sms");
			sendIntent.setData(Uri.parse("sms:" + PhoneNumber));
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mcontext.startActivity(sendIntent);


		}
	}


	public void dial(Context mcontext, String PhoneNumber, Boolean Video) {	
		// In a tel: URI a bare '#' would begin a fragment and be dropped, so it is encoded;
		// '*123#' becomes '*123%23'.
		if (PhoneNumber.contains("#")){PhoneNumber=PhoneNumber.replace("#", Uri.encode("#"));}

		if (!PhoneNumber.equals(""))
		{

			if (Video==false) {
				String phoneNumberString = "tel:" + PhoneNumber.trim(); 

				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(phoneNumberString));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mcontext.startActivity(intent);}
			else {

				try{
					String phoneNumberString = "tel:" + PhoneNumber.trim(); 

					// This is a non-standard action; when no activity handles it, startActivity
					// throws and the catch below redials as a voice call.
					Intent intent = new Intent("com.android.phone.videocall");
					intent.putExtra("videocall", true);
					intent.setData(Uri.parse(phoneNumberString));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mcontext.startActivity(intent);
				}
				catch(Exception e){ Toast toast = Toast.makeText(mcontext, "Video call failed, Re-dialing voice only", Toast.LENGTH_LONG);
				toast.show();
				// The number is already encoded here, so the '#' check in the retry finds nothing
				// to replace.
				dial(mcontext, PhoneNumber, false);}
			}
		}
	}

	public void editcontact(Context mcontext, Uri uri) {
		try{

			// An empty URI does nothing; any failure, including a missing editor, shows a toast.
			if ((!uri.toString().equals(""))) {
				Intent editcontact = new Intent(Intent.ACTION_EDIT);
				editcontact.setData(uri);
				mcontext.startActivity(editcontact);} } catch(Exception e){Toast toast = Toast.makeText(mcontext, "Sorry, no contact editor was found", Toast.LENGTH_LONG);
				toast.show();}
	}

	public void addcontactwithphonenymber(Context mcontext, String phone) {

		try{

			Intent addcontact = new Intent(Intent.ACTION_INSERT);
			// The legacy contacts people URI with a phone extra prefills the new contact's number.
			addcontact.setData(Uri.parse("content://contacts/people/"));
			addcontact.putExtra("phone", phone);
	
			mcontext.startActivity(addcontact);} catch(Exception e){Toast toast = Toast.makeText(mcontext, "Sorry, no contact editor was found", Toast.LENGTH_LONG);
			toast.show();}
	}
	
	public void addcontact(Context mcontext) {

		try{

			Intent addcontact = new Intent(Intent.ACTION_VIEW);
			addcontact.setData(Uri.parse("content://contacts/people/"));		
			mcontext.startActivity(addcontact);} catch(Exception e){Toast toast = Toast.makeText(mcontext, "Sorry, no contact editor was found", Toast.LENGTH_LONG);
					toast.show();}
	}

	/**
	 * Returns the query-order index of the last phone row flagged super primary among the
	 * contact's numbers. It returns 0 when no row is flagged or the contact has no numbers; flags
	 * 0, 1, 0 give 1.
	 */
	public int GetPrimaryNumberID(Activity a, String lookupKey) //Get the index of the super primary number
	{
		int Counter=0;
		int superPrimaryPosition=0;
		Cursor phones = a.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.Data.LOOKUP_KEY + " = ?", new String[] { lookupKey }, 
				null);
		
	
		int superprimary = phones.getColumnIndex(ContactsContract.Data.IS_SUPER_PRIMARY);			

		while (phones.moveToNext()) 
		{  
			if (phones.getInt(superprimary) > 0){superPrimaryPosition=Counter;}
			Counter+=1;
		}
		phones.close();

		return superPrimaryPosition;
	}

}
