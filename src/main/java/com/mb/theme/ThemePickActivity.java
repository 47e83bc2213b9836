/*
 * Shows a grid of selectable themes: seven built-in ones followed by every installed package whose
 * name contains the theme package prefix. Each installed theme's display name is its
 * "short_app_name" string, read by pointing ThemeResources.ThemePackage at that package for one
 * lookup and then restoring it. The list goes to ThemeListAdapter, which handles previews and
 * taps, and the shop button opens a theme store intent.
 */
package com.mb.theme;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ThemePickActivity extends Activity implements View.OnClickListener {

	Button btn;
	
	GridView themeGridView;
	ArrayAdapter themeArrayAdapter;
	Cursor c;
	RelativeLayout layout_themepicker;
    /**
     * Static and rebuilt in every onCreate, so it holds the list of the most recently created
     * picker.
     */
    public static ArrayList<ThemeStock> themestock;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_themepicker);
		
		themeGridView = (GridView) findViewById(R.id.theme_gridView);
		layout_themepicker = (RelativeLayout) findViewById(R.id.layout_themepicker);
		btn = (Button) findViewById(R.id.shopthemes);
		btn.setOnClickListener(this);

		themestock = new ArrayList<ThemeStock>();

		String processName  = "com.mb.swipedialer.theme.";
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);

		
		// The first argument is the theme id; for built-in themes it is a drawable name that the
		// adapter uses for the preview.
		themestock.add(new ThemeStock("theme_red", "Red"));
		themestock.add(new ThemeStock("theme_white", "White"));
		themestock.add(new ThemeStock("theme_orange", "Orange"));
		themestock.add(new ThemeStock("theme_swipedialer_lollipop", "Swipe Lollipop"));
		themestock.add(new ThemeStock("theme_swipedialer_rainbow", "Swipe Rainbow"));
		themestock.add(new ThemeStock("theme_android", "Android"));
		themestock.add(new ThemeStock("theme_default", "Black"));

		// installed theme packages are listed after the built-in ones
		for(PackageInfo pi : packages) {
		    if (pi.packageName.contains(processName))
		    {
		
					String CurrentThemePackageName = ThemeResources.ThemePackage;
		
					ThemeResources.ThemePackage = pi.packageName;
		
					themestock.add(new ThemeStock(pi.packageName, ThemeResources.GetString(this,"short_app_name")));
					ThemeResources.ThemePackage = CurrentThemePackageName;
		    }
		}
		

		
		themeArrayAdapter = new ThemeListAdapter(this, themeGridView, themestock);
		themeGridView.setAdapter(themeArrayAdapter);		


		
		// An installed APK theme styles the button with its own drawable; otherwise the button
		// text takes the saved header icon color, white by default.
		if (ThemeResources.hasAPKTheme())
		{
			btn.setBackgroundDrawable(ThemeResources.GetDrawable(this, ThemeResources.btn_default_holo_dark));
			
		}
		else
		{
			Utils.prefGetInt("pref_divider_color", getResources().getColor(R.color.divider), this);
			Utils.prefGetInt("pref_header_color", Color.BLACK, this);

			int i_color = Utils.prefGetInt("pref_header_icon_color", Color.WHITE, this);
			btn.setTextColor(i_color);
			
		}

	}

	@Override
	public void onClick(View v) {
		Utils.shopforThemesIntent(v.getContext());
	}


	@Override
	protected void onDestroy() {

		// Detaching the adapter drops the grid's reference to the adapter and its click listener,
		// both of which hold this activity.
		themeGridView.setAdapter(null);
		themeGridView = null;
		layout_themepicker = null;

		
		System.gc();super.onDestroy();   
		

	}
	 
	 
}
