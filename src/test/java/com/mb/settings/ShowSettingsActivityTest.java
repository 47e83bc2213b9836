/*
 * Drives the settings screen under Robolectric and checks that its changes reach the main pager
 * screen. Each test starts from stored preference defaults with the changelog marked as seen. The
 * helpers open settings, tap a preference by finding its row in the root list, pick a list entry
 * through the newest dialog, and start the main activity. Every helper ends with PhoneHost.idle(),
 * so queued work has run before the next step or assertion. Recreation of the main screen is
 * detected by comparing the activity instance the controller holds before and after a change.
 */
package com.mb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.mb.host.PhoneHost;
import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;
import com.mb.viewpager.ViewPagerStyle1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowSettingsActivityTest {

	private Application app;

	@Before
	public void setUp() {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();
		// Marks version "1.0" as already shown, so the changelog dialog does not open over the
		// screens under test.
		Utils.prefputstring("changelogVersionShown", "1.0", app);
		// The first visit of the settings screen stores their defaults, and every stored key
		// recreates a running main screen; store them up front, as after that first visit.
		PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
	}

	private static ShowSettingsActivity openSettings() {
		ShowSettingsActivity s = Robolectric.setupActivity(ShowSettingsActivity.class);
		PhoneHost.idle();
		return s;
	}

	/** Taps the setting with this key on the settings screen. */
	private static void tap(ShowSettingsActivity s, String key) {
		ListAdapter root = s.getListView().getAdapter();
		for (int i = 0; i < root.getCount(); i++) {
			// The root adapter's items are the Preference objects themselves, so identity finds
			// the row whose position performItemClick needs; a key that no top-level row holds
			// taps nothing.
			if (root.getItem(i) == s.findPreference(key)) {
				s.getListView().performItemClick(null, i, root.getItemId(i));
			}
		}
		PhoneHost.idle();
	}

	/** Taps the list setting, then the entry with this value in its dialog. */
	private static void choose(ShowSettingsActivity s, String key, String value) {
		tap(s, key);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// findIndexOfValue turns the stored value into its row in the dialog list, for example "3"
		// into the row of that start tab.
		dialog.getListView().performItemClick(null, ((ListPreference) s.findPreference(key)).findIndexOfValue(value), 0);
		PhoneHost.idle();
	}

	private static ActivityController<ViewPagerStyle1Activity> startMain() {
		ActivityController<ViewPagerStyle1Activity> c = Robolectric.buildActivity(ViewPagerStyle1Activity.class).setup();
		PhoneHost.idle();
		return c;
	}

	private static JazzyViewPager pager(ViewPagerStyle1Activity a) {
		return (JazzyViewPager) a.findViewById(R.id.viewPager);
	}

	@Test
	public void aChangedStartTabRecreatesTheMainScreenAndTheNextStartOpensOnIt() {
		ActivityController<ViewPagerStyle1Activity> main = startMain();
		ViewPagerStyle1Activity before = main.get();
		// With the defaults, the main screen opens on pager item 1.
		assertEquals(1, pager(before).getCurrentItem());

		choose(openSettings(), "pref_startup_tab", "3");

		// A changed start tab makes the controller hold a new activity instance.
		assertNotSame("recreated by its settings listener", before, main.get());
		// Stored value "3" makes the next start open on pager item 2.
		assertEquals(2, pager(startMain().get()).getCurrentItem());
	}

	@Test
	public void aTabSetToNoneLeavesTheRunningScreenAndDropsOutOfTheNextOne() {
		ActivityController<ViewPagerStyle1Activity> main = startMain();
		ViewPagerStyle1Activity before = main.get();

		choose(openSettings(), "pref_tab1", "None");

		// Unlike the start tab, a tab change leaves the running activity in place.
		assertEquals(before, main.get());
		ViewPagerStyle1Activity next = startMain().get();
		// The next start has three pages instead of four and hides the favorites icon.
		assertEquals(3, pager(next).getAdapter().getCount());
		assertEquals(View.GONE, next.findViewById(R.id.image_favorites).getVisibility());
	}

	@Test
	public void theThemesEntryOpensThePicker() {
		ShowSettingsActivity s = openSettings();
		tap(s, "pref_themes");
		// The next started activity is read from the shadow, so the class name is checked without
		// the picker running.
		assertEquals("com.mb.theme.ThemePickActivity", shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachBackgroundChoiceGivesTheMainScreenABackground() throws Exception {
		// Writes a 1×1 PNG whose only pixel is 0xFF804020 and stores its path, so the "Custom"
		// choice has an image to show.
		File custom = new File(app.getFilesDir(), "custom.png");
		Bitmap.createBitmap(new int[] {0xFF804020}, 1, 1, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(custom));
		Utils.prefputstring("select_image", custom.getPath(), app);
		ActivityController<ViewPagerStyle1Activity> main = startMain();
		ShowSettingsActivity s = openSettings();

		String[] choices = {"None", "Stock Android", "Stock SwipeDialer", "Custom"};
		int[] colours = {Color.BLACK, 0xFF1A1A2E, 0xFF103830, 0xFF804020};
		// The same settings screen and main controller serve all four choices, so each choice is
		// applied on top of the one before it.
		for (int i = 0; i < choices.length; i++) {
			choose(s, "pref_dialer_background_list", choices[i]);
			Drawable d = main.get().findViewById(R.id.main_background).getBackground();
			// A colour background is read from its ColorDrawable, and an image background from the
			// top-left pixel of its bitmap.
			int colour = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor()
					: ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
			// Colours are compared as hex strings, labelled with the choice, so a failure shows
			// which choice went wrong and in readable form.
			assertEquals(choices[i], Integer.toHexString(colours[i]), Integer.toHexString(colour));
		}
	}
}
