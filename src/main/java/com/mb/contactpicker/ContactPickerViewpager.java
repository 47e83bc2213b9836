/*
 * Shows the details of one contact, picked by the lookup key in the starting intent, under a
 * fading action bar whose header holds the contact photo. onCreate reads the intent extras first.
 * setHeader then fills the title, the edit URI and the background photo from the first phone row.
 * setListView gathers the contact's data rows of several mimetypes into one MergeCursor for
 * ContactPickerAdapter and registers a Contact_change observer, whose onChange drops the adapter's
 * cursor and calls setListView again so the list follows edits to the contact. onDestroy
 * unregisters that observer and releases the adapter's cursor.
 */
package com.mb.contactpicker;

import android.app.Activity;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;
import com.mb.swipedial.donate.R;
import com.mb.utils.ContactPhotoManager;
import com.mb.utils.DB;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ContactPickerViewpager extends Activity {
	/**
	 * Set from the intent extras of the same names in readIntentInfo, which falls back to false
	 * for each one that is absent.
	 */
	public boolean DialAfter = false;
	public boolean EditMode = false;
	public boolean TextAfter = false;
	public boolean VideoAfter = false;
	ContactPickerAdapter ia;
	/**
	 * Set by readIntentInfo through DB.getContactIdFromLookup for the current lookupKey.
	 */
	String CoID;
	/**
	 * Lookup key from the intent; every query in setHeader and setListView filters on it, so it
	 * must be read before either runs.
	 */
	String lookupKey;
	Activity activity;
	ListView lst;
	ImageView ContactPhoto;
	ImageView ContactPhotoBackground;
	TextView ContactName;
	ListView ContactInfoListView;
	/**
	 * Contacts-table URI built in setHeader from the first phone row's contact id and passed on by
	 * the edit menu item; it stays null when the contact has no phone row.
	 */
	Uri result_phContactUri;
	private ContactPhotoManager mPhotoLoader;
	private Uri Photouri;
	private long Photoid;
	ProgressBar Contact_picker_progressbar;
	/**
	 * Kept so setListView can unregister the previous observer before making a new one, and so
	 * onDestroy can unregister it.
	 */
	Contact_change changeObserver;
	/**
	 * Set and closed by setHeader; the MergeCursor in setListView is a separate local variable of
	 * the same name.
	 */
	Cursor cursor;

	/**
	 * Copies the starting intent's extras into the fields, then resolves CoID from the lookup key
	 * just read.
	 */
	private void readIntentInfo() {
		lookupKey = getIntent().getStringExtra("lookup_key");
		DialAfter = getIntent().getBooleanExtra("DialAfter", false);
		EditMode = getIntent().getBooleanExtra("EditMode", false);
		TextAfter = getIntent().getBooleanExtra("TextAfter", false);
		VideoAfter = getIntent().getBooleanExtra("VideoAfter", false);
		CoID = DB.getContactIdFromLookup(this, lookupKey);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int h_color = Utils.prefGetInt("pref_divider_color",
				getResources().getColor(R.color.divider), this);
		int i_color;
		// Only the header colour and the header icon colour come from preferences here, with black
		// and white as the defaults when unset.
		h_color = Utils.prefGetInt("pref_header_color", 0xFF000000, this);
		i_color = Utils.prefGetInt("pref_header_icon_color", 0xFFFFFFFF, this);

		// setting colors
		Drawable Background = new ColorDrawable(h_color);
		// A header colour of 0 (fully transparent ARGB), or one equal to
		// android.R.color.transparent, swaps the plain colour for the app's shared background
		// drawable.
		if (h_color == android.R.color.transparent || h_color==0)
			Background = Utils.GetBackgroundDrawable(this);

		// end setting colors

		@SuppressWarnings("deprecation")
		FadingActionBarHelper helper = (FadingActionBarHelper) new FadingActionBarHelper()
				.actionBarBackground(Background)
				.headerLayout(R.layout.contactpicker_header)
				.contentLayout(R.layout.contactpicker_footer);

		// createView builds the header and content layouts into one view, so the lookups by id
		// below only work after this call.
		setContentView(helper.createView(this));
		helper.initActionBar(this);

		// Must run before setHeader and setListView, which both query by lookupKey.
		readIntentInfo();
		lst = (ListView) findViewById(android.R.id.list);
		View mListViewBackgroundView = findViewById(R.id.fab__listview_background);
		// The list's backdrop gets the same shared background drawable that a transparent header
		// uses.
		mListViewBackgroundView.setBackgroundDrawable(Utils
				.GetBackgroundDrawable(this));

		// Finds the framework's action bar title view by its resource name in the android package,
		// so it can be tinted with the header icon colour.
		int resId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView abTitle = (TextView) findViewById(resId);
		abTitle.setTextColor(i_color);
		Utils.SetContactTextColor(ContactName, this);

		// loader for contact photo
		mPhotoLoader = ContactPhotoManager.getInstance(this);

		// keep a reference to this activity
		activity = this;
		readIntentInfo();
		mPhotoLoader = ContactPhotoManager.getInstance(this);

		if (Utils.debug)
			Log.d("ContactPickerDialog", "onCreateView");

		// Assigned before setHeader, which loads the contact photo into this view.
		ContactPhotoBackground = (ImageView) findViewById(R.id.contact_picker_contact_background);

		setHeader();
		setListView();
	}

	/**
	 * Formats a millisecond timestamp with a SimpleDateFormat pattern in the default time zone and
	 * locale; for example, 90000 ms with the pattern "HH:mm" gives "00:01" where the zone is UTC.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified
		// format.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered here so the resolver stops calling onChange, which would otherwise rebuild
		// the list of a destroyed activity; nulling the field keeps a later setListView from
		// unregistering it a second time.
		if (changeObserver != null)
			activity.getContentResolver().unregisterContentObserver(
					changeObserver);
		changeObserver = null;
		// closes the cursors behind the list's merged cursor
		if (ia != null)
			ia.changeCursor(null);
	}

	/**
	 * Queries ContactsContract.Data once per kind of entry for lookupKey, always with the same
	 * projection. Phone.TYPE and Email.TYPE both name the data2 column, so every cursor in the
	 * merge has identical columns. Because Contact_change calls this method again on every change,
	 * it replaces any registered observer rather than adding a second one.
	 */
	public void setListView() {
		try {

			// get phone numbers

			Cursor cursorPhone = activity.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI,
					new String[] { "_id", "display_name", "photo_id",
							"photo_uri", "is_super_primary", "data1",
							"contact_id", "data3",
							ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.MIMETYPE },
					"lookup = ? AND (mimetype = ?)", new String[] { lookupKey,
							"vnd.android.cursor.item/phone_v2" }, null);
			// get possible sip parameters
			Cursor cursorSip = activity.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI,
					new String[] { "_id", "display_name", "photo_id",
							"photo_uri", "is_super_primary", "data1",
							"contact_id", "data3",
							ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.MIMETYPE },
					"lookup = ? AND (mimetype = ?)",
					new String[] { lookupKey,
							"vnd.android.cursor.item/sip_address" }, null);
			// get possible email parameters
			Cursor cursorEmail = activity.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI,
					new String[] { "_id", "display_name", "photo_id",
							"photo_uri", "is_super_primary", "data1",
							"contact_id", "data3",
							ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Phone.MIMETYPE },
					"lookup = ? AND (mimetype = ?)", new String[] { lookupKey,
							"vnd.android.cursor.item/email_v2" }, null);
			// get possible site parameters
			Cursor cursorWebsite = activity.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI,
					new String[] { "_id", "display_name", "photo_id",
							"photo_uri", "is_super_primary", "data1",
							"contact_id", "data3",
							ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.MIMETYPE },
					"lookup = ? AND (mimetype = ?)",
					new String[] { lookupKey,
							"vnd.android.cursor.item/website" }, null);
			// get possible address parameters
			Cursor cursorAddress = activity.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI,
					new String[] { "_id", "display_name", "photo_id",
							"photo_uri", "is_super_primary", "data1",
							"contact_id", "data3",
							ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Phone.MIMETYPE },
					"lookup = ? AND (mimetype = ?)",
					new String[] {
							lookupKey,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE },
					null);
			// get possible WhatsApp parameters
			Cursor cursorWatsApp = activity
					.getContentResolver()
					.query(android.provider.ContactsContract.Data.CONTENT_URI,
							new String[] {
									"_id",
									"display_name",
									"photo_id",
									"photo_uri",
									"is_super_primary",
									"data1",
									"contact_id",
									"data3",
									ContactsContract.CommonDataKinds.Email.TYPE,
									ContactsContract.CommonDataKinds.Phone.MIMETYPE },
							"lookup = ? AND (mimetype = ?)",
							new String[] {
									lookupKey,
									"vnd.android.cursor.item/vnd.com.whatsapp.profile" },
							null);
			// get possible Skype parameters
			Cursor cursorSkype = activity.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI,
					new String[] { "_id", "display_name", "photo_id",
							"photo_uri", "is_super_primary", "data1",
							"contact_id", "data3",
							ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Phone.MIMETYPE },
					"lookup = ? AND (mimetype = ? OR mimetype = ? OR mimetype = ?) ",
					new String[] {

					lookupKey,
							"vnd.android.cursor.item/com.skype.android.chat.action",
							"vnd.android.cursor.item/com.skype.android.skypecall.action",
							"vnd.android.cursor.item/com.skype.android.videocall.action" },
					null);

			// get all
			Cursor cursorall = activity.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI,
					new String[] { "_id", "display_name", "photo_id",
							"photo_uri", "is_super_primary", "data1",
							"contact_id", "data3",
							ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.MIMETYPE },
					"lookup = ? ", new String[] { lookupKey }, null);

			// log all
			while (cursorall.moveToNext()) {
				// Logs the mimetype of every data row the contact has, including kinds the merge
				// leaves out; this cursor serves only that and is closed at once.
				Log.d("Contact Info", cursorall.getString(cursorall
						.getColumnIndex("mimetype")));
			}
			cursorall.close();
			// The order of this array, not the order of the queries above, sets the order of rows
			// in the list: phone, SIP, Skype, WhatsApp, email, website, then postal address.
			MergeCursor cursor = new MergeCursor(new Cursor[] { cursorPhone,
					cursorSip, cursorSkype, cursorWatsApp, cursorEmail,
					cursorWebsite, cursorAddress });
			if (changeObserver != null)
				activity.getContentResolver().unregisterContentObserver(
						changeObserver);
			changeObserver = new Contact_change();
			// Watches the Data URI with the lookup key appended, without descendants; each
			// notification there reaches Contact_change.onChange.
			Uri lookupUri = Uri.withAppendedPath(
					ContactsContract.Data.CONTENT_URI, lookupKey);
			activity.getContentResolver().registerContentObserver(lookupUri,
					false, changeObserver);

			// With more than three rows the scrollbar stays visible; for example, a contact with
			// two numbers and two emails gives four merged rows and turns fading off.
			if (cursor.getCount() > 3)
				lst.setScrollbarFadingEnabled(false);
			// A fresh adapter is made on each call; when the call comes from onChange, the
			// previous adapter's cursor has already been released there.
			ia = new ContactPickerAdapter(activity, cursor);

			lst.setAdapter(ia);

			// new contact details and photo
			new ContactPickerFillDataAsyncTask(activity, lookupKey,
					ContactName, ContactPhoto, ContactInfoListView,
					Contact_picker_progressbar).execute();

		} catch (Exception e) {
			// Any exception from the queries or the adapter setup is written to the app's error
			// log file through Utils, and the method then returns without rethrowing.
			String message = Log.getStackTraceString(e);
			Utils.dumpErrorToLogFile(
					activity,
					message
							+ " HostingActivity = ");

		}

	}

	/**
	 * Reads only the first phone row for lookupKey to set the title, result_phContactUri and the
	 * background photo. A contact with no phone row closes the cursor and returns at once, leaving
	 * the title and result_phContactUri unchanged.
	 */
	public void setHeader() {
		cursor = activity.getContentResolver().query(
				CommonDataKinds.Phone.CONTENT_URI,
				new String[] {

				CommonDataKinds.Phone._ID, CommonDataKinds.Phone.CONTACT_ID,
						CommonDataKinds.Phone.DISPLAY_NAME,
						CommonDataKinds.Phone.PHOTO_ID,
						CommonDataKinds.Phone.PHOTO_URI,
						CommonDataKinds.Phone.LAST_TIME_CONTACTED,
						CommonDataKinds.Phone.CONTACT_STATUS },

				Phone.LOOKUP_KEY + "=?", new String[] { lookupKey }, null);

		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		result_phContactUri = ContentUris
				.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI,
						cursor.getLong(cursor
								.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID)));

		setTitle(cursor.getString(cursor
				.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME)));

		Photoid = cursor.getLong(cursor
				.getColumnIndex(CommonDataKinds.Phone.PHOTO_ID));

		String photouri = cursor.getString(cursor
				.getColumnIndex(CommonDataKinds.Phone.PHOTO_URI));
		Photouri = (photouri != null) ? Uri.parse(photouri) : null;
		
		// Loads the stored photo URI when the row has one; otherwise it builds the contact's photo
		// directory URI (contact id 42 gives Contacts.CONTENT_URI/42/photo) and loads that
		// instead.
		if (Photouri != null) {
			mPhotoLoader.loadPhoto(ContactPhotoBackground, Photouri, -1, false,
					cursor.getString(cursor
							.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME)));

		} else {
			// no photo uri: fall back to the contact's photo directory
			Photouri = Uri
					.withAppendedPath(
							ContentUris
									.withAppendedId(
											ContactsContract.Contacts.CONTENT_URI,
											cursor.getLong(cursor
													.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID))),
							Contacts.Photo.CONTENT_DIRECTORY);

			mPhotoLoader.loadPhoto(ContactPhotoBackground, Photouri, -1, false,
					cursor.getString(cursor
							.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME)));

		}
		// Closed only after both branches, because each branch still reads the display name from
		// this cursor.
		cursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_picker_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The edit item hands result_phContactUri to StartPhoneCall.editcontact; every other item
		// goes to the default handling.
		if (item.getItemId() == R.id.edit_conect) {
			StartPhoneCall Dialer = new StartPhoneCall();
			Dialer.editcontact(this, result_phContactUri);
			result = true;
		} else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	/**
	 * Built on the UI thread with a Handler of its looper, so onChange runs on the UI thread, where
	 * it reloads the list.
	 */
	public class Contact_change extends ContentObserver {
		public Contact_change() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.i("contact_service", "onchange");
			super.onChange(selfChange);
			// the old adapter's cursors are closed before setListView builds new ones
			if (ia != null)
				ia.changeCursor(null);
			// Clearing ia keeps the old adapter, whose cursor is already released, from being
			// reused; setListView puts a new one on the list.
			ia = null;
			setListView();
		}

		/**
		 * Returning true makes changes that this app itself writes through the resolver reload the
		 * list as well.
		 */
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}
	}
}
