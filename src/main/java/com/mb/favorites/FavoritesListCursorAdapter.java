/*
 * Adapts a contacts cursor to favorite tiles in a GridView or rows in a ListView, following the
 * same preference the hosting fragment reads. newView inflates the grid or list layout, caches the
 * child views and the cursor's column indexes in a Contact_ViewHolder, and stores that holder as
 * the view's tag. bindView reads the id, lookup key and name for the current row, then starts a
 * PhoneDbLoadTask for the number line and asks ContactPhotoManager for the photo. It also
 * reinstalls tap and long-press listeners on whichever of the two views was passed in.
 * LoadSettings must run before the first newView, since the layout choice and tile size come from
 * it.
 */
package com.mb.favorites;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mb.contactpicker.ContactPickerViewpager;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeResources;
import com.mb.utils.ContactPhotoManager;
import com.mb.utils.Contact_ViewHolder;
import com.mb.utils.DB;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;
import com.u1aryz.android.lib.newpopupmenu.MenuItem;
import com.u1aryz.android.lib.newpopupmenu.PopupMenu;

import java.util.Date;

public class FavoritesListCursorAdapter extends CursorAdapter {
	Date then;
	Date now;
	private Context iContext;
	int tileWidth;
	RelativeLayout.LayoutParams layoutParams;
	/**
	 * Pixel size passed to each loadPhoto request; bindView lowers it to 96 when the list layout
	 * is used.
	 */
	int size = 177;
	int columns = 2;
	/**
	 * Chooses the alternative (surname-first) display-name column in bindView.
	 */
	Boolean SortBySurname = false;
	boolean debug = Utils.debug;
	/**
	 * Read once in LoadSettings; it picks the layout in newView and the colour, click and sizing
	 * branches in bindView.
	 */
	Boolean grid;
	GridView mGlst; // inflated from main layout
	ListView mLst; // inflated from main layout
	/**
	 * Themed drawables for the list row's contact button and divider, loaded once by the ListView
	 * constructor and shared by every row; the GridView constructor leaves them null, and only the
	 * list branch of bindView uses them.
	 */
	Drawable contactbuton;
	Drawable divider;
	private final LayoutInflater iInflater;
	private ContactPhotoManager mPhotoLoader;

    
	/**
	 * The GridView variant: it keeps the grid for setOnClicks and loads no list-row drawables.
	 */
	public FavoritesListCursorAdapter (Context context, Cursor c, GridView gLst) {
		super(context, c);
		iInflater = LayoutInflater.from(context);
	    iContext = context;
	    mGlst = gLst;
	    mPhotoLoader = ContactPhotoManager.getInstance(context);
	    LoadSettings();
		}
	
	
	/**
	 * The ListView variant: it keeps the list for setOnClicks and prepares the shared button and
	 * divider drawables.
	 */
	public FavoritesListCursorAdapter (Context context, Cursor c, ListView Lst) {
		super(context, c);
		iInflater = LayoutInflater.from(context);
	    iContext = context;
	    mLst = Lst;
	    LoadSettings();
	    int favoriteTextColor = Utils.FavoriteTextColor;
	    
	    //LOAD these icons now so that we don't have to keep loading them inside the Bind
	    contactbuton	= ThemeResources.GetDrawable(context, ThemeResources.ic_contacts_holo_dark);
		divider			= ThemeResources.GetDrawable(context, ThemeResources.ic_divider_dashed_large_holo_dark);
	    
		// Only the built-in icons are tinted; an APK theme's drawables keep their own colours.
		if (ThemeResources.hasAPKTheme() == false)
		{
			// tint the built-in icons with the favorites text color
		contactbuton.setColorFilter(favoriteTextColor, PorterDuff.Mode.MULTIPLY);
		divider.setColorFilter(favoriteTextColor, PorterDuff.Mode.MULTIPLY);
		}
		
	    mPhotoLoader = ContactPhotoManager.getInstance(context);
	}
	
	/**
	 * Reads the layout, column and sort preferences and derives the square tile size from the
	 * screen width. The column preference is stored as a string, so parseInt throws
	 * NumberFormatException on a non-numeric value.
	 */
	public void LoadSettings ()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(iContext);
		
