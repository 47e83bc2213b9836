/*
 * Robolectric tests that open the main screen, switch to its contacts tab and check the list's
 * rows, sections, taps, long-press menu, group filter and search, against the contacts present
 * after PhoneHost.install(). The helpers build each row afresh through the adapter, so the checks
 * do not depend on the list having been laid out. Each action is followed by PhoneHost.idle()
 * before asserting, so the checks see the results of the work that action starts.
 */
package com.mb.contactlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.mb.contactlist.grouppicker.GroupListActivity;
import com.mb.host.PhoneHost;
import com.mb.swipedial.donate.R;
import com.mb.utils.DB;
import com.mb.utils.Utils;
import com.mb.viewpager.ViewPagerStyle1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutContactListTest {

	private Application app;
	private ViewPagerStyle1Activity main;

	@Before
	public void setUp() {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();
		Utils.prefputstring("changelogVersionShown", "1.0", app);
		// The group filter lives in static DB state that aPickedGroupNarrowsTheList changes;
		// resetting it here keeps one test's pick from narrowing another test's list.
		DB.setGroupId(0);
		DB.setGroupName("");
	}

	private ListView contactsTab() {
		// Kept in main so tests can read the intents the screen starts; the click on the contacts
		// image switches to the tab whose list is returned.
		main = Robolectric.buildActivity(ViewPagerStyle1Activity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		PhoneHost.idle();
		main.findViewById(R.id.image_contacts).performClick();
		PhoneHost.idle();
		return (ListView) main.findViewById(R.id.tab_contact_list);
	}

	static List<String> names(ListView lst) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = lst.getAdapter();
		// Each row view is made with no convertView, so a row can be read even if the list never
		// laid it out.
		for (int i = 0; i < a.getCount(); i++)
			names.add(((TextView) a.getView(i, null, lst).findViewById(R.id.contact_name)).getText().toString());
		return names;
	}

	private int row(ListView lst, String name) {
		// Returns -1 when no row shows that name.
		return names(lst).indexOf(name);
	}

	private void longPress(ListView lst, String name) {
		int i = row(lst, name);
		// The listener is called directly, with the row's position passed as both position and id.
		lst.getOnItemLongClickListener().onItemLongClick(lst, lst.getAdapter().getView(i, null, lst), i, i);
		PhoneHost.idle();
	}

	/** Taps the entry of the popup menu (an AlertDialog list) that reads title. */
	static void pick(String title) {
		// Only the most recent AlertDialog is searched, so the menu must be the last dialog shown.
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			TextView item = (TextView) items.getAdapter().getView(i, null, items);
			if (item.getText().toString().equals(title)) {
				items.performItemClick(item, i, i);
				PhoneHost.idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private int starred(String name) {
		// Reads the starred column straight from the provider; the name must exist, because the
		// first row is read directly.
		Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { "starred" },
				"display_name = ?", new String[] { name }, null);
		c.moveToFirst();
		int s = c.getInt(0);
		c.close();
		return s;
	}

	@Test
	public void theTabListsContactsWithNumbersInOrderWithTheirLetters() {
		ListView lst = contactsTab();
		assertEquals(Arrays.asList("Arthur Dent", "Bob Brown", "Carol White", "Dave Green", "Eve Black",
				"Frank Miller", "Joanna Smith"), names(lst));
		ContactCursorAdapter a = (ContactCursorAdapter) lst.getAdapter();
		// There is one section per distinct initial; the seven names all start with different
		// letters, so there are seven sections, and section 6, J, begins at row 6, the last row.
		assertEquals("[A, B, C, D, E, F, J]", Arrays.toString(a.getSections()));
		assertEquals(6, a.getPositionForSection(6));
	}

	@Test
	public void rowsShowTheContactPhotoOrTheDefaultAvatar() {
		ListView lst = contactsTab();
		ImageView arthur = (ImageView) lst.getAdapter().getView(row(lst, "Arthur Dent"), null, lst).findViewById(R.id.contact_photo);
		ImageView bob = (ImageView) lst.getAdapter().getView(row(lst, "Bob Brown"), null, lst).findViewById(R.id.contact_photo);
		// Photo loads run off the UI thread, so the views are checked only after idling.
		PhoneHost.idle();
		assertEquals("Arthur Dent", arthur.getContentDescription());
		// The first contact has a stored photo, so this pixel must be that photo's colour rather
		// than the avatar's.
		assertEquals(0xFF3F7FBF, ((BitmapDrawable) arthur.getDrawable()).getBitmap().getPixel(1, 1));
		Bitmap avatar = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_contact_picture_holo_light);
		// The second contact has no photo, so the same pixel must equal the light default avatar
		// resource's.
		assertEquals(avatar.getPixel(1, 1), ((BitmapDrawable) bob.getDrawable()).getBitmap().getPixel(1, 1));
	}

	@Test
	public void surnameSortShowsAndIndexesTheAlternativeName() {
		// Set before the screen is built, so the tab reads it when it loads.
		Utils.prefputBoolean("pref_sort_by_surname", true, app);
		ListView lst = contactsTab();
		assertEquals("Black, Eve", names(lst).get(0));
		// The surname initials of the seven contacts are B, B, D, G, M, S and W; the two B
		// surnames share one section, which leaves six.
		assertEquals("[B, D, G, M, S, W]", Arrays.toString(((ContactCursorAdapter) lst.getAdapter()).getSections()));
	}

	@Test
	public void anEmptyVisibleListRetriesWithAllContacts() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_show_all_contacts", false).commit();
		ContentValues hidden = new ContentValues();
		// Every contact is taken out of the visible groups, so a visible-only query finds nothing.
		hidden.put(ContactsContract.Contacts.IN_VISIBLE_GROUP, 0);
		app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, hidden, null, null);
		ListView lst = contactsTab();
		assertEquals(7, lst.getAdapter().getCount());
		// The retry also stores the show-all setting as true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_show_all_contacts", false));
	}

	@Test
	public void anEmptyVisibleListRetriesWithAllContactsOnAScreenThatStays() {
		// After a tab setting has changed, setting changes no longer rebuild the screen
		ViewPagerStyle1Activity.noRecreate = true;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_show_all_contacts", false).commit();
		ContentValues hidden = new ContentValues();
		hidden.put(ContactsContract.Contacts.IN_VISIBLE_GROUP, 0);
		app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, hidden, null, null);
		// The same retry must refill the list when the screen is not rebuilt after the setting
		// changes.
		assertEquals(7, contactsTab().getAdapter().getCount());
	}

	@Test
	public void aTapOnAOneNumberContactCallsIt() {
		ListView lst = contactsTab();
		int i = row(lst, "Arthur Dent");
		// The tapped contact has one number, so the tap starts the call directly.
		lst.performItemClick(lst.getAdapter().getView(i, null, lst), i, i);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0100", call.getDataString());
	}

	@Test
	public void deleteAsksFirstAndThenRemovesTheContact() {
		ListView lst = contactsTab();
		longPress(lst, "Dave Green");
		pick(app.getString(R.string.delete_contact));
		// The delete entry opens a confirmation dialog, now the latest one, that names the
		// contact; the row stays until it is confirmed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("Dave Green"));
		assertTrue(names(lst).contains("Dave Green"));

		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneHost.idle();
		// Confirming removes one of the seven rows.
		assertEquals(6, lst.getAdapter().getCount());
		assertTrue(!names(lst).contains("Dave Green"));
	}

	@Test
	public void theMenuTogglesTheFavourite() {
		ListView lst = contactsTab();
		longPress(lst, "Bob Brown");
		pick(app.getString(R.string.set_as_favorite));
		assertEquals(1, starred("Bob Brown"));

		// Each pick closes the menu, so a second long press reopens it; now that the contact is
		// starred, the menu offers removal instead.
		longPress(lst, "Bob Brown");
		pick(app.getString(R.string.remove_from_favorite));
		assertEquals(0, starred("Bob Brown"));
	}

	@Test
	public void aPickedGroupNarrowsTheList() {
		ListView lst = contactsTab();
		main.findViewById(R.id.imageButtongroups).performClick();
		// The groups button starts the picker for a result, and the test builds that activity
		// itself from the same intent.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GroupListActivity.class.getName(), asked.intent.getComponent().getClassName());

		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, asked.intent).setup().get();
		PhoneHost.idle();
		ListView groupList = (ListView) groups.findViewById(R.id.tab_group_list);
		// Row 0 is the all-contacts header, so the first real group is row 1, and its summary is
		// the member count.
		View friends = groupList.getAdapter().getView(1, null, groupList);
		assertEquals("Friends", ((TextView) friends.findViewById(R.id.group_title)).getText().toString());
		assertEquals("3", ((TextView) friends.findViewById(R.id.group_summary)).getText().toString());
		groupList.performItemClick(friends, 1, 1);
		assertTrue(groups.isFinishing());

		// The two activities were built separately, so the picker's result is passed to the main
		// screen by hand.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
		PhoneHost.idle();
		// Only the three members of the picked group remain.
		assertEquals(Arrays.asList("Bob Brown", "Carol White", "Joanna Smith"), names(lst));
	}

	@Test
	public void theAllContactsHeaderReturnsNoGroupName() {
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		PhoneHost.idle();
		ListView groupList = (ListView) groups.findViewById(R.id.tab_group_list);
		groupList.getAdapter().getView(1, null, groupList);
		groupList.performItemClick(groupList.getAdapter().getView(0, null, groupList), 0, 0);
		// The header yields group id 0 and an empty name, the same values setUp uses for no group.
		assertEquals(0, shadowOf(groups).getResultIntent().getIntExtra("GroupId", -1));
		assertEquals("", shadowOf(groups).getResultIntent().getStringExtra("GroupName"));
	}

	@Test
	public void aContactsTabThatTheSystemRestoresBuildsItsView() {
		ActivityController<ViewPagerStyle1Activity> screen = Robolectric.buildActivity(ViewPagerStyle1Activity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		PhoneHost.idle();
		// Changed between the first build and recreate, so the recreated screen starts from a
		// different tab setting than the state it restores; the contacts list must still be built
		// and filled.
		Utils.prefputstring("pref_tab3", "None", app);
		screen.recreate();
		PhoneHost.idle();
		assertEquals(7, ((ListView) screen.get().findViewById(R.id.tab_contact_list)).getAdapter().getCount());
	}

	@Test
	public void searchFiltersByAPartOfTheName() {
		ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		PhoneHost.idle();
		ListView lst = (ListView) search.findViewById(R.id.tab_contact_list);
		// An empty query shows all seven contacts.
		assertEquals(7, lst.getAdapter().getCount());

		((SearchView) search.findViewById(R.id.inputSearch)).setQuery("ann", false);
		// The query is typed but not submitted, so the filter must follow the text itself.
		PhoneHost.idle();
		// The query matches inside a first name rather than at its start, and only one contact
		// contains it.
		assertEquals(Arrays.asList("Joanna Smith"), names(lst));
	}
}
