/*
 * Loads a background image off the UI thread, scaled to the default display size, and sets it on
 * one view or window. The image comes from a drawable resource, a file, a bundled raw image, or
 * shared preferences. Each constructor pairs one target with a source: either a resource ID with
 * an empty file name, or a file name with resource ID 0. getBackgroundImage first asks BitmapCache
 * for the image. On a miss it decodes from the chosen source and caches the bitmap. onPostExecute
 * applies a non-null result to whichever target was set and then drops its references.
 */
package com.mb.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeManager;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class SetBackgroundDrawableTask extends AsyncTask<Void,Void,Drawable> {
    Context mContext =null;
    /**
     * Weak references don't keep a target view alive if it is collected before the load ends; each
     * constructor sets exactly one of these five targets.
     */
    WeakReference<LinearLayout> mLayout = null;
    WeakReference<RelativeLayout> rLayout = null;
    WeakReference<GridView> mGrid =null;
    WeakReference<ListView> mList = null;
    WeakReference<Window> wLayout = null;

    /**
     * Empty for resource loads; otherwise a file path or the special name checked in
     * getBackgroundImage.
     */
    String mFileName =null;

    /**
     * Zero selects loading by file name; any other value is a drawable resource loaded instead of
     * a file.
     */
    int mResID =0;


    public SetBackgroundDrawableTask(Context context, Window dialer_layout, int resID) {
    	wLayout = new WeakReference<>(dialer_layout);
        mContext = context;
        mResID = resID;
        mFileName = "";
    }

    public SetBackgroundDrawableTask(Context context, Window dialer_layout, String imageFilename) {
    	wLayout = new WeakReference<>(dialer_layout);
        mFileName = imageFilename;
        mContext = context;
        mResID =0;
    }
    
    
    public SetBackgroundDrawableTask(Context context, GridView gridlst, int resID) {
        mGrid = new WeakReference<>(gridlst);
        mContext = context;
        mResID = resID;
        mFileName = "";
    }

    public SetBackgroundDrawableTask(Context context, GridView gridlst, String imageFilename) {
    	mFileName = imageFilename;
    	mGrid = new WeakReference<>(gridlst);
        mContext = context;
        mResID =0;
    }

    public SetBackgroundDrawableTask(Context context, LinearLayout dialer_layout, int resID) {
        mLayout = new WeakReference<>(dialer_layout);
        mContext = context;
        mResID = resID;
        mFileName = "";
    }

    public SetBackgroundDrawableTask(Context context, LinearLayout dialer_layout, String imageFilename) {
    	mFileName = imageFilename;
    	mLayout = new WeakReference<>(dialer_layout);
        mContext = context;
        mResID  =0;
    }
    
    public SetBackgroundDrawableTask(Context context, ListView list, int resID) {
        mList = new WeakReference<>(list);
        mContext = context;
        mResID = resID;
        mFileName = "";
    }

    public SetBackgroundDrawableTask(Context context, ListView gridlst, String imageFilename) {
    	mFileName = imageFilename;
    	mList = new WeakReference<>(gridlst);
        mContext = context;
        mResID =0;
    }
    
    public SetBackgroundDrawableTask(Context context, RelativeLayout dialer_layout, int resID) {
        rLayout = new WeakReference<>(dialer_layout);
        mContext = context;
        mResID = resID;
        mFileName = "";
    }

    public SetBackgroundDrawableTask(Context context, RelativeLayout dialer_layout, String imageFilename) {
    	rLayout = new WeakReference<>(dialer_layout);
    	mFileName = imageFilename;
        mContext = context;
        mResID  =0;
    }


    /**
     * Width and height come from Display.getSize on the default display and are passed to every
     * loader, so the bitmap is decoded for that screen; returns null when no source yields a
     * bitmap.
     */
    public static Drawable getBackgroundImage(Context mContext, String mFileName, int mResID)
    {

        Drawable result = null;
        Drawable bitmapDrawable = null;
        Point screensize = new Point();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display =wm.getDefaultDisplay() ;
        display.getSize(screensize);
        int width = screensize.x;
        int height = screensize.y;
        
		// Only the file's last path segment, not the full path, is passed to the cache along with
		// the resource ID and screen size.
		File file = new File(mFileName);
		
        //first try to get bitmap from cache
       Bitmap bitmap= BitmapCache.cacheget(mContext, mResID, file.getName(), width, height);
	   	if (null != bitmap)
	   	{
	        bitmapDrawable = new BitmapDrawable(mContext.getResources(),bitmap);
	   	}
	   	if (bitmapDrawable == null)
	    {
	    	if (mResID == 0)
	    	{


            	// This name selects the bundled raw background instead of a file; two separate
            	// streams over that same resource are handed to the decoder.
            	if (mFileName.equals("Stock SwipeDialer"))
            	{
            	       InputStream inputStream = mContext.getResources().openRawResource(R.raw.raw_background_swipedial_new);
            	       InputStream inputStream2 = mContext.getResources().openRawResource(R.raw.raw_background_swipedial_new);
            		bitmap = Utils.getBitmapFromStream(inputStream,inputStream2,width, height); 
            	}
            	else
            	{
                 bitmap = Utils.getBitmapFromFile(mFileName,width,  height); 
            	}

				// When the file cannot be decoded, an image stored in shared preferences under the
				// same name is tried.
				if (bitmap == null)
				{
					bitmap = ThemeManager.GetBackgroundFromSharedPreferences(mContext,mFileName);
				}
	    		if (bitmap != null){
	    			bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
		            // Freshly loaded bitmaps are cached under the same resource ID and file name
		            // used by the lookup above, so a later task for this background can skip
		            // decoding.
		            BitmapCache.cacheBitmap(mContext, bitmap, mResID, file.getName());
	    		}
	    		else
	    		{
	    			// Null here leaves the target's background unchanged, since onPostExecute
	    			// applies only a non-null drawable.
	    			return result;
	    		}
	    	}
	    	else
	    	{
	    		bitmap = Utils.getBitmapFromResID(mContext.getResources(), mResID,  width, height);
	    		if (bitmap != null){
	    			bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
		            BitmapCache.cacheBitmap(mContext, bitmap, mResID, file.getName());
	    		}
	    		else
	    		{
	    			return result;
	    		}
	    	}
	    }
		result = bitmapDrawable;
		return result;
    }


    @Override
    public Drawable  doInBackground(Void... params) {
    
				// Runs on the background thread; the UI targets are touched only in onPostExecute,
				// on the main thread.
				return getBackgroundImage(mContext,mFileName,mResID);
		
        
    }

    @SuppressLint("NewApi")
	@Override
    protected void onPostExecute(Drawable drawable) {
    	// Any exception while applying, such as from a reference whose view was collected, is
    	// caught and written to the app's log file instead of propagating.
    	try{
	        if (drawable != null)
	        {
	            if (mLayout != null)
	            {
	            	mLayout.get().setBackgroundDrawable(drawable);
	            	// Cleared once applied so the task drops its hold on the target.
	            	mLayout = null;
	            }
	            if (mGrid != null)
	            {
	       		 	mGrid.get().setBackgroundDrawable(drawable);
	            	mGrid = null;
	            }
	            if (mList != null)
	            {
	       		 	mList.get().setBackgroundDrawable(drawable);
	            	mList = null;
	            }
	            if (rLayout != null)
	            {
	            	rLayout.get().setBackgroundDrawable(drawable);
	            	rLayout = null;
	            }
	            if (wLayout !=null)
	            {
	            	wLayout.get().setBackgroundDrawable(drawable);
	            }
	        }
    	}
    	catch (Exception e)
    	{
    		String message = Log.getStackTraceString(e);
			Utils.dumpErrorToLogFile(mContext, message);
    	}
		// Releasing the context and name leaves the finished task holding no Context.
		mFileName = null;
		mContext = null;
    }


}
