/*
 * Applies a saved theme by copying selected preference values from a serialized file into the
 * app's default shared preferences. loadTheme opens a theme asset, copies it to a temporary file
 * through stream2file and copy, passes it to loadSharedThemePreferencesFromFile and then deletes
 * it. That loader keeps only a fixed set of color and background keys; a stored Base64 background
 * image is written to preferences first and then turned into a PNG in the theme folder by
 * LoadBackgroundFromSharedPreferences, whose path becomes the selected custom background.
 * GetBackgroundFromSharedPreferences decodes the same stored image straight into a bitmap.
 */
package com.mb.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.mb.utils.BitmapUtil;
import com.mb.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Map;

public class ThemeManager {
    public static final String PREFIX = "stream2file";
    private static final int BUFFER_SIZE = 2048;

    /**
     * Returns true only when the file was read and the accepted values were committed; IO and
     * class-loading errors are printed and leave the result false.
     */
    public static boolean loadSharedThemePreferencesFromFile(File src, Context context, String ThemeName) {
    	boolean res = false;
    	ObjectInputStream input = null;
    	FileInputStream fileInput = null;
    	try {
			fileInput = new FileInputStream(src);
			input = new ObjectInputStream(fileInput);
	        SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        // The whole file is one serialized Map from preference key to value.
	        Map<String, ?> entries = (Map<String, ?>) input.readObject();
	        for (Map.Entry<String, ?> entry : entries.entrySet()) 
	        {
	        	Object v = entry.getValue();
	        	  String key = entry.getKey();
	        	  // only theme related preferences are taken over
	        	  if (!key.equals("pref_contact_text_color") &&
	        			  !key.equals("pref_recent_text_color") &&
	        			  !key.equals("pref_recent_text_highlight_color") &&
	        			  !key.equals("pref_recent_divider_color") &&
	        			  !key.equals("pref_favorite_text_color") &&
	        			  !key.equals("pref_favorite_text_highlight_color") &&
	        			  !key.equals("pref_phone_and_t9_text_color") &&
	        			  !key.equals("pref_header_color") &&
	        			  !key.equals("pref_divider_color") &&
	        			  !key.equals("pref_dialer_menu_color") &&
	        			  !key.equals("pref_header_icon_color") &&
	        			  !key.equals("perf_dialer_color_picker2") &&
	        			  !key.equals("pref_dialer_dial_text_color") &&
	        			  !key.equals("pref_dialer_background_list") &&
	        			  !key.equals("saved_background_bitmap"))
	        	  {
	        		  // Keys outside this list are skipped, so loading a theme leaves all other
	        		  // settings as they were.
	        		  continue;
	        	  }
	        	  Log.d("Theme ", key);
	        	  if (key.contains("saved_background_bitmap"))
	        	  {
	        		  // Committed at once because LoadBackgroundFromSharedPreferences reads the
	        		  // image back from the stored preferences, not from this editor.
	        		  prefEdit.putString(key, (String) v).commit();
	        		  Log.d("Theme", "saved_background_bitmap found");
	        		  String image_path = LoadBackgroundFromSharedPreferences(context, src.getName(),ThemeName);
	        		  if (image_path != null)
	        		  {
		        		  prefEdit.putString("select_image", image_path);
		        		  prefEdit.putString("pref_dialer_background_list", "Custom");
	        		  }
	        		  else
	        		  {
		        		  // If the PNG could not be written, the source file's name is stored as
		        		  // the image instead.
		        		  prefEdit.putString("select_image", src.getName());
		        		  prefEdit.putString("pref_dialer_background_list", "Custom");
	        		  }
	        		  continue;
	        	  }
	        	  // Values of any other type are dropped without notice.
	        	  if (v instanceof Boolean)
	        		  prefEdit.putBoolean(key, (Boolean) v);
	        	  else if (v instanceof Float) 
	        		  prefEdit.putFloat(key, (Float) v);
	        	  else if (v instanceof Integer) 
	        		  prefEdit.putInt(key, (Integer) v);
	        	  else if (v instanceof Long) 
	        		  prefEdit.putLong(key, (Long) v);
	        	  else if (v instanceof String) 
	        		  prefEdit.putString(key, ((String) v));
	        }
	        prefEdit.commit();
	        res = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	finally
    	{
    		// Closing the object stream also closes the file stream beneath it, so the file stream
    		// is closed directly only when the object stream was never created.
    		if (input != null)
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		else if (fileInput != null)
			try {
				fileInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		return res;
    }
    
    
/**
 * ThemeID names an asset, e.g. "theme_red" opens "Stock_Themes/theme_red.sdt"; the same id is
 * passed on as the theme name, so its background PNG becomes theme_red.png. A missing asset throws
 * IOException from open, which is only logged.
 */
public static void loadTheme(String ThemeID, Context context) {

 Toast.makeText(context, "Loading...", Toast.LENGTH_LONG).show();
 System.gc();System.gc();System.gc();
 InputStream input = null;
 try {
     input = context.getAssets().open("Stock_Themes/" + ThemeID + ".sdt");
     File ThemeFile = stream2file(input);
     if (ThemeFile.exists())
     {
      Log.d("Theme", "Theme File" +ThemeFile.getPath());
      loadSharedThemePreferencesFromFile(ThemeFile,context,ThemeID);
     }
     // The temp file is deleted whether or not loading succeeded.
     ThemeFile.delete();
 } catch (IOException e) {
  Log.d("ThemeManager", "Error : loadTheme");
  e.printStackTrace();
 }
 finally
 {
        try {
         if (input != null)
          input.close();
        } catch (IOException e) {
         e.printStackTrace();
        }
   
 }
    }

    
	
	
    /**
     * Returns the number of bytes copied; e.g. 5000 bytes arrive as reads of 2048, 2048 and 904
     * for a count of 5000. Closing the buffered wrappers at the end also closes the given input
     * and output streams.
     */
    public static int copy(InputStream input, FileOutputStream output)
    throws Exception, IOException{

        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
             Log.d("ThemeManager", "Error : copy");            }
            try {
                in.close();
            } catch (IOException e) {
             Log.d("ThemeManager", "Error : copy");      
            }
        }
        return count;
    }

    /**
     * Each call creates a new temp file, which the caller deletes when done. Copy errors are only
     * logged, so the file may be empty or partial and the later read then fails.
     */
    public static File stream2file (InputStream in) throws IOException {
        final File tempFile = File.createTempFile(PREFIX, null);
        FileOutputStream out = null;
        try {
        	out = new FileOutputStream(tempFile);
        	copy(in, out);
        } catch (Exception e) {
        	Log.d("ThemeManager", "Error : stream2file");
        }
        finally {
            if (out != null)
                out.close();
        }
        return tempFile;
    }
    
    
    /**
     * Returns null when no image is stored or when BitmapFactory cannot decode the bytes; the
     * image is decoded at full size.
     */
    public static Bitmap GetBackgroundFromSharedPreferences(Context context, String Themename)
    {
        if (Utils.debug)  Log.d("Theme", "LoadBackgroundFromSharedPreferences");

	     SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(context);
	     String previouslyEncodedImage = shre.getString("saved_background_bitmap", "");
	     Bitmap bitmap = null;
	     if( !previouslyEncodedImage.equalsIgnoreCase("") ){
	         byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
	         bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
	     }
	     return bitmap;
    }
    
    
    
    /**
     * Returns the written PNG's path, or null if no image is stored or any step throws.
     */
    public static String LoadBackgroundFromSharedPreferences(Context context, String filename, String themename)
    {
        if (Utils.debug)  Log.d("Theme", "LoadBackgroundFromSharedPreferences");

     SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(context);
     String previouslyEncodedImage = shre.getString("saved_background_bitmap", "");
     Bitmap bitmap = null;
     if( !previouslyEncodedImage.equalsIgnoreCase("") ){
    	 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	 Display display = wm.getDefaultDisplay();
    	 Point size = new Point();
    	 display.getSize(size);
    	 int width = size.x;
    	 int height = size.y;
         byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
         // The sample size is chosen from the image's smaller extent and the screen width.
         int sameplesize = BitmapUtil.findOptimalSampleSize(BitmapUtil.getSmallerExtentFromBytes(b), width);
          
         bitmap = BitmapUtil.decodeBitmapFromBytes(b, sameplesize);
         
         String Themename_Without_Ext = themename;
         try {
         int dotposition = themename.lastIndexOf(".");
         
         // Only the last extension is stripped: "theme.v2.sdt" becomes theme.v2.png, and a name
         // without a dot is used whole.
         if ( dotposition != -1) {
             Themename_Without_Ext = themename.substring(0, dotposition);
         }
         
    	 File output = new File(Utils.getThemeFolder(context), Themename_Without_Ext + ".png");

    	 if(!output.exists()){
    		 File Themedir = new File(Utils.getThemeFolder(context));
    		 Themedir.mkdirs();
    		 if (Utils.debug)  Log.d("Theme", "Created dir : " + Themedir.getAbsolutePath());
    		 output.createNewFile();
    		 if (Utils.debug)  Log.d("Theme", "Created file : " + output.getAbsolutePath());
    	 }
    	 
    	 FileOutputStream out;
		out = new FileOutputStream(output);
	    // PNG is lossless, so the quality value 90 has no effect; the bitmap is recycled after
	    // writing and must not be used again.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
	    bitmap.recycle();
	    out.close();
	    if (Utils.debug)  Log.d("Theme", "output file : " + output.getPath());
	    
	    return output.getPath();
         }
         catch (Exception e)
         {
             Log.d("ThemeManager", "Error : LoadBackgroundFromSharedPreferences");
            e.printStackTrace();
         }
     }
     return null;
    }
    
    
}
