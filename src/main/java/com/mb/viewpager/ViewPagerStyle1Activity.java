/*
 * Hosts a swipeable four-page pager with a matching icon bar and a row of per-tab indicator
 * strips, all themed from shared preferences. onCreate applies the language and fullscreen
 * settings before inflating the layout. It then looks up the views, builds the pager through
 * setUpView and setTab, colors it, and sends the launching intent through fillDigitsIfNecessary.
 * That step picks a page, stores a dialed number, or offers to load a theme file. A preference
 * listener registered in onCreate and removed in onDestroy rebuilds the whole activity on most
 * setting changes, and intent-driven page switches briefly force the Standard transition before
 * restoring the user's effect.
 */
package com.mb.viewpager;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.mb.coverflow.coverflowActivity;
import com.mb.dialer.sdmenu;
import com.mb.recients.RecientStock;
import com.mb.service.EmptyService;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeManager;
import com.mb.theme.ThemeResources;
import com.mb.utils.BitmapCache;
import com.mb.utils.ChangeLogDialog;
import com.mb.utils.DigitsEditText;
import com.mb.utils.Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Tab positions are 1-based in preferences, TabLayout ids and ShowHide, but 0-based in the pager,
 * so each conversion subtracts or adds one; for example, pref_startup_tab "2" becomes
 * setCurrentItem(1).
 */
public class ViewPagerStyle1Activity extends FragmentActivity {

	static final int PICK_CONTACT_REQUEST = 1; // The request code
	static final int GroupPickerIntent = 45; // The request code
	
	
	/**
	 * Weak keys let an entry disappear once nothing else holds its key string, and soft values may
	 * be cleared under memory pressure, so a lookup can come back null or cleared even right after
	 * a put.
	 */
	public static WeakHashMap<String, SoftReference<String>> PhoneNumberCache = new WeakHashMap<String, SoftReference<String>>();
	public static WeakHashMap<String, SoftReference<Integer>> PhoneLookupCache = new WeakHashMap<String, SoftReference<Integer>>();

	public static ArrayList<RecientStock> recientstock = null;
	/**
	 * Set by the listener when a pref_tab key changes. While it is true, the listener's other
	 * branch still reloads the locale but skips cache clearing, the service restart and
	 * recreate(). Because it is static, it survives recreate() and applies to every instance.
	 */
	public static boolean noRecreate = false;
	
	/**
	 * Holds pref_language in the form language-region; for example, "pt-BR" splits at index 2 into
	 * language "pt" and region "BR" in onCreate.
	 */
	String languagevalue = "";
	private JazzyViewPager _mViewPager;
	
	LinearLayout main_backgroud;
	LinearLayout header;
	LinearLayout divider,divider2;
	LinearLayout first_tab;
	LinearLayout second_tab;
	LinearLayout third_tab;
	LinearLayout forth_tab;
	LinearLayout tableRow1;
	LinearLayout table;
	LinearLayout indicator_layout;

	protected LinearLayout iconbar;
	protected TextView menu_holder;
	protected ImageView image_favorites;
	protected ImageView image_dialer;
	protected ImageView image_contacts;
	protected ImageView image_recient;

	/**
	 * Must be built before setUpView, because the adapter, setTabs and ShowHide all read its tab
	 * names, tab count and tab ids.
	 */
	TabLayout tabsetup;
	private ViewPagerAdapter _adapter;
	/**
	 * These defaults are replaced by setCoverflow during onCreate, before CheckScreenOrientation
	 * reads them.
	 */
	private boolean Coverflow_enabled=true;
	private boolean Horizontal_enabled=true;
	
	/**
	 * Start time for lognow, taken first in onCreate so each logged timing counts milliseconds
	 * from the start of creation.
	 */
	Date interestingDate;
	
	boolean DEVELOPER_MODE = false;
	/**
	 * -1 means no tab was requested. Any other value is a 1-based tab number that setUpView uses
	 * instead of pref_startup_tab; only the call-log intent sets it.
	 */
	int intent_viewpagerRequestedTab=-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		interestingDate = new Date();

