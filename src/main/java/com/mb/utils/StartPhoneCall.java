/*
 * Builds and starts the Intents this app uses to place voice, video and voicemail calls, send a
 * text, open call settings, and edit or add contacts. It also runs lookups for whether an activity
 * exists and for a contact's super-primary number. dial reads pref_confirm_outbound_calls. It then
 * either shows a yes/no dialog naming the contact, whose yes button calls confirmed_dial, or calls
 * confirmed_dial directly. confirmed_dial encodes '#' and sends ACTION_CALL or a video-call
 * intent, and falls back to a voice call if the video intent throws. The contact methods show a
 * toast when no editor can handle their intent.
 */
package com.mb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.mb.swipedial.donate.R;

import java.util.List;

public class StartPhoneCall {

    /**
     * Loaded from the default shared preferences on each dial call.
     */
    SharedPreferences prefs;
    public String UrlToDial;

		public void dialVoicemail(Context context)
		{
			
		     TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		     // With no voicemail number on the SIM, the phone's own voicemail URI is dialed.
		     String number = telephony.getVoiceMailNumber();
		     String uri = number != null ? "tel:" + number : "voicemail:";
		     Intent callintent = new Intent(Intent.ACTION_CALL);
		     callintent.setData(Uri.parse(uri));
		     // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity,
		     // such as the application context; ACTION_CALL also needs the CALL_PHONE permission.
		     callintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		     
		     context.startActivity(callintent);		    
		}
	
		public void opencallsetttings(Context context)
		{

			Intent newintent = new Intent(Intent.ACTION_MAIN);
			// Explicit component in the phone app; startActivity throws ActivityNotFoundException
			// when it is absent, which isActivityAvailable can test beforehand.
			newintent.setClassName("com.android.phone","com.android.phone.CallFeaturesSetting");
			context.startActivity(newintent);
	        
		}
		
		public boolean isActivityAvailable(Context context,String packageName,String className )
		{
			boolean Results = false;
		    final PackageManager packageManager = context.getPackageManager();
		    final Intent intent = new Intent();
		    intent.setClassName(packageName , className);
		    // True when at least one activity matching the default category resolves the given
		    // explicit component.
		    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,   PackageManager.MATCH_DEFAULT_ONLY);
		    if ( list.size()  > 0) {
		        Results = true;
		    }
		    
