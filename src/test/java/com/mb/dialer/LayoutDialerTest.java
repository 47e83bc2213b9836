/*
 * Robolectric tests of the dial pad on the main screen, which opens on it. Small helpers build the
 * screen and tap, type and hold keys by view id, following each action with PhoneHost.idle()
 * before anything is checked. The tests read results from the pad's text, the shared list of found
 * contacts or recent calls, the latest popup menu, and the next activity the application was asked
 * to start. tearDown puts back the two static Utils flags that some tests change, because static
 * fields keep their values from one test to the next.
 */
package com.mb.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mb.host.PhoneHost;
import com.mb.recients.EndlessListView;
import com.mb.recients.RecientListAdapter;
import com.mb.settings.SpeedialContactPickActivity;
import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;
import com.mb.viewpager.ViewPagerStyle1Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutDialerTest {

	private Application app;
	private ActivityController<ViewPagerStyle1Activity> controller;
	private ViewPagerStyle1Activity main;

	@Before
	public void setUp() {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();
		Utils.prefputstring("changelogVersionShown", "1.0", app);
	}

	@After
	public void tearDown() {
		// Both flags are static and keep their values between tests, so they are reset after each
		// one.
		Utils.DialerOneHanded = false;
		Utils.mDTMFToneEnabled = true;
	}

	/** The main screen, which starts on the dial pad. */
	private void start(Intent intent) {
		// Held in a field so a test can drive the lifecycle later, for example to hand the running
		// screen a new intent.
		controller = Robolectric.buildActivity(ViewPagerStyle1Activity.class, intent).setup();
		main = controller.get();
		PhoneHost.idle();
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
		PhoneHost.idle();
	}

	/** Taps the keys of the digits given. */
	private void type(String number) {
		// '*' and '#' have fixed ids, and each digit is found by its resource name, so typing "27"
		// taps dial_bnt_2 and then dial_bnt_7.
		for (char c : number.toCharArray())
			tap(c == '*' ? R.id.dial_bnt_star : c == '#' ? R.id.dial_bnt_hash
					: main.getResources().getIdentifier("dial_bnt_" + c, "id", main.getPackageName()));
	}

	private void hold(int id) {
		main.findViewById(id).performLongClick();
		PhoneHost.idle();
	}

	private String digits() {
		return ((EditText) main.findViewById(R.id.text_DialerNumber)).getText().toString();
	}

	private EndlessListView list() {
		return (EndlessListView) main.findViewById(R.id.foundContacts);
	}

	private Intent started() {
		// Asked of the application's shadow, so an activity started from any context of the app is
		// found here.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void keysBuildTheNumberAndTheCallButtonDialsItWithHashEncoded() {
		start(new Intent(Intent.ACTION_MAIN));
		type("*#06#");
		assertEquals("*#06#", digits());
		tap(R.id.btn_call);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The '#' keys are sent encoded as %23, so "*#06#" becomes "tel:*%2306%23".
		assertEquals("tel:*%2306%23", call.getDataString());
	}

	@Test
	public void aKeyPlaysItsToneOnlyWhileKeyTonesAreOn() {
		start(new Intent(Intent.ACTION_MAIN));
		tap(R.id.dial_bnt_5);
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		// Only the most recent tone is checked, so tones played earlier by the setup do not
		// matter.
		assertEquals(ToneGenerator.TONE_DTMF_5, tones.get(tones.size() - 1).type());
		Utils.mDTMFToneEnabled = false;
		tap(R.id.dial_bnt_5);
		// With tones off, the second tap plays nothing new, yet its digit still reaches the pad,
		// giving "55".
		assertEquals(tones.size(), ShadowToneGenerator.getPlayedTones().size());
		assertEquals("55", digits());
	}

	@Test
	public void digitsAreFormattedAndDeleteTakesOneDigitOrAllOnALongPress() {
		start(new Intent(Intent.ACTION_MAIN));
		type("2125550127");
		// Ten digits are shown grouped as a number; after one delete the shorter "212555012" stays
		// ungrouped.
		assertEquals("(212) 555-0127", digits());
		tap(R.id.btn_delete);
		assertEquals("212555012", digits());
		hold(R.id.btn_delete);
		assertEquals("", digits());
	}

	@Test
	public void t9ListsNamesByTheKeysLettersAndNumbersHoldingTheDigits() {
		start(new Intent(Intent.ACTION_MAIN));
		type("27");
		ListView lst = list();
		// The keys 2 and 7 match two contacts: Arthur Dent and Eve Black.
		assertEquals(2, lst.getAdapter().getCount());
		View arthur = lst.getAdapter().getView(0, null, lst);
		View eve = lst.getAdapter().getView(1, null, lst);
		// Both rows are bound first, and their text is read only after the idle.
		PhoneHost.idle();
		// most contacted first
		assertEquals("Arthur Dent", ((TextView) arthur.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("Eve Black", ((TextView) eve.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("555-0127", ((TextView) eve.findViewById(R.id.contact_phone)).getText().toString());

		// a row dials its number and empties the pad, which brings the recent calls back
		eve.performClick();
		PhoneHost.idle();
		assertEquals("tel:555-0127", started().getDataString());
		assertEquals("", digits());
		// Emptying the pad swaps the list's adapter back to the recent calls one.
		assertTrue(lst.getAdapter() instanceof RecientListAdapter);
	}

	@Test
	public void withNoDigitsTheRecentCallsShowAndADragHidesTheKeypadUntilTheDigitsAreTapped() {
		start(new Intent(Intent.ACTION_MAIN));
		EndlessListView lst = list();
		assertTrue(lst.getAdapter() instanceof RecientListAdapter);
		// With the pad empty, the recent calls list shows eleven rows.
		assertEquals(11, lst.getAdapter().getCount());

		// The start of a drag is simulated by calling the list's scroll listener directly with the
		// touch-scroll state.
		lst.onScrollStateChanged(lst, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertEquals(View.GONE, main.findViewById(R.id.layout_dialpad).getVisibility());
		tap(R.id.text_DialerNumber);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_dialpad).getVisibility());
	}

	@Test
	public void theMenuOffersSmsAndAddContactOnlyWithDigits() {
		start(new Intent(Intent.ACTION_MAIN));
		tap(R.id.btn_menu);
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		// With no digits, the menu lacks the SMS and call-count items but still offers the
		// changelog.
		assertNull(menu.findItem(R.id.send_sms));
		assertNull(menu.findItem(R.id.text_numberofcalls_out));
		assertNotNull(menu.findItem(R.id.showchangelog));

		tap(R.id.dial_bnt_5);
		tap(R.id.btn_menu);
		menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertNotNull(menu.findItem(R.id.send_sms));
		assertNotNull(menu.findItem(R.id.text_numberofcalls_out));
	}

	/** A long press on 3 with nothing stored opens the picker; its row for the number is handed back. */
	private void pickSpeedDial(String number) {
		// The picker is started with the key's digit "3" as its number extra.
		hold(R.id.dial_bnt_3);
		Intent pick = started();
		assertEquals(SpeedialContactPickActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("3", pick.getStringExtra("number"));
		SpeedialContactPickActivity picker = Robolectric.buildActivity(SpeedialContactPickActivity.class, pick).setup().get();
		ListView rows = picker.getListView();
		int position = 0;
		// Row 0 is skipped by the search and is also the fallback: if no row holds the number, row
		// 0 is tapped.
		for (int i = 1; i < rows.getCount(); i++) {
			Cursor c = (Cursor) rows.getItemAtPosition(i);
			if (number.equals(c.getString(c.getColumnIndex(Phone.NUMBER))))
				position = i;
		}
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
		// The picker's result code and data are handed to the main screen here, with the pick
		// intent as the request.
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		PhoneHost.idle();
	}

	@Test
	public void speedDialStoresThePickAndDialsIt() {
		start(new Intent(Intent.ACTION_MAIN));
		pickSpeedDial("555-0127");
		hold(R.id.dial_bnt_3);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0127", call.getDataString());
	}

	@Test
	public void holdingOneCallsTheVoicemailNumberOrWithNoneThePhonesVoicemail() {
		start(new Intent(Intent.ACTION_MAIN));
		hold(R.id.dial_bnt_1);
		assertEquals("tel:555-0150", started().getDataString());
		// Clearing the phone's voicemail number makes the same long press fall back to the
		// "voicemail:" address.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setVoiceMailNumber(null);
		hold(R.id.dial_bnt_1);
		assertEquals("voicemail:", started().getDataString());
	}

	@Test
	public void aTelIntentToTheRunningScreenShowsItsNumberOnce() {
		start(new Intent(Intent.ACTION_MAIN));
		// The new intent goes in between pause and resume, as it would reach a running activity.
		controller.pause().newIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:2125550127"))).resume();
		PhoneHost.idle();
		assertEquals("(212) 555-0127", digits());
		// The stored phone_intent value is empty afterwards, so the number is not shown a second
		// time.
		assertEquals("", Utils.prefGetstring("phone_intent", "", app));
	}

	@Test
	public void oneHandedRightHandedKeepsTheKeysToTheRight() {
		// Both the stored preference and the static flag are set before the screen is built.
		Utils.prefputBoolean("pref_dialer_one_handed_mode", true, app);
		Utils.DialerOneHanded = true;
		start(new Intent(Intent.ACTION_MAIN));
		// A left padding above zero pushes the keys toward the right edge.
		assertTrue(main.findViewById(R.id.layout_dialpad).getPaddingLeft() > 0);
	}
}
