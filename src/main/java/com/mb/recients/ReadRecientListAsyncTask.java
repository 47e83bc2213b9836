package com.mb.recients;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.util.Log;

import com.mb.utils.DB;
import com.mb.utils.PhoneNumberFormattingTask;

import java.util.ArrayList;

/**
 * Reads the call log newest first, off the UI thread. Consecutive calls from the same number are
 * merged into one RecientStock row. All list changes are posted to the UI thread, in order.
 */
public class ReadRecientListAsyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Static, so the activity of the most recently constructed task is shared by every instance.
	 */
	public static Activity activity;
	ArrayList<RecientStock> recientstock;
	public static String name;
	public  EndlessListView lst;
	RecientListAdapter adapter1;
	Boolean Running = false;
	EndlessListView.EndlessListener listlistener;
	boolean reset = false;
	int ammounttoread;
	/**
	 * Set to false only when a query returns no rows. onPostExecute then skips the refresh.
	 */
	boolean newdata = true;
	
	boolean dialerscreen;
	
	public ReadRecientListAsyncTask(Activity activity,
			EndlessListView listview, EndlessListView.EndlessListener listlistener, 
			ArrayList<RecientStock> recientstock, 
			RecientListAdapter adapter, boolean dialerscreen, int ammounttoread, boolean reset) {
		super();
		ReadRecientListAsyncTask.activity = activity;
		this.lst = listview;
		this.listlistener = listlistener;
		this.recientstock = recientstock;
		this.adapter1 = adapter;
		this.dialerscreen  = dialerscreen;
		this.ammounttoread = ammounttoread;
		this.reset = reset;
	}
	
	protected int GetSizeOfCallLog()
	{
		Cursor mCursor = GetCallLogCursor(0);
		
		
		
		return mCursor.getCount();
	}
	
	/**
	 * A value of 0 or less reads the whole log. A positive value reads only rows with a smaller
	 * _ID. Paging therefore assumes _ID and DATE descend together.
	 */
	protected Cursor GetCallLogCursor(int LastCallLog )
	{
	
		String[] strFields = {
				CallLog.Calls._ID,
				CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE,
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DURATION,
				CallLog.Calls.DATE,
				CallLog.Calls.CACHED_NUMBER_LABEL
				};

		String strOrder = CallLog.Calls.DATE + " DESC";
		
		Log.d("GetCallLogCursor","LastLog "+LastCallLog);
		
		String Where = null;
		
		// Continue below the last call log id already read
		if (LastCallLog >  0)
			Where = CallLog.Calls._ID+" < " + LastCallLog;
		
		Cursor mCursor = activity.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				strFields, Where, null, strOrder);
			
		  return mCursor;
	}
	
	protected void ReadAllRecientCalls(Activity activity, EndlessListView lst, int ammounttoRead, boolean reset) {	
		
		// Guards against re-entry within this task instance only.
		if(!Running)
		{
		
		Running = true;
		
		int RecientCounter = 0;

		if(reset)
		{
			// A reset restarts paging at the newest call.
			lst.setLastCallLog(0);                      
		}

		// Runs on the calling thread and only posts the clear. Because UI posts run in order, the
		// clear lands before any row added below.
		new Thread(){
	         public void run(){    		        	
	                    activity.runOnUiThread(new Runnable(){
	                	 
	                    	@Override
	                    	public
	                    	void run() {
	                    		
	                    		synchronized(recientstock)
	                    		{
	                    			// If this is a reset delete everything.
		                    		if(reset)
		                    		{  
		                        		recientstock.clear();
		                        		if(adapter1!=null)
			                    		adapter1.notifyDataSetChanged();
		                    		}
	                    		}
	                    	}
	                    	
	       }); 
	            
	         }}.run();
		
		Cursor mCursor = GetCallLogCursor(lst.getLastCallLog());
	
		Log.d("ReadAllRecientCalls","Cursor Size = "+mCursor.getCount() + " LastcallLog "+lst.getLastCallLog());
		
		// An empty result, for example when no older rows are left, marks that nothing new was
		// read.
		if(mCursor.getCount() == 0)
			newdata=false;
		
		int ID = mCursor.getColumnIndex(CallLog.Calls._ID);
		int NUMBER = mCursor.getColumnIndex(CallLog.Calls.NUMBER);
		int TYPE = mCursor.getColumnIndex(CallLog.Calls.TYPE);
		int CACHED_NAME = mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		int CACHED_NUMBER_TYPE = mCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
		int CACHED_NUMBER_LABEL = mCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
		int DURATION = mCursor.getColumnIndex(CallLog.Calls.DURATION);
		int DATE = mCursor.getColumnIndex(CallLog.Calls.DATE);

		String phLastPhoneNumber =  "";
		int  CallsinGroupCounter = 0;
		int calltype1 = 0;
		int calltype2 = 0;
		int calltype3 = 0;
		int calltype4 = 0;
		// RecientCounter counts new numbers. With ammounttoRead 10, the loop stops at the first call
		// of the 12th new number, unread, so the 11th row keeps all its calls and the next page
		// starts with the 12th.
		while(mCursor.moveToNext() && !isCancelled())
		{
			// Final so they can be used in the runnables below
			final String phCallLogid = mCursor.getString(ID);
			
			final String phNumber = mCursor.getString(NUMBER);
			
			String Cached_Name   = mCursor.getString(CACHED_NAME);
			
			String phName ="";
			// Look up the name if the call log has none cached
			if(Cached_Name == null || Cached_Name.equals(""))
			{
				// This fallback is used only when the call log has no cached name.
				int LookupContactID = DB.getContactIdFromNumber(activity, phNumber);
				
				Cached_Name = DB.get_NameFromContactID(activity, LookupContactID);
			}   
			
			phName = Cached_Name;
			
			// Grouping compares E164 forms, so the same number written in different ways still
			// merges. An empty result never merges.
			final String phNumberE164 = PhoneNumberFormattingTask.FormatPhoneNumberE164( phNumber, activity);
			
			final int phCalltype = mCursor.getInt(TYPE);
			final int phNumberType = mCursor.getInt(CACHED_NUMBER_TYPE);
			final String phNumberLabel = mCursor.getString(CACHED_NUMBER_LABEL);
			final int    phDuration = mCursor.getInt(DURATION);
			final long   phDate = mCursor.getLong(DATE);
			
			final long phcontacts_photoID = 0;
			// Check that the last number isnt the same as the current number
			// we only shown unique calls in the recients list
			// however we record the calllog id for all the calls.
			final Uri phcontacts_photoUri = null;
				
			// Only the row just before is compared. If another number comes in between, the same
			// number starts a new row.
			if(phLastPhoneNumber.equals(phNumberE164) && ! phNumberE164.equals("")) {								
				// Add this call id to the existing recient stock
										CallsinGroupCounter ++;
										
										// Only the second and third calls of a group set CallType1
										// and CallType2. Later calls are still counted, and their
										// IDs are still added below.
										if(CallsinGroupCounter < 4)
										{
											if(CallsinGroupCounter == 1)
											{
												final int type = mCursor.getInt(TYPE);
			
												new Thread(){
											         public void run(){    		        	
											                    activity.runOnUiThread(new Runnable(){
											                	 
											                    	@Override
											                    	public
											                    	void run() {
											                    		
											                    		synchronized(recientstock)
											                    		{
											                    		// Set the last number call type also 
											                    		if(recientstock.size() !=0 )
											                    			recientstock.get( recientstock.size()-1).setCallType1(type);
					
											                    		// Update the listview
											                    		if(adapter1!=null)
												                    		adapter1.notifyDataSetChanged();
											                    		}
											                    	}
											                    	
											       }); 
											            
											         }}.run();
											}
												
											if(CallsinGroupCounter == 2)
					                		{
												final int type = mCursor.getInt(TYPE);
					
					
												new Thread(){
											         public void run(){    		        	
											                    activity.runOnUiThread(new Runnable(){
											                	 
											                    	@Override
											                    	public
											                    	void run() {
											                    		
											                    		synchronized(recientstock)
											                    		{
											                    		// Set the last number call type also 
											                    		if(recientstock.size() !=0 )
											                    			recientstock.get( recientstock.size()-1).setCallType2(type);
					
											                    		// Update the listview
											                    		if(adapter1!=null)
												                    		adapter1.notifyDataSetChanged();
											                    		}
											                    	}
											                    	
											       }); 
											            
											         }}.run();
											}
				                		}
				                    		
										// A copy is needed because the counter keeps changing
										// before the posted runnable runs.
										final int fCallsinGroupCounter = CallsinGroupCounter;
										new Thread(){
									         public void run(){    		        	
									                    activity.runOnUiThread(new Runnable(){
									                	 
									                    	@Override
									                    	public
									                    	void run() {
									                    		
									                    		synchronized(recientstock)
									                    		{
									                    		// The last element is this group's row, since its
									                    		// add was posted earlier. The size check covers a
									                    		// list emptied by a reset.
									                    		if(recientstock.size() !=0 )
									                    		{
									                    			// Update the calllog ID's for this call that we store all the records
											                      	recientstock.get( recientstock.size()-1).addCallLogID(phCallLogid);

											                   	 // Update the listview
					                    		  				if(adapter1!=null)
												                    		adapter1.notifyDataSetChanged();

					                    		  				// Set the number of calls that have been made to this number
					                    		  				recientstock.get( recientstock.size()-1).setNumberOfCallsInGroup(fCallsinGroupCounter);
					                    		  				
												                 // Update the listview
					                    		  				if(adapter1!=null)
												                    		adapter1.notifyDataSetChanged();
												                
									                    		}
									                    		}
									                    	}
									       }); 
									            
									         }}.run();
			}else{
				if(RecientCounter > ammounttoRead)
					break;
				// Reset the number of calls that have been made to this number because a new one has started
				CallsinGroupCounter = 0;
				
				RecientCounter++;
				
        	  		
			final String phName1 = phName;
			 
			final int fCalltype0 = phCalltype;
			// calltype1 to calltype4 are always 0 at this point. Later calls in the group fill the
			// types in.
			final int fCalltype1 = calltype1;
			final int fCalltype2 = calltype2;
			final int fCalltype3 = calltype3;
			final int fCalltype4 = calltype4;
				
		     new Thread(){
		         public void run(){    		        	
		                    activity.runOnUiThread(new Runnable(){
		                	 
		                    	@Override
		                    	public
		                    	void run() {
		                    		
		                    		// If this is a new number then add it to the
		        	            	// recientstock-list
		        	            	recientstock.add(new RecientStock(
		        	            			null, phcontacts_photoUri, phcontacts_photoID,
		        	            	        phName1, phNumber, phNumberE164,
		        	            	        null, phDuration, phDate, phNumberType, phNumberLabel,
		        	            	        0,fCalltype0,fCalltype1,fCalltype2,fCalltype3,fCalltype4
		        	              
		        	            	));	
		        	            	
		        	            	
		                    		if(adapter1!=null)
		                    		adapter1.notifyDataSetChanged();
		                			                    	 
		                			 // Update the calllog ID's for this call that we store all the records
		                			recientstock.get( recientstock.size()-1).addCallLogID(phCallLogid);
				                   	 // Update the listview
		  				if(adapter1!=null)
		                    		adapter1.notifyDataSetChanged();
		  				                			
		                    	}
		                    	
		       }); 
		            
		         }}.run();
		     }
			 phLastPhoneNumber = phNumberE164;
		   
		     
		     // Set the last calllog id, so we continue from hereon
		     lst.setLastCallLog(Integer.parseInt(phCallLogid));
		     
		}
		
		 if(mCursor != null)
			 mCursor.close();
		
		}
		 
		 // Clearing isLoading lets EndlessListView request the next page.
		 Running = false;
		 
		 lst.finishedload();

	} //readrecientcalls end
	
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		
		if(lst!=null)
		{
		
		// The adapter and listener are attached only the first time, or when a different adapter
		// is set.
		if(lst.getAdapter() != adapter1 && 
				 adapter1 != null &&
				 lst != null
				) {
		 lst.setAdapter(adapter1);
		 
		 // The dialer screen gets no endless listener
		 if(!dialerscreen)
			 lst.setListener(listlistener);
	 }	 
	     // Update the list if we have new data
		 if(adapter1 != null && newdata)
		 {
			 adapter1.notifyDataSetChanged();	                				
		 }
		
		}
		 
		 
		 
	}

	@Override
	protected Object doInBackground(Object... params) {
		// With no activity nothing is read, but onPostExecute still runs.
		if(activity != null)
		ReadAllRecientCalls(activity , lst , ammounttoread, reset);
		return 1;
	}
	
	

}
