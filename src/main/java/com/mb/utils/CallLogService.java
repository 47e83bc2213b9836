/*
 * Reads the whole device call log newest first and collapses runs of consecutive calls to the same
 * E164-formatted number into a single RecientStock entry. Each entry keeps the newest call's
 * details, collects the log IDs of every call in the run, stores the call types of the second and
 * third calls, and records how many extra calls were merged. Calls with no cached name in the log
 * get a name from a DB lookup by number. The inner ContentObserver only notes when call-log change
 * notifications arrive, throttled to one update per 500 ms and only while Utils.mShowRecentCalls
 * is true.
 */
package com.mb.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

import com.mb.recients.RecientStock;

import java.util.ArrayList;

public class CallLogService {
	private boolean Running;
	private Handler handler;
	private boolean hasChanged = false;
	/**
	 * The handler field has not been assigned during field initialisation, so the observer
	 * receives null, and ContentObserver then runs onChange directly on the thread that delivers
	 * the notification.
	 */
	final RatedCallsContentObserver Calllogobserver = new RatedCallsContentObserver(handler);

	Activity activity;

	public CallLogService(Activity activity, boolean hasChanged){
		this.activity=activity;
	}


	/** READS PHONE CALL-LOG RETURNS RecientStockList;
	 * @param activity
	 * @return recientstock
	 */
	protected ArrayList<RecientStock> ReadAllRecientCalls(Activity activity)
	{
		ArrayList<RecientStock> recientstock = new ArrayList<RecientStock>();
		Running = true;
		recientstock.clear();
		int RecientCounter = 0;
		String[] strFields =
			{
				android.provider.CallLog.Calls._ID,
				android.provider.CallLog.Calls.NUMBER,
				android.provider.CallLog.Calls.TYPE,
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DURATION,
				CallLog.Calls.DATE,
				CallLog.Calls.CACHED_NUMBER_LABEL

			};
		// Sorting by date descending makes repeat calls from one number adjacent only when no
		// other call falls between them, which is the condition the grouping below relies on.
		String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
		String Where = null;
		// A null selection returns every call-log row.
		Cursor mCursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI,strFields,Where,null,strOrder);
		// Column positions are looked up once so the loop reads each row by index.
		int ID = mCursor.getColumnIndex(CallLog.Calls._ID);
		int NUMBER = mCursor.getColumnIndex(CallLog.Calls.NUMBER);
		int TYPE = mCursor.getColumnIndex(CallLog.Calls.TYPE);
		int CACHED_NAME = mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		int CACHED_NUMBER_TYPE = mCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
		int CACHED_NUMBER_LABEL = mCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
		int DURATION = mCursor.getColumnIndex(CallLog.Calls.DURATION);
		int DATE = mCursor.getColumnIndex(CallLog.Calls.DATE);

