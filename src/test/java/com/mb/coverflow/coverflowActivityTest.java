/*
 * Robolectric tests of the contact coverflow screen. The first test turns the main screen and
 * checks that the coverflow opens only while its preference is on, and closes again in portrait.
 * The second checks the coverflow's contacts, its opening selection, and what a tap starts. Both
 * tests run PhoneHost.install() and store the changelog preference before any activity is built.
 */
package com.mb.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class coverflowActivityTest {

	private Application app;

	@Before
	public void setUp() {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();
		// Stored before any screen is built, so every activity in the test starts with this value
		// already set.
		Utils.prefputstring("changelogVersionShown", "1.0", app);
	}

	/** Turns the screen; gives the activity the app started on the way, if any. */
	private static Intent rotate(ActivityController<?> c, String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		// The application's configuration is copied only after the new qualifiers are set, so the
		// activity receives the turned orientation.
		c.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		PhoneHost.idle();
		// Robolectric returns null when nothing was started, which is what the last assertion of
		// the first test relies on.
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void turningTheMainScreenToLandscapeOpensTheCoverflowWhenItIsOn() {
		Utils.prefputBoolean("pref_coverflow", true, app);
		ActivityController<ViewPagerStyle1Activity> main = Robolectric.buildActivity(ViewPagerStyle1Activity.class).setup();
		PhoneHost.idle();
		// With pref_coverflow on, turning to landscape must start the coverflow activity, named by
		// class in the returned intent.
		Intent started = rotate(main, "+land");
		assertEquals(coverflowActivity.class.getName(), started.getComponent().getClassName());

		// The coverflow is built from the very intent the main screen started, so it sees the same
		// launch data.
		ActivityController<coverflowActivity> cover = Robolectric.buildActivity(coverflowActivity.class, started).setup();
		rotate(cover, "+port");
		assertTrue("back to portrait closes it", cover.get().isFinishing());

		// The second half repeats the turn with the preference off: a fresh main screen now starts
		// nothing.
		Utils.prefputBoolean("pref_coverflow", false, app);
		main = Robolectric.buildActivity(ViewPagerStyle1Activity.class).setup();
		PhoneHost.idle();
		assertNull(rotate(main, "+land"));
	}

	@Test
	public void theCoverflowHoldsTheContactsWithNumbersInNameOrderAndATapDials() {
		coverflowActivity a = Robolectric.buildActivity(coverflowActivity.class).setup().get();
		PhoneHost.idle();
		CoverFlow flow = (CoverFlow) a.findViewById(R.id.coverflowReflect);
		ArrayList<String> names = new ArrayList<String>();
		// Each item of the coverflow is a contacts cursor row, so its name column gives the order
		// shown.
		for (int i = 0; i < flow.getCount(); i++) {
			Cursor row = (Cursor) flow.getItemAtPosition(i);
			names.add(row.getString(row.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		}
		assertEquals(Arrays.asList("Arthur Dent", "Bob Brown", "Carol White", "Dave Green", "Eve Black",
				"Frank Miller", "Joanna Smith"), names);

		// it opens on the fifth, with its number and type
		View selected = flow.getSelectedView();
		assertEquals("Eve Black", ((TextView) selected.findViewById(R.id.coverflow_name)).getText().toString());
		assertEquals("555-0127", ((TextView) selected.findViewById(R.id.coverflow_contact_number)).getText().toString());
		assertEquals("M:", ((TextView) selected.findViewById(R.id.coverflow_phone_number_type)).getText().toString().trim());

		// Position 0 is Arthur Dent, so the call's number reduces to 5550100 once dashes and other
		// non-digits are stripped.
		flow.performItemClick(selected, 0, 0);
		PhoneHost.idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("5550100", call.getData().getSchemeSpecificPart().replaceAll("[^0-9]", ""));

		// Position 6 is Joanna Smith, the last of the seven names, whose numbers have no default.
		flow.performItemClick(selected, 6, 0);
		PhoneHost.idle();
		assertEquals("no default among three numbers: the picker", ContactPickerViewpager.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
