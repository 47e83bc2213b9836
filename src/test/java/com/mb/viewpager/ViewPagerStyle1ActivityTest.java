/*
 * Starts the main pager activity under different preferences and intents and checks the tabs,
 * dialogs, service and menus that result. Each start builds the activity through its full setup
 * and then idles PhoneHost so background work has finished before the assertions. Preferences are
 * written before a start, because the checks here read what the activity picks up while starting.
 * shown() reports which of the four tab indicators is visible, and it fails if more than one is.
 */
package com.mb.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.mb.dialer.LayoutDialer;
import com.mb.host.PhoneHost;
import com.mb.recients.LayoutRecients;
import com.mb.service.EmptyService;
import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerStyle1ActivityTest {

	private Application app;

	@Before
	public void setUp() {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();
		// The changelog shows on the first start; most tests start past it.
		Utils.prefputstring("changelogVersionShown", "1.0", app);
	}

	private ViewPagerStyle1Activity start(Intent intent) {
		// setup() runs the activity through create, start and resume before any assertion.
		ActivityController<ViewPagerStyle1Activity> c = Robolectric.buildActivity(ViewPagerStyle1Activity.class, intent).setup();
		PhoneHost.idle();
		return c.get();
	}

	private ViewPagerStyle1Activity start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	private static JazzyViewPager pager(ViewPagerStyle1Activity a) {
		return (JazzyViewPager) a.findViewById(R.id.viewPager);
	}

	private static int shown(ViewPagerStyle1Activity a) {
		int[] ids = {R.id.first_tab, R.id.second_tab, R.id.third_tab, R.id.forth_tab};
		// Stays -1 when no indicator is visible.
		int found = -1;
		for (int i = 0; i < ids.length; i++) {
			if (a.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
				assertEquals("one indicator at a time", -1, found);
				found = i;
			}
		}
		return found;
	}

	@Test
	public void startsOnTheDialPadWithFourTabsAndTheIndicatorFollowsTheTabs() {
		ViewPagerStyle1Activity a = start();
		assertEquals(4, pager(a).getAdapter().getCount());
		assertEquals(1, pager(a).getCurrentItem());
		// On start the indicator matches pager item 1.
		assertEquals(1, shown(a));

		a.findViewById(R.id.image_recent).performClick();
		PhoneHost.idle();
		// The recent-calls icon moves the pager to item 3, and the indicator follows.
		assertEquals(3, pager(a).getCurrentItem());
		assertEquals(3, shown(a));

		a.findViewById(R.id.image_favorites).performClick();
		PhoneHost.idle();
		assertEquals(0, shown(a));
	}

	@Test
	public void startTabComesFromTheSettings() {
		// Stored value "3" opens the pager on item 2.
		Utils.prefputstring("pref_startup_tab", "3", app);
		ViewPagerStyle1Activity a = start();
		assertEquals(2, pager(a).getCurrentItem());
		assertEquals(2, shown(a));
	}

	@Test
	public void aNoneTabDropsOutAndLaterTabsMoveForward() {
		Utils.prefputstring("pref_tab1", "None", app);
		ViewPagerStyle1Activity a = start();
		assertEquals(3, pager(a).getAdapter().getCount());
		// With the first tab set to None, the dial pad moves up to the first slot and the
		// recent-calls tab to the third.
		assertTrue(a.tabsetup.fTab1 instanceof LayoutDialer);
		assertTrue(a.tabsetup.fTab3 instanceof LayoutRecients);
		assertEquals(View.GONE, a.findViewById(R.id.image_favorites).getVisibility());
	}

	@Test
	public void withoutADialPadTheDefaultTabsComeBack() {
		Utils.prefputstring("pref_tab2", "None", app);
		// TabLayout is built without an activity; with no dial-pad tab configured, it falls back
		// to four tabs with the dial pad second.
		TabLayout tabs = new TabLayout(app);
		assertEquals(4, tabs.totaltabs);
		assertTrue(tabs.fTab2 instanceof LayoutDialer);
	}

	@Test
	public void aTelIntentLandsOnTheDialPadWithTheNumber() {
		Utils.prefputstring("pref_startup_tab", "1", app);
		ViewPagerStyle1Activity a = start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100")));
		assertEquals(1, pager(a).getCurrentItem());
		EditText digits = (EditText) a.tabsetup.fTab2.getView().findViewById(R.id.text_DialerNumber);
		// Non-digits are stripped because the field may format the number it shows.
		assertEquals("5550100", digits.getText().toString().replaceAll("[^0-9]", ""));
	}

	@Test
	public void theCallLogIntentOpensTheRecentCallsTab() {
		// The call-log content URI opens pager item 3, the recent-calls tab.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("content://call_log/calls"));
		ViewPagerStyle1Activity a = start(i);
		assertEquals(3, pager(a).getCurrentItem());
	}

	@Test
	public void aThemeFileThatCannotBeReadIsReportedAfterTheConfirmation() throws Exception {
		File notATheme = new File(app.getCacheDir(), "text.sdt");
		FileOutputStream out = new FileOutputStream(notATheme);
		out.write("text".getBytes());
		out.close();
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(notATheme)));
		// Loading waits for the positive button of the confirmation dialog, and only then is the
		// error shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneHost.idle();
		assertEquals("Error loading theme file " + notATheme.getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theChangelogShowsOncePerVersion() {
		// An empty stored version makes the changelog show on this start.
		Utils.prefputstring("changelogVersionShown", "", app);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.title_changelog), shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0"));

		// reset() clears Robolectric's record of dialogs, so the null that follows means the
		// second start opened no changelog dialog.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theKeepInMemorySettingStartsOrStopsTheService() {
		start();
		Intent started = shadowOf(app).getNextStartedService();
		// With the default setting, the start launches EmptyService.
		assertEquals(EmptyService.class.getName(), started.getComponent().getClassName());

		// Set to false, the next start stops the service instead.
		Utils.prefputBoolean("pref_keep_in_memory", false, app);
		start();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(EmptyService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void theMenuKeyOpensTheDialerMenuAndBackGoesHome() {
		ViewPagerStyle1Activity a = start();
		a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertNotNull(menu);
		// With no digits entered, the menu leaves out the SMS entry.
		assertNull("no digits, no SMS entry", menu.getMenu().findItem(R.id.send_sms));
		assertNotNull(menu.getMenu().findItem(R.id.settings));

		a.onBackPressed();
		Intent home = shadowOf(a).getNextStartedActivity();
		// Back does not close to a previous screen but starts a HOME-category intent.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