		// Starting from an empty string, and refusing to group empty numbers, means the first row
		// always opens a new entry.
		String phLastPhoneNumber = "";
		int CallsinGroupCounter = 0;
		// Only calltype0 is refreshed per row; the other slots stay 0, so each new entry starts
		// with empty slots 1 to 4 that grouped rows fill in through setters.
		int calltype0 = 0;
		int calltype1 = 0;
		int calltype2 = 0;
		int calltype3 = 0;
		int calltype4 = 0;
		while(mCursor.moveToNext()) 
		{
			String phCallLogid = mCursor.getString(ID);
			String phNumber = mCursor.getString(NUMBER);
			String phName;
			String Cached_Name=mCursor.getString(CACHED_NAME);
			// Runs two DB lookups for every row that lacks a cached name, which adds cost on long
			// logs.
			if (Cached_Name==null || Cached_Name.isEmpty()){
				int LookupContactID = DB.getContactIdFromNumber(activity, phNumber);
				Cached_Name= DB.get_NameFromContactID(activity, LookupContactID);
			}
			phName = Cached_Name;
			// Grouping compares the E164 form, so the same number written in different local
			// formats still merges.
			String phNumberE164 = PhoneNumberFormattingTask.FormatPhoneNumberE164(phNumber,activity);
			calltype0 = mCursor.getInt(TYPE);
			int phNumberType = mCursor.getInt(CACHED_NUMBER_TYPE);
			String phNumberLabel = mCursor.getString(CACHED_NUMBER_LABEL);
			int  duration = mCursor.getInt(DURATION);
			long  calldate =  mCursor.getLong(DATE);

			Uri contacts_photoUri=null; 
			long contacts_photoID = 0;

			// consecutive calls with the same number are grouped into the previous entry
			if (phLastPhoneNumber.equals(phNumberE164) && !phNumberE164.equals("")){
				// Example: rows A, A, A, B give one A entry with three IDs, type 1 from the second
				// row, type 2 from the third row and a group count of 2, then a new B entry with
				// the counter reset to 0; the count is extra calls, not total calls.
				CallsinGroupCounter++;
				// Only counts 1 and 2 store a type, so from the third extra call on a run just
				// adds its ID and raises the count.
				if (CallsinGroupCounter < 4){

					if (CallsinGroupCounter==1){ int type = mCursor.getInt(TYPE);
					if (recientstock.size()==0){} else {recientstock.get(recientstock.size()-1).setCallType1(type);}}

					if (CallsinGroupCounter==2){ int type = mCursor.getInt(TYPE);
					if (recientstock.size()==0){} else {recientstock.get(recientstock.size()-1).setCallType2(type);}}

				}

				final int fCallsinGroupCounter = CallsinGroupCounter;
				// The first row can never reach this branch, so the list is non-empty whenever it
				// runs.
				if (recientstock.size()==0){} else {recientstock.get(recientstock.size()-1).addCallLogID(phCallLogid);
				recientstock.get(recientstock.size()-1).setNumberOfCallsInGroup(fCallsinGroupCounter);
				}

			}else{
				RecientCounter++;
				final int fCalltype0 = calltype0;
				final int fCalltype1 = calltype1;
				final int fCalltype2 = calltype2;
				final int fCalltype3 = calltype3;
				final int fCalltype4 = calltype4;
				final long fphcontacts_photoID = contacts_photoID;
				final Uri fphcontacts_photoUri = contacts_photoUri;

				// Duration, date, name and number come from the newest call of the run; later
				// calls in the run change only IDs, types and count.
				recientstock.add(new RecientStock (null,fphcontacts_photoUri,fphcontacts_photoID,phName,phNumber,phNumberE164,null,duration,calldate,phNumberType,phNumberLabel,0,fCalltype0,fCalltype1,fCalltype2,fCalltype3,fCalltype4));
				recientstock.get(recientstock.size()-1).addCallLogID(phCallLogid);
				CallsinGroupCounter = 0;
			}

			// Updated for grouped rows too, so a long run keeps matching against the same number.
			phLastPhoneNumber = phNumberE164;}
		if (mCursor != null) {mCursor.close();}
		return recientstock;
	}

	/******************************************CALL-LOG OBSERVER******************A Content Observer for changes to the call log******************************************/
	class RatedCallsContentObserver extends ContentObserver{
		/**
		 * Times are in milliseconds; lastTimeofUpdate starts at 0, so the first change always
		 * passes the threshold.
		 */
		long lastTimeofCall = 0; long lastTimeofUpdate = 0; long threshold_time = 500;

		public RatedCallsContentObserver(Handler handler) {
			super(handler);

		}

		/**
		 * Returning true asks for notifications even when this observer's own changes trigger
		 * them.
		 */
		public boolean deliverSelfNotifications(){return true;}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if(activity!=null){
				lastTimeofCall = System.currentTimeMillis();
				// Example: an update at time t blocks a change at t+300 (300 is not over 500) but
				// lets one at t+600 through; the method only records the time.
				if (lastTimeofCall - lastTimeofUpdate > threshold_time){if(Utils.mShowRecentCalls == true){
					lastTimeofUpdate = System.currentTimeMillis();
				}
				}
			}

		}
	}
	/******************************************CALL-LOG OBSERVER END***************************************************************/
};
