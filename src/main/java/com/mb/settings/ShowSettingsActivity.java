package com.mb.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mb.swipedial.donate.R;

/**
 * The settings screen: the preferences of res/xml/preferences.xml, stored in the default shared
 * preferences, where the main screen's listener picks up every change.
 */
public class ShowSettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
