/*
 * First pager page of the call stats screen, listing the call log rows whose ids the launching
 * intent passed in CallStatsViewpager.mCalllogIDs. onStart starts a cursor loader, and
 * onCreateLoader builds an OR of id placeholders with the ids as arguments, newest call first.
 * onLoadFinished sets a RecientCursorAdapterGroup on the list and gives it the cursor. When
 * nothing matched, it switches the pager to the second page.
 */
package com.mb.recients.callstats;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mb.swipedial.donate.R;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class CallstatsdialogInGroup extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>
{
    StartPhoneCall Dialer = new StartPhoneCall();

    ListView lst;

    RecientCursorAdapterGroup adapter;

    public Array PhoneNumbers;

    Cursor cursor;
    
    boolean Showallcalls = false;

    ArrayList<?> mSelectedItems;
    
    ProgressBar spinner;

    public CallstatsdialogInGroup()
    {

    }

    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container ,
                               Bundle savedInstanceState )
    {
        ViewGroup root = (ViewGroup) inflater.inflate (
                R.layout.callstats_details_listview_group , null);
        if (Utils.debug)
        Log.d("ContactDetailDialog", "onCreateView");
        
	    lst = (ListView) root.findViewById(R.id.contact_details_listview_list_group);
			lst.setDivider(new ColorDrawable(Utils.RecentDividerColor));
			lst.setDividerHeight( 1 );
spinner = (ProgressBar) root.findViewById(R.id.spinner);
LinearLayout layout = (LinearLayout) root.findViewById(R.id.contactdetails_list_background);
        
      return root;
    }
    
 
    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        
        getActivity().setTitle(getResources().getString(R.string.caller_details));
     }
    
    @Override
    public void onStart() 
    {
        super.onStart();
        // initLoader with id 1 reuses the loader if one already exists rather than creating a new
        // one each time the fragment starts.
        getLoaderManager().initLoader ( 1 , null , this );
    }

    @Override
    public Loader<Cursor> onCreateLoader ( int id , Bundle args )
    {
        String[] strFields = { CallLog.Calls._ID , CallLog.Calls.NUMBER ,
                CallLog.Calls.TYPE , CallLog.Calls.CACHED_NAME ,
                CallLog.Calls.CACHED_NUMBER_TYPE ,
                CallLog.Calls.CACHED_NUMBER_LABEL , CallLog.Calls.DATE ,
                CallLog.Calls.DURATION };

        // Newest calls first.
        String strOrder = CallLog.Calls.DATE + " DESC";
        StringBuilder strSearch = new StringBuilder ();
        // Call log ids are passed as selection arguments, one placeholder each
        if ( CallStatsViewpager.mCalllogIDs.size () < 1 )
        {
            // The list is empty in this branch, so this loop appends nothing and the selection
            // becomes just "0".
            for ( String key : CallStatsViewpager.mCalllogIDs )
            {
                strSearch.append ( "_id" + " = ?" );
            }
            // No ids select no calls, so the page falls back to the "all" page below
            strSearch.append ( "0" );
        }
        else
        {
            int counter = 0;
            int size = CallStatsViewpager.mCalllogIDs.size();
            // Each id gets one placeholder, with " OR " after all but the last; three ids give
            // "_id = ? OR _id = ? OR _id = ?".
            for ( String key : CallStatsViewpager.mCalllogIDs )
            {
               if(counter < size -1)
               {
                strSearch.append ( "_id" + " = ?" ).append(" OR ");
               }
               else
               {
            	   strSearch.append ( "_id" + " = ?" );
               }
               counter ++;
            }
        }
        // Built from the same list in the same order, so its length always equals the number of
        // placeholders, and it is empty when no ids were passed.
        String[] strSearchData = CallStatsViewpager.mCalllogIDs.toArray ( new String[0] );

        CursorLoader cl = new CursorLoader (
                getActivity () ,
                Uri.parse ( "content://call_log/calls" ) ,
                strFields ,
                strSearch.toString (), 
                strSearchData ,
                strOrder );

        return cl;
    }

    @Override
    public void onLoadFinished ( Loader<Cursor> arg0 , Cursor data )
    {

        // A new adapter is made on each load, starting with no cursor; swapCursor below hands it
        // the loaded data.
        adapter = new RecientCursorAdapterGroup ( getActivity () , null , lst , Utils.convertDpToPixel( 0, getActivity() ) , RecientCursorAdapterGroup.screen_callstats );
		lst.setAdapter(adapter);
		spinner.setVisibility(View.GONE);
		adapter.swapCursor ( data );
		// Uses the activity's static pager to jump to the all-calls page.
		if(data.getCount() == 0)
		{
			CallStatsViewpager.mViewPager.setCurrentItem(1);
		}
    }

    @Override
    public void onLoaderReset ( Loader<Cursor> arg0 )
    {
    }
}
