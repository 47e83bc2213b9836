/*
 * Robolectric tests of the contact details screen, its number picker dialog and the task that
 * fills it, all reading the contacts present after PhoneHost.install(). Contacts are found by
 * display name and opened by lookup key, and rows are read from the laid-out list. Started
 * activities are taken one at a time from the application's queue, in the order the taps made
 * them. cursorsOn swaps in a recording provider that forwards every call to the one it replaces.
 */
package com.mb.contactpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mb.host.PhoneHost;
import com.mb.swipedial.donate.R;
import com.mb.utils.DB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerViewpagerTest {

	@Before
	public void setUp() {
		PhoneHost.install();
	}

	/**
	 * The named contact must exist, because the first row is read without a check.
	 */
	private static String lookup(String name) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.LOOKUP_KEY }, ContactsContract.Contacts.DISPLAY_NAME + " = ?",
				new String[] { name }, null);
		c.moveToFirst();
		String key = c.getString(0);
		c.close();
		return key;
	}

	/** Opens the screen with the extras a photo tap on a contacts-tab row sends. */
	private static ContactPickerViewpager open(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactPickerViewpager.class);
		intent.putExtra("EditMode", true);
		intent.putExtra("DialAfter", true);
		intent.putExtra("lookup_key", lookup(name));
		// setup runs the activity through create, start and resume, and idling then lets the
		// screen's loads finish.
		ContactPickerViewpager a = Robolectric.buildActivity(ContactPickerViewpager.class, intent).setup().get();
		PhoneHost.idle();
		return a;
	}

	/** Row i of the contact's data (the list's header, the photo, comes first). */
	private static View row(ContactPickerViewpager a, int i) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// A ListView has child views only after layout; an exact frame of 480 by 4000 pixels is
		// tall enough for the rows these tests read to become children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Header views come first among the children, so their count is skipped to reach data row
		// i.
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** From now on, the cursors that the contacts stand-in hands out for queries naming key. */
	private static List<Cursor> cursorsOn(final String key) {
		// A synchronized Vector, since queries can come from a background task's thread while the
		// test thread reads the list.
		final List<Cursor> cursors = new Vector<Cursor>();
		// The provider registered now is kept, so every call can be forwarded to it.
		final ContentProvider contacts = ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				Cursor c = contacts.query(uri, projection, selection, args, order);
				// Only queries whose arguments include the lookup key are recorded, so reads about
				// other contacts, or with no arguments, are not counted.
				if (args != null && Arrays.asList(args).contains(key)) cursors.add(c);
				return c;
			}
			public String getType(Uri uri) { return contacts.getType(uri); }
			public Uri insert(Uri uri, ContentValues values) { return contacts.insert(uri, values); }
			public int delete(Uri uri, String selection, String[] args) { return contacts.delete(uri, selection, args); }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return contacts.update(uri, values, selection, args); }
		});
		return cursors;
	}

	/** Adds a data row to the named contact, as the phone's contacts app would. */
	private static void addData(String name, String mimetype, String data1, int data2, String data3) {
		ContentValues v = new ContentValues();
		// The row is tied to the contact through the id found from its lookup key.
		v.put(ContactsContract.Data.RAW_CONTACT_ID, DB.getContactIdFromLookup(RuntimeEnvironment.getApplication(), lookup(name)));
		v.put(ContactsContract.Data.MIMETYPE, mimetype);
		v.put(ContactsContract.Data.DATA1, data1);
		v.put(ContactsContract.Data.DATA2, data2);
		v.put(ContactsContract.Data.DATA3, data3);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private static Intent next() {
		// Each call removes the intent it returns, so consecutive calls yield the activities in
		// the order they were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void showsTheContactsRowsInOrderEachWithItsAction() {
		ContactPickerViewpager a = open("Carol White");
		assertEquals("Carol White", a.getTitle().toString());
		// Four rows, in this order: one phone number, one email, one web address and one postal
		// address.
		assertEquals(4, a.ia.getCount());
		View phone = row(a, 0), mail = row(a, 1), web = row(a, 2), postal = row(a, 3);
		assertEquals("555-0131", text(phone, R.id.contact_pick_number));
		assertEquals("Home", text(phone, R.id.contact_pick_type));
		assertEquals("carol@example.com", text(mail, R.id.contact_pick_number));
		assertEquals("http://example.com/carol", text(web, R.id.contact_pick_number));
		assertEquals("1 Main St, Springfield", text(postal, R.id.contact_pick_number));
		// only the phone row has the SMS area and the star
		assertEquals(View.VISIBLE, phone.findViewById(R.id.contactpicker_stared_checkbox).getVisibility());
		assertEquals(View.GONE, mail.findViewById(R.id.contactpicker_text_button_clickarea).getVisibility());

		// Each tap is followed by next(), so every assertion reads the intent of the tap just
		// made.
		phone.findViewById(R.id.contactpicker_call_button_clickarea).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0131", call.getDataString());
		phone.findViewById(R.id.contactpicker_text_button_clickarea).performClick();
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:555-0131", sms.getDataString());
		mail.findViewById(R.id.contactpicker_call_button_clickarea).performClick();
		// Email goes through a chooser, with the mailto intent carried inside it as the extra
		// intent.
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Uri.fromParts("mailto", "carol@example.com", null), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		web.findViewById(R.id.contactpicker_call_button_clickarea).performClick();
		assertEquals("http://example.com/carol", next().getDataString());
		postal.findViewById(R.id.contactpicker_call_button_clickarea).performClick();
		// Spaces in the postal text become + in the geo query, while the comma stays as it is.
		assertEquals("geo:0,0?q=1+Main+St,+Springfield", next().getDataString());
	}

	@Test
	public void theStarMovesTheDefaultNumber() {
		ContactPickerViewpager a = open("Bob Brown");
		View mobile = row(a, 0);
		assertEquals("555-0121", text(mobile, R.id.contact_pick_number));
		CheckBox star = (CheckBox) mobile.findViewById(R.id.contactpicker_stared_checkbox);
		// At the start the second number is the default, shown by its checked star.
		assertTrue(((CheckBox) row(a, 1).findViewById(R.id.contactpicker_stared_checkbox)).isChecked());
		star.performClick();
		// The new default is stored through the provider, so it is read back only after idling.
		PhoneHost.idle();
		// The first number is now the contact's primary one.
		assertEquals("555-0121", DB.GetPrimaryNumber(a, lookup("Bob Brown")).getNumber());
	}

	@Test
	public void theEditItemOpensTheContactEditor() {
		ContactPickerViewpager a = open("Carol White");
		RoboMenu menu = new RoboMenu(a);
		// The menu is created and the item selected by calling the activity's callbacks directly
		// on a RoboMenu.
		assertTrue(a.onCreateOptionsMenu(menu));
		MenuItem edit = menu.findItem(R.id.edit_conect);
		assertNotNull(edit);
		assertTrue(a.onOptionsItemSelected(edit));
		Intent intent = next();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		// The editor is opened on the contact's URI, built from the contact id behind the lookup
		// key.
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + DB.getContactIdFromLookup(a, lookup("Carol White")),
				intent.getDataString());
	}

	@Test
	public void theNumberPickerSavesThePickedNumberAsDefaultInEditMode() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ContactPickerDialog picker = new ContactPickerDialog();
		// The picker reads its activity, mode and contact from these fields, so they are set
		// before show.
		picker.activity = host;
		picker.EditMode = true;
		picker.lookupKey = lookup("Joanna Smith");
		picker.ContactID = Long.parseLong(DB.getContactIdFromLookup(host, picker.lookupKey));
		picker.show(host.getFragmentManager(), "");
		PhoneHost.idle();
		View root = picker.getDialog().findViewById(R.id.contact_picker_listview_list).getRootView();
		ListView list = (ListView) root.findViewById(R.id.contact_picker_listview_list);
		// Three rows; picking row 1 below chooses the number that is later stored as primary.
		assertEquals(3, list.getCount());
		assertEquals("Joanna Smith", text(root, R.id.contact_picker_contact_name));
		// no default yet: dial waits for a pick
		assertTrue(!root.findViewById(R.id.dial).isEnabled());
		View home = list.getChildAt(1);
		list.performItemClick(home, 1, list.getItemIdAtPosition(1));
		// A tap checks that row's box, marking it as the picked number.
		assertTrue(((CheckBox) home.findViewById(R.id.checkBox1)).isChecked());
		((CheckBox) root.findViewById(R.id.default_checkbox)).setChecked(true);
		// With the default box ticked, Save stores the picked number as primary, and afterwards
		// the cancel button reads Close.
		root.findViewById(R.id.Save).performClick();
		PhoneHost.idle();
		assertEquals("555-0112", DB.GetPrimaryNumber(host, picker.lookupKey).getNumber());
		assertEquals("Close", ((Button) root.findViewById(R.id.Cancel)).getText().toString());
	}

	@Test
	public void readingTheContactsNameAndInfoClosesItsCursor() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String key = lookup("Carol White");
		// Installed before the task runs, so its query about this contact is recorded.
		List<Cursor> cursors = cursorsOn(key);
		TextView name = new TextView(host);
		// get() waits for the background step, and idling afterwards lets the UI-thread step set
		// the name.
		new ContactPickerFillDataAsyncTask(host, key, name, new ImageView(host), new ListView(host), new ProgressBar(host)).execute().get();
		PhoneHost.idle();
		assertEquals("Carol White", name.getText().toString());
		// Exactly one query named the contact, and it was closed by the time the task finished.
		assertEquals(1, cursors.size());
		assertTrue(cursors.get(0).isClosed());
	}

	@Test
	public void aNumberAddedWhileTheDetailsShowAppearsInTheList() {
		ContactPickerViewpager a = open("Carol White");
		// Inserted while the screen is open, so the list must follow the provider change without
		// being reopened.
		addData("Carol White", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555-0132", ContactsContract.CommonDataKinds.Phone.TYPE_WORK, null);
		PhoneHost.idle();
		assertEquals(5, a.ia.getCount());
		// Phone rows stay together: the new work number comes right after the first phone number,
		// ahead of the email row.
		assertEquals("555-0132", text(row(a, 1), R.id.contact_pick_number));
		assertEquals("Work", text(row(a, 1), R.id.contact_pick_type));
	}

	@Test
	public void aWhatsappRowMessagesTheIdFromTheNumberColumn() {
		// Added before the screen opens; DATA1 holds the messaging id and DATA3 holds the text
		// shown as the row's type.
		addData("Carol White", "vnd.android.cursor.item/vnd.com.whatsapp.profile", "15550131@s.whatsapp.net", 0, "Message +1 555-0131");
		ContactPickerViewpager a = open("Carol White");
		View whatsapp = row(a, 1);
		assertEquals("Message +1 555-0131", text(whatsapp, R.id.contact_pick_type));
		whatsapp.findViewById(R.id.contactpicker_call_button_clickarea).performClick();
		Intent chooser = next();
		// The tap sends to the id from DATA1, wrapped in a chooser, rather than to a phone number.
		assertEquals(Uri.parse("smsto:15550131@s.whatsapp.net"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
	}
}
