/*
 * Exercises DB's static contact and call-log helpers against the sample data that
 * PhoneHost.install() puts in place, with a bare Activity as the Context. Most contact tests reach
 * a contact through lookupKeyOf, which chains a phone number to its contact id and then to its
 * lookup key. The favourite and call-log tests change the data and check the effect by reading it
 * back through the same helpers.
 */
package com.mb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.mb.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DB's contact and call-log helpers on the phone stand-ins with the sample data. */
@RunWith(RobolectricTestRunner.class)
public class DBTest {

	private Activity activity;

	@Before
	public void setUp() {
		PhoneHost.install();
		activity = Robolectric.buildActivity(Activity.class).create().get();
	}

	private String lookupKeyOf(String number) {
		// getContactIdFromNumber returns an int, widened here for the lookup-key call; an unknown
		// number gives 0.
		return DB.getLookupKeyFromContactId(activity, (long) DB.getContactIdFromNumber(activity, number));
	}

	@Test
	public void primaryNumberIsTheSuperPrimaryElseTheOnlyNumberElseEmpty() {
		// Looked up by one of its numbers, this contact still returns its super-primary work
		// number, 555-0122.
		PhoneType bob = DB.GetPrimaryNumber(activity, lookupKeyOf("5550121"));
		assertEquals("555-0122", bob.getNumber());
		assertEquals(Phone.TYPE_WORK, bob.getType());
		assertEquals("555-0100", DB.GetPrimaryNumber(activity, lookupKeyOf("5550100")).getNumber());
		PhoneType joanna = DB.GetPrimaryNumber(activity, lookupKeyOf("5550111"));
		// The third case returns an empty number with type 99.
		assertEquals("", joanna.getNumber());
		assertEquals(99, joanna.getType());
	}

	@Test
	public void allPhoneNumbersEndWithAnEmptySlot() {
		PhoneType[] phones = DB.GetAllPhoneNumbers(activity, lookupKeyOf("5550112"));
		// Four slots, of which the last is null.
		assertEquals(4, phones.length);
		assertEquals("555-0111", phones[0].getNumber());
		assertEquals("Home", phones[1].getLabel());
		assertNull(phones[3]);
	}

	@Test
	public void numberFindsItsContactInAnyFormatting() {
		// Dave's number is stored as 555-0141.
		int dave = DB.getContactIdFromNumber(activity, "5550141");
		assertEquals("Dave Green", DB.get_NameFromContactID(activity, dave));
		// Spaces and a country prefix still match the same stored number.
		assertEquals(dave, DB.getContactIdFromNumber(activity, "+1 555 0141"));
		assertEquals(0, DB.getContactIdFromNumber(activity, "5550199"));
	}

	@Test
	public void toggleFavoriteFlipsStarred() {
		int arthur = DB.getContactIdFromNumber(activity, "5550100");
		// Each toggle flips the starred flag, so two toggles restore the starting state.
		assertTrue(DB.CheckFavoriteByContactID(activity, arthur));
		DB.ToggleFavoriteByContactID(activity, arthur);
		assertFalse(DB.CheckFavoriteByContactID(activity, arthur));
		DB.ToggleFavoriteByContactID(activity, arthur);
		assertTrue(DB.CheckFavoriteByContactID(activity, arthur));
	}

	@Test
	public void clearingACallRemovesOnlyThatCall() {
		String newest = DB.GetCallLogID(activity, 0);
		String second = DB.GetCallLogID(activity, 1);
		assertNotNull(DB.GetCallLogID(activity, 15));
		DB.ClearARecentCallInfo(activity, newest);
		// Clearing entry 0 moves entry 1 into its place; entry 15 becoming null shows the log held
		// exactly 16 calls before.
		assertEquals(second, DB.GetCallLogID(activity, 0));
		assertNull(DB.GetCallLogID(activity, 15));
	}
}
