/*
 * Checks that a theme reaches the stored preferences and the main screen, either picked in the
 * theme grid or loaded from a theme file. The first test taps the first grid cell, takes the first
 * entry of the dialog it opens, and then starts a new main screen to read its header colour. The
 * second writes a serialized map with a Base64 PNG to a file and opens it through ContentProvider
 * with ACTION_VIEW. It then checks which keys were applied, how the image was stored, and that a
 * non-theme file is rejected.
 */
package com.mb.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.GridView;

import com.mb.host.PhoneHost;
import com.mb.intents.ContentProvider;
import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;
import com.mb.viewpager.ViewPagerStyle1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemePickActivityTest {

	private Application app;

	@Before
	public void setUp() {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();
		Utils.prefputstring("changelogVersionShown", "1.0", app);
	}

	/**
	 * Assumes the header background is a plain colour; any other drawable fails the cast.
	 */
	private static int headerColour(ViewPagerStyle1Activity a) {
		return ((ColorDrawable) a.findViewById(R.id.header).getBackground()).getColor();
	}

	@Test
	public void applyingTheRedThemeColoursTheSettingsAndTheHeader() {
		ThemePickActivity picker = Robolectric.setupActivity(ThemePickActivity.class);
		PhoneHost.idle();
		GridView grid = (GridView) picker.findViewById(R.id.theme_gridView);
		// The grid offers seven themes.
		assertEquals(7, grid.getAdapter().getCount());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PhoneHost.idle();
		// The first entry of the dialog the cell opens applies the theme, as the assertions that
		// follow show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		PhoneHost.idle();

		assertTrue(picker.isFinishing());
		assertEquals("theme_red", Utils.prefGetstring("pref_theme", "", app));
		// Header and divider colours are stored as ints, not strings.
		assertEquals(0xFFCC0000, Utils.prefGetInt("pref_header_color", 0, app));
		assertEquals(0xFFFF4444, Utils.prefGetInt("pref_divider_color", 0, app));
		ViewPagerStyle1Activity main = Robolectric.setupActivity(ViewPagerStyle1Activity.class);
		PhoneHost.idle();
		assertEquals(0xFFCC0000, headerColour(main));
	}

	@Test
	public void aThemeFileHandedToTheAppLoadsItsThemeSettingsOnly() throws Exception {
		// a 640 px wide background on the 320 px wide screen is stored at half size
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HashMap<String, Object> settings = new HashMap<String, Object>();
		settings.put("pref_header_color", 0xFF123456);
		settings.put("pref_tab1", "None");
		// The background image travels inside the map as Base64 text of its PNG bytes.
		settings.put("saved_background_bitmap", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		File theme = new File(app.getCacheDir(), "mine.sdt");
		// The whole map is written as one Java-serialized object; this is the form the loader
		// accepts in this test.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(theme));
		out.writeObject(settings);
		out.close();

		ContentProvider c = Robolectric.buildActivity(ContentProvider.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(theme))).setup().get();
		PhoneHost.idle();

		assertEquals(0xFF123456, Utils.prefGetInt("pref_header_color", 0, app));
		// pref_tab1 was in the file but is not applied, so it keeps the empty default.
		assertEquals("not a theme setting", "", Utils.prefGetstring("pref_tab1", "", app));
		// An embedded image switches the background choice to "Custom" and stores the image beside
		// the theme's base name: mine.sdt gives mine.png.
		assertEquals("Custom", Utils.prefGetstring("pref_dialer_background_list", "", app));
		String image = Utils.prefGetstring("select_image", "", app);
		assertTrue(image.endsWith("/mine.png"));
		// 640 px scaled to the 320 px screen width gives 320.
		assertEquals(320, BitmapFactory.decodeFile(image).getWidth());
		// After loading, the ContentProvider activity starts the main screen.
		assertEquals(ViewPagerStyle1Activity.class.getName(),
				shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		File notATheme = new File(app.getCacheDir(), "text.sdt");
		new FileOutputStream(notATheme).write("text".getBytes());
		// Plain text bytes are not a serialized map, so the loader returns false instead of
		// throwing.
		assertFalse(ThemeManager.loadSharedThemePreferencesFromFile(notATheme, app, "text.sdt"));
	}
}
