/*
 * Hosts the favorites tab: a fragment listing starred contacts that have a phone number, shown as
 * a grid or a list depending on a shared preference. onCreateView inflates the matching layout and
 * reads the preferences, and onActivityCreated finds the grid or list and attaches a
 * FavoritesListCursorAdapter that starts with no cursor. onStart starts loader 1, and
 * onLoadFinished hands its cursor to the adapter. onDestroy detaches the adapter and clears the
 * static context and instance.
 */
package com.mb.favorites;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;

import java.util.Date;

public  class LayoutFavorites extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {	 
	/**
	 * Shared across instances; onCreateView resets it from the activity, and onDestroy clears it.
	 */
	static Context context;
	ListView lst;
	GridView gridlst;
	FavoritesListCursorAdapter adapter2;
	Date then;
	SharedPreferences prefs;
	ViewGroup root;
	boolean debug = Utils.debug;
	
    /** The instance. */
	static LayoutFavorites instance;

    
    /** Factory method. */
    public static Fragment newInstance(Context ctx) {
        // The context is stored statically and every later callback reads it. onCreateView sets it
        // again from the fragment's activity, as a fragment that the system recreates skips this.
        context = ctx;
        instance = new LayoutFavorites ();
        return (instance);
    }
	
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) { 
		  context = getActivity();
		  then = new Date();
	    	LogTimings("Favorites:onCreateView:start");
	    	prefs =	PreferenceManager.getDefaultSharedPreferences(context);
	        // The same key and default decide the adapter's layout in LoadSettings, so the
	        // fragment's layout and the adapter's tiles agree.
	        if (prefs.getBoolean("pref_fav_use_grid_or_list", true))
	        {
	    	    root =(ViewGroup) inflater.inflate(R.layout.layout_grid_favorites, null);
	        } else
	        {
	    	    root =(ViewGroup) inflater.inflate(R.layout.layout_favorites, null);
	         }
	    	LogTimings("Favorites:onCreateView:end");    	
	        return root;
	    }		

	  @Override
	    public void onActivityCreated(Bundle savedInstanceState) { 
		  
	        super.onActivityCreated(savedInstanceState);
	        // prefs is assigned in onCreateView, which the fragment lifecycle runs before this
	        // method.
	        if (prefs.getBoolean("pref_fav_use_grid_or_list", true))
	        {
		        gridlst = (GridView) getView().findViewById(R.id.tab_favorites_list);
				prefs =	PreferenceManager.getDefaultSharedPreferences(context);
		        String columns  = prefs.getString("pref_dialer_favourites_rows", "2");
		        // The column count is parsed from the same string as the adapter's tile width, so
		        // the grid's columns match the tile size.
		        gridlst.setNumColumns(Integer.parseInt(columns));	        	
	        }
	        else
	        {
				lst = (ListView) getView().findViewById(R.id.tab_favorites_list);
				lst.setDividerHeight(1);
				
	        }
		    if (prefs.getBoolean("pref_fav_use_grid_or_list", true))
		    {
		        // The adapter starts with a null cursor, so the view is empty until onLoadFinished
		        // swaps in the loaded data.
		        adapter2 = new FavoritesListCursorAdapter(context,null,gridlst);				
		       	gridlst.setAdapter(adapter2);
		    	
		    }else
		    {
            adapter2 = new FavoritesListCursorAdapter(context,null,lst);
			lst.setAdapter(adapter2);		    	
		    }

	    }
	
	  public void LogTimings(String message)
	    {
	    	if (debug ==true)
	    	{
	    	Date now = new Date();
	    	Long difference = (now.getTime() - then.getTime());
	        Log.d("Timing",message + " ms:"+difference);	
	    	}    	
	    }


    
    @Override
    public void onStart() {
        super.onStart();
        // initLoader with id 1 reuses an existing loader and its data when one exists, for example
        // after the view is recreated.
        getLoaderManager().initLoader(1, null, this);
        if (debug == true)
        {
        LogTimings("Favorites:onStart:end");
        Date now = new Date();
        Long difference = (now.getTime() - then.getTime());
        Toast.makeText(context,"Faorites ms:" + difference, Toast.LENGTH_LONG).show();
        }
    }

    
    @Override
    public void onDestroy()
    {
    	// Unbinds drawables and detaches adapters before the references are dropped, so the static
    	// fields no longer reach the views or the activity.
    	Utils.unbindDrawables(root);
	    this.getLoaderManager().destroyLoader(1);
	    if (gridlst!=null)
	    {
	    gridlst.setAdapter(null);
	    gridlst.setBackgroundDrawable(null);
	    gridlst = null;
	    }
	    if (lst!=null)
	    {
	    lst.setAdapter(null);
	    lst.setBackgroundDrawable(null);
	    lst = null;
	    }
	    adapter2 = null;
	    then = null;
	    root = null;
	    instance = null;
	    context = null;
	    System.gc();
		super.onDestroy();
    }
    

    /**
     * Passing a null projection returns every column, which the adapter needs for PHOTO_URI,
     * LOOKUP_KEY and DISPLAY_NAME_ALTERNATIVE. Sorting uses the upper-cased name with localized
     * collation, so case does not affect the order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	// starred contacts that have a phone number
    	CursorLoader cursorLoader = new CursorLoader(getActivity(),ContactsContract.Contacts.CONTENT_URI,null,ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0 and starred = 1",null,"UPPER(display_name) COLLATE LOCALIZED ASC");

    return  cursorLoader;

    }
    
 

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor returns the previous cursor without closing it; the loader owns and closes
        // its cursors.
        adapter2.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