		    return Results;
		}
		
		public void sendText(Context context,String PhoneNumber)
		{

			// An empty number sends nothing.
			if (!"".equals(PhoneNumber))
	        {

				Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
				smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.setData(Uri.parse("sms:" + PhoneNumber));
				smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				context.startActivity(smsIntent);
			  
	        }	
		}

		public void confirmed_dial(Context context,String PhoneNumber,Boolean Video)
		{
			if (Utils.debug){Log.d("StartPhoneCall","confirmed_dial start" +PhoneNumber+ " " + Video);}

//Fix Issues with # by encoding
			if (PhoneNumber.contains("#")){
				// In a tel: URI an unencoded '#' starts a fragment and cuts the number short, so
				// each is replaced by %23, e.g. *#06# becomes *%2306%23; the encoded form holds no
				// '#', so a second pass leaves it as is.
				PhoneNumber=PhoneNumber.replace("#",Uri.encode("#"));
			}


			// The check runs after encoding; an empty number places no call.
			if (!"".equals(PhoneNumber))
			{

				if (Utils.debug){Log.d("StartPhoneCall","if PhoneNumber != " + PhoneNumber);}


				if (Video == false)
				{
					String uri = "tel:" + PhoneNumber.trim();
					if (Utils.debug){Log.d("StartPhoneCall","uri "+uri);}

					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(uri));
		            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        if (Utils.debug){Log.d("StartPhoneCall","Passing to android "+uri);}	
					context.startActivity(callIntent);
	
				}
				else
				{
					try
					{
						String uri = "tel:" + PhoneNumber.trim();
						// A non-standard action; when no activity handles it, startActivity throws
						// and the catch below falls back.
						Intent callIntent = new Intent("com.android.phone.videocall");
						callIntent.putExtra("videocall", true);
						callIntent.setData(Uri.parse(uri));
					    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(callIntent);
						
					}
					catch (Exception e)
					{
						Toast toast = Toast.makeText(context, context.getResources().getString(R.string.video_call_failed), Toast.LENGTH_LONG);
						toast.show(); 
						// Retries as a voice call with the already encoded number; with Video
						// false this recursion goes at most one level deep.
						confirmed_dial(context,PhoneNumber,false);
					}
				}
			}	
		}
	
	/**
	 * askToConfirm false skips the dialog whatever the preference says; the two conditions below
	 * are complements, so exactly one of the dialog or a direct call happens.
	 */
	public void dial(Context context,int ContactID,String PhoneNumber,Boolean Video,Boolean askToConfirm)
    {
        if (!"".equals(PhoneNumber)) 
        {
            if (Utils.debug){Log.d("StartPhoneCall","dial phone number = "+PhoneNumber);}
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
        	
        	if (prefs.getBoolean("pref_confirm_outbound_calls",false) == true && askToConfirm == true)
        	{        		
            	if (Utils.debug){Log.d("StartPhoneCall","pref_confirm_outbound_calls ask to confirm");}
 	        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        	builder.setTitle(context.getString(R.string.confirm_call));
            	// Reads as the confirm text, then the contact's name looked up by ContactID, then
            	// the number in brackets.
            	String Message = context.getString(R.string.confirm_call_text) + " " + DB.get_NameFromContactID(context, ContactID) +" (" + PhoneNumber + ")";
	        	builder.setMessage(Message);
	        			        	
	        	builder.setNegativeButton(context.getString(R.string.no),new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
					}
				});
	        	
	        	builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								
						    	// The call starts only on yes; no just closes the dialog and
						    	// nothing is dialed.
						    	confirmed_dial(context,PhoneNumber,Video);
								dialog.dismiss();
							}
						});
						builder.create();
						builder.show();
				}

            	if (prefs.getBoolean("pref_confirm_outbound_calls",false) == false || askToConfirm==false)
            	{
                	if (Utils.debug){Log.d("StartPhoneCall","pref_confirm_outbound_calls not asked to confirm");}								
        			if (Utils.debug){Log.d("StartPhoneCall","confirmed_dial "+PhoneNumber+" "+Video);}
            		confirmed_dial(context,PhoneNumber,Video);
            	}
        }
    }
	
	public void editcontact(Context context, Uri uri)
	{
		try{
			if (uri.toString() != "")
			{

			
				// If no editor handles ACTION_EDIT for this URI, startActivity throws and the
				// catch shows a toast.
				Intent editIntent = new Intent(Intent.ACTION_EDIT);
				editIntent.setData(uri);
				context.startActivity(editIntent);
			}
		}			
		catch (Exception e)
		{
			 Toast toast = Toast.makeText(context, context.getString(R.string.missing_contact_editor), Toast.LENGTH_LONG);
			 toast.show();
		}						
	}	

	public void addcontactwithphonenymber(Context context, String phone)
	{
		try{
	        // ACTION_INSERT_OR_EDIT lets the user pick an existing contact or create one, with the
	        // phone field prefilled from phone.
	        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);

	        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
	        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
	
	        context.startActivity(intent);
		}
		catch (Exception e)
		{
			 Toast toast = Toast.makeText(context, context.getString(R.string.missing_contact_editor), Toast.LENGTH_LONG);
			 toast.show();
			
		}
    }	

	public void addcontact(Context context)
	{
		try{
			
			Intent addIntent = new Intent(Intent.ACTION_VIEW);
			// Views the legacy contacts people URI; a missing handler throws and is reported by a
			// toast.
			addIntent.setData(Uri.parse("content://contacts/people/"));
			context.startActivity(addIntent);
			
		}
		catch (Exception e)
		{
			 Toast toast = Toast.makeText(context, context.getString(R.string.missing_contact_editor), Toast.LENGTH_LONG);
			 toast.show();

		}
	}
	
	/**
	 * Returns a zero-based position in query order, not a row ID; if several rows are
	 * super-primary the last wins, and with none the result is 0, the same as when the first row
	 * is primary. E.g. three numbers with the second super-primary give 1.
	 */
	public int GetPrimaryNumberID(Activity activity, String lookupKey)
    {
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = cr.query(
                CommonDataKinds.Phone.CONTENT_URI,
                null,
                CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                new String[]{lookupKey}, null);
        int IsPrimary_ColumnIndex = cursor.getColumnIndex(CommonDataKinds.Phone.IS_SUPER_PRIMARY);
        int superPrimaryPosition = 0;
        int Counter = 0;
       
        // Position of the super-primary number among the contact's numbers
        while (cursor.moveToNext()) {

            if (cursor.getInt(IsPrimary_ColumnIndex) > 0) {

            	superPrimaryPosition = Counter;
            	
            }
            Counter++;
        }
        cursor.close();
        return superPrimaryPosition;
    }


}
