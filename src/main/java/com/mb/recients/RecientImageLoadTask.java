/*
 * Resolves a contact photo for one row of a recent-calls list off the UI thread and hands it to
 * ContactPhotoManager. doInBackground looks the row's phone number up in the contacts provider and
 * stores a photo id and a photo directory URI in fields. onPostExecute reads those fields on the
 * UI thread and loads a photo only if the view holder still shows the same position.
 */
package com.mb.recients;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.widget.ImageView;

import com.mb.utils.ContactPhotoManager;
import com.mb.utils.Contact_ViewHolder;

public class RecientImageLoadTask extends AsyncTask<Object, Uri, Boolean>
{
	private final int size;
	/**
	 * Set by doInBackground from the last matching contact row; zero means no thumbnail id was
	 * found.
	 */
	private long photoId;
	/**
	 * Photo directory URI built from the matched contact id; stays null when the lookup finds no
	 * row or fails.
	 */
	private Uri photoUri;
	private static Bitmap bitmap = null;
	private final ImageView mimageview;
	private final Activity activity;
	private final int mPosition;
	private final Contact_ViewHolder mHolder;
	private Uri muri;
	private String mPhoneNumber;
	private final int Viewid;
	ContactPhotoManager mPhotoLoader;
	private String mContactName;
	
	
	

	public RecientImageLoadTask ( Activity activity , ContactPhotoManager mPhotoLoader , int position , Contact_ViewHolder holder , Uri uri , ImageView imageview , int viewid , int Size , String PhoneNumber , String mContactName)
	{
		this.activity = activity;
		this.mPosition = position;
		this.mHolder = holder;
		this.muri = uri;
		this.mimageview = imageview;
		this.Viewid = viewid;
		this.size = Size;
		this.mPhoneNumber = PhoneNumber;
		this.mPhotoLoader = mPhotoLoader;
		this.mContactName = mContactName;
	}

	@Override
	protected Boolean doInBackground ( Object ... parameters )
	{
		// Only an empty URI string triggers the phone-number lookup; with any other URI neither
		// photoId nor photoUri is set, so onPostExecute loads nothing.
		if( muri.toString().length() == 0)
		{
			Cursor phoneMetadataCursor = null;
			try
			{
				// Try to lookup by phone number
				ContentResolver phoneLookupResolver = activity.getContentResolver();
				Uri phoneLookupUri = Uri.withAppendedPath ( PhoneLookup.CONTENT_FILTER_URI , Uri.encode ( mPhoneNumber ) );
				phoneMetadataCursor = phoneLookupResolver.query ( phoneLookupUri , new String[] { PhoneLookup._ID , PhoneLookup.PHOTO_ID } , null , null , null );
				// With several matching contacts each pass overwrites the fields, so the last row
				// wins.
				while ( phoneMetadataCursor.moveToNext () )
				{
					int mPersonId = phoneMetadataCursor.getInt ( phoneMetadataCursor.getColumnIndexOrThrow ( PhoneLookup._ID ) );
					photoId = phoneMetadataCursor.getInt ( phoneMetadataCursor.getColumnIndexOrThrow ( PhoneLookup.PHOTO_ID ) );
					Uri contactPhotoUri = ContentUris.withAppendedId ( Contacts.CONTENT_URI , mPersonId );
					this.photoUri = Uri.withAppendedPath ( contactPhotoUri , Contacts.Photo.CONTENT_DIRECTORY );
				}
			}
			catch ( Exception e )
			{}
			finally
			{
				// Any exception from the query is swallowed above, leaving the fields as they
				// were; the cursor is closed here whether or not a later step threw.
				if ( phoneMetadataCursor != null )
				{
					phoneMetadataCursor.close ();
				}
			}
		}
		return true;
	}
	
	@Override
	protected void onPostExecute ( Boolean unused )
	{
		// The holder may have been rebound to another list position while the lookup ran;
		// comparing positions keeps a late result off a recycled row.
		if ( mHolder.Recient_Position == mPosition )
		{
			// A thumbnail id takes priority; the directory URI is used only when a contact matched
			// but its photo id was zero.
			if ( photoId != 0 )
			{
				mPhotoLoader.loadThumbnail( mimageview, photoId, false , mContactName );
			}
			else if ( photoUri != null )
			{
				mPhotoLoader.loadDirectoryPhoto( mimageview, photoUri, false, mContactName );
			}
		}
	}
}
