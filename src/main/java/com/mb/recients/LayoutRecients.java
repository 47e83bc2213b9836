package com.mb.recients;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

/**
 * Shows the recent calls list and reloads it from scratch whenever the call log or contacts
 * change.
 */
public class LayoutRecients extends Fragment implements EndlessListView.EndlessListener{

	private EndlessListView lst;
    /**
     * A static list shared with the reader task. A new one is created in onActivityCreated.
     */
    public static ArrayList<RecientStock> recientstock;
    static Context savedContext;
    static LayoutRecients instance;
    boolean debug = Utils.debug;
    Date then;
    Date now;
    ViewGroup root;
    Handler handler = new Handler(Looper.getMainLooper());
    
    CursorLoader loader = null;
    RecientListAdapter adapter1;
    
    public static WeakHashMap<String, SoftReference<String>> PhoneLookupCache = new WeakHashMap<String, SoftReference<String>>(); 

    private static final int ITEM_PER_REQUEST = 50;
    
    int amount_read=0;
    
    boolean firstrun = true;
    
	
	/**
	 * onChange is delivered through handler, on the UI thread after the work that made the
	 * change, so a burst of deletes is over before the reload reads the call log.
	 */
	final RatedCallsContentObserver Calllogobserver =
		new RatedCallsContentObserver(handler);

	/**
	 * amount_read is a running total: 10 on the first call, then 60, then 110. A reset starts it
	 * again at 10.
	 */
	@Override
	public void loadData(boolean reset) {
		
		// If we are to reload data delete the recientstock
		if(reset)
		{
			firstrun = true;
			// Empty the arraylist
			if(recientstock != null )
				recientstock.clear();
			
			// Update the listviewadapter
			if(adapter1 != null)
				adapter1.notifyDataSetChanged();
		}
		
		// If this is the first run load 10 records
		if(firstrun)
		{
			firstrun = false;
			amount_read=10;
			
		} else {	// Otherwise load a defined number of records
			amount_read +=ITEM_PER_REQUEST;
		}
		
		Log.d("LayoutRecients","Getting " + amount_read + " CallLogs");
		new ReadRecientListAsyncTask(getActivity(), lst, this, recientstock,adapter1,false,
				 amount_read,reset).execute();
	}
	
	@Override
	public void toggleDialer(Boolean boo) {
		
	}

    /**
     * Creates a new instance of this fragment and remembers the given context.
     * @param context the context to keep
     * @return A new instance of this fragment.
     */
    public static Fragment newInstance(Context context) {
        instance = new LayoutRecients();
        savedContext = context;
        return instance;
    }

    public LayoutRecients() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	then = new Date();
    	   	
        root = (ViewGroup) inflater.inflate(R.layout.layout_recients, null);
        
        return root;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        // With true, changes to single rows under these URIs also notify the observer.
        getActivity().getApplicationContext().getContentResolver()
		.registerContentObserver(CallLog.Calls.CONTENT_URI, true, Calllogobserver);
       
        getActivity().getApplicationContext().getContentResolver()
		.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, Calllogobserver);
          
 	  
  }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
		super.onActivityCreated(savedInstanceState);
		
		lst = (EndlessListView) getView().findViewById(R.id.tab_recient_list);
		if(debug)
		{
			now = new Date();
			Long difference = now.getTime()-then.getTime();
			Log.d("Timing", "LayoutRecients ms:"+difference);				
		}
		
		 lst.setDivider(new ColorDrawable(Utils.RecentDividerColor));
		 lst.setDividerHeight(1);
		
		recientstock = new ArrayList<RecientStock>();
       
       adapter1 = new RecientListAdapter(getActivity(),lst,recientstock,Utils.convertDpToPixel(60.0f, getActivity()), RecientListAdapter.screen_calllog);
   
    	   // The adapter is attached to the list only in the task's onPostExecute, after this
    	   // first read.
    	   loadData(false);
   	
        // get the screen size
		DisplayMetrics metrics = new DisplayMetrics();
		
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
    }
    
    /**
     * Multiplies by density and rounds to the nearest value. For example, 10 at density 1.5 gives
     * 15.5, which becomes 15.
     */
    public int GetDipsFromPixel(float pixels)
    {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }    

    @Override
	public void onStart() {
		super.onStart();
		
		if(debug)
		{
		now = new Date();
		Long difference = now.getTime()-then.getTime();
		Log.d("Timing", "LayoutRecients:onStart ms:"+difference);
		Toast.makeText(getActivity(),"LayoutRecients ms:"+difference, Toast.LENGTH_LONG).show();
		}			
				
		new SetCallsIsRead(getActivity()).execute();
	}
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
		lst.setBackgroundDrawable(null);
    	
    }

    @Override
    public void onDestroy() {
		Utils.unbindDrawables(root);
        getLoaderManager().destroyLoader(1);
        // This must stay paired with both registrations in onCreate.
        getActivity().getContentResolver().unregisterContentObserver(Calllogobserver);
		lst.setBackgroundDrawable(null);
		
		instance = null;
		
		System.gc();

		super.onDestroy();
    }
 
    class RatedCallsContentObserver extends ContentObserver {

    	long lastTimeofCall = 0;
    	long lastTimeofUpdate = 0;
    	
    	// Time in ms before we refresh again while changes keep
    	// arriving, so a burst of changes only reloads once
    	long threshold_time = 1000/2;
    	
        public RatedCallsContentObserver(Handler h) {
            super(h);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made by this app itself also trigger a reload.
            return true;
        }
        
        @Override
        // We get called here when a call is created or updated in the calllog
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A change posted before onDestroy unregistered this observer can arrive once the tab
            // has left its activity.
            if (getActivity() == null)
            	return;
    		
    		// Set the time of this change to now
    		this.lastTimeofCall = System.currentTimeMillis();
    		
    		// Only refresh if we are over our threshold time
    		if(this.lastTimeofCall-this.lastTimeofUpdate > this.threshold_time)
    		{
    			// run() is called directly, not start(), so no thread is created. Only the
    			// runOnUiThread post matters here.
    			new Thread(){
    		         public void run(){    		        	
    		                    getActivity().runOnUiThread(new Runnable(){
    		                	 
    		                    	@Override
    		                    	public
    		                    	void run() {
    		                    		loadData(true);
    		                    	}
    		                    	
    		       }); 
    		            
    		         }}.run();
    		  
    		         // The window starts when the reload is queued, not when it finishes.
    		         this.lastTimeofUpdate = System.currentTimeMillis();
    		}
        }
    }
}