		// The leak checks log unclosed closeable objects and leaked activities instead of
		// crashing.
		if(DEVELOPER_MODE) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedClosableObjects()
					.detectActivityLeaks()
					.penaltyLog()
					.build());
		}

		// Settings and the theme package are loaded before any view is themed, because setColors
		// and setTabs read ThemeResources.
		Utils.updateSettings(this);
		ThemeResources.ThemePackage=Utils.prefGetstring("pref_theme","theme_swipedialer_lollipop",this);
		
		// Set language if user has set it on the preferences screen
		languagevalue = Utils.prefGetstring("pref_language", "", this);
		if (!"".equals(languagevalue)) {
			try {
				String languageToLoad = languagevalue;
				String lang = languageToLoad.substring(0,languageToLoad.indexOf("-"));
				String region = languageToLoad.substring(languageToLoad.indexOf("-") + 1, languageToLoad.length());
				Locale locale = new Locale(lang, region);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				// Runs before setContentView, so the layout inflates with strings for the chosen
				// locale. A value with no dash makes indexOf return -1, and substring then throws
				// into the catch below.
				getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			} catch (Exception ex) {
				// Language value without a region part, keep the current locale
			}

		}

		// Remove title bar
		if(Utils.prefGetBoolean("pref_status_bar", false, this)) {
			// requestWindowFeature only works if it is called before setContentView, which is why
			// this block comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}


		setContentView(R.layout.main);

		lognow("setContentView end");

		main_backgroud = (LinearLayout) findViewById(R.id.main_background);
		header = (LinearLayout) findViewById(R.id.header);
		divider = (LinearLayout) findViewById(R.id.divider);
		divider2 = (LinearLayout) findViewById(R.id.divider2);
		first_tab = (LinearLayout) findViewById(R.id.first_tab);
		second_tab = (LinearLayout) findViewById(R.id.second_tab);
		third_tab = (LinearLayout) findViewById(R.id.third_tab);
		forth_tab = (LinearLayout) findViewById(R.id.forth_tab);
		tableRow1 = (LinearLayout) findViewById(R.id.tableRow1);
		table = (LinearLayout) findViewById(R.id.tablelayout);
		indicator_layout = (LinearLayout) findViewById(R.id.indicator_layout);
		
		iconbar = (LinearLayout) findViewById(R.id.iconbar);
		image_favorites = (ImageView) findViewById(R.id.image_favorites);
		image_dialer = (ImageView) findViewById(R.id.image_dialer);
		image_contacts = (ImageView) findViewById(R.id.image_contacts);
		image_recient = (ImageView) findViewById(R.id.image_recent);
		_mViewPager = (JazzyViewPager) findViewById(R.id.viewPager);
		

		menu_holder = (TextView) findViewById(R.id.menu_holder);
		

        // The order below matters: setUpView needs the views found above, setTab adds the page
        // listener after the first ShowHide, and setCoverflow fills the flags that
        // CheckScreenOrientation reads later.
        tabsetup = new TabLayout(this);
        
		setUpView();
		setTab();

		setColors();	
		showChangeLog();
		
		onFirstRun();
		
		setCoverflow();

		ServiceAction();
		// Keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		// Most preference changes rebuild the screen; the early returns below skip keys that this
		// activity writes itself or that need no redraw.
		listener = new OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
			{
				Log.d("OnSharedPreferenceChangeListener"," " + key); 

				// showChangeLog and fillDigitsIfNecessary write phone_intent and
				// changelogVersionShown. Returning here keeps those writes from clearing caches
				// and recreating the activity over and over.
				if(key.contains("phone_intent")) {
					return;
				}

				if(key.contains("changelogVersionShown")) {
					return;
				}

				// Either key refreshes only the tone volume, read from pref_dialer_volume with a
				// default of 50, and nothing is redrawn.
				if(key.contains("pref_dialer_volume") || key.contains("pref_dialer_haptic_strength")) {
					Utils.TONE_RELATIVE_VOLUME = prefs.getInt("pref_dialer_volume", 50);
					return;
				}

				// Dont redraw the screen if only one of the tab settings is changed
				if((key.contains("pref_tab1") || key.contains("pref_tab2") || 
					key.contains("pref_tab3") || key.contains("pref_tab4"))) {
					noRecreate = true;
				} 
				else {

					// Unlike onCreate, this passes the whole stored value as the language with no
					// region split. When recreate() follows, onCreate runs again and applies the
					// split form.
					ViewPagerStyle1Activity.this.languagevalue = prefs.getString("pref_language", "");
					if (!"".equals(ViewPagerStyle1Activity.this.languagevalue)) {
						String languageToLoad = languagevalue;
						Locale locale = new Locale(languageToLoad);
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						getResources().updateConfiguration(config, getResources().getDisplayMetrics());
					}
					// The bitmap cache is cleared so images are rebuilt for the new theme, the
					// service is restarted, and the fragments are removed so recreate() does not
					// bring back the old instances.
					if (!noRecreate) {
						BitmapCache.clearCacheFolder(getBaseContext());
						RestartService();
						RecycleFragments();
						recreate();
					}
				}
			}

		};

		Utils.getSharedPrefs(this).registerOnSharedPreferenceChangeListener(listener);

		fillDigitsIfNecessary();

		lognow("oncreate end");
	}
	
	
	/**
	 * Removes the four fragments held by tabsetup in a single transaction. commitAllowingStateLoss
	 * lets the commit succeed even after the activity state has been saved, where commit() would
	 * throw.
	 */
	protected void RecycleFragments() {
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

	    ft.remove(tabsetup.fTab1);
	    ft.remove(tabsetup.fTab2);
	    ft.remove(tabsetup.fTab3);
	    ft.remove(tabsetup.fTab4);

	    ft.commitAllowingStateLoss();


	}
	
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
	 * held only by a local variable could be collected and stop receiving changes.
	 */
	private OnSharedPreferenceChangeListener   listener;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if(debug) android.util.Log.d("onNewIntent", "newIntent");

		// Replaces the stored intent so that getIntent() inside fillDigitsIfNecessary reads this
		// new intent rather than the one that first launched the activity.
		setIntent(intent);
		fillDigitsIfNecessary();
	}
	
	/**
	 * Matched as a substring of the intent's MIME type in fillDigitsIfNecessary; a match sends the
	 * task to the background.
	 */
	public static final String SERVICE_LOAD_IN_BACKGROUND = "com.mb.swipedialer.service.LOADINBACKGROUND";


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		boolean result = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU:
				Log.d("ViewpagerStyle1Activity", "Menu button pressed");
				
				// Empty digits field for the menu popup
				DigitsEditText dgts = new DigitsEditText(this, null);
				dgts.setText("");
				
				sdmenu popup = new sdmenu(this, false, dgts, menu_holder);
					popup.CreateMenu();

			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, msg);
			break;
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {

		if(debug) Log.d("ViewPager", "onBackPressed Called");
		    // Goes to the home screen instead of finishing, so the activity and its pager stay
		    // alive for the next launch.
		    Intent setIntent = new Intent(Intent.ACTION_MAIN);
		    setIntent.addCategory(Intent.CATEGORY_HOME);
		    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(setIntent);
	}
	
	
	/**
	 * Shows the change log once per versionName: the stored version is compared with the current
	 * one, and after the dialog is shown the current version is saved. If GetAppVersion fails it
	 * returns "", which matches an empty stored value, so no dialog appears.
	 */
	public void showChangeLog() {
		if(Utils.prefGetBoolean("pref_display_changelog",true,this) == false) { return;}
		
		if(!Utils.prefGetstring("changelogVersionShown", "",this).equals(GetAppVersion())) {
			BitmapCache.clearCacheFolder(getBaseContext());
			ChangeLogDialog _ChangelogDialog = new ChangeLogDialog(this);
	        _ChangelogDialog.show();
	        
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	          prefs.edit().putString("changelogVersionShown", GetAppVersion() ).commit();
		}
	}
	
	
	
	 @Override
	    protected void onStart() {
	        super.onStart();
	        lognow("STARTED");
	    }

	 /**
	  * Logs the milliseconds elapsed since interestingDate, and only when debug is set.
	  */
	 public void lognow(String label)
	 {
		 boolean lognow=debug;
		 
		 if(lognow) {
				Date nowdate = new Date();
				Long difference = nowdate.getTime() - interestingDate.getTime();
				android.util.Log.d("Timing", "ViewPagerTook ms:"+ difference+ " " + label);
			}
	 }
	 
	 
	/**
	 * Reads three colors from preferences, falling back to resource colors. The header color also
	 * paints the first divider and the table rows, and the divider color paints the second divider
	 * and the four indicator strips.
	 */
	public void setColors() {
		int d_color = Utils.prefGetInt("pref_divider_color", getResources()
				.getColor(R.color.divider), this);

		int h_color = Utils.prefGetInt("pref_header_color", getResources()
				.getColor(R.color.pref_header_color), this);

		int i_color = Utils.prefGetInt("pref_header_icon_color", getResources()
				.getColor(R.color.pref_header_icon_color), this);

		Utils.SetBackgroundPerfsOnLayout(main_backgroud, this); //Picks color or picture depending on settings
		
		header.setBackgroundColor(h_color);
		divider.setBackgroundColor(h_color);
		divider2.setBackgroundColor(d_color);
		first_tab.setBackgroundColor(d_color);
		second_tab.setBackgroundColor(d_color);
		third_tab.setBackgroundColor(d_color);
		forth_tab.setBackgroundColor(d_color);
		tableRow1.setBackgroundColor(h_color);
		table.setBackgroundColor(h_color);

		if(!ThemeResources.hasAPKTheme()) { //When using apk themes, always use colors set by theme, else that can be changed by user
			image_favorites.setColorFilter(i_color);
			image_dialer.setColorFilter(i_color);
			image_contacts.setColorFilter(i_color);
			image_recient.setColorFilter(i_color);
		}
		
		// System bar colors can only be set on API 21 and later, and are skipped when the header
		// color is fully transparent. A theme color of 0 means none was set, so a darkened header
		// color is used instead.
		if(android.os.Build.VERSION.SDK_INT >= 21 && Color.alpha(h_color)!=0) {
			int setStatusBarColor = ThemeResources.Getcolour(this,ThemeResources.statusbarColour);
			int setNavigationBarColor = ThemeResources.Getcolour(this,ThemeResources.setNavigationBarColor);
			
			if(setStatusBarColor==0)
				getWindow().setStatusBarColor(darker(h_color));
			else
				getWindow().setStatusBarColor(setStatusBarColor);
			
			if(setNavigationBarColor==0)
				getWindow().setNavigationBarColor(darker(h_color));
			else
				getWindow().setNavigationBarColor(setNavigationBarColor);
		}
  
	}
	

	/**
	 * Scales each channel by 0.7 and truncates, returning an opaque color. For example, 0xFF3366CC
	 * has r=51, g=102 and b=204, which give 35, 71 and 142; any alpha in the input is dropped.
	 */
	public static int darker(int color){
		int r= Color.red(color);
		int b= Color.blue(color);
		int g= Color.green(color);
		return Color.rgb((int)(r*0.7), (int)(g*0.7), (int)(b*0.7));
	}	

	boolean debug=true; 
	/*
	 * returns true if the intent supplied a number for the dialer, otherwise returns false
	 */
	private boolean fillDigitsIfNecessary() {
		// Apart from the two number-stashing returns, every path falls through to the final return
		// false.
		boolean forceReturn=false;

		if(debug) android.util.Log.d("ViewpagerStyleActivity","intent used ="+false);
		if(debug) android.util.Log.d("ViewpagerStyleActivity","intent action ="+getIntent().getAction());
		if(debug) android.util.Log.d("ViewpagerStyleActivity","intent type ="+getIntent().getType());
		if(debug) android.util.Log.d("ViewpagerStyleActivity","intent data ="+getIntent().getData());

		if (forceReturn == false) {

			String action =  getIntent().getAction();
			String type =  getIntent().getType();

			// A dial or view intent with data takes one of three branches. The call-log URI opens
			// the recent-calls tab, a file URI offers a theme load, and anything else is treated
			// as a number.
			if ((Intent.ACTION_DIAL.equals(action)) || (Intent.ACTION_VIEW.equals(action))) {
				Uri uri = getIntent().getData();

				if (uri != null) {
					try {
						String data = getIntent().getDataString();
						String  scheme = getIntent().getScheme();

						if(data.equals("content://call_log/calls"))
						{
							// The tab id is 1-based. setUpView builds a fresh adapter and uses
							// this id as the start page.
							intent_viewpagerRequestedTab=tabsetup.getRecentCallsTabID();
							setUpView();
						}
						else if(data.contains("file://"))
						{
							// Load a theme from the given file
							if(debug) android.util.Log.d("ViewpagerStyleActivity","intent file = " + data);
							
							// The dialog appears only if the file exists, and the theme is loaded
							// only when OK is pressed. A false result from the loader shows an
							// error toast, and exceptions are only printed.
							String filepathString = uri.getSchemeSpecificPart();
							final File themeFile = new File(filepathString);
							if (themeFile.exists()) {
								new AlertDialog.Builder(this)
									.setMessage("Load theme from " + themeFile.getName() + "?")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												Toast.makeText(ViewPagerStyle1Activity.this, "Loading theme...", Toast.LENGTH_LONG).show();
												if (!ThemeManager.loadSharedThemePreferencesFromFile(themeFile, ViewPagerStyle1Activity.this, themeFile.getName()))
													Toast.makeText(ViewPagerStyle1Activity.this, "Error loading theme file "+themeFile.getPath(), Toast.LENGTH_LONG).show();
											}
											catch (Exception e) {
												e.printStackTrace();
											}
										}
									})
									.setNegativeButton(android.R.string.cancel, null)
									.show();
							}
							else {
								Toast.makeText(this, "Error loading theme file "+themeFile.getPath(), Toast.LENGTH_LONG).show();
							}
							
						}
						else
						{
							// The scheme-specific part drops the scheme; for example, "tel:12345"
							// gives "12345". It is saved under phone_intent, a key the listener
							// ignores, and then the dialer tab is shown.
							String datapart = uri.getSchemeSpecificPart() ;


							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
							prefs.edit().putString("phone_intent", datapart ).commit();

							viewPagerChangeToDialerTab();
							return true;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					// Person and phone item types are resolved through a query, and only the first
					// column of the first row is used. The cursor is closed in finally on every
					// path, including the early return.
					if ("vnd.android.cursor.item/person".equals(type) || 
						"vnd.android.cursor.item/phone".equals(type)) {
						if(debug) android.util.Log.d("ViewpagerStyleActivity","People.CONTENT_ITEM_TYPE "+type);
						
						String[] PROJECTION = new String[] {
								"number",
								"number_key"
						};

						Cursor c = getContentResolver().query(getIntent().getData(), PROJECTION,
								null, null, null);

						if (c != null) {
							try {
								if(c.moveToFirst()){
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
									  prefs.edit().putString("phone_intent", c.getString(0) ).commit();

									  if(debug) android.util.Log.d("ViewpagerStyleActivity","prefs.edit().putString "+c.getString(0));
									viewPagerChangeToDialerTab();
									
									return true;
								}
							}
							catch (Exception e) {
								// Number lookup failed, continue without it
							}
							finally {
								c.close();
							}
						}
					}

					// The calls directory type is only logged and does not change the page.
					if(type != null && type.equals("vnd.android.cursor.dir/calls")) {
						if(debug) android.util.Log.d("ViewpagerStyleActivity","intent vnd.android.cursor.dir/calls");
					}
				}

			}
			else if (Intent.ACTION_MAIN.equals(action)) {
				// A plain launch resets the pager to the startup tab chosen in preferences.
				viewPagerChangeToDefaultTab();
			}

			// These type checks run for every action that did not return early, so a dial intent
			// that stored a number never reaches them.
			if(type != null) {
					if(type.contains("com.mb.swipedialer.contacts.MESSAGE")) {
						//Go to contacts tab if this is a message
						viewPagerChangeToContactsTab();
					}
					
				if(type.contains(SERVICE_LOAD_IN_BACKGROUND)) {
					//Move to the background when started for background loading
					moveTaskToBack (true); 
				}
				
			}

		}
		// Tags the current intent with a used extra before returning false.
		getIntent().putExtra("used", true);
		return false;
	}
	

	private void viewPagerChangeToContactsTab()
	{
				int contactstab=tabsetup.getContactsTabID();
				int currnet=_mViewPager.getCurrentItem();
				JazzyViewPager.TransitionEffect old = _mViewPager.GetTransitionEffect();
				
				// Paging is disabled and the Standard effect is forced only for this jump. The
				// user's effect and swiping are then restored. The tab id is 1-based, hence the
				// minus one.
				_mViewPager.setPagingEnabled(false);
				_mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
				_mViewPager.setCurrentItem(contactstab-1,true);
				_mViewPager.setPagingEnabled(true);
				_mViewPager.setTransitionEffect(old);
				
				Log.d("Contacts", currnet + " "+ contactstab);
	}
	
	private void viewPagerChangeToDialerTab()
	{
		int startuptab=tabsetup.getDialerTabID();
		int currnet=_mViewPager.getCurrentItem();
		JazzyViewPager.TransitionEffect old = _mViewPager.GetTransitionEffect();
		
		// Same jump sequence as the contacts switch, aimed at the 1-based dialer tab id from
		// TabLayout.
		_mViewPager.setPagingEnabled(false);
		_mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		_mViewPager.setCurrentItem(startuptab-1,true);
		_mViewPager.setPagingEnabled(true);
		_mViewPager.setTransitionEffect(old);
	}
	
	private void viewPagerChangeToDefaultTab() {
		// Integer.valueOf throws if the stored value is not numeric. The default "2" selects pager
		// index 1.
		int startuptab=Integer.valueOf(Utils.prefGetstring("pref_startup_tab", "2", this));
		int currnet=_mViewPager.getCurrentItem();
		JazzyViewPager.TransitionEffect old = _mViewPager.GetTransitionEffect();
		
		_mViewPager.setPagingEnabled(false);
		_mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		_mViewPager.setCurrentItem(startuptab-1,true);
		_mViewPager.setPagingEnabled(true);
		_mViewPager.setTransitionEffect(old);
	}

	
	private void setCoverflow() {
		Coverflow_enabled= Utils.prefGetBoolean("pref_coverflow", false, this);
		Horizontal_enabled= Utils.prefGetBoolean("pref_horizontal", true, this);
		
		// Both of the first two branches leave orientation unrestricted; only turning off
		// pref_horizontal locks the screen to portrait. The coverflow flag itself is read later by
		// CheckScreenOrientation.
		if(Horizontal_enabled && Coverflow_enabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else if(Horizontal_enabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else if(!Horizontal_enabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private void RestartService()
	{
		// Only for package names containing "donate" and only while pref_keep_in_memory is on,
		// which it is by default. Stopping and then starting gives a new run of EmptyService after
		// a settings change.
		if ( getPackageName().contains("donate") ) {
									
   			if (Utils.prefGetBoolean("pref_keep_in_memory", true, this) == true) {
   				stopService(new Intent(getApplicationContext(), EmptyService.class));
   				startService(new Intent(getApplicationContext(), EmptyService.class));
   			}

   		}
		
	}
	
	private void onFirstRun() {
		// The firstrun marker "1" is written after the one-time setup. On API 18 and later, that
		// setup turns off pref_keep_in_memory_aggressive.
		if(!Utils.prefGetstring("firstrun", "",this).equals("1")) {
			
			if (Build.VERSION.SDK_INT >= 18) {
				Utils.prefputBoolean("pref_keep_in_memory_aggressive", false, getApplicationContext());
	   		}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			  prefs.edit().putString("firstrun", "1" ).commit();
		}
	}

	private void ServiceAction() {
		
		// Brings the service in line with pref_keep_in_memory: started when it is on and stopped
		// when it is off, again only for package names containing "donate".
		if ( getPackageName().contains("donate") ) {
			if (Utils.prefGetBoolean("pref_keep_in_memory", true, this) == true) {
					startService(new Intent(getApplicationContext(), EmptyService.class));
			} 
			else {
				stopService(new Intent(getApplicationContext(), EmptyService.class));
			}

		}
	}
	
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service. Each entry's class name is compared
	    // with EmptyService's fully qualified name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (EmptyService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	
	private String GetAppVersion()
	{
		// Stays "" if the package lookup fails, which showChangeLog then compares against the
		// stored version.
		String versionName="";
		try {
			PackageInfo _info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = _info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
		}
		
		return versionName;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// recreate() is requested first, and the remaining lines still run on this instance. An
		// orientation other than portrait or landscape leaves Utils.isLandscape unchanged.
		this.recreate();
		// Checks the orientation of the screen
		int orientation=newConfig.orientation;
	    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	Utils.isLandscape=false;
	    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	Utils.isLandscape=true;
	    }
	    
		CheckScreenOrientation();
	}
	
	private void CheckScreenOrientation()
	{
		String packageName=this.getPackageName();
		// Opens coverflowActivity only when both preferences are on, the package name contains
		// "donate", and the screen is wider than it is tall. For example, 1920 by 1080 opens it,
		// while a square screen does not.
		if(Horizontal_enabled && Coverflow_enabled ) {
		if(packageName.contains("donate")) {
				int screenWidth = ViewPagerStyle1Activity.this.getResources().getDisplayMetrics().widthPixels;
				if (screenWidth > ViewPagerStyle1Activity.this.getResources().getDisplayMetrics().heightPixels)
			   {    
					Intent intent = new Intent(this, coverflowActivity.class);
			    	ViewPagerStyle1Activity.this.startActivity(intent);
			    }
		}
		}
	}
	
	
	
	
	private void setTabs(String tab, ImageView img, LinearLayout tablayout, LinearLayout indicator) {
			// The tab name picks its icon by substring. Any other name, an empty one included,
			// collapses the tab's strip to zero width, sets it to GONE and hides the icon.
			if (tab.contains("Favourites")) 
			{
				img.setImageBitmap(ThemeResources.GetBitmapFromThemeApk(this,ThemeResources.ic_ab_favourites_holo_dark));
			} 
			else if (tab.contains("Dial pad")) 
			{
				img.setImageBitmap(ThemeResources.GetBitmapFromThemeApk(this,ThemeResources.ic_ab_dialer_holo_dark));
			} 
			else if (tab.contains("Contacts")) 
			{
				img.setImageBitmap(ThemeResources.GetBitmapFromThemeApk(this,ThemeResources.ic_contacts_holo_dark));
			} 
			else if (tab.contains("Recent calls")) 
			{
				img.setImageBitmap(ThemeResources.GetBitmapFromThemeApk(this,ThemeResources.ic_ab_history_holo_dark));
			} 
			else {
				
				LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) tablayout.getLayoutParams();
					lp2.width = 0;
				tablayout.setLayoutParams(lp2);
				tablayout.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
			}
	}

	private void setUpView() {
		// A limit of 4 keeps every page of a four-page pager in memory, so switching pages does
		// not rebuild fragments.
		_mViewPager.setOffscreenPageLimit(4);

		// A new adapter is created on each call, including the call-log intent path, which
		// replaces the pages shown before.
		_adapter = new ViewPagerAdapter(this, getSupportFragmentManager(),_mViewPager,tabsetup);
		_mViewPager.setAdapter(_adapter);
		
		int startuptab=Integer.valueOf(Utils.prefGetstring("pref_startup_tab", "2", this));
		
		// A tab requested by an intent overrides the startup preference; both values are 1-based.
		if(intent_viewpagerRequestedTab!=-1) startuptab=intent_viewpagerRequestedTab;
		
		_mViewPager.setCurrentItem(startuptab-1);
		
		String standardeffect="Standard";

		//Set some default values
		if( Utils.prefGetstring("pref_transitioneffect", null,this)==null && this.getPackageName().contains("donate")) {
			standardeffect="CubeOut";
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			  prefs.edit().putString("pref_transitioneffect", standardeffect ).commit();
		}
		
		if( Utils.prefGetstring("pref_dialer_background_list", null,this)==null && this.getPackageName().contains("donate")) {
			String standardbackground="Stock SwipeDialer";
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				  prefs.edit().putString("pref_dialer_background_list", standardbackground ).commit();
		}
		
		String seffect=Utils.prefGetstring("pref_transitioneffect",standardeffect, this);
		
		// valueOf throws IllegalArgumentException if the stored name is not a TransitionEffect
		// constant.
		JazzyViewPager.TransitionEffect effect = JazzyViewPager.TransitionEffect.valueOf(seffect);
		_mViewPager.setTransitionEffect(effect);
		 
		//ONLY SHOW THOSE ICONS THAT ARE ENABLED
		
		setTabs(tabsetup.tab1,image_favorites,first_tab,indicator_layout);
		setTabs(tabsetup.tab2,image_dialer,second_tab,indicator_layout);
		setTabs(tabsetup.tab3,image_contacts,third_tab,indicator_layout);
		setTabs(tabsetup.tab4,image_recient,forth_tab,indicator_layout);
		
		ShowHide(startuptab);
		
		
		// Each icon jumps to a fixed pager index, 0 to 3 in the order favorites, dialer, contacts,
		// recent, whichever tabs are hidden.
		image_dialer.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(View v)
		        {
		           _mViewPager.setCurrentItem(1);

		        }
		    });
		
		
		image_contacts.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(View v)
		        {
		           _mViewPager.setCurrentItem(2);

		        }
		    });
		
		image_recient.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(View v)
		        {
		           _mViewPager.setCurrentItem(3);

		        }
		    });
		
		
		image_favorites.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	           _mViewPager.setCurrentItem(0);

	        }
	    });
	}

	/**
	 * Takes a 1-based position. Strips within totaltabs become INVISIBLE rather than GONE so they
	 * keep their width, and strips beyond it are GONE. For example, with 3 tabs and position 2,
	 * the second strip shows, the first and third are invisible, and the fourth is gone. A
	 * position above totaltabs changes nothing.
	 */
	private void ShowHide(int position) {
		// Show the indicator of the selected tab, hide the others
		
		if(tabsetup.totaltabs == 4) {
			if (position == 1) 
				{
					first_tab.setVisibility(View.VISIBLE);
					second_tab.setVisibility(View.INVISIBLE);
					third_tab.setVisibility(View.INVISIBLE);
					forth_tab.setVisibility(View.INVISIBLE);
				}
				
				
				if (position == 2) 
				{
					
					first_tab.setVisibility(View.INVISIBLE);
					second_tab.setVisibility(View.VISIBLE);
					third_tab.setVisibility(View.INVISIBLE);
					forth_tab.setVisibility(View.INVISIBLE);
				}
	
				if (position == 3) 
				{
					first_tab.setVisibility(View.INVISIBLE);
					second_tab.setVisibility(View.INVISIBLE);
					third_tab.setVisibility(View.VISIBLE);
					forth_tab.setVisibility(View.INVISIBLE);
				}
				
				if (position == 4) 
				{
					first_tab.setVisibility(View.INVISIBLE);
					second_tab.setVisibility(View.INVISIBLE);
					third_tab.setVisibility(View.INVISIBLE);
					forth_tab.setVisibility(View.VISIBLE);
				}
			}
			else if(tabsetup.totaltabs == 3) {
				if (position == 1) 
				{
					first_tab.setVisibility(View.VISIBLE);
					second_tab.setVisibility(View.INVISIBLE);
					third_tab.setVisibility(View.INVISIBLE);
					forth_tab.setVisibility(View.GONE);
				}
				
				
				if (position == 2) 
				{
					
					first_tab.setVisibility(View.INVISIBLE);
					second_tab.setVisibility(View.VISIBLE);
					third_tab.setVisibility(View.INVISIBLE);
					forth_tab.setVisibility(View.GONE);
				}
	
				if (position == 3) 
				{
					first_tab.setVisibility(View.INVISIBLE);
					second_tab.setVisibility(View.INVISIBLE);
					third_tab.setVisibility(View.VISIBLE);
					forth_tab.setVisibility(View.GONE);
				}
				
			}
			else if(tabsetup.totaltabs == 2) {
				if (position == 1) 
				{
					first_tab.setVisibility(View.VISIBLE);
					second_tab.setVisibility(View.INVISIBLE);
					third_tab.setVisibility(View.GONE);
					forth_tab.setVisibility(View.GONE);
				}
				
				
				if (position == 2) 
				{
					
					first_tab.setVisibility(View.INVISIBLE);
					second_tab.setVisibility(View.VISIBLE);
					third_tab.setVisibility(View.GONE);
					forth_tab.setVisibility(View.GONE);
				}
				
			}
			else if(tabsetup.totaltabs == 1) {
				if (position == 1) 
				{
					first_tab.setVisibility(View.VISIBLE);
					second_tab.setVisibility(View.GONE);
					third_tab.setVisibility(View.GONE);
					forth_tab.setVisibility(View.GONE);
				}
				
				
			}
	}

	
	private void setTab() {
		
		Boolean fullscreen = Utils.prefGetBoolean("pref_fullscreen", false, this);
		if(fullscreen) {
			// Fullscreen collapses the icon bar to zero height as well as hiding it, so the pager
			// gets that space.
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) iconbar.getLayoutParams();
			lp2.height = 0;
			iconbar.setLayoutParams(lp2);
			iconbar.setVisibility(View.GONE);
			
			
			iconbar.setVisibility(View.GONE);
		}
	
		
		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
	
			@Override
			public void onPageSelected(int position) {
				// Converts the 0-based page index to the 1-based position ShowHide expects; any
				// index above 3 is ignored.
				switch(position)
			    {
			        case 0:
			            ShowHide(1);
			            break;
			        case 1:
			            ShowHide(2);
			            break;
			        case 2:
			            ShowHide(3);
			            break;
			        case 3:
			            ShowHide(4);
			            break;
			    }
			}
	
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		
		Log.d("ViewPagerStyle1Activity","onDestroy");
		
		// Must come before listener is nulled, because unregistering needs the same instance that
		// was registered.
		Utils.getSharedPrefs(this).unregisterOnSharedPreferenceChangeListener(listener);

		// Release references for garbage collection
		languagevalue=null; 
		iconbar=null;

		menu_holder=null;

		listener=null;
		
		interestingDate=null;
		
	
		tabsetup=null;	

		image_dialer=null;
		image_contacts=null;
		image_recient=null;
		image_favorites=null;

		header=null;
		divider=null;
		divider2=null;
		first_tab=null;
		second_tab=null;
		third_tab=null;
		forth_tab=null;
		tableRow1=null;
		table=null;
		indicator_layout=null;
		
		_adapter=null;
		
		_mViewPager=null;

		// An empty content view detaches the old view tree so the nulled fields above are not its
		// only links. The gc calls that follow only request a collection.
		TextView tv = new TextView(this);
		tv.setText("");
		setContentView(tv);

		//forces java to run the Garbage Collector
		System.gc();
		Runtime.getRuntime().gc();
		Runtime.getRuntime().gc();
	}

}
