/*
 * Robolectric tests of the caller details screen, opened the same way a user would: details() taps
 * a row on the recent calls tab and builds the activity from the intent that tap started. The
 * tests read the incoming, outgoing and missed totals, the talk time, and the two list pages: one
 * for the row's calls and one for every call of the number. They also check how a number is
 * formatted, the SMS button, and the number picker dialog, which dials the chosen number and can
 * save it as the contact's default.
 */
package com.mb.recients.callstats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mb.host.PhoneHost;
import com.mb.recients.EndlessListView;
import com.mb.recients.LayoutRecientsTest;
import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallStatsViewpagerTest {

	private Application app;

	@Before
	public void setUp() {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();
		Utils.prefputstring("changelogVersionShown", "1.0", app);
	}

	/** The caller details that a tap on the recent calls tab's row opens. */
	private CallStatsViewpager details(int row) {
		// Each call opens a fresh main screen through the recent calls tab.
		EndlessListView lst = LayoutRecientsTest.recentsTab();
		lst.performItemClick(lst.getAdapter().getView(row, null, lst), row, row);
		// The intent is taken from the application's shadow, because the tab's activity started
		// it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		CallStatsViewpager a = Robolectric.buildActivity(CallStatsViewpager.class, intent).setup().get();
		PhoneHost.idle();
		return a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theTotalsAndBothPagesShowTheCallsOfTheNumber() {
		CallStatsViewpager a = details(0);
		assertEquals("Arthur Dent", text(a.getWindow().getDecorView(), R.id.contact_details_contact_name));
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.text_numberofcalls_in));
		assertEquals("1", text(a.getWindow().getDecorView(), R.id.text_numberofcalls_out));
		assertEquals("1", text(a.getWindow().getDecorView(), R.id.text_numberofcalls_missed));
		// 45 + 0 + 120 + 240 seconds
		assertEquals("6 mins", text(a.getWindow().getDecorView(), R.id.textcalltime));
		ListView group = (ListView) a.findViewById(R.id.contact_details_listview_list_group);
		ListView all = (ListView) a.findViewById(R.id.contact_details_listview_list_all);
		// The group page holds the row's three calls; the all page holds every call of the number,
		// four in this case.
		assertEquals(3, group.getAdapter().getCount());
		assertEquals(4, all.getAdapter().getCount());
		View newest = group.getAdapter().getView(0, null, group);
		View oldest = all.getAdapter().getView(3, null, all);
		PhoneHost.idle();
		assertEquals("M: ", text(newest, R.id.recient_contact_number_type));
		assertEquals("45 secs", text(newest, R.id.recient_duration));
		assertEquals("555-0100", text(oldest, R.id.recient_contact_number));
		assertEquals("4 mins", text(oldest, R.id.recient_duration));
	}

	@Test
	public void aNumberWithADashBeforeATwoShowsAsItself() {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "5552012");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		call.put(CallLog.Calls.DURATION, 30);
		// Dated now, this call becomes the newest, so it is in row 0 of the tab.
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		CallStatsViewpager a = details(0);
		ListView group = (ListView) a.findViewById(R.id.contact_details_listview_list_group);
		assertEquals("555-2012", text(group.getAdapter().getView(0, null, group), R.id.recient_contact_number));
	}

	@Test
	public void theSmsButtonTextsTheNumber() {
		CallStatsViewpager a = details(1);
		a.findViewById(R.id.recent_sms_contact_button).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:5550111", sms.getDataString());
	}

	@Test
	public void theNumberPickerDialsThePickedNumberAndMakesItTheDefault() {
		CallStatsViewpager a = details(1);
		ListView group = (ListView) a.findViewById(R.id.contact_details_listview_list_group);
		// Tapping the photo of a row opens the number picker dialog.
		group.getAdapter().getView(0, null, group).findViewById(R.id.recient_contact_photo).performClick();
		PhoneHost.idle();
		DialogFragment picker = (DialogFragment) a.getFragmentManager().findFragmentByTag("");
		View root = picker.getView();
		ListView numbers = (ListView) root.findViewById(R.id.contact_picker_listview_list);
		// Index 2 of the picker's list is Joanna Smith's 555-0113; its spaces are removed before
		// the comparison.
		View work = numbers.getAdapter().getView(2, null, numbers);
		assertEquals("555-0113", text(work, R.id.contact_pick_number).replace(" ", ""));
		numbers.performItemClick(work, 2, 2);
		((CheckBox) root.findViewById(R.id.default_checkbox)).setChecked(true);
		root.findViewById(R.id.dial).performClick();
		PhoneHost.idle();

		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0113", call.getDataString());
		// The default is checked as the one IS_SUPER_PRIMARY phone row of Joanna Smith.
		Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.IS_SUPER_PRIMARY + " = 1 AND " + Phone.DISPLAY_NAME + " = ?", new String[] { "Joanna Smith" }, null);
		c.moveToFirst();
		assertEquals("555-0113", c.getString(0));
		c.close();
	}
}
