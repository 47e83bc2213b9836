/*
 * Robolectric tests of the recent calls tab, opened by its icon on the main screen. rows() binds
 * every list item, runs PhoneHost.idle(), and then flattens each view into name, type, number and
 * a count of visible call-type icons. The tests check how calls are grouped into rows and how
 * older pages load. They also cover the long-press options for removing one row or clearing all
 * calls, marking calls read when the tab opens, and what a tap or the call button starts. The call
 * log is checked by counting its rows through the content resolver.
 */
package com.mb.recients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mb.host.PhoneHost;
import com.mb.recients.callstats.CallStatsViewpager;
import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;
import com.mb.viewpager.ViewPagerStyle1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutRecientsTest {

	private Application app;
	private ViewPagerStyle1Activity main;

	@Before
	public void setUp() {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();
		Utils.prefputstring("changelogVersionShown", "1.0", app);
	}

	/** The recent calls tab of the main screen, opened by its icon. */
	public static EndlessListView recentsTab() {
		ViewPagerStyle1Activity a = Robolectric.buildActivity(ViewPagerStyle1Activity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		PhoneHost.idle();
		a.findViewById(R.id.image_recent).performClick();
		PhoneHost.idle();
		return (EndlessListView) a.findViewById(R.id.tab_recient_list);
	}

	private EndlessListView open() {
		EndlessListView lst = recentsTab();
		// The activity is taken from the list's context, so the tests can read what it started.
		main = (ViewPagerStyle1Activity) lst.getContext();
		return lst;
	}

	/** Each row as the tab draws it: name, type letter and number, then the call type icons shown. */
	private static List<String> rows(ListView lst) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < lst.getAdapter().getCount(); i++)
			views.add(lst.getAdapter().getView(i, null, lst));
		PhoneHost.idle();
		List<String> rows = new ArrayList<String>();
		for (View v : views) {
			int icons = 0;
			// The row has five call-type icon slots; the count of visible ones shows how many
			// calls the row holds.
			for (int id : new int[] { R.id.recient_calltype_photo, R.id.recient_calltype_photo2,
					R.id.recient_calltype_photo3, R.id.recient_calltype_photo4, R.id.recient_calltype_photo5 })
				icons += v.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
			// For example "Arthur Dent (3) M: 555-0100 3": name with call count, type letter,
			// number, then the icon count.
			rows.add(text(v, R.id.recient_contact_name) + " " + text(v, R.id.recient_contact_number_type)
					+ text(v, R.id.recient_contact_number) + " " + icons);
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** With every call already read, opening the tab changes nothing, so the list is not reloaded. */
	private void allRead() {
		android.content.ContentValues read = new android.content.ContentValues();
		read.put(CallLog.Calls.NEW, 0);
		read.put(CallLog.Calls.IS_READ, 1);
		// A null selection updates every call in the log.
		app.getContentResolver().update(CallLog.Calls.CONTENT_URI, read, null, null);
	}

	private int calls(String where) {
		// Counts the calls that match a selection; a null selection counts the whole log.
		Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void consecutiveCallsOfANumberShareOneRowWithTheirCountAndTypes() {
		allRead();
		List<String> rows = rows(open());
		// Arthur Dent's three latest calls merge into one row, while his later call further down
		// stays separate.
		assertEquals(Arrays.asList("Arthur Dent (3) M: 555-0100 3", "Joanna Smith M: 555-0111 1",
				"Unknown caller Withheld number 1", "Unknown caller 555-0199 1", "Bob Brown (2) W: 555-0122 2",
				"Carol White H: 555-0131 1", "Dave Green 555-0141 1", "Eve Black M: 555-0127 1",
				"Frank Miller W: 555-0161 1", "Unknown caller 555-0177 1", "Joanna Smith H: 555-0112 1"), rows);
	}

	@Test
	public void olderNumbersArriveWhenTheEndOfTheListShows() {
		allRead();
		EndlessListView lst = open();
		// The first page holds eleven rows; selecting the last one triggers the next page, giving
		// thirteen.
		assertEquals(11, lst.getAdapter().getCount());
		lst.setSelection(10);
		PhoneHost.idle();
		List<String> rows = rows(lst);
		assertEquals(13, rows.size());
		assertEquals("Unknown caller 555-0188 1", rows.get(11));
		assertEquals("Arthur Dent M: 555-0100 1", rows.get(12));
	}

	@Test
	public void aNumberAtThePageEndKeepsAllItsCallsInOneRow() {
		allRead();
		android.content.ContentValues joanna = new android.content.ContentValues();
		joanna.put(CallLog.Calls.NUMBER, "5550112");
		// Renumbering 5550188 to Joanna's 5550112 puts that call right after her page-end call, so
		// both must merge into the row "(2)".
		app.getContentResolver().update(CallLog.Calls.CONTENT_URI, joanna, "number = '5550188'", null);
		EndlessListView lst = open();
		lst.setSelection(10);
		PhoneHost.idle();
		List<String> rows = rows(lst);
		assertEquals(Arrays.asList("Joanna Smith (2) H: 555-0112 2", "Arthur Dent M: 555-0100 1"), rows.subList(10, rows.size()));
	}

	@Test
	public void removeFromRecentCallsDeletesTheCallsOfTheRow() {
		EndlessListView lst = open();
		View row = lst.getAdapter().getView(0, null, lst);
		lst.getOnItemLongClickListener().onItemLongClick(lst, row, 0, 0);
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(app.getString(R.string.remove_from_recent_calls),
				((TextView) items.getAdapter().getView(3, null, items)).getText().toString());
		// Item 3 of the options dialog is the remove entry, as the title check shows.
		items.performItemClick(null, 3, 3);
		PhoneHost.idle();
		// Removing the row deletes its three calls, leaving 13 of the log's 16.
		assertEquals(13, calls(null));
		// Arthur Dent's older call, in a separate row, remains.
		assertEquals(1, calls("number = '5550100'"));
		assertTrue(rows(lst).get(0).startsWith("Joanna Smith "));
	}

	@Test
	public void clearAllAsksFirstThenEmptiesTheCallLog() {
		EndlessListView lst = open();
		lst.getOnItemLongClickListener().onItemLongClick(lst, lst.getAdapter().getView(0, null, lst), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
		PhoneHost.idle();
		// Item 4 only opens a confirmation dialog, so all 16 calls are still there.
		assertEquals(16, calls(null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneHost.idle();
		assertEquals(0, calls(null));
		assertEquals(0, lst.getAdapter().getCount());
	}

	@Test
	public void openingTheTabMarksTheCallsRead() {
		// Four calls start out new or unread.
		assertEquals(4, calls("new = 1 OR is_read = 0"));
		open();
		assertEquals(0, calls("new = 1 OR is_read = 0"));
	}

	@Test
	public void aTapOpensTheCallerDetailsWithTheCallsOfTheRow() {
		EndlessListView lst = open();
		lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(CallStatsViewpager.class.getName(), details.getComponent().getClassName());
		assertEquals("Arthur Dent", details.getStringExtra("name"));
		assertEquals("5550100", details.getStringExtra("number"));
		assertFalse(details.getStringExtra("lookupKey").isEmpty());
		List<String> newest = new ArrayList<String>();
		// The three newest calls are the ones grouped in the first row, so their ids must be the
		// ones passed on.
		Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
		while (c.moveToNext() && newest.size() < 3)
			newest.add(c.getString(c.getColumnIndex(CallLog.Calls._ID)));
		c.close();
		assertEquals(newest, details.getStringArrayListExtra("calllogids"));
	}

	@Test
	public void theCallButtonDialsTheRowsNumber() {
		EndlessListView lst = open();
		lst.getAdapter().getView(1, null, lst).findViewById(R.id.recents_call_button).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550111", call.getDataString());
	}
}
