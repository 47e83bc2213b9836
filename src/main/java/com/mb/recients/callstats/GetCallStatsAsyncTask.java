/*
 * Counts a caller's calls off the UI thread and writes the totals into the call stats header.
 * doInBackground queries the call log for rows whose number equals either the plain or the E.164
 * form. updateCallStats tallies total duration and the incoming, outgoing and missed counts into
 * fields. onPostExecute, on the UI thread, formats those fields into the text views and makes the
 * contact photo open the contact editor when a contact URI was given.
 */
package com.mb.recients.callstats;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mb.recients.RecientListAdapter;
import com.mb.recients.RecientStock;
import com.mb.swipedial.donate.R;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GetCallStatsAsyncTask extends AsyncTask<Object , Object , Object>
{
	
	/**
	 * Static, so each new task replaces the activity every instance uses; CallDurationFriendly and
	 * doInBackground both read it.
	 */
	public  static Activity activity;
	public static String name;
	public ListView lst;
	RecientListAdapter adapter1;
	Boolean Running = false;
	String phoneNumber;
	String numberE164;
	String lookupKey;
	String display_name;
	/**
	 * Sum of DURATION values in seconds, written by updateCallStats in the background and read in
	 * onPostExecute.
	 */
	int calltime = 0;
	int in = 0;
	int out = 0;
	int missed = 0;
	TextView text_calltime;
	TextView text_numberofcalls_in;
	TextView text_numberofcalls_out;
	TextView text_numberofcalls_missed;
	TextView ContactName;
	Uri ContactURI;
	ImageView ContactPhoto;
	
	 ArrayList<RecientStock> recientstock;
	 
	 public GetCallStatsAsyncTask(Activity activity, String phoneNumber, String numberE164, String lookupKey, TextView ContactName, ImageView ContactPhoto, Uri ContactURI, TextView text_calltime, TextView text_numberofcalls_in, TextView text_numberofcalls_out, TextView text_numberofcalls_missed)
	 {
		 GetCallStatsAsyncTask.activity = activity;
		 this.phoneNumber = phoneNumber;
		 this.numberE164 = numberE164;
		 this.lookupKey = lookupKey;
		 this.ContactName = ContactName;
		 this.ContactPhoto = ContactPhoto;
		this.ContactURI = ContactURI;
		 this.text_calltime = text_calltime;
		 this.text_numberofcalls_in = text_numberofcalls_in;
		 this.text_numberofcalls_out = text_numberofcalls_out;
		 this.text_numberofcalls_missed = text_numberofcalls_missed;
	 }

	/**
	 * Under a minute is shown in seconds, longer in whole minutes rounded down: 45 gives "45 "
	 * plus the secs string, 125 gives "2 " plus the mins string; zero formats like the
	 * under-a-minute case.
	 */
	public String CallDurationFriendly (int duration)
	{
		String phcallDuration;
		if ( duration == 0 )
		{
			phcallDuration = String.format ( "%d " + activity.getResources().getString(R.string.secs) , TimeUnit.SECONDS.toSeconds ( duration ) );
		}
		else if ( duration < 60 )
		{
			phcallDuration = String.format ( "%d " + activity.getResources().getString(R.string.secs) , TimeUnit.SECONDS.toSeconds ( duration ) );
		}
		else
		{
			phcallDuration = String.format ( "%d " + activity.getResources().getString(R.string.mins) , TimeUnit.SECONDS.toMinutes ( duration ) );
		}
		return phcallDuration;
	}

	public void updateCallStats(Cursor c)
	{
		// Counters are reset so the totals reflect only the given cursor.
		calltime = 0;
		in = 0;
		out = 0;
		missed = 0;
		while ( c.moveToNext () )
		{

			calltime = calltime + c.getInt ( c.getColumnIndexOrThrow ( CallLog.Calls.DURATION ) );
			// Calls of any other type add to the duration but to none of the three counts.
			int type = c.getInt ( c.getColumnIndexOrThrow ( CallLog.Calls.TYPE ) );
			if(type == CallLog.Calls.INCOMING_TYPE)
			{
				in++;
			}
			else if(type == CallLog.Calls.OUTGOING_TYPE)
			{
				out++;
			}
			else if(type == CallLog.Calls.MISSED_TYPE)
			{
				missed++;
			}
		}
	}
	
	 @Override
	protected void onProgressUpdate ( Object ... values )
	{
		super.onProgressUpdate ( values );
	}

	 @Override
	protected void onPostExecute ( Object result )
	{
		super.onPostExecute ( result );
		text_calltime.setText(CallDurationFriendly(calltime));
		text_numberofcalls_in.setText(String.valueOf(in));
		text_numberofcalls_out.setText(String.valueOf(out));
		text_numberofcalls_missed.setText(String.valueOf(missed));
		// The click acts only when a contact matched; for an unknown caller ContactURI is null and
		// a tap does nothing.
		ContactPhoto.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(ContactURI != null)
				{
					Utils.vibrate( v.getContext() );
					StartPhoneCall Dialer = new StartPhoneCall();
					Dialer.editcontact(v.getContext(), ContactURI);
				}
			}
		});
	}

	@Override
	protected Object doInBackground ( Object ... params )
	{
		String[] strFields = { CallLog.Calls._ID , CallLog.Calls.NUMBER ,
				CallLog.Calls.TYPE , CallLog.Calls.CACHED_NAME ,
				CallLog.Calls.CACHED_NUMBER_TYPE ,
				CallLog.Calls.CACHED_NUMBER_LABEL , CallLog.Calls.DATE ,
				CallLog.Calls.DURATION };
		
		// Matches either number form, so calls logged in either form are counted; the first
		// argument is the static number from CallStatsViewpager, not the phoneNumber field.
		String strSearch = CallLog.Calls.NUMBER + " = ? OR " + CallLog.Calls.NUMBER + " = ?";
		String[] strSearchData = {CallStatsViewpager.number, numberE164};

		String strOrder = CallLog.Calls.DATE + " DESC";
		// Runs on the background thread through the static activity's content resolver; the cursor
		// is closed once the counts are taken.
		Cursor cl = activity.getContentResolver ().query (
				Uri.parse ( "content://call_log/calls" ) ,
				strFields ,
				strSearch ,
				strSearchData ,
				strOrder );
		updateCallStats( cl );
		cl.close();
		
		
		
		return 1;
	}
}
