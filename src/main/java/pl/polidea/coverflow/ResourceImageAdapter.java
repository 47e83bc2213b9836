/*
 * Supplies the cover flow with one bitmap per contact that has a phone number and sits in a
 * visible group, ordered by upper-cased display name. The constructor queries the contacts
 * provider for their URIs, copies them into the static list that getCount and createBitmap index,
 * and notifies observers. Each bitmap is then loaded synchronously through
 * ImageLoadTask.loadContactPhoto.
 */
package pl.polidea.coverflow;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.mb.utils.ImageLoadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceImageAdapter extends AbstractCoverFlowImageAdapter {

	private static final String TAG = ResourceImageAdapter.class
			.getSimpleName();
	private static final int DEFAULT_LIST_SIZE = 20;
	/**
	 * These lists are static, shared by every instance. Each new adapter refills them with the
	 * whole contact list.
	 */
	private static final List<Uri> IMAGE_RESOURCE_IDS = new ArrayList<Uri>(
			DEFAULT_LIST_SIZE);
	private static List<Uri> DEFAULT_RESOURCE_LIST = new ArrayList<Uri>();

	/**
	 * Weak references let the garbage collector reclaim these bitmaps while the map still holds
	 * its entries.
	 */
	private final Map<Integer, WeakReference<Bitmap>> bitmapMap = new HashMap<Integer, WeakReference<Bitmap>>();
	private final Context context;
	private Activity activity;
	Cursor mCursor;
	
	
	public ResourceImageAdapter(final Context context,Activity activity) {
		this.context = context;
		this.activity=activity;
		// Must run before setResources, which copies the list this call fills.
		BuildImageList();

		setResources(DEFAULT_RESOURCE_LIST);
		

	}
		
		
	
	private void BuildImageList()
	{

		// Cleared first so a new adapter does not append to the contacts of the previous one.
		DEFAULT_RESOURCE_LIST.clear();
		mCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0 AND " + 
				ContactsContract.Contacts.IN_VISIBLE_GROUP + " == 1", null, "UPPER("+ ContactsContract.PhoneLookup.DISPLAY_NAME + ") ASC");
					
		if(mCursor != null){
			
			while(mCursor.moveToNext()){Log.d("MYTAG","ReadAllContacts - mCursor.moveToNext()");
			
			 // HAS_PHONE_NUMBER is read as a string and parsed; the query selection already
			 // requires it to be above 0.
			 if(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0){
					String phName = mCursor.getString(mCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
					String coId = mCursor.getString(mCursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
					long contactIdu = mCursor.getLong(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
	                // Builds the contact URI from the row id, the form that loadContactPhoto
	                // appends the display photo path to.
	                Uri phContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactIdu);
	                if (phContactUri !=  null){	                		
						 DEFAULT_RESOURCE_LIST.add(phContactUri);
	                     Log.d("MYTAG","ReadAllContacts - contactstock.add " +phName);} 
						}}

		mCursor.close();
		}
		}
	

	
	
	public synchronized final void setResources(final List<Uri> resourceIds) 
	{
		// Copies the argument instead of keeping it, so later changes to the given list reach the
		// adapter only when this is called again.
		IMAGE_RESOURCE_IDS.clear();
		for (final Uri resourceId : resourceIds) 
		{
			IMAGE_RESOURCE_IDS.add(resourceId);
		}
		notifyDataSetChanged();
	}

	@Override
	public synchronized int getCount() {
		return IMAGE_RESOURCE_IDS.size();
	}
	
	
	
	@Override
	protected Bitmap createBitmap(final int position) {
		Log.v(TAG, "creating item " + position);
		 Bitmap bitmap=null;
		 // Runs provider queries and decoding on the calling thread, at the square size last set
		 // by an ImageLoadTask.
		 bitmap = ImageLoadTask.loadContactPhoto(activity, IMAGE_RESOURCE_IDS.get(position));
		
		bitmapMap.put(position, new WeakReference<Bitmap>(bitmap));
		return bitmap;
	}

}
