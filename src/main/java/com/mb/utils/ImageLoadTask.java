/*
 * Loads a contact's photo as a Bitmap off the UI thread and shows it in an ImageView, using the
 * shared memory cache in LayoutContactList. doInBackground checks the cache and, on a miss, calls
 * the static loadContactPhoto. That method tries the display photo, then the thumbnail stream,
 * then the Photo data row, and finally a placeholder drawable. onPostExecute caches the result and
 * sets it only if the view holder still shows the row the task was started for. The static size
 * field sets the square output edge for every load, including static calls from other classes.
 */
package com.mb.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.mb.contactlist.LayoutContactList;
import com.mb.swipedial.donate.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoadTask extends AsyncTask<Object, Uri, Bitmap>  {
	
	private Bitmap bitmap = null;
	private Activity activity;
	/**
	 * Row position captured when the task is built, later compared with the holder's current
	 * position field for the given Viewid.
	 */
	private int mPosition;
	private Contact_ViewHolder mHolder;
	private Uri muri;
	private ImageView mimageview;
	/**
	 * Values 0 to 3 pick Position, Recient_Position, Favorites_Position or T9_Position as the
	 * guard in onPostExecute; 4 skips the check; 2 also gets its own cache key.
	 */
	private int Viewid;
	/**
	 * Cache key, set in doInBackground and read in onPostExecute, which the framework runs after
	 * it.
	 */
	private String MemoryRef;
	/**
	 * Static, so each constructor call overwrites the edge length used by all later loads,
	 * including loadContactPhoto calls from other classes; it is 96 until the first task is built.
	 */
	private static int size =96;


	public ImageLoadTask(Activity a, int position, Contact_ViewHolder holder, 
			Uri uri, ImageView imageview, int viewid, int Size){
		activity = a;
		mPosition = position;
		mHolder = holder;
		muri=uri;
		mimageview=imageview;
		Viewid=viewid;
		size=Size;
		
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		//use the cached bitmap if present, otherwise load the contact photo
		Bitmap newbitmap = null;
		
		MemoryRef=muri.toString();
		// Viewid 2 gets a separate cache entry for the same contact, so its bitmap never replaces
		// the one cached for the other views.
		if (Viewid==2){MemoryRef+="2aa";}
		newbitmap=LayoutContactList.memoryCache.get(MemoryRef);
		
			// On a miss the photo is read from the contacts provider here on the background
			// thread.
			if (newbitmap==null){newbitmap =loadContactPhoto(activity, muri);}
			
		return newbitmap;
		
		
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && mimageview != null)
		{	
		
			// A cache hit is put back under the same key; a fresh load is stored so later tasks
			// for this key skip the provider queries.
			LayoutContactList.memoryCache.put(MemoryRef, bitmap);	
				
			
			// The holder may have been rebound to another row while the task ran; comparing its
			// stored position with mPosition keeps a stale photo off a recycled view.
			if (Viewid==0 && mHolder.Position==mPosition){mimageview.setImageBitmap(bitmap);}
				if (Viewid==1 && mHolder.Recient_Position==mPosition){mimageview.setImageBitmap(bitmap);}
				if (Viewid==2 && mHolder.Favorites_Position==mPosition){mimageview.setImageBitmap(bitmap);}
				if (Viewid==3 && mHolder.T9_Position==mPosition){mimageview.setImageBitmap(bitmap);}
				// Viewid 4 has no position check and always sets the image.
				if (Viewid==4){mimageview.setImageBitmap(bitmap);}
		}
	}



	/**
	 * Opens the full-size display photo under the contact URI and returns null when the provider
	 * throws IOException, as it does when no display photo exists.
	 */
	public static InputStream openDisplayPhoto(Activity a, Uri contactUri) {
	    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
	    FileInputStream is = null;
		try {
			AssetFileDescriptor fd = a.getContentResolver().openAssetFileDescriptor(photoUri, "r");
			is=fd.createInputStream();
		} catch (IOException e) {
		}
	    return is;
	}

	/**
	 * Derives the decode subsample factor from bounds already read into options. For outHeight
	 * 400, outWidth 300 and a 96 by 96 request, width is not larger, so the factor is round(300 /
	 * 96) = round(3.125) = 3. An image no larger than the request on both sides keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;	   
	    
	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        if (width > height) {inSampleSize = Math.round((float)height / (float)reqHeight);}
	        else {inSampleSize = Math.round((float)width / (float)reqWidth);}

	        // Choose the smallest ratio as inSampleSize value, this will guarantee
	        // a final image with both dimensions larger than or equal to the
	        // requested height and width.
	    }

	    return inSampleSize;
	}
	
	/**
	 * Makes two passes over the same file: the first reads only the dimensions, and the second
	 * decodes pixels at the computed sample size.
	 */
	public static Bitmap decodeSampledBitmapFromFile(Activity a, String input, int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(input, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(input, options);
	}


	/**
	 * Blocks on provider queries and decoding on the caller's thread.
	 */
	public static Bitmap loadContactPhoto(Activity a, Uri contactUri) 
	{
		Bitmap srcBitmapLocal = null;
		Bitmap srcBitmapLocal2 = null;
		Bitmap bitmap = null;

		// A null or empty URI yields the placeholder drawable scaled to size by size.
		if ((contactUri==null) || (contactUri.toString().equals(""))){
			srcBitmapLocal = BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_contact_picture_holo_dark);
			bitmap= Bitmap.createScaledBitmap(srcBitmapLocal, size, size, true);
		} else {
		
				InputStream input = openDisplayPhoto(a, contactUri);
				if (input!=null){
					// The display photo is returned at its decoded size and is not scaled to size.
					bitmap= BitmapFactory.decodeStream(input);
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					//No display photo, fall back to the thumbnail stream

					InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(a.getContentResolver(), 
							contactUri, true);


					if (is!=null){

						// A stream can be read only once, so a bounds-only pass computes
						// inSampleSize, then the stream is closed and reopened for the real
						// decode.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);
						options.inSampleSize = calculateInSampleSize(options, size, size);
						options.inJustDecodeBounds = false;
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						is = ContactsContract.Contacts.openContactPhotoInputStream(a.getContentResolver(), 
								contactUri, true);
						// Decodes at the sample size from the reopened stream; the result is then
						// stretched to exactly size by size, which can change its aspect ratio.
						srcBitmapLocal2 =BitmapFactory.decodeStream(is, null, options);
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						bitmap= Bitmap.createScaledBitmap(srcBitmapLocal2, size, size, true);

					} else {
							
						//	Query the contact for its photo id

						ContentResolver cr = a.getContentResolver();
						// Stays 0 when the contact row is missing, so the Data lookup below then
						// uses id 0.
						int photo_id=0;
 
						Cursor cur = cr.query(contactUri, new String[] {ContactsContract.Contacts.PHOTO_ID}, null, null, null);
											
						if (cur.moveToFirst()) {photo_id = cur.getInt(0);}
						cur.close();
						
						byte[] photoBytes = null;
			             // PHOTO_ID names a row in the Data table whose Photo.PHOTO column holds
			             // the image as a blob.
			             Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photo_id);

			             Cursor c = a.getContentResolver().query(photoUri,new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
			             try
			             {
			           if (c.moveToFirst()) {photoBytes = c.getBlob(0);}
			             }
			             catch(Exception e)
			             {
			            	
			            	 c.close(); 
			            	 e.printStackTrace();
			             }
			             c.close();

			             if (photoBytes != null)
			             {      
			            	 srcBitmapLocal2 = BitmapFactory.decodeByteArray(photoBytes,0,photoBytes.length); 
							bitmap= Bitmap.createScaledBitmap(srcBitmapLocal2, size, size, true);
							
			            	 	}
			             	else 
			            	 	{ 
			             		// With no photo bytes the placeholder drawable is used, as for a
			             		// null URI.
			             		srcBitmapLocal = BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_contact_picture_holo_dark);
			             		bitmap= Bitmap.createScaledBitmap(srcBitmapLocal, size, size, true);
			             	}

						
					}

				}
					}

				
			
		return bitmap;
	}

}
