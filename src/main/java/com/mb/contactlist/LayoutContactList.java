/*
 * Shows the visible contacts that have a phone number, limited to one contact group when one has
 * been picked, sorted by display name or by the alternative name field as the sort preference
 * says. The group id and name live in DB's static state: onActivityResult stores them from the
 * group picker, and both BuildIndexer and onCreateLoader read them back, so the fast-scroll
 * letters and the list rows come from the same query. onActivityCreated builds the adapter with no
 * cursor and starts loader 1, and onLoadFinished hands each loaded cursor to it with fresh
 * sections. onCreateView must run first, because it sets the preferences that every query reads.
 */
package com.mb.contactlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mb.contactlist.grouppicker.GroupListActivity;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeResources;
import com.mb.utils.DB;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.util.Date;

public class LayoutContactList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	ViewGroup root;
	boolean debug=Utils.debug;


	static Context context;

	ImageButton imageButtongroups;
	ImageButton imageButtonsearch;
	ImageButton imageButtonadd_contacts;
	Button inputSearch_clear_button;

	Boolean ShowAllContacts=false;
	SharedPreferences.OnSharedPreferenceChangeListener listener;


	boolean keyDel=false;
	/**
	 * Request code for the group picker; onActivityResult handles only results carrying this
	 * value.
	 */
	int GroupPickerIntent=45;
	/**
	 * Set once onLoadFinished has turned on show-all-contacts and retried, so a second empty load
	 * does not restart the loader again.
	 */
	boolean Tried=false;

	ContactCursorAdapter adapter2;
	ListView lst; 
	static Date then;
	Date now;
	/**
	 * Last instance built by newInstance; onDestroy clears it.
	 */
	static LayoutContactList f;
	CursorLoader loader= null;; 
	Cursor cursor;

	LinearLayout contacts_footer_background;

	/** Contact photos by URI string (ImageLoadTask reads and fills it), an eighth of the heap in bytes. */
	public static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Weighs each entry by its pixel bytes, so the limit set above is a byte budget: a 256
			// MB heap gives a 32 MB cache.
			return bitmap.getByteCount();
		}
	};

	/**
	 * The context and start time are static, so every instance shares them. onCreateView sets the
	 * context again from the fragment's activity, as a fragment that the system recreates skips
	 * this method. The debug timing logs measure from then.
	 */
	public static Fragment newInstance(Context ctx) {
	      context = ctx;
	      then=new Date();
	      f = new LayoutContactList();
	      return f;
	    }    	
	 public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	 }
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
		 context = getActivity();
		 // With a null parent the root element's layout_ attributes are not resolved against the
		 // container; the fragment manager attaches the returned view itself.
		 root = (ViewGroup) inflater.inflate(R.layout.layout_contactlist,null);
		 
		 DisplayMetrics metrics = new DisplayMetrics();
		 WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		 wm.getDefaultDisplay().getMetrics(metrics);
		 
		 imageButtongroups=(ImageButton) root.findViewById(R.id.imageButtongroups);
		 imageButtongroups.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) { 
				 Utils.vibrate(context);
				 final Intent intent = new Intent(context, GroupListActivity.class);

		          // Started from the fragment, so the picker's result comes back to this
		          // fragment's onActivityResult with request code 45.
		          startActivityForResult(intent, GroupPickerIntent);
			 }
		 });
		 
		 imageButtonsearch=(ImageButton) root.findViewById(R.id.imageButtonsearch_contacts);
		 imageButtonsearch.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) { 
				 //search
				Intent intent = new Intent(v.getContext(), ContactSearchActivity.class);
				startActivity(intent);
			 }
		 });
		 
		 
		 //add_contacts button
		 imageButtonadd_contacts=(ImageButton) root.findViewById(R.id.imageButtonadd_contacts);
		 imageButtonadd_contacts.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) { 
				 Utils.vibrate(context);
				 StartPhoneCall Dialer= new StartPhoneCall();
				 Dialer.addcontact(context);
			 }
		 });
		 
		//load theme images
			imageButtongroups.setImageDrawable(ThemeResources.GetDrawable(context, ThemeResources.groups));
			imageButtonsearch.setImageDrawable(ThemeResources.GetDrawable(context, ThemeResources.ic_ab_search_holo_dark));
			imageButtonadd_contacts.setImageDrawable(ThemeResources.GetDrawable(context, ThemeResources.ic_add_contact_holo_dark));
			
			contacts_footer_background=(LinearLayout)root.findViewById(R.id.contacts_footer);
			contacts_footer_background.setBackgroundDrawable(ThemeResources.GetDrawable(context, ThemeResources.contacts_footer_background));
			
			// The theme's footer drawable set just above is replaced by the built-in lollipop one
			// when the theme package name contains that text.
			if (ThemeResources.ThemePackage.contains("theme_swipedialer_lollipop")){
				contacts_footer_background.setBackgroundDrawable(getResources().getDrawable(R.drawable.contacts_footer_lollipop));
			}
		
		 // BuildIndexer and onCreateLoader read prefs, so neither may run before this assignment;
		 // onActivityCreated comes after onCreateView in the fragment lifecycle.
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 
		if (debug) {
			now=new Date();
			// Milliseconds since newInstance stored the shared start time.
			Long difference=now.getTime()-then.getTime();
			Log.d("Timing", "LayoutContactList:onCreateView"+difference);
		}
		
	    return root;
	}
	
	 
	 SharedPreferences prefs;
	 
	 
	 
	 /**
	  * Returns each distinct upper-cased first letter of the visible contacts that have a phone
	  * number, of the picked group if any, in list order. Example: the sorted names "alex", "Anna",
	  * "bob", "Cy" give "ABC". No rows, or a failed query, give "".
	  */
	 public String BuildIndexer(){
		 Boolean SortBySurname=prefs.getBoolean("pref_sort_by_surname", false);
			String SortOrder;
			// Both orders compare upper-cased names under the localized collation, so letter case
			// does not change the order.
			if (SortBySurname) {
				 SortOrder="UPPER(display_name_alt) COLLATE LOCALIZED ASC";
			} else {
				SortOrder="UPPER(display_name) COLLATE LOCALIZED ASC";
			}
			
			final String Projection[]={"display_name","display_name_alt","_id","lookup"};
		 // Same group, selection and sort as onCreateLoader, so the sections follow the order of the
		 // list rows.
		 String search= ContactsContract.Contacts.IN_VISIBLE_GROUP+DB.Filterallcontacts(context)+" AND "+ContactsContract.Contacts.HAS_PHONE_NUMBER+"=1";
		 // A picked group (id above zero) is queried by appending its name, not its id, to the
		 // group URI; otherwise all contacts are queried.
		 Uri ContactUri= DB.getGroupId()>0 ? Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_GROUP_URI, DB.getGroupName()) : ContactsContract.Contacts.CONTENT_URI;
		 Cursor mCursor= context.getContentResolver().query(ContactUri,Projection,search,null,SortOrder);
		 
		  String mSections = "";
		 try {
			 while (mCursor.moveToNext()) {
					String name;
					if (SortBySurname) {
						name=mCursor.getString(mCursor.getColumnIndex("display_name_alt"));
					} else {
						name=mCursor.getString(mCursor.getColumnIndex("display_name"));
					}
					// Null or empty names add no section.
					if (name != null && name.length()>0){
						String ch = String.valueOf(name.charAt(0));			
						// Both sides are upper-cased, so "alex" and "Anna" share the section "A".
						if (!mSections.contains(ch.toUpperCase())) {
							mSections += ch.toUpperCase(); // Add a section header
						}
					}
				 }
			 mCursor.moveToFirst();
		 } catch (Exception e) {
		 } finally {
			   // Closing in finally releases the cursor even when reading a row throws.
			   if (mCursor != null) {
			      mCursor.close();
			   }
			}
		 
		 return mSections;
		 
	 }
	 
	 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    
	  //Get a reference to the list
	    lst=(ListView) this.getView().findViewById(R.id.tab_contact_list);
	    
	    // The fast-scroll thumb is always shown, and it uses the sections the adapter gets from
	    // BuildIndexer.
	    lst.setFastScrollEnabled(true);
	    lst.setFastScrollAlwaysVisible(true);
	    lst.setDividerHeight(0);
	    
		
	    // The adapter starts with no cursor; rows appear when the loader delivers data to
	    // onLoadFinished.
	    adapter2 = new ContactCursorAdapter(getActivity(), null,BuildIndexer(),lst);
	    
	    //bind the data source and kick off the loader pattern..
	    lst.setAdapter(adapter2);
	    
	    
	    // Loader id 1 is the one restartLoader and destroyLoader use too; initLoader reuses an
	    // existing loader with that id and calls onCreateLoader only when none exists.
	    getLoaderManager().initLoader(1, null, this);
	    
	    
	    if (debug) {
			now=new Date();
			Long difference=now.getTime()-then.getTime();
			Log.d("Timing", "LayoutContactList:OnActivityCreated "+"ms:"+difference);
		}
	    
	    
	    }
	@Override
	 public void onStart() {
	    super.onStart();
	    root.invalidate();

	    
	    if (debug) {
			now=new Date();
			Long difference=now.getTime()-then.getTime();
			Log.d("Timing", "LayoutContactList:onStart "+"ms:"+difference);
			// Also shows the elapsed milliseconds on screen when debugging.
			Toast.makeText(context,"LayoutContactList "+"ms:"+difference, Toast.LENGTH_LONG).show();
		}
	 }
	
	@Override public void onDestroy() {
    	// Drawables are released while root still refers to the view tree; root is nulled just
    	// below.
    	Utils.unbindDrawables(root);
    	
    	//cleanup loaders
    	getLoaderManager().destroyLoader(1);
	
		now=null;
		then=null;
		root=null;
		
		// lst is still needed here to detach listeners and its background, so it is nulled only at
		// the end.
		lst.setOnItemLongClickListener(null);
		lst.setOnItemClickListener(null);
		imageButtongroups.setOnClickListener(null);
		imageButtonsearch.setOnClickListener(null);
		imageButtonadd_contacts.setOnClickListener(null);
		
		adapter2=null;
		listener=null;
		prefs=null;
		
		
        lst.setBackgroundDrawable(null);
        // context is static, so this clears it for every instance until newInstance or
        // onCreateView sets it again.
        context=null;
        imageButtonsearch=null;
        imageButtonadd_contacts=null;
        inputSearch_clear_button=null;
        imageButtongroups=null;
        loader=null;
        lst=null;
        
		f=null;
		
		System.gc();
	
		
		super.onDestroy();
	}


	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GroupPickerIntent) {
            try {
            	// A null result intent throws here, and the catch falls back to all contacts with
            	// id 0 and an empty name.
            	int grp=data.getIntExtra("GroupId", 0);
            	String grpName=data.getStringExtra("GroupName");
            	DB.setGroupId(grp);
            	DB.setGroupName(grpName);

    		} catch (Exception e) {
    			DB.setGroupId(0);
    			DB.setGroupName("");
    		} finally {
    		  	// Runs on success or failure: a new adapter gets the sections of the new group,
    		  	// and restartLoader drops the old loader so onCreateLoader builds a query from the
    		  	// group now stored in DB.
    		  	adapter2 = new ContactCursorAdapter(getActivity(), null,BuildIndexer(),lst);
    		    lst.setAdapter(adapter2);	
    		   getLoaderManager().restartLoader(1, null, this);
    		}

        }
    }


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Boolean SortBySurname=prefs.getBoolean("pref_sort_by_surname", false);
		String SortOrder;
		if (SortBySurname) {
			 SortOrder="UPPER(display_name_alt) COLLATE LOCALIZED ASC";
		} else {
			SortOrder="UPPER(display_name) COLLATE LOCALIZED ASC";
		}

		// Same sort and selection as BuildIndexer, plus the photo columns the rows need.
		final String Projection[]={"display_name","display_name_alt","_id","lookup","photo_id","photo_uri"};
	    int groupID=DB.getGroupId();
	    String groupName=DB.getGroupName();

		String search= ContactsContract.Contacts.IN_VISIBLE_GROUP+DB.Filterallcontacts(context)+" AND "+ContactsContract.Contacts.HAS_PHONE_NUMBER+"=1";

		final Uri ContactUri;
		if (groupID>0) {
			//filter by group
			ContactUri= Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_GROUP_URI, groupName);
		} else {
			ContactUri= ContactsContract.Contacts.CONTENT_URI;
		}

		CursorLoader loader= new CursorLoader(getActivity(), ContactUri, Projection, search, null, SortOrder);
		
		return loader; 
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Sections are computed again from a fresh query, so the letters track the rows just
		// delivered.
		adapter2.swapCursor(data,BuildIndexer());
		//no contacts found with the filter: switch to showing all contacts once
		if (data != null && data.getCount()== 0
				&&!Tried
				&&!prefs.getBoolean("pref_show_all_contacts", true)){ 
				// commit writes synchronously, so the saved value is in place before the restarted
				// loader builds its query.
				prefs.edit().putBoolean("pref_show_all_contacts", true).commit();
				getLoaderManager().restartLoader(1, null, this);
				Tried=true;
		}
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		

	}
}
