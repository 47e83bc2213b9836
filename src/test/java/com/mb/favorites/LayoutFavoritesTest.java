/*
 * Robolectric tests of the favourites tab, opened by tapping its icon on the main screen. Each
 * tile is bound through the tab's adapter and read only after PhoneHost.idle(), then flattened
 * into one string of name, type and number. The tests compare these rows with the starred
 * contacts, in grid or list mode, after a changed label and after the screen is rebuilt. They also
 * check that a tap calls the default number or opens the picker, and that removing a favourite
 * drops its tile.
 */
package com.mb.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mb.contactpicker.ContactPickerViewpager;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutFavoritesTest {

	private Application app;
	private ViewPagerStyle1Activity main;

	@Before
	public void setUp() {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();
		Utils.prefputstring("changelogVersionShown", "1.0", app);
	}

	private AbsListView favouritesTab() {
		// Kept in a field so a test can read what this activity started.
		main = Robolectric.buildActivity(ViewPagerStyle1Activity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		PhoneHost.idle();
		main.findViewById(R.id.image_favorites).performClick();
		PhoneHost.idle();
		return (AbsListView) main.findViewById(R.id.tab_favorites_list);
	}

	/** Each tile bound as the tab binds it, once its number has loaded. */
	private static List<View> tiles(AbsListView lst) {
		List<View> tiles = new ArrayList<View>();
		for (int i = 0; i < lst.getAdapter().getCount(); i++)
			tiles.add(lst.getAdapter().getView(i, null, lst));
		// One idle after every tile is bound, so each number has loaded before any text is read.
		PhoneHost.idle();
		return tiles;
	}

	private static String text(View tile, int id) {
		return ((TextView) tile.findViewById(id)).getText().toString();
	}

	private static List<String> rows(AbsListView lst) {
		List<String> rows = new ArrayList<String>();
		for (View t : tiles(lst))
			rows.add(text(t, R.id.favorites_contact_name) + " " + text(t, R.id.favorites_phone_number_type)
					+ text(t, R.id.favorites_contact_number));
		return rows;
	}

	/**
	 * Joanna Smith's type and number text together read "Pick a phone number", since she has no
	 * primary number.
	 */
	private static final List<String> STARRED = Arrays.asList("Arthur Dent M: 555-0100",
			"Joanna Smith " + "Pick a phone number");

	@Test
	public void onlyStarredContactsWithNumbersShowWithTheirPrimaryNumbers() {
		AbsListView grid = favouritesTab();
		assertEquals(STARRED, rows(grid));
	}

	@Test
	public void anEmptyStoredLabelShowsTheTypesLetter() {
		ContentValues empty = new ContentValues();
		empty.put(Phone.LABEL, "");
		// Blanking the label of 555-0100 must still give "M:" on Arthur Dent's tile.
		app.getContentResolver().update(Phone.CONTENT_URI, empty, Phone.NUMBER + " = ?", new String[] { "555-0100" });
		assertEquals(STARRED, rows(favouritesTab()));
	}

	@Test
	public void aFavouritesTabThatTheSystemRestoresDrawsOnTheNewScreen() {
		ActivityController<ViewPagerStyle1Activity> screen = Robolectric.buildActivity(ViewPagerStyle1Activity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		PhoneHost.idle();
		// pref_tab1 is changed before recreate so the rebuilt screen restores the favourites tab
		// itself.
		Utils.prefputstring("pref_tab1", "None", app);
		screen.recreate();
		PhoneHost.idle();
		AbsListView grid = (AbsListView) screen.get().findViewById(R.id.tab_favorites_list);
		// The tile's context must be the new activity rather than the one that was replaced.
		assertSame(screen.get(), tiles(grid).get(0).getContext());
	}

	@Test
	public void theListModeShowsTheSameRows() {
		// Turning off grid mode makes the tab a ListView holding the same rows.
		Utils.prefputBoolean("pref_fav_use_grid_or_list", false, app);
		AbsListView lst = favouritesTab();
		assertTrue(lst instanceof ListView);
		assertEquals(STARRED, rows(lst));
	}

	@Test
	public void aTapCallsTheDefaultNumberOrOpensThePicker() {
		AbsListView grid = favouritesTab();
		List<View> tiles = tiles(grid);
		// Arthur Dent's tile has a primary number, so a tap calls it directly.
		grid.performItemClick(tiles.get(0), 0, 0);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0100", call.getDataString());

		grid.performItemClick(tiles.get(1), 1, 1);
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactPickerViewpager.class.getName(), picker.getComponent().getClassName());
		// The picker is told to dial once a number is chosen.
		assertTrue(picker.getBooleanExtra("DialAfter", false));
	}

	@Test
	public void removeFromFavouritesTakesTheTileAway() {
		AbsListView grid = favouritesTab();
		View arthur = tiles(grid).get(0);
		// The long press is sent straight to the grid's listener, which opens the options dialog.
		grid.getOnItemLongClickListener().onItemLongClick(grid, arthur, 0, 0);
		PhoneHost.idle();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Remove is the dialog's last item, as the title check confirms.
		int remove = items.getAdapter().getCount() - 1;
		assertEquals(app.getString(R.string.remove_from_favorite),
				((TextView) items.getAdapter().getView(remove, null, items)).getText().toString());
		items.performItemClick(null, remove, remove);
		PhoneHost.idle();
		// Only Joanna Smith's tile is left once Arthur Dent is removed.
		assertEquals(Arrays.asList("Joanna Smith " + "Pick a phone number"), rows(grid));
	}
}
