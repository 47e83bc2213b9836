/*
 * Static helpers for a dialer app that hold app-wide state in static fields. The storage methods
 * pick a folder on external storage, or fall back to app-private storage when that cannot be
 * written. The pref helpers share one lazily cached SharedPreferences, and updateSettings copies
 * stored settings into the public fields that the text, font and haptic helpers read. The
 * background methods choose a drawable from a theme APK or a stored preference, and set AvatarDark
 * as they go. The other helpers build a support email from device info and a private debug file,
 * decode down-sampled bitmaps and open store pages.
 */
package com.mb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    
	/**
	 * One formatter instance shared by every FormatPhoneAsYouType call; it is replaced on each
	 * call and cleared after use, so no digits carry over between numbers.
	 */
	private static AsYouTypeFormatter aytf;
	
	/**
	 * Filled by vibrate on its worker thread each time it runs; it is not read anywhere else in
	 * this class.
	 */
	static Vibrator vibrator = null;
	/**
	 * The public settings fields below are defaults until updateSettings overwrites them from
	 * SharedPreferences on a background thread. The missing-pref defaults there can differ from
	 * these: TONE_RELATIVE_VOLUME starts at 100 here but falls back to 50.
	 */
	public static Boolean playHaptic = true;
	public static Boolean formatPhoneNumbers = true;
	public static String font = "";
	
	public static int PhoneandT9TextColor;
	public static int ContactTextColor;
	public static int RecentTextColor;
	public static int RecentTextHighLightColor;
	public static int RecentDividerColor;
	public static int FavoriteTextColor;
	public static int FavoriteTextHighLightColor;
	  public static boolean mShowRecentCalls = true;
	  public static boolean mDTMFToneEnabled = true;
	  public static Boolean playStock = true;
	  public static int TONE_RELATIVE_VOLUME = 100;
	  public static Boolean DialerOneHanded = false;
	  public static Boolean DialerRightHanded = true;
	  public static Boolean T9sortbymostcontacted = true;
	  
	  public static Boolean HideContactPictures = false;
	  
	  public static Boolean debug = false;
	  public static Boolean cursordebug = false;
	  /**
	   * AvatarDark is reset to true by both background methods, and only the "Stock SwipeDialer"
	   * choice sets it false.
	   */
	  public static boolean isLandscape = false;
	  public static boolean AvatarDark = true;
    
	/**
	 * The result depends on hasStorage and on whether a probe file can be created, so it can
	 * change between calls, for example when the card is unmounted.
	 */
	public static String getConfigFolder(Context ctx) {
        
        String cachepath = Environment.getExternalStorageDirectory() + "/SwipeDialer";
        
            return checkStoragePath(ctx, cachepath);
    }

    /**
     * Built on getConfigFolder, so it moves to app-private storage whenever the config folder
     * does. The folder itself is not created here.
     */
    public static String getThemeFolder(Context ctx) {
        
         String cachepath = getConfigFolder(ctx) + "/Theme";
   
        
        return cachepath;
    }

    
    /**
     * Shares the fallback of getConfigFolder; the Cache subfolder is only named here, not created.
     */
    public static String getCachePath(Context ctx) {
        
        String cachepath = getConfigFolder(ctx) + "/Cache";
   
        
        return cachepath;
    }
    
    /**
     * A read-only mount counts as accessible only when write access is not required. Any other
     * state, such as removed or shared, gives false. Asking for write access also runs
     * checkFsWritable, which may create the DCIM folder.
     */
    public static boolean hasStorage(boolean requireWriteAccess)
    {
    	boolean Accessible;
        String state = Environment.getExternalStorageState();

        Log.v("Utils", "storage state is " + state);

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                boolean writable = checkFsWritable();
                Log.v("Utils", "storage writable is " + writable);
                Accessible = writable;
            } else {
            	Accessible = true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        	Accessible = true;
        } else {
        	Accessible = false;
        }
        return Accessible;
    }


    /**
     * Returns false if the folder is missing and cannot be created; otherwise it returns the
     * folder's canWrite flag.
     */
    private static boolean checkFsWritable() {
        // Check the DCIM folder (created if missing) rather than the root
        // directory to see whether the volume is really writeable.
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }
    
    /**
     * Proves write access by creating wrt.tmp inside cachepath. createNewFile returns false
     * without throwing when the file already exists, so only an exception, for example from a
     * missing parent folder, triggers the fallback to getFilesDir() + "/SwipeDialer".
     */
    public static String checkStoragePath(Context ctx, String cachepath) {
        
        if (hasStorage(true)) {
            try {
                
                File storagedir = new File(cachepath + "/wrt.tmp");
                storagedir.createNewFile();
            } catch (Exception e) {
                
                cachepath = ctx.getFilesDir().toString() + "/SwipeDialer";
            }
        } else {
            cachepath = ctx.getFilesDir().toString() + "/SwipeDialer";
        }
        
        return cachepath;
    }
    
    /**
     * Cached after the first lookup, so the Context passed on the first call is the one used to
     * open it. The pref helpers below go through this field.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences getSharedPrefs(Context context)
    {
    	if (prefs == null)
    		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs;
    }
    
    
    /**
     * Each put helper commits synchronously, so the value is on disk when the method returns. The
     * lookup call fills the static prefs field as a side effect, which is why its result can be
     * ignored.
     */
    public static void prefputstring(String prefernce,String setting, Context context) {
		
		if (prefs == null)
   		 Utils.getSharedPrefs(context);
		prefs.edit().putString(prefernce, setting).commit();
	}
	
	public static void prefputint(String prefernce,int setting, Context context) {
		
		if (prefs == null)
   		 Utils.getSharedPrefs(context);
		prefs.edit().putInt(prefernce, setting).commit();
	}
	public static void prefputBoolean(String prefernce,Boolean setting, Context context) {
		
		if (prefs == null)
   		 Utils.getSharedPrefs(context);
		prefs.edit().putBoolean(prefernce, setting).commit();
	}
	
	/**
	 * The get helpers return Default when the key is missing. A key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static String prefGetstring(String prefernce,String Default, Context context) {
		
		if (prefs == null)
    		 Utils.getSharedPrefs(context);
 		String value = prefs.getString(prefernce, Default);
		
		return value;
	}
	
	public static int prefGetInt(String prefernce,int Default, Context context) {
		
		if (prefs == null)
    		 Utils.getSharedPrefs(context);
 		int value = prefs.getInt(prefernce, Default);
		
		return value;
	}
	
	public static boolean prefGetBoolean(String prefernce,boolean Default, Context context) {
		
		if (prefs == null)
    		 Utils.getSharedPrefs(context);
 		boolean value = prefs.getBoolean(prefernce, Default);
		
		return value;
	}

	/**
	 * Returns false when a read or write error ends the copy early. Neither stream is closed here,
	 * so the caller owns both.
	 */
	public static boolean CopyStream(InputStream input, OutputStream output) {
		try {
			byte[] buffer = new byte[1024]; // Adjust if you want
			int bytesRead;
			// read returns -1 only at end of stream, and only bytesRead bytes are written, so a
			// short final chunk (say 300 of 1024) is copied without stale buffer bytes.
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

    /**
     * MODE_PRIVATE replaces the file on each call, so the file holds only the latest string and
     * not a running log. Failures are printed and swallowed.
     */
    public static void dumpErrorToLogFile(Context context, String string_to_log) {
    	String filename = "swipedialer_dgb.txt";
		FileOutputStream outputStream ;
		 
		try {
		  outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
		  outputStream.write(string_to_log.getBytes());
		  outputStream.close();
		} catch (Exception e) {
		  e.printStackTrace();
		}
	   }
    
    /**
     * Returns "" when the file does not exist or when any step fails. The file is read as the
     * available() byte count in a single read call, using the platform default charset.
     */
    public static String readDebugLogFile (Context context) {
    	String ret = "";
		try {
			
			File file = context.getFileStreamPath("swipedialer_dgb.txt");
			if (file.exists()) {
			
			FileInputStream fis;
			try
			{
				fis = context.openFileInput("swipedialer_dgb.txt");
				byte[] b = new byte[fis.available()];
				fis.read(b);
				ret = new String(b);
				try
				{
					fis.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			
		}} catch (Exception e) {
		}
		
		return ret;
	}

	/**
	 * Puts the device block (OS version, API level, device, model, product, maker, board, display)
	 * ahead of the debug file text. The padding of blank lines that follows keeps the user's own
	 * text apart from the debug data.
	 */
	public static String buildEmailText(Context context) {
		String ret = "";
		String lb = "\n";
		String Debug = lb+" Debug-file:" + lb;
		Debug = Debug + readDebugLogFile(context);
		
		Debug = Debug + lb + lb + " Please leave this debug info in the email :) " + lb + lb
				+ lb + lb + lb + lb + lb + lb + lb + lb + lb + lb + lb + lb + lb
				+ lb + lb + lb + lb + lb + lb + lb + lb + lb + lb + lb + lb ;
		ret = lb + " Debug-info:";
		ret = ret + lb + " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
		ret = ret + lb + " OS API Level: " + Build.VERSION.SDK;
		ret = ret + lb + " Device: " + Build.DEVICE;
		ret = ret + lb + " Model (and Product): " + Build.MODEL + " ("+ Build.PRODUCT + ")";
		ret = ret + lb + " ManuFacturer :" + Build.MANUFACTURER;
		ret = ret + lb + " Board : " + Build.BOARD;
		ret = ret+ lb + " Diaply : " + Build.DISPLAY;
		ret = ret + lb + lb + lb;
		ret = ret + Debug;
		
		return ret;
		
	}

	/**
	 * Shows a yes/no dialog. Only "yes" builds the ACTION_SEND chooser, whose body is
	 * Message_to_send followed by buildEmailText.
	 */
	public static void emailMike(final Activity activity, final String Message_to_send) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		String version = "";
		 
		  try {
		    // If the package lookup fails, version stays "" and the email subject ends without a
		    // version.
		    PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		     version = pInfo.versionName;

		  } catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		  } 
		  
		 final String fVersion = version; //final so we can use it in the listeners
		
		
		builder.setTitle(activity.getResources().getString(R.string.problem));

		builder.setMessage(activity.getResources().getString(R.string.problem_text));

		builder.setNegativeButton(activity.getResources().getString(R.string.no), new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					} });

		builder.setPositiveButton(activity.getResources().getString(R.string.yes), new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent msg= new Intent(Intent.ACTION_SEND);
						msg.setType("plain/text");
						msg.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@dialer.example" });
						msg.putExtra(Intent.EXTRA_SUBJECT, "Swipe dialer problem " + fVersion);
						msg.putExtra(Intent.EXTRA_TEXT,Message_to_send + buildEmailText(activity));
						activity.startActivity(Intent.createChooser(msg,"Send Email"));

					dialog.dismiss();
					} });

			    // create alert dialog
				
				builder.create();
			    // show it
				builder.show();
		}
	
	/**
	 * Multiplies by the density scale and rounds; for example 10 dp at density 1.5 gives 15 px.
	 */
	public static int convertDpToPixel(float dp,Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * metrics.density;
	    return Math.round(px);
	}
	
	/**
	 * Divides by densityDpi/160, the same scale as density; for example 30 px at 240 dpi gives 30
	 * / 1.5 = 20 dp. The float is not rounded.
	 */
	public static float convertPixelsToDp(float px,Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
	/**
	 * Checks playHaptic on the calling thread, then reads the strength on a new thread, defaulting
	 * to 30 ms. It reads the default preferences directly rather than the cached prefs field.
	 */
	public static void vibrate(final Context context) {
		
			if (playHaptic) {
				new Thread(new Runnable() 
		    	  {
					int time;
		    		@Override
		    		public void run() {
		    			
		    			time = PreferenceManager.getDefaultSharedPreferences(context)
			    				
			    		        .getInt("pref_dialer_haptic_strength", 30);
		    		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(time);
		    		
		    		}
		    	  }).start();
			}
		    
		    
	}
	
	/**
	 * Runs on a new thread, so the static fields still hold old values right after this returns.
	 * Code that reads them at once may see defaults.
	 */
	public static void updateSettings(final Context context) {
		new Thread(new Runnable() 
    	  {
    		@Override
    		public void run() {
    		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					  font = prefs.getString("pref_font", "");
					  // Each color falls back to the matching color resource when the pref was
					  // never stored.
					  PhoneandT9TextColor = prefs.getInt("pref_phone_and_t9_text_color", context.getResources().getColor(R.color.pref_phone_and_t9_text_color));
					  ContactTextColor =  prefs.getInt("pref_contact_text_color", context.getResources().getColor(R.color.pref_contact_text_color));
					  RecentTextColor = prefs.getInt("pref_recent_text_color", context.getResources().getColor(R.color.pref_recent_text_color));
					  RecentTextHighLightColor = prefs.getInt("pref_recent_text_highlight_color", context.getResources().getColor(R.color.pref_recent_text_highlight_color));
					  RecentDividerColor = prefs.getInt("pref_recent_divider_color", context.getResources().getColor(R.color.pref_recent_divider_color));
					  FavoriteTextColor = prefs.getInt("pref_favorite_text_color", context.getResources().getColor(R.color.pref_favorite_text_color));
					  FavoriteTextHighLightColor = prefs.getInt("pref_favorite_text_highlight_color", context.getResources().getColor(R.color.pref_favorite_text_highlight_color));
					  HideContactPictures = prefs.getBoolean("pref_hide_contact_photos", false);
					  mShowRecentCalls = prefs.getBoolean("pref_T9_show_recent_calls", true);
					  mDTMFToneEnabled = prefs.getBoolean("pref_dialer_sound", true);
					  playStock =prefs.getBoolean("pref_dialer_use_stock_or_system", true);
					  // The stored true/false value is copied as is into formatPhoneNumbers, which
					  // gates FormatPhoneAsYouType.
					  formatPhoneNumbers = prefs.getBoolean("pref_disable_phonenumberformatting_settings", true);
					  playHaptic =prefs.getBoolean("pref_dialer_harpic", true);
					  TONE_RELATIVE_VOLUME =  prefs.getInt("pref_dialer_volume", 50);
					  DialerOneHanded = prefs.getBoolean("pref_dialer_one_handed_mode", false);
					  DialerRightHanded = prefs.getBoolean("pref_dialer_one_handed_mode_right", true);
					  T9sortbymostcontacted = prefs.getBoolean("pref_T9_sort_by_most_contacted", true);
					  
    		}
    	  }).start();
    	  
    	  
        
    }
	
	/**
	 * Loads the typeface from the file path held in font. An empty path, or one that cannot be
	 * loaded, leaves the result null.
	 */
	public static Typeface getFont(Activity activity) {
		Typeface font1 = null;
		try
		{
			font1 = Typeface.createFromFile(font);
		} catch (Exception e)
		{
		}
			
		return font1;
		
	}
	
/**
 * Each Set*Color helper applies one static color plus getFont's typeface, and drops any exception.
 * If updateSettings has not run, the color fields are still 0.
 */
public static void SetPhoneandT9TextColor(TextView textview, Activity activity) {
		try
		{
			textview.setTextColor(PhoneandT9TextColor);
		textview.setTypeface(getFont(activity));
		} catch (Exception e)
		{
		}
	}

public static void SetContactTextColor(TextView textview, Activity activity) {
	try
	{
		textview.setTextColor(ContactTextColor);
	textview.setTypeface(getFont(activity));
	} catch (Exception e)
	{
	}
	}

public static void SetRecentTextColor(TextView textview, Activity activity) {
	try
	{
		textview.setTextColor(RecentTextColor);
	textview.setTypeface(getFont(activity));
	} catch (Exception e)
	{
	}
	}

public static void SetRecentTextHighLightColor(TextView textview, Activity activity) {
	try
	{
		textview.setTextColor(RecentTextHighLightColor);
	textview.setTypeface(getFont(activity));
	} catch (Exception e)
	{
	}
	}

public static void SetFavoriteTextColor(TextView textview, Activity activity) {
	try
	{
		textview.setTextColor(FavoriteTextColor);
	textview.setTypeface(getFont(activity));
	} catch (Exception e)
	{
	}
	}

public static void SetFavoriteTextHighLightColor(TextView textview, Activity activity) {
	try
	{
		textview.setTextColor(FavoriteTextHighLightColor);
	textview.setTypeface(getFont(activity));
	} catch (Exception e)
	{
	}
	}

/**
 * Checks the sources in a fixed order: a theme APK first, then the stored background choice
 * against four known strings. A choice that matches none of them leaves the layout's background
 * unchanged. Every branch except "Stock SwipeDialer" keeps AvatarDark true.
 */
public static void SetBackgroundPerfsOnLayout(final LinearLayout dialer_layout,  final Context context) {
	try
	{
    	// The returned preferences are not kept; the lookups below go through prefGetstring and
    	// the cached prefs field.
    	PreferenceManager.getDefaultSharedPreferences(context);
    	String standardbackground = "None";
		//background override parms
	  Utils.AvatarDark = true;
	  if (ThemeResources.hasAPKTheme()) {
		  AvatarDark = true;
		  dialer_layout.setBackgroundDrawable(ThemeResources.GetDrawable(context, "background"));
		  
	  } else if (Utils.prefGetstring("pref_dialer_background_list", standardbackground, context).equals("Stock Android")) {
		  AvatarDark = true;
		  // The stock choices load on the thread-pool executor, so they can run in parallel with
		  // other tasks.
		  new SetBackgroundDrawableTask(context, dialer_layout, R.drawable.background_dial_holo_dark).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	  
	  } else if (Utils.prefGetstring("pref_dialer_background_list", standardbackground, context).equals("Stock SwipeDialer")) {
		  
		  new SetBackgroundDrawableTask(context, dialer_layout , "Stock SwipeDialer").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		  AvatarDark = false;
	  
	  } else if (Utils.prefGetstring("pref_dialer_background_list", standardbackground, context).equals("Custom")) {
		  AvatarDark = true;
		  String ImageFilename = Utils.prefGetstring("select_image", "", context);
		  // The custom image task is started with execute() rather than on the thread-pool
		  // executor, and gets the path stored under select_image ("" if none was chosen).
		  new SetBackgroundDrawableTask(context, dialer_layout, ImageFilename ).execute();
	  
	  } else if (Utils.prefGetstring("pref_dialer_background_list", standardbackground, context).equals("None")) {
		  AvatarDark = true;
		  dialer_layout.setBackgroundColor(Color.BLACK);
	  } 
	
	} catch (Exception e)
	{
	}
}

/**
 * Makes the same choice as SetBackgroundPerfsOnLayout but returns the drawable synchronously on
 * the caller's thread. It falls back to a black ColorDrawable when no choice matches or when
 * anything throws.
 */
public static Drawable GetBackgroundDrawable(Context context) {
	try
	{
    	PreferenceManager.getDefaultSharedPreferences(context);
    	String standardbackground = "None";
		//background override parms
	  Utils.AvatarDark = true;
	  if (ThemeResources.hasAPKTheme()) {
		  AvatarDark = true;
		  return  ThemeResources.GetDrawable(context, "background");
		  
	  } else if (Utils.prefGetstring("pref_dialer_background_list", standardbackground, context).equals("Stock Android")) {
		  AvatarDark = true;
		  return SetBackgroundDrawableTask.getBackgroundImage(context,"", R.drawable.background_dial_holo_dark);
	  
	  } else if (Utils.prefGetstring("pref_dialer_background_list", standardbackground, context).equals("Stock SwipeDialer")) {
		  AvatarDark = false;
		  return SetBackgroundDrawableTask.getBackgroundImage(context,"Stock SwipeDialer", 0);
	  
	  } else if (Utils.prefGetstring("pref_dialer_background_list", standardbackground, context).equals("Custom")) {
		  AvatarDark = true;
		  String ImageFilename = Utils.prefGetstring("select_image", "", context);
		  return SetBackgroundDrawableTask.getBackgroundImage(context,ImageFilename, 0);
	  
	  } else if (Utils.prefGetstring("pref_dialer_background_list", standardbackground, context).equals("None")) {
		  AvatarDark = true;
		  return new ColorDrawable(Color.BLACK);
	  } 
	
	} catch (Exception e)
	{
	}
	return new ColorDrawable(Color.BLACK);
}

	
	/**
	 * Returns the input unchanged when formatting is off, the input is empty, or any step throws,
	 * for example when there is no SIM. The region comes from the SIM country ISO code,
	 * upper-cased for libphonenumber.
	 */
	public static String FormatPhoneAsYouType (Activity activity, String UnformatedNumber)
	{
		String FormattedNumber = UnformatedNumber;
      
      if (formatPhoneNumbers) {
      
      try
      {
    	  TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
          String countryCode = tm.getSimCountryIso();
      	aytf = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode.toUpperCase()); 
          if (UnformatedNumber.length() > 0)
          {    
              //Remove any of these characters from the full string
              String unformattedPhoneNumber = UnformatedNumber.replace(" ", "");
              unformattedPhoneNumber = unformattedPhoneNumber.replace("-", "");
              unformattedPhoneNumber = unformattedPhoneNumber.replace("(", "");
              unformattedPhoneNumber = unformattedPhoneNumber.replace(")", "");
              
              Log.v("AsYouTypeFormatter - source ",unformattedPhoneNumber);
              // inputDigit returns the whole formatted text so far, so the value from the last
              // character is the full result.
              for (int i=0; i<unformattedPhoneNumber.length(); i++)
              {
                 FormattedNumber = aytf.inputDigit(unformattedPhoneNumber.charAt(i));
              }
              
              Log.v("AsYouTypeFormatter - formatted ", FormattedNumber);
              Log.v("AsYouTypeFormatter - source after loop ",UnformatedNumber);
              // Resets the shared formatter so the next call does not continue from these digits.
              aytf.clear();     
          } else {
        	  FormattedNumber = UnformatedNumber;
          }
      } catch (Exception e) {
    	  FormattedNumber = UnformatedNumber;
      }
      } 
      return FormattedNumber;
	}
	
	/**
	 * Reads outWidth/outHeight, so options must come from a bounds-only decode. The first guess
	 * uses the shorter side's ratio, then the loop raises it until the pixel count is at most
	 * twice the request. For example, 2000x1000 with a 500x500 request gives round(1000/500) = 2,
	 * and 2,000,000 / 4 = 500,000 is not above the 500,000 cap, so 2 stays.
	 */
	public static int calculateInSampleSize(
	        BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    
	    // An image that fits within both requested sizes keeps a sample size of 1.
	    if (height > reqHeight || width > reqWidth) {
	    if (width > height) {
	              // Calculate ratios of height and width to requested height and width
	              inSampleSize = Math.round((float)height / (float)reqHeight);
	    } else {
	              // Calculate ratios of height and width to requested height and width
	              inSampleSize = Math.round((float)width / (float)reqWidth);
	    }
    	  // Keep the decoded pixel count below twice the requested size
    	  final float totalPixels = width * height;
    	  final float totalReqPixelsCap = reqWidth * reqHeight * 2;

    	  while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
    	    inSampleSize++;
    	  }
	    }
	    
	    return inSampleSize;
	}
	
	/**
	 * Takes two streams because the bounds pass reads from the first one; the second must deliver
	 * the same image data from its start. Returns null when the full decode fails.
	 */
	public static Bitmap getBitmapFromStream(InputStream mBoundsStream, InputStream mDataStream, int width , int height) {
		Bitmap bitmap = null;
		if (debug) Log.d("Utils", "getBitmapFromStream" + mBoundsStream);
		
		// Read the bounds only
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(
	    		mBoundsStream, null, options);
	    

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, width, height);
	    

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    options.inDither = false;
        options.inScaled = false;
        // inPurgeable and inInputShareable let the decoder drop and re-read pixel data on older
        // platforms; newer platforms ignore them.
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bptemp = BitmapFactory.decodeStream(
        		mDataStream, null, options);
        if (bptemp != null) {
        bitmap  = Bitmap.createBitmap(bptemp);
        }
        return bitmap;
		
	}
	
	/**
	 * Decodes the resource twice, first for bounds and then with the computed sample size, so the
	 * image is never loaded at full size. inScaled = false skips density scaling of the resource.
	 */
	public static Bitmap getBitmapFromResID(Resources res, int mResID, int width , int height) {
		Bitmap bitmap = null;
		if (debug) Log.d("Utils", "getBitmapFromResID" + mResID);
		
		// Read the bounds only
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, mResID, options);
	    
	    

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, width, height);
	    

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    options.inDither = false;
        options.inScaled = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      
        Bitmap bptemp = BitmapFactory.decodeResource(res, mResID, options);
        bitmap  = Bitmap.createBitmap(bptemp);
        return bitmap;
	}
	
	/**
	 * Decodes the file twice, like the other loaders, but keeps BitmapFactory's default config and
	 * dither settings. Returns null when the file cannot be decoded.
	 */
	public static Bitmap getBitmapFromFile(String pathname, int width , int height) {
		Bitmap bitmap = null;
		if (debug) Log.d("Utils", "getBitmapFromFile" + pathname);
		
		// Read the bounds only
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(pathname, options);
	    

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, width, height);
	    
	    if (debug) Log.d("++++++++++++++++++++++++++++++++++" , "");
	    if (debug) Log.d("Utils",  "getBitmapFromFile screen "+width+" "+height);
	    if (debug) Log.d("Utils",  "getBitmapFromFile bmp size "+options.outWidth+" "+options.outHeight);
	    if (debug) Log.d("Utils",  "getBitmapFromFile scale "+options.inSampleSize);
	    
	    if (debug) Log.d("++++++++++++++++++++++++++++++++++" , "");

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
        Bitmap bptemp = BitmapFactory.decodeFile(pathname, options);
        
        if (bptemp != null) {
        bitmap  = Bitmap.createBitmap(bptemp);
        }
        return bitmap;
	}

	/**
	 * Works depth-first: it clears each background's callback, recurses into the children, then
	 * removes them. AdapterView is skipped because its removeAllViews throws
	 * UnsupportedOperationException.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	/**
	 * Returns the input unchanged if MD5 is not available. Bytes are written without padding, so
	 * 0x0a becomes "a" and 0xff "ff", and the result can be 16 to 32 characters long. getBytes
	 * uses the platform default charset.
	 */
	public static String String2md5(String string) {
	    String md5 = string;
	    try {
	    
	    MessageDigest digest = MessageDigest.getInstance("MD5");

	    // Change this to UTF-16 if needed
	    digest.update(string.getBytes());

	    byte[] digestBytes = digest.digest();
	    int len = digestBytes.length;
	    StringBuilder sb = new StringBuilder(len << 1);
	    // Each byte as hex without zero padding
	    for (int i = 0; i < len; i++) {
	        sb.append(Integer.toHexString(digestBytes[i] & 0xff));
	    }
	    md5 = sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
		return md5;
	}
	
	/**
	 * Resolves attr to a style resource in the given theme, then reads android:src from that
	 * style. Returns 0 when the style has no src.
	 */
	public static int getThemeDrawable(int attr, Resources.Theme theme) {
		TypedValue typedvalueattr = new TypedValue();
		theme.resolveAttribute(attr, typedvalueattr, true);
		TypedArray arr = theme.obtainStyledAttributes(typedvalueattr.data,
				new int[] { android.R.attr.src });

		int drawableFromTheme = arr.getResourceId(0, 0);
		arr.recycle();
		return drawableFromTheme;
	}

	  /**
	   * Opens this app's store page. startActivity throws ActivityNotFoundException when nothing
	   * can handle market: links.
	   */
	  public static void upgradeIntent(Context context) {
		  Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri
				.parse("market://details?id=com.mb.swipedial.donate"));
		context.startActivity(i);}


	/**
	 * Opens a store search for the theme package name, with the same no-handler behavior as
	 * upgradeIntent.
	 */
	public static void shopforThemesIntent(Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri
				.parse("market://search?q=com.mb.swipedialer"));
		context.startActivity(i);

		
	}

	
}
