/*
 * Shows call statistics for one caller: a header with name, photo and call totals, call and text
 * buttons, and a two-page pager listing that caller's calls. onCreate reads the caller from the
 * launching intent into static fields and looks the contact up by lookup key to fill the header.
 * It then starts GetCallStatsAsyncTask to count the calls. The pager's fragments and the stats
 * task read these statics (number, numberE164, mCalllogIDs, mViewPager) instead of receiving them,
 * so onCreate must set them before that code runs, and each new launch overwrites them for all
 * readers.
 */
package com.mb.recients.callstats;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mb.dialer.SetupDialPadTask;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeResources;
import com.mb.utils.ContactPhotoManager;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class CallStatsViewpager extends FragmentActivity
{
	public static String name;
	public static String number;
	public static String numberE164;
	public static String lookupKey;
	/**
	 * Contact id from the intent; the call button passes it to StartPhoneCall.dial cast to int.
	 */
	public static long ContactID;
	/**
	 * Set from the lookup-key query in onCreate, or null when no contact matched; passed to
	 * GetCallStatsAsyncTask for the photo's edit-contact click.
	 */
	public static Uri ContactURI;
	
	
	private ContactPhotoManager mPhotoLoader;
	LinearLayout contactdetails_list_background;
	TextView text_calltime;
	TextView text_numberofcalls_in;
	TextView text_numberofcalls_out;
	TextView text_numberofcalls_missed;
	TextView ContactName;
	ImageButton contactdetails_phone_icon;
	Button recent_call_contact_button;
	Button recent_sms_contact_button;
	private ImageView ContactPhoto;
	
	public static String HostingActivity = "";
	
	/**
	 * Call log row ids for the grouped page; replaced in onCreate by the intent's "calllogids"
	 * list.
	 */
	public static ArrayList<String> mCalllogIDs = new ArrayList<String>();
	
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Static so CallstatsdialogInGroup can switch to the second page when its list comes back
	 * empty.
	 */
	public static ViewPager mViewPager;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView(R.layout.callstats_main);
		
		contactdetails_list_background = (LinearLayout)findViewById(R.id.contactdetails_list_background);
		Utils.SetBackgroundPerfsOnLayout( contactdetails_list_background, this );
		
		text_calltime = (TextView)findViewById(R.id.textcalltime);
		text_numberofcalls_in = (TextView)findViewById(R.id.text_numberofcalls_in);
		text_numberofcalls_out = (TextView)findViewById(R.id.text_numberofcalls_out);
		text_numberofcalls_missed = (TextView)findViewById(R.id.text_numberofcalls_missed);
		
		contactdetails_phone_icon = (ImageButton)findViewById(R.id.contactdetails_phone_icon);
		recent_call_contact_button = (Button)findViewById(R.id.recent_call_contact_button);
		recent_sms_contact_button = (Button)findViewById(R.id.recent_sms_contact_button);
		
		ContactName = (TextView)findViewById(R.id.contact_details_contact_name);
		ContactPhoto = (ImageView)findViewById(R.id.contact_details_contact_photo);
		// Create the adapter that will return a fragment for each of the two
		// sections.
		mSectionsPagerAdapter = new SectionsPagerAdapter ( getSupportFragmentManager () );
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager)findViewById ( R.id.pager );
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// A limit of 4 exceeds the two pages, so both fragments stay alive once created instead of
		// being rebuilt while swiping.
		mViewPager.setOffscreenPageLimit ( 4 );
		
		// Each color comes from a stored preference, with a resource or fixed default when none is
		// stored.
		int d_color = Utils.prefGetInt("pref_divider_color", getResources().getColor(R.color.divider), this);
		int h_color = Utils.prefGetInt("pref_header_color", Color.parseColor( "#10c6dc" ), this);
		int i_color = Utils.prefGetInt("pref_header_icon_color", Color.WHITE, this);
		PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.pagerstrip);
		strip.setTabIndicatorColor( d_color );
		strip.setTextColor(i_color);
		strip.setBackgroundColor(h_color);
		strip.setDrawFullUnderline(true);
		
		
		recent_call_contact_button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Utils.vibrate( v.getContext() );
				StartPhoneCall Dialer = new StartPhoneCall();
				// Uses the static number and ContactID read from the intent, so it dials the
				// caller this screen was last opened for.
				Dialer.dial(v.getContext(), (int)ContactID, number, false, false);
			}
		});
		
		recent_sms_contact_button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Utils.vibrate( v.getContext() );
				StartPhoneCall Dialer = new StartPhoneCall();
				Dialer.sendText(v.getContext(), number);
			}
		});
		
		// A theme APK supplies the button drawables; otherwise the buttons take the header and
		// icon colors from preferences.
		if(ThemeResources.hasAPKTheme())
		{
			recent_sms_contact_button.setBackgroundDrawable( 
					 ThemeResources.GetDrawable(this, ThemeResources.btn_default_holo_dark));
			recent_call_contact_button.setBackgroundDrawable( 
					 ThemeResources.GetDrawable(this, ThemeResources.btn_default_holo_dark));
		}
		else
		{
			recent_sms_contact_button.setBackgroundColor( h_color );
			recent_sms_contact_button.setTextColor( i_color );
			recent_call_contact_button.setBackgroundColor( h_color );
			recent_call_contact_button.setTextColor( i_color );
		}
		Utils.SetContactTextColor( text_calltime, this);
		Utils.SetContactTextColor( text_numberofcalls_in, this);
		Utils.SetContactTextColor( text_numberofcalls_out, this);
		Utils.SetContactTextColor( text_numberofcalls_missed, this);
		Utils.SetContactTextColor( ContactName, this);
		
		Drawable phoneicon = SetupDialPadTask.adjustaltdialpad(this, this, R.drawable.ic_sound_handset_holo_dark, 0, Utils.ContactTextColor, 5645);
		contactdetails_phone_icon.setBackgroundDrawable(phoneicon);
		
		final Intent intent = getIntent ();
		lookupKey = intent.getStringExtra("lookupKey");
		HostingActivity = intent.getStringExtra("HostingActivity");
		name = intent.getStringExtra("name");
		number = intent.getStringExtra("number");
		// Read as an int extra, defaulting to 0 when the intent lacks it.
		ContactID = intent.getIntExtra("ContactID", 0);
		numberE164 = intent.getStringExtra("numberE164");
		mCalllogIDs = intent.getStringArrayListExtra("calllogids");
		 mPhotoLoader = ContactPhotoManager.getInstance( this );
		 
		 String[] Projection = new String[] {
				 ContactsContract.Data.DISPLAY_NAME,
				 ContactsContract.Data.PHOTO_ID,
				 ContactsContract.Data.CONTACT_ID
				 };
				 
				 // Matches data rows by contact lookup key; only the first returned row is read
				 // below.
				 String search = ContactsContract.Data.LOOKUP_KEY + " =  ? ";
				 String[] searchArgs = {lookupKey};
				 Cursor dcursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, Projection, search, searchArgs, null);
				 long coId = 0;
				 long photoId = 0;
				 if(dcursor.moveToNext())
				 {
					 ContactName.setText(dcursor.getString(dcursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
					 coId = dcursor.getLong(dcursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
					 photoId = dcursor.getLong(dcursor.getColumnIndexOrThrow(ContactsContract.Data.PHOTO_ID));
				     // The thumbnail is requested with the intent's name, not the display name
				     // just read from the cursor.
				     mPhotoLoader.loadThumbnail( ContactPhoto, photoId, false, name );
				 		ContactURI = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI , coId );
   
			 }
				 else
				 {
					 // No matching contact: show the theme's default picture and the
					 // unknown-caller text, and clear ContactURI so the photo click does nothing.
					 ContactPhoto.setImageBitmap( ThemeResources.GetBitmapFromThemeApk( this, ThemeResources.ic_contact_picture_holo_dark ) );
					 ContactName.setText( getResources().getString(R.string.unknown_caller ) );	 
					 ContactURI = null;
	       	 }
				 dcursor.close();
   	 // Started after the header is filled; the task counts calls in the background, then writes
   	 // the totals and the photo click handler.
   	 GetCallStatsAsyncTask asynctask = new GetCallStatsAsyncTask(this, number, numberE164, lookupKey,ContactName, ContactPhoto, ContactURI, text_calltime, text_numberofcalls_in, text_numberofcalls_out, text_numberofcalls_missed);
   	 asynctask.execute();
		
	}
	
	@Override
    public void onStart() 
	{
        super.onStart();
    }
	
	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{
		public SectionsPagerAdapter ( FragmentManager fm )
		{
			super ( fm );
		}

		@Override
		public Fragment getItem ( int position )
		{
			// Positions other than 0 and 1 would fall through to this plain Fragment, but getCount
			// limits the pager to those two.
			Fragment fragment = new Fragment ();
			switch ( position )
			{
				case 0 :
					fragment = new CallstatsdialogInGroup ();
				break;
				case 1 :
					fragment = new CallstatsdialogAll ();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount ()
		{
			return 2;
		}

		@Override
		public CharSequence getPageTitle ( int position )
		{
			Locale l = Locale.getDefault ();
			switch ( position )
			{
				case 0 :
					return getResources ().getString ( R.string.callsingroup);
				case 1 :
					return getResources ().getString ( R.string.all);
			}
			return null;
		}
	}
}
