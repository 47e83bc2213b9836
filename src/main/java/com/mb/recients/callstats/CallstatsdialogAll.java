/*
 * Second pager page of the call stats screen, listing all calls for the caller. onCreateView makes
 * an empty static list and a RecientListAdapter over it. It then starts SearchRecientListForNumber
 * with the list, the adapter and the caller's E.164 number, which it reads from
 * CallStatsViewpager.
 */
package com.mb.recients.callstats;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mb.recients.RecientListAdapter;
import com.mb.recients.RecientStock;
import com.mb.swipedial.donate.R;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class CallstatsdialogAll extends Fragment
{
    StartPhoneCall Dialer = new StartPhoneCall();

    ListView lst;

    public Array PhoneNumbers;

    Cursor cursor;

    RecientListAdapter adapter1;
    
    boolean Showallcalls = false;
    
     /**
      * Static, so it is replaced with a new empty list each time this page creates its view.
      */
     public static ArrayList<RecientStock> recientstock;

    ArrayList<?> mSelectedItems;
    
    ProgressBar spinner;

    public CallstatsdialogAll()
    {

    }

    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container ,
                               Bundle savedInstanceState )
    {
        ViewGroup root = (ViewGroup) inflater.inflate (
                R.layout.callstats_details_listview_all , null);
        if (Utils.debug)
        Log.d("ContactDetailDialog", "onCreateView");
        
        lst = (ListView) root.findViewById(R.id.contact_details_listview_list_all);
		lst.setDivider(new ColorDrawable(Utils.RecentDividerColor));
		lst.setDividerHeight( 1 );
		spinner = (ProgressBar) root.findViewById(R.id.spinner);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.contactdetails_list_background);
    
        
        recientstock = new ArrayList<RecientStock>();
		// Row height is 60 dp, converted to pixels for this device.
		adapter1 = new RecientListAdapter ( getActivity() , lst , recientstock , Utils.convertDpToPixel( 60 , getActivity() ) , RecientListAdapter.screen_callstats );
        
		SearchRecientListForNumber task = new SearchRecientListForNumber( getActivity(), lst , recientstock, adapter1 , CallStatsViewpager.numberE164);
		task.execute();
	    // Hidden as soon as execute returns, not when the search finishes, since execute only
	    // starts the task.
	    spinner.setVisibility(View.GONE);
	    

        return root;
    }
    
 
    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        
 
        
        // Both pages set the same activity title when created.
        getActivity().setTitle(getResources().getString(R.string.caller_details));
        
     }
    
    @Override
    public void onStart() 
    {
        super.onStart();
    }
}