		grid = prefs.getBoolean("pref_fav_use_grid_or_list", true);
		String s_columns  = prefs.getString("pref_dialer_favourites_rows", "2");
		columns = Integer.parseInt(s_columns);
		DisplayMetrics displaymetrics = iContext.getResources().getDisplayMetrics();
		// Integer division of the screen width: 1080 px with 2 columns gives 540-pixel tiles, and
		// with 7 columns gives 154, dropping the remainder of 2 pixels.
		tileWidth = displaymetrics.widthPixels / columns;		
		// A single LayoutParams instance is made here and applied to every grid photo in bindView,
		// so all tiles share one size.
		layoutParams = new RelativeLayout.LayoutParams(tileWidth,tileWidth);
		SortBySurname = prefs.getBoolean("pref_sort_by_surname", false);
		
	}


	/**
	 * Fills a view from newView with the row the cursor is currently on. Work that finishes later,
	 * the phone number and the photo, is keyed by tags set here so that a view reused for another
	 * contact is not overwritten with stale data.
	 */
	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		if (debug) then = new Date();
	    // The holder and its column indexes were set in newView; this assumes the swapped-in
	    // cursors keep the same column layout.
	    final Contact_ViewHolder holder = (Contact_ViewHolder) view.getTag();
	    int nameindex = holder.Favorites_DISPLAY_NAME_Index;
	    if (SortBySurname) nameindex = holder.Favorites_ALTERNATIVE_DISPLAY_NAME_Index;	    
	                    
	    long coId = cursor.getLong(holder.Favorites_IDIndex);
        final String Fav_name = cursor.getString(nameindex);
	    final String Fav_LookupKey = cursor.getString(holder.Favorites_LookupKey);
	    final Uri phContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, coId);

	    holder.Favorites_name.setText(Fav_name);
	      
		if  (grid)
		{
			// The view's context is cast to Activity here and in the listeners below, so the
			// adapter works only when it is inflated inside an Activity.
			Utils.SetFavoriteTextColor(holder.Favorites_name,(Activity) view.getContext());
			Utils.SetFavoriteTextHighLightColor(holder.Favorites_number,(Activity) view.getContext());
			Utils.SetFavoriteTextHighLightColor(holder.Favorites_numbertype,(Activity) view.getContext());			
			
		} else
		{
			Utils.SetRecentTextColor	(holder.Favorites_numbertype,(Activity) view.getContext());
			Utils.SetRecentTextColor	(holder.Favorites_name,(Activity) view.getContext());
			Utils.SetRecentTextColor	(holder.Favorites_number,(Activity) view.getContext());
		}
		
		// Resets the photo to the themed placeholder, so a reused view does not keep the previous
		// contact's picture until loadPhoto supplies the new one.
		holder.Favorites_photo.setImageBitmap(ThemeResources.GetBitmapFromThemeApk(view.getContext(),ThemeResources.ic_contact_picture_holo_dark));
		
		 // Clears the number and type so the previous contact's values are not shown while
		 // PhoneDbLoadTask is still running.
		 holder.Favorites_number.setText("");
		 holder.Favorites_numbertype.setText("");
		 
		// the tag lets the load task detect that the row view was reused for another contact
		 holder.Favorites_number.setTag(String.valueOf(coId));
		 new PhoneDbLoadTask((Activity) view.getContext(), coId,Fav_LookupKey,holder.Favorites_number,holder.Favorites_numbertype).execute();
	     	    
	    holder.Favorites_contact_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            Utils.vibrate((Activity) v.getContext());
            Activity host = (Activity) v.getContext();
			Intent intent = new Intent(host,ContactPickerViewpager.class);
			intent.putExtra("EditMode", true);
			intent.putExtra("DialAfter", true);
			intent.putExtra("lookup_key", Fav_LookupKey);
			host.startActivity(intent);
		   }

         });
        // Row position kept on the holder for code that only has the view.
        holder.Favorites_Position = cursor.getPosition();
    
		// Marks the photo view with this contact's URI, for example "Favorites" followed by the
		// URI of contact 42.
		holder.Favorites_photo.setTag("Favorites" + phContactUri.toString());
		String photoUriString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
	    Uri photoUri = (photoUriString == null ? null : Uri.parse(photoUriString));
	    // When the row has no PHOTO_URI, the contact's photo sub-directory is used instead; for id
	    // 42 that is the contacts URI of 42 followed by "/photo".
	    if (photoUri != null)
	    	mPhotoLoader.loadPhoto(holder.Favorites_photo, photoUri, size,false, Fav_name);
	    else
	    {	    	
	    	Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,coId);
	        Uri photoUri1 = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	        mPhotoLoader.loadPhoto(holder.Favorites_photo, photoUri1, size,false, Fav_name);	    	
	    }
	    	    
		if  (grid) holder.Favorites_photo.setLayoutParams(layoutParams);

		
		if  (grid == false)
		{
			// Taking effect only after this bind's loadPhoto call, the smaller size applies to the
			// photos requested by later binds.
			size = 96;
			// In the list layout a tap on the photo opens the contact for editing instead of
			// dialling.
			holder.Favorites_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Utils.vibrate((Activity) v.getContext());
					StartPhoneCall Dialer = new StartPhoneCall();
					Dialer.editcontact(v.getContext(),phContactUri);
				}
			});
		
			holder.Favorites_contact_button.setBackgroundDrawable(contactbuton);
			holder.Favorites_divider.setBackgroundDrawable(divider);
	      }
		
	
		    // then was set at the top of this method under the same debug flag, so the difference
		    // is this bind's duration in milliseconds.
		    if (debug) {
		    now = new Date();
	    	Long difference = now.getTime() - then.getTime();
	        Log.d("Timing","LayoutFavorites:bindView ms:"+difference+" : ");
		    }
		    
		    
			// Listeners are reinstalled on every bind. Each new pair replaces the previous one and
			// captures this adapter cursor, whose position the long-press handlers move to the
			// touched row.
			setOnClicks(cursor);	
		
	}
	
	
    /**
     * Installs the same tap and long-press behaviour on whichever of mLst and mGlst is non-null. A
     * tap dials the row, and a long press opens a five-item popup whose item ids 0 to 4 are the
     * ids handled in the switch. The last two boolean arguments of CheckAndDial differ between a
     * tap and the popup's call items.
     */
    public void setOnClicks(final Cursor cursor)
    {	
		if (mLst != null) {
			mLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,
					long rowid) {
		        Utils.vibrate(v.getContext());
				DB.CheckAndDial((Activity) v.getContext(), cursor, position, false, true);
				}});            
            
            mLst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                public boolean	onItemLongClick(AdapterView<?> arg0, View v, final int index, long arg3){
                   Utils.vibrate(v.getContext());
                   
		           PopupMenu menu = new PopupMenu(v.getContext());
                   // The cursor is positioned on the pressed row before reading its name, which is
                   // why the handler takes the adapter cursor rather than a copy.
                   cursor.moveToPosition(index);
                   String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			       // A null name, or a cursor without that column, shows the unknown-caller string
			       // in the header.
			       if (name == null) { name = iContext.getResources().getString(R.string.unknown_caller); }
				   	
			       menu.setHeaderTitle(iContext.getResources().getString(R.string.favorite_actions_for) + " " + name);				   

				   menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener()		        
				   {
					   @Override
					   public void onItemSelected(MenuItem item) {
						   Utils.vibrate(iContext);				   
						   
							
						    // Ids match the first argument of the menu.add calls below: 0 call, 1
						    // video call, 2 text, 3 edit, 4 toggle favorite.
						    switch (item.getItemId()) {

				              case  0:						    	  
								   DB.CheckAndDial((Activity) iContext, cursor, index, false, false);		    	  
				                 break;

				                 
				                 
				              case  1:
								   DB.CheckAndDial((Activity) iContext, cursor, index, true, false);
				                 break;
				              
				              case  2:
								   DB.CheckAndText(iContext, cursor, index);
				                 break;				              
				                 
				              case  3:
								   StartPhoneCall Dialer = new StartPhoneCall();
								   Dialer.editcontact(iContext,DB.GetURI(iContext, cursor, index));
				                 break;
				                 
				              case  4:
								   DB.ToggleFavoriteByContactID(iContext,DB.GetCoID(iContext, cursor, index));
				                 break;
				                                         
						    }     
					    }
				    });
				   
				   menu.add(0, R.string.call_contact)
				    	.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_action_call));

				   menu.add(1, R.string.video_call_contact)
				   	.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_action_groups));
				   
				   menu.add(2, R.string.sms_contact)
				   	.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_action_sms));

				   menu.add(3, R.string.edit_contact)
				   	.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_edit_contact));

				   // The label of item 4 reflects the contact's current starred state, but both
				   // labels perform the same toggle.
				   if (DB.CheckFavoriteByContactID(iContext, DB.GetCoID(iContext, cursor, index)) == true)
				   	{	
						   menu.add(4, R.string.remove_from_favorite)
						   		.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_remove_fav));
				    }
				   else
				   {
					   menu.add(4, R.string.set_as_favorite)
					   		.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_add_fav));
				   }					   
				  menu.show(v);
				  return true;
                }
            });                
		}
		
		// Same tap and long-press handlers as the list branch, installed on the grid.
		if (mGlst != null) {
			mGlst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,	long rowid) {
					Utils.vibrate(v.getContext());
					DB.CheckAndDial((Activity) v.getContext(), cursor, position, false, true);
				}});
				
            mGlst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                public boolean	onItemLongClick(AdapterView<?> arg0, View v, final int index, long arg3){
					   Utils.vibrate(v.getContext());
			           PopupMenu menu = new PopupMenu(v.getContext());
			        
                   cursor.moveToPosition(index);
                   String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			       if (name == null) { name = iContext.getResources().getString(R.string.unknown_caller); }
				   	
			       menu.setHeaderTitle(iContext.getResources().getString(R.string.favorite_actions_for) + " " + name);				   

				   menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener()		        
				   {
					   @Override
					   public void onItemSelected(MenuItem item) {
						   Utils.vibrate(iContext);						   				   
							
						    switch (item.getItemId()) {

				              case  0:						    	  
								   DB.CheckAndDial((Activity) iContext, cursor, index, false, false);
				                 break;

				                 
				              case  1:
								   DB.CheckAndDial((Activity) iContext, cursor, index, true, false);
				                 break;
				                 
				              case  2:
				            	  DB.CheckAndText(iContext, cursor, index);
				                 break;				                 
				              case  3:
								   StartPhoneCall Dialer = new StartPhoneCall();
								   Dialer.editcontact(iContext,DB.GetURI(iContext, cursor, index));
				                 break;
				                 
				              case  4:
								   DB.ToggleFavoriteByContactID(iContext,DB.GetCoID(iContext, cursor, index));
				                 break;
				                                         
						    }     
					    }
				    });
				   
				   menu.add(0, R.string.call_contact)
				   		.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_action_call));

				   menu.add(1, R.string.video_call_contact)
				   		.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_action_groups));
				   
				   menu.add(2, R.string.sms_contact)
				   		.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_action_sms));
				   menu.add(3, R.string.edit_contact)
				   		.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_edit_contact));
				   if (DB.CheckFavoriteByContactID(iContext, DB.GetCoID(iContext, cursor, index)) == true)
				   	{	
						   menu.add(4, R.string.remove_from_favorite)
						   		.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_remove_fav));
				    }
				   else
				   {
					   menu.add(4, R.string.set_as_favorite)
					   		.setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_add_fav));
				   }				   					   
				  menu.show(v);
				  return true;
                }
            });                
		}
	}
	
	/**
	 * Inflates the grid tile or list row and caches its child views and column indexes in a new
	 * holder. Indexes come from the cursor passed here, and getColumnIndex gives -1 for a column
	 * the cursor lacks.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    final View view;
	    if  (grid )
	    {
	    view = iInflater.inflate(R.layout.gridview_detail_tab_favorites_list, parent, false);
	    } else
	    {
	    view = iInflater.inflate(R.layout.listview_detail_tab_favorites_list, parent, false);	    	
	    }

	    final Contact_ViewHolder holder = new Contact_ViewHolder();
	    holder.Favorites_name = (TextView) view.findViewById(R.id.favorites_contact_name);
	    holder.Favorites_contact_button = (ImageView) 	view.findViewById(R.id.favorites_contact_button);
	    holder.Favorites_numbertype = (TextView) view.findViewById(R.id.favorites_phone_number_type);
	    holder.Favorites_number = (TextView) view.findViewById(R.id.favorites_contact_number);
	    holder.Favorites_photo =  (ImageView) 	view.findViewById(R.id.favorites_contact_photo);
	    holder.Favorites_divider =  (ImageView) 	view.findViewById(R.id.favorites_divider);

	    // With any column count other than 2, grid tiles hide the name, number, button, divider
	    // and footer, leaving only the photo.
	    if (columns != 2 && grid)
	    {
			ImageView favorites_contact_footer =  (ImageView) 	view.findViewById(R.id.favorites_contact_footer);
			holder.Favorites_name.setVisibility(View.INVISIBLE);
			holder.Favorites_contact_button .setVisibility(View.INVISIBLE);
			holder.Favorites_number.setVisibility(View.INVISIBLE);
			holder.Favorites_numbertype.setVisibility(View.INVISIBLE);
			holder.Favorites_divider.setVisibility(View.INVISIBLE);
			favorites_contact_footer.setVisibility(View.INVISIBLE);
	    }

	    
	    
	    holder.Favorites_IDIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
	    holder.Favorites_LookupKey = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
	    holder.Favorites_PhotoId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_ID);
	    holder.Favorites_DISPLAY_NAME_Index = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
	    holder.Favorites_ALTERNATIVE_DISPLAY_NAME_Index = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE);
	    view.setTag(holder);

	    return view; //bound by bindView
	    }

}
