/*
 * Fills call-log list rows with the caller's name, formatted number, number-type letter, duration,
 * call-type icon, relative time and contact photo. newView inflates rowLayout and caches the row's
 * views and the cursor's column indexes in a Contact_ViewHolder set as the view tag, so bindView
 * only works on rows built by newView. On each bind, getContactIdFromNumber queries the contacts
 * provider for the raw number, and the id it returns drives both the photo load through
 * ImageLoadTask and a tap on the photo that opens ContactPickerDialog. CallDateFriendly uses the
 * 24-hour preference read once in the constructor.
 */
package com.mb.recients;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mb.contactpicker.ContactPickerDialog;
import com.mb.swipedial.donate.R;
import com.mb.utils.Contact_ViewHolder;
import com.mb.utils.DB;
import com.mb.utils.ImageLoadTask;
import com.mb.utils.PhoneNumberFormattingTask;
import com.mb.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecientCursorAdapter extends CursorAdapter {

	boolean IsScrolling=false;
	boolean HourFormatting=false;
	private final LayoutInflater iInflater;
	
	private Context iContext;
	Cursor cursor;
    SharedPreferences prefs;
    
	public static final int VOICEMAIL_TYPE = 4;	
	// The row layout newView inflates; the caller details' group page uses its own.
	protected int rowLayout = R.layout.listview_detail_tab_recient_list;
		
    public  RecientCursorAdapter(Context context, Cursor c) {
        super (context, c);
        iInflater = LayoutInflater.from(context);
        iContext = context;
        cursor = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Read only here, so a later change to pref_24_hour_format affects the time text only in
		// adapters built afterwards.
		HourFormatting = prefs.getBoolean("pref_24_hour_format", false);
    }
    
    /**
     * Picks the call-direction icon from the call-log type code held as a decimal string. The
     * outgoing icon set first is returned when the check skips the switch; 1, 2 and 3 (incoming,
     * outgoing, missed) and 4 (voicemail) map to their own icons, and any other number, such as 5,
     * gets the abort icon.
     */
    public Bitmap GetCallTypePicture(String phType, View view){
        Bitmap CallTypePicture=BitmapFactory.decodeResource(view.getResources(), R.drawable.ic_call_outgoing_holo_dark);
        Log.d("Type", phType);

        if(phType!=null && phType != ""){
        	switch (Integer.parseInt(phType)){
        		case Calls.INCOMING_TYPE:
        			CallTypePicture=BitmapFactory.decodeResource(view.getResources(), R.drawable.ic_call_incoming_holo_dark);
        			break;
        		case Calls.OUTGOING_TYPE:
        			CallTypePicture=BitmapFactory.decodeResource(view.getResources(), R.drawable.ic_call_outgoing_holo_dark);
        			break;
        		case Calls.MISSED_TYPE:
        			CallTypePicture=BitmapFactory.decodeResource(view.getResources(), R.drawable.ic_call_missed_holo_dark);
        			break;
        	        		
        		case VOICEMAIL_TYPE:
        			CallTypePicture=BitmapFactory.decodeResource(view.getResources(), R.drawable.ic_call_voicemail_holo_dark);
        			break;
        		default:
        			CallTypePicture=BitmapFactory.decodeResource(view.getResources(), R.drawable.ic_call_abort_holo_dark);
        	}
        }
    	
        return CallTypePicture;
    }
    
    /**
     * Builds the relative time label from a timestamp in epoch milliseconds. A difference under
     * 60000 ms, including a timestamp in the future, gives one minute ago; 150000 ms gives 2
     * minutes ago (integer division by 60000) plus the clock time; 7200000 ms gives 2 hours ago;
     * from 86400000 ms on it gives the yearless date plus the clock time.
     */
    public String CallDateFriendly(long calldate){
		// The 'a' puts the AM/PM marker before the hour, so 15:05 prints as PM3:05 in English.
		final String TWELVE_HOUR_PATTERN = "ah:mm";
		final String TWENTY_FOUR_HOUR_PATTERN = "H:mm";
		
		String Timeformatpattern=TWELVE_HOUR_PATTERN;
				
		if (HourFormatting){
			Timeformatpattern=TWENTY_FOUR_HOUR_PATTERN;
		}
		
		SimpleDateFormat timeFullPattern = new SimpleDateFormat(Timeformatpattern);
		
        SimpleDateFormat formatterDate = (SimpleDateFormat) SimpleDateFormat
                .getDateInstance(SimpleDateFormat.SHORT,
                        Locale.getDefault());

		// Strips the year field and one adjacent separator from the locale's short date pattern,
		// so M/d/yy becomes M/d and dd.MM.yy becomes dd.MM.
		String yearlessPattern = formatterDate.toPattern().replaceAll(
				"\\W?[Yy]+\\W?", "");
		
        String friendlyDate="";		
      	String CallTime=timeFullPattern.format(new Date(calldate));
    	
    	Date date_calldate=new Date(calldate);
    	Date now  = new Date(System.currentTimeMillis());
    	
	    long millisecondsdiff=now.getTime()-date_calldate.getTime(); 
  	    	
	    if (millisecondsdiff< 60000){ //less then a minute
  		  friendlyDate="1 " + iContext.getResources().getString(R.string.minute_ago);
	    }else if (millisecondsdiff< (3600000)){ //less than an hour
	  	  friendlyDate= (millisecondsdiff/60000)+ " " + iContext.getResources().getString(R.string.minutes_ago) + ", " + CallTime;
	    }else if (millisecondsdiff< (86400000)){ //less than one day
	    	friendlyDate= (millisecondsdiff/3600000) + " " + iContext.getResources().getString(R.string.hours_ago) + ", " + CallTime; 
	    }else{
			SimpleDateFormat yearlessSDF = new SimpleDateFormat(yearlessPattern, Locale.getDefault());
			friendlyDate = yearlessSDF.format(calldate);
			friendlyDate += ", " + timeFullPattern.format(calldate);
	    }

    	return friendlyDate;
    }

    /**
     * Turns a call length in seconds into text: 0 gives the not-answered string, 45 gives 45 secs,
     * and 125 gives 2 mins because toMinutes drops the remaining 5 seconds.
     */
    public String CallDurationFriendly(int duration){
    	String phcallDuration="00:00";
    	
    	if (duration==0) {
    		phcallDuration=iContext.getResources().getString(R.string.not_answered);	                		
    	}else if (duration<60){
    		phcallDuration = String.format("%d " + iContext.getResources().getString(R.string.secs),
    				TimeUnit.SECONDS.toSeconds(duration)
    		);
    	}else{
    		phcallDuration = String.format("%d " + iContext.getResources().getString(R.string.mins),
    				TimeUnit.SECONDS.toMinutes(duration)
    		);
    	}
    	return phcallDuration;
    }
	
	/**
	 * Queries PhoneLookup's filter URI for the number and returns the _ID of the last matching
	 * row, or the empty starting value when nothing matches. It runs on the calling thread, which
	 * for bindView is the UI thread, and the finally block closes the cursor even when reading a
	 * column throws.
	 */
	private String getContactIdFromNumber(Activity activity, String phoneNumber) {
		  String contactId = "";
		  ContentResolver localContentResolver = activity.getContentResolver();
		  final Cursor contactLookupCursor = localContentResolver.query(
		          Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		                  Uri.encode(phoneNumber)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
		                  ContactsContract.PhoneLookup._ID}, null, null, null);
		  try {
		      while (contactLookupCursor.moveToNext()) {
		          contactId = contactLookupCursor.getString(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
		      }
		  } finally {
			  contactLookupCursor.close();
		  }
		
		  return contactId;
	}

    
    @Override
    public void bindView(View view, Context aContext, Cursor aCursor) {
    	final Contact_ViewHolder sv = (Contact_ViewHolder) view.getTag();
        String name = aCursor.getString(sv.Recient_CACHED_NAMEIndex); 
        String number = PhoneNumberFormattingTask.FormatPhoneNumber(aCursor.getString(sv.Recient_NUMBERIndex), ((Activity) view.getContext()));
        
        // A missing or empty cached name shows the unknown-caller string; a null formatted number
        // or the value -2 shows the withheld string.
        if (name == null || name.isEmpty()){ name = iContext.getResources().getString(R.string.unknown_caller);}
        if (number == null || number.equals("-2")){ 
        	number = iContext.getResources().getString(R.string.whithheld_number);
        }
        
        sv.Recient_name.setText(name);
        Utils.SetRecentTextColor(sv.Recient_name, ((Activity) view.getContext()));
        
        sv.Recient_number.setText(number);
        Utils.SetRecentTextHighLightColor(sv.Recient_number, ((Activity) view.getContext()));
        sv.Recient_duration.setText(CallDurationFriendly(aCursor.getInt(sv.Recient_DURATIONIndex)));
        Utils.SetRecentTextHighLightColor(sv.Recient_duration, ((Activity) view.getContext()));
        sv.Recient_number_type.setText(DB.getTypeSingleChar(((Activity) view.getContext()) , aCursor.getString(sv.Recient_CACHED_NUMBER_TYPEIndex))+": ");
        Utils.SetRecentTextHighLightColor(sv.Recient_number_type, ((Activity) view.getContext()));
                    
        Uri contactUri=Uri.parse("");
        // The lookup uses the raw number from the cursor, not the formatted text shown above.
        final String coId = getContactIdFromNumber(((Activity) view.getContext()), aCursor.getString(sv.Recient_NUMBERIndex));
        if (coId != ""){
        	contactUri = ContentUris.withAppendedId(
	                ContactsContract.Contacts.CONTENT_URI, Integer.parseInt(coId));
	    }
        
        // The holder records the cursor position it is now bound to, and ImageLoadTask receives
        // that position with the holder and photo view.
        sv.Recient_Position=aCursor.getPosition();
        new ImageLoadTask(((Activity) view.getContext()), aCursor.getPosition(), sv, contactUri, sv.Recient_photo,1,96).execute();
        sv.Recient_calltypephoto.setImageBitmap(GetCallTypePicture(aCursor.getString(sv.Recient_TYPEIndex), view));
        sv.Recient_date.setText(CallDateFriendly(aCursor.getLong(sv.Recient_DATEIndex)));
        Utils.SetRecentTextHighLightColor(sv.Recient_date, ((Activity) view.getContext()));
        
        // A new listener is set on each bind, so it captures this row's contact id and replaces
        // the listener from the view's previous row.
        sv.Recient_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The vibration comes before the id check, so tapping the photo of an unmatched
				// number vibrates but opens nothing.
				Utils.vibrate(((Activity) v.getContext()));
				// no matching contact for this number
				if (coId.isEmpty()) {
					return;
				}
				// The dialog gets the host activity, the contact id and its lookup key from DB,
				// with DialAfter set, and is shown with an empty tag.
				ContactPickerDialog contactpick=new ContactPickerDialog();
				
				final Activity host=((Activity) v.getContext());
	    		contactpick.activity=host;
	    		contactpick.DialAfter=true;
				contactpick.lookupKey = DB.getLookupKeyFromContactId(((Activity) v.getContext()), 
						Long.parseLong(coId));
				contactpick.ContactID=Integer.parseInt(coId);
				contactpick.show(host.getFragmentManager(),""); 
			}
        	
        });

    }
    
    @Override
    public View newView(Context context,Cursor aCursor,ViewGroup parent) {
        final View v = iInflater.inflate(rowLayout, parent, false);
    	Contact_ViewHolder sv = new Contact_ViewHolder();
		sv.Recient_name = (TextView) v.findViewById(R.id.recient_contact_name);
		sv.Recient_number_type = (TextView) v.findViewById(R.id.recient_contact_number_type);
		sv.Recient_number = (TextView) v.findViewById(R.id.recient_contact_number);
		sv.Recient_photo = (ImageView) v.findViewById(R.id.recient_contact_photo);
		sv.Recient_calltypephoto = (ImageView) v.findViewById(R.id.recient_calltype_photo);
		sv.Recient_date = (TextView) v.findViewById(R.id.recient_date);
		sv.Recient_duration = (TextView) v.findViewById(R.id.recient_duration);

		// Indexes are resolved once per inflated row; getColumnIndexOrThrow throws
		// IllegalArgumentException if the cursor lacks any of these Calls columns.
		sv.Recient_NUMBERIndex = aCursor.getColumnIndexOrThrow(Calls.NUMBER);
		sv.Recient_TYPEIndex = aCursor.getColumnIndexOrThrow(Calls.TYPE);
		sv.Recient_CACHED_NAMEIndex = aCursor.getColumnIndexOrThrow(Calls.CACHED_NAME);
		sv.Recient_CACHED_NUMBER_TYPEIndex = aCursor.getColumnIndexOrThrow(Calls.CACHED_NUMBER_TYPE);
		sv.Recient_DURATIONIndex = aCursor.getColumnIndexOrThrow(Calls.DURATION);
		sv.Recient_DATEIndex = aCursor.getColumnIndexOrThrow(Calls.DATE);	

		v.setTag(sv);
        return v;
    }


}
