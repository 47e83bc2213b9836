/*
 * Imports a shared theme delivered by a dial or view intent, then starts ViewPagerStyle1Activity
 * and finishes. onCreate and onNewIntent both route to IntentActions, which parses themes only
 * when the package name contains "donate" and otherwise shows a not-pro toast. A file URI is
 * loaded straight from its path, while mail, download and Gmail content URIs are first copied to a
 * temporary file through ThemeManager.stream2file, which is deleted afterwards.
 */
package com.mb.intents;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeManager;
import com.mb.viewpager.ViewPagerStyle1Activity;

import java.io.File;
import java.io.InputStream;

public class ContentProvider extends FragmentActivity {
	
	boolean debug=false;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState); 
	    if(debug) Log.d("Intents", "onCreate");
		IntentActions();
	}

	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent); 
		if(debug) Log.d("Intents", "newIntent");
		// setIntent replaces the stored intent so that IntentActions, which reads getIntent(),
		// handles the new theme rather than the one that first created the activity.
		setIntent(intent);
		IntentActions();
	}
	
	private void IntentActions()
	{
		if ( getPackageName().contains("donate") ){

	    boolean used=false;
	    if(debug) Log.d("ViewpagerStyleActivity", "intent used ="+used);

	if(debug) Log.d("ViewpagerStyleActivity", "intent action ="+getIntent().getAction());
	if(debug) Log.d("ViewpagerStyleActivity", "intent type ="+getIntent().getType());
	if(debug) Log.d("ViewpagerStyleActivity", "intent data ="+getIntent().getData());
	    if(! used) {
	    	Uri uri;
	    	
	    	String action = getIntent().getAction();
			
			// Only dial or view intents that carry data are parsed; anything else falls through to
			// the hand-off at the end.
			if(Intent.ACTION_DIAL .equals(action) || Intent.ACTION_VIEW.equals(action)) {
				
				uri = getIntent().getData();
			
				if(uri != null) {
					try {
					
						String contentstring = getIntent().getDataString();
						
						if(contentstring.contains("file://"))
						{
							final String filepathString = uri.getSchemeSpecificPart();
					 
							final File themeFile = new File(filepathString);
							
							if(themeFile.exists())
							{
								Toast.makeText(this, getResources().getString(R.string.loading_theme), Toast.LENGTH_LONG).show();

								if (!ThemeManager.loadSharedThemePreferencesFromFile(themeFile, this, themeFile.getName()))
									Toast.makeText(this,  getResources().getString(R.string.error_loading_theme)+" "+themeFile.getPath(), Toast.LENGTH_LONG).show();
								
							}else{
								Toast.makeText(this,  getResources().getString(R.string.error_loading_theme)+" "+themeFile.getPath(), Toast.LENGTH_LONG).show();
							}
						}else if(contentstring.contains("content://com.android.email.attachmentprovider")
								|| contentstring.contains("content://downloads")
								|| contentstring.contains("content://gmail-ls")
							
								){ // Theme shared as an attachment or download
				            
				            InputStream attachment = getContentResolver().openInputStream(getIntent().getData());
				            
				            // The content stream is copied to a file because
				            // loadSharedThemePreferencesFromFile takes a File.
				            File ThemeFile2 = ThemeManager.stream2file(attachment);
				            
				            if(ThemeFile2.exists())
				            {
								Toast.makeText(this, getResources().getString(R.string.loading_theme), Toast.LENGTH_LONG).show();

					                	
								Log.d("Theme", "Theme File "+ThemeFile2.getPath());
								if (!ThemeManager.loadSharedThemePreferencesFromFile(ThemeFile2, this, ThemeFile2.getName()))
									Toast.makeText(this,  getResources().getString(R.string.error_loading_theme), Toast.LENGTH_LONG).show();

				            }
				            // The temporary copy is deleted whether or not loading succeeded.
				            ThemeFile2.delete();
				            
					           						
						}
					
					} catch (Exception e) {
					    // Failures such as an unopenable stream are only printed, and control
					    // still reaches the hand-off below.
					    e.printStackTrace();
					}
							
		      }
			}
	    
	    }
		
		}else{
				Toast.makeText(this,  getResources().getString(R.string.theme_not_pro), Toast.LENGTH_LONG).show();
		}
	    getIntent().putExtra("used", true);

	    Intent i = new Intent(this, ViewPagerStyle1Activity.class);
	    	       
	    startActivity(i); 
		
	    // finish removes this activity from the back stack, so Back from the main screen does not
	    // return here.
	    finish();
	}
}
