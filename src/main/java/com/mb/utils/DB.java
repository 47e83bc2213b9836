/*
 * Static helpers over the Android contacts and call-log providers. They look up contacts by lookup
 * key, id or number; read a contact's phone numbers, email, address, nickname and organization;
 * toggle the starred flag; delete call-log rows and contacts; and start dial, text, share and
 * delete actions. Most methods run one ContentResolver query, read the first row or loop over all
 * rows, close the cursor and fall back to "", null, 0 or -1 when nothing matches. State kept
 * between calls is static: the selected group id and name, which getGroupRowIDofContact reads, and
 * the then/now timestamps that GetPrimaryNumber sets when Utils.debug is on. GetPrimaryNumber
 * feeds CheckAndDial and CheckAndText, which open ContactPickerViewpager when it chooses no
 * number, and ShareContact joins the single-field getters into one text body.
 */
package com.mb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import com.mb.contactpicker.ContactPickerViewpager;
import com.mb.swipedial.donate.R;
import com.mb.viewpager.ViewPagerStyle1Activity;

import java.lang.ref.SoftReference;
import java.util.Date;

public class DB {
	static int LocationOfSuperPrimary = -1;
	static String SuperPrimaryPhoneNumber = "";
	static String SuperPrimaryPhoneType = "";

	/**
	 * Builds a comparison fragment that the caller places after a column name in a selection. With
	 * the preference on, which is also the default when it was never written, the fragment is " >=
	 * '0'" and lets any value from '0' up pass. With the preference off it is " = '1'", so only
	 * rows whose value is 1 pass.
	 */
	public static String Filterallcontacts(Context context) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		Boolean show = sharedPref.getBoolean("pref_show_all_contacts", true);
		String filter = show ? " >= '0'" : " = '1'";
		return filter;
	}

	/**
	 * Static and shared by every caller of this class. It stays 0 until setGroupId is called, and
	 * getGroupRowIDofContact filters on it.
	 */
	static int selectedGroup = 0;
	static String selectedGroupName = "";

	public static void setGroupId(int groupid) {
		selectedGroup = groupid;
	}

	public static void setGroupName(String groupname) {
		selectedGroupName = groupname;
	}

	public static int getGroupId() {
		return selectedGroup;
	}

	public static String getGroupName() {
		return selectedGroupName;
	}

	/**
	 * Queries Data rows that are group memberships of contactID and whose GROUP_ROW_ID equals the
	 * selected group, so any returned row already matches. Example: with selected group 5, a
	 * contact in group 5 gives 5 and a contact outside it gives 0. When the selected group is
	 * itself 0, the result is 0 either way. contactID is joined into the selection text, while the
	 * MIME type and group id are bound as arguments.
	 */
	public static int getGroupRowIDofContact(Activity activity, Long contactID) {
		final String Projection[] = { ContactsContract.Data._ID,
				ContactsContract.Data.MIMETYPE,
				ContactsContract.Data.CONTACT_ID, GroupMembership.GROUP_ROW_ID };

		Uri groupURI = ContactsContract.Data.CONTENT_URI;
		Cursor cur = activity.getContentResolver().query(
				groupURI,
				Projection,
				GroupMembership.MIMETYPE + " = ? AND "
						+ ContactsContract.Data.CONTACT_ID + " = "
						+ contactID + " AND " + GroupMembership.GROUP_ROW_ID
						+ " == ?",
				new String[] {
						GroupMembership.CONTENT_ITEM_TYPE,
						String.valueOf(getGroupId()) }, null);

		// Stays 0 when no membership row comes back, and 0 is then the "not in group" result.
		int j = 0;
		while (cur.moveToNext()) {
			j = cur.getInt(cur.getColumnIndex(GroupMembership.GROUP_ROW_ID));
			if (j == getGroupId()) {
				cur.close();
				return j;
			}
		}
		cur.close();
		return j;
	}

	/**
	 * Moves the caller's cursor to cusor_index as a side effect and reads its Contacts._ID column.
	 * The cursor must therefore carry that column, and the index must point at a real row. The id
	 * is appended to Contacts.CONTENT_URI, so id 12 gives the contact URI ending in "/12".
	 */
	public static Uri GetURI(Context context, Cursor cursor, int cusor_index) {
		cursor.moveToPosition(cusor_index);
		long contact_id = cursor.getLong(cursor
				.getColumnIndex(ContactsContract.Contacts._ID));
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contact_id);
		return contactUri;
	}

	/**
	 * Same positioning and _ID read as GetURI, but it returns the raw id as an int instead of a
	 * URI.
	 */
	public static int GetCoID(Context context, Cursor cursor, int cusor_index) {
		cursor.moveToPosition(cusor_index);
		int contact_id = cursor.getInt(cursor
				.getColumnIndex(ContactsContract.Contacts._ID));
		return contact_id;
	}

	/**
	 * Loops over every matching row, so with several matches the last row's _ID wins. With no
	 * match the result stays "".
	 */
	public static String getContactIdFromLookup(Context context,
			String LookupKey) {
		String ContactId = "";
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts.LOOKUP_KEY + " = ?",
				new String[] { String.valueOf(LookupKey) }, null);

		try {
			while (cursor.moveToNext()) {
				ContactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
			}
		} finally {
			cursor.close();
		}
		return ContactId;
	}

	/**
	 * Reverse of getContactIdFromLookup: the id is bound as a selection argument, the last
	 * matching row's LOOKUP_KEY is kept, and "" comes back when the id is unknown.
	 */
	public static String getLookupKeyFromContactId(Context context, Long id) {
		String LookupKey = "";
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts._ID + " = ?",
				new String[] { String.valueOf(id) }, null);

		try {
			while (cursor.moveToNext()) {
				LookupKey = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			}
		} finally {
			cursor.close();
		}
		return LookupKey;
	}

	/**
	 * Picks the number to call in two stages. First it looks for phone rows of this lookup key
	 * marked super-primary and takes the first one. If there are none, it takes the contact's only
	 * number, but only when the contact has exactly one. Otherwise it returns number "", type 99
	 * and label "", which CheckAndDial and CheckAndText treat as "let the user choose".
	 */
	public static PhoneType GetPrimaryNumber(Activity activity, String lookupKey) {
		if (Utils.debug) {
			then = new Date();
		}

		String PrimaryNumber = "";
		// Stays 99, with an empty number and label, whenever neither stage picks a row.
		int PhoneType = 99;
		String PhoneLabel = "";
		String[] Projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.LABEL };

		Cursor cursor_pri = activity.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				Projection,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ? and "
						+ ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " = 1",
				new String[] { lookupKey }, null);

		if (cursor_pri.moveToFirst()) {
			// get the first super primary number
			PrimaryNumber = cursor_pri.getString(cursor_pri
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			PhoneType = cursor_pri.getInt(cursor_pri
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			PhoneLabel = cursor_pri.getString(cursor_pri
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
			// LABEL is null for the built-in phone types, so the localized text for the type code
			// is used instead, for example the mobile type gives the platform's "Mobile" string.
			if (PhoneLabel == null) {
				PhoneLabel = activity.getString(Phone.getTypeLabelResource(PhoneType));
			}
			cursor_pri.close();
			return new PhoneType(PrimaryNumber, PhoneType, PhoneLabel);

		} else {
			// no super primary number
			cursor_pri.close();

			// use the contact's number only if it has exactly one
			Cursor cursor_none = activity.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					Projection,
					ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
					new String[] { lookupKey }, null);

			// The count check is what makes a contact with several numbers and no default fall
			// through with "". Example: a contact with home and mobile numbers and no
			// super-primary row returns "", and the caller then opens the picker.
			if (cursor_none.getCount() == 1 && cursor_none.moveToFirst()) {
				PrimaryNumber = cursor_none.getString(cursor_none
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				PhoneType = cursor_none.getInt(cursor_none
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				PhoneLabel = cursor_none.getString(cursor_none
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
				if (PhoneLabel == null) {
					PhoneLabel = activity.getString(Phone.getTypeLabelResource(PhoneType));
				}

			}
			cursor_none.close();

			// The elapsed time is logged only on this fallback path, and the super-primary path
			// returns before reaching it.
			if (Utils.debug) {
				now = new Date();
				Long difference = now.getTime() - then.getTime();
				Log.d("Timing", "DB.GetPrimaryNumber ms:" + difference + " : ");
			}

			return new PhoneType(PrimaryNumber, PhoneType, PhoneLabel);
		}
	}

	/**
	 * Static timestamps shared by all calls. They are written only while Utils.debug is true.
	 */
	static Date then;
	static Date now;

	/**
	 * Queries the call log for rows whose _ID equals CallLogID, and for each matching row deletes
	 * call-log rows with that id, bound as a selection argument. Any exception is turned into a
	 * stack-trace string and passed to Utils.emailMike. The finally block closes the cursor
	 * whether or not the query succeeded.
	 */
	public static void ClearARecentCallInfo(Activity activity, String CallLogID) {

		String[] projection = { CallLog.Calls._ID };
		String[] selectionArgs = { CallLogID };
		Cursor cursor = null;
		try {

			cursor = activity
					.getContentResolver()
					.query(CallLog.Calls.CONTENT_URI,
							projection,
							CallLog.Calls._ID + " = ?",
							selectionArgs, null);

			while (cursor.moveToNext()) {
				String callLogID = cursor.getString(cursor
						.getColumnIndex(CallLog.Calls._ID));
				if (callLogID.equals(CallLogID)) {
					String deletequeryString = CallLog.Calls._ID + " = ? ";
					activity.getContentResolver().delete(
							CallLog.Calls.CONTENT_URI, deletequeryString,
							new String[] { CallLogID });
				}
			}
		} catch (Exception ex) {
			String message = Log.getStackTraceString(ex);
			Utils.emailMike(activity, message);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes the whole call log: the delete call has a null selection, which matches every row.
	 * Exceptions go to Utils.emailMike in the same way as in ClearARecentCallInfo.
	 */
	public static void ClearAllRecentCallInfo(Activity activity) {

		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		Cursor managedCursor = null;
		try {
			managedCursor = activity
					.getContentResolver()
					.query(Uri.parse("content://call_log/calls"), projection,
							selection, selectionArgs,
							android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);

			activity.getContentResolver().delete(
					Uri.parse("content://call_log/calls"), null, null);
		} catch (Exception ex) {
			String message = Log.getStackTraceString(ex);
			Utils.emailMike(activity, message);
		} finally {
			if (managedCursor != null) {
				managedCursor.close();
			}
		}
	}

	/**
	 * Returns the _ID of the call-log row at Cursor_Index in the provider's default sort order,
	 * which is newest first, so index 0 gives the most recent call. An index past the last row, or
	 * any exception, leaves the result null.
	 */
	public static String GetCallLogID(Activity activity, int Cursor_Index) {

		String callLogID = null;

		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		Cursor managedCursor = null;
		try {
			managedCursor = activity.getContentResolver().query(
					Uri.parse("content://call_log/calls"), projection,
					selection, selectionArgs,
					android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);

			if (managedCursor.moveToPosition(Cursor_Index)) {
				callLogID = managedCursor.getString(managedCursor
						.getColumnIndex(CallLog.Calls._ID));
			}
		} catch (Exception ex) {
			String message = Log.getStackTraceString(ex);
			Utils.emailMike(activity, message);
		} finally {
			if (managedCursor != null) {
				managedCursor.close();
			}
		}
		return callLogID;
	}

	/**
	 * Reads the current starred state through CheckFavoriteByContactID and writes the opposite
	 * value. If the contact does not exist, the check reports false, so the update tries to set 1
	 * and matches no row. Exceptions from either step are swallowed.
	 */
	public static void ToggleFavoriteByContactID(Context context, int contactId) {
		Boolean isFavorite = false;
		Cursor cursor=null;
		try {
			if (CheckFavoriteByContactID(context, contactId)) {
				// If currently a favorite, set to false
				isFavorite = false;
			} else {
				isFavorite = true;
			}
			ContentValues values = new ContentValues();
			// STARRED is stored as an integer, so the Boolean is written as 1 or 0.
			values.put(ContactsContract.Contacts.STARRED, isFavorite?1:0);
			context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "= " + contactId, null);
		} catch (Exception ex) {
			// do nothing
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns true only when the first row for this id has STARRED equal to 1. A missing contact,
	 * any other value, or an exception all give false. The id is joined into the selection text
	 * rather than bound as an argument.
	 */
	public static boolean CheckFavoriteByContactID(Context context, int contactId) {
		try {
			Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
							ContactsContract.Contacts._ID + "= " + contactId, null, null);
			if (cursor.moveToNext()) {
					int stared = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
					if (stared == 1) {
						if (cursor != null)
							cursor.close();
						return true;
					}else{  // value is not 1
					if (cursor != null)
						cursor.close();
					return false;
				}
			} // couldn't find the contact
			cursor.close();
		} catch (Exception ex) {
			return false;
		}
		return false;
	}
	
	/**
	 * context is cast to Activity, so it must be one. The cursor is moved to cusor_index, and its
	 * LOOKUP_KEY drives GetPrimaryNumber. When that call chooses a number, the text is sent
	 * straight away. Otherwise the picker is started with TextAfter true and DialAfter false, so
	 * it sends a text rather than dialing once the user picks a number.
	 */
	public static void CheckAndText(Context context, Cursor cursor, int cusor_index) {
		StartPhoneCall Dialer = new StartPhoneCall();
		Activity host = (Activity) context;
		cursor.moveToPosition(cusor_index);
		// String.valueOf turns a null LOOKUP_KEY into the four-letter text "null", which then
		// matches no phone row.
		String LookupKey = String.valueOf(cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
		PhoneType phone = GetPrimaryNumber(host, LookupKey);
		String PrimaryNumber = phone.getNumber();
		if (PrimaryNumber != "") {
			Dialer.sendText(context, PrimaryNumber);
		} else {
			Intent intent = new Intent(host, ContactPickerViewpager.class);
			intent.putExtra("TextAfter", true);
			intent.putExtra("DialAfter", false);
			intent.putExtra("lookup_key", LookupKey);
			host.startActivity(intent);
		}
	}

	/**
	 * Same flow as CheckAndText but for calls. It also reads the contact _ID and passes it with
	 * Video and askToConfirm to StartPhoneCall.dial. The isClosed check comes first because
	 * reading a closed cursor throws; in that case the problem is written through
	 * Utils.dumpErrorToLogFile and nothing is dialed.
	 */
	public static void CheckAndDial(Activity activity, Cursor cursor, int cusor_index,
			Boolean Video, Boolean askToConfirm) {
		StartPhoneCall Dialer = new StartPhoneCall();

		if (cursor.isClosed() == false) {
			Activity host = activity;
			cursor.moveToPosition(cusor_index);
			PhoneType phone = GetPrimaryNumber(host, String.valueOf(cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))));
			int ContactId = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			String PrimaryNumber = phone.getNumber();

			if (PrimaryNumber != "") {
				Dialer.dial(activity, ContactId, PrimaryNumber, Video, askToConfirm);
			} else {
				Intent intent = new Intent(host, ContactPickerViewpager.class);
				// The picker gets DialAfter and VideoAfter, so it can place the call, or a video
				// call, once the user chooses one of several numbers.
				intent.putExtra("DialAfter", true);
				intent.putExtra("VideoAfter", Video);
				intent.putExtra("lookup_key", String.valueOf(cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))));
				host.startActivity(intent);
			}
		} else {
			final String message = "CheckAndDial CursorIS Closed!";
			Utils.dumpErrorToLogFile(activity, message
					+ " HostingActivity = ContactPickerFillDataAsyncTask");
		}
	}

	/**
	 * Looks the number up through PhoneLookup's filter URI. Uri.encode keeps characters such as
	 * '+', '#' or spaces from breaking the path segment. Every matching row is read, so the last
	 * contact id wins, and -1 comes back when no contact has the number.
	 */
	public static int getContactIDFromNumber(String contactNumber,
			Context context) {
		String UriContactNumber = Uri.encode(contactNumber);
		int phoneContactID = -1;
		Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,UriContactNumber),
				new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID },
				null, null, null);
		while (contactLookupCursor.moveToNext()) {
			phoneContactID = contactLookupCursor
					.getInt(contactLookupCursor
							.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
		}
		contactLookupCursor.close();
		return phoneContactID;
	}
	

 	/**
 	 * Reads only the first organization row. With no row the result stays null.
 	 */
 	public static String get_UserOrganization(long coID, final Context context) {
 		// Null is also the result when the query throws, because the empty catch leaves the
 		// initial value in place.
 		String user_company = null;
 		try {
 			// This retrieves the information from the contact
 			Cursor organizationNameCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
 					new String[] { ContactsContract.CommonDataKinds.Organization.COMPANY},
 					ContactsContract.Data.CONTACT_ID + " = " + coID + " AND "
 							+ ContactsContract.Data.MIMETYPE + " = '"
 							+ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", null, null);
 			if (organizationNameCursor.moveToNext())
 				user_company = organizationNameCursor.getString(organizationNameCursor
 					.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
 			organizationNameCursor.close();
 		} catch (Exception ex) {
 		}
 		return user_company;
 	}
 	
 	
 	/**
 	 * Same pattern as get_UserOrganization for the Nickname MIME type. Only the first nickname row
 	 * is read, and null comes back when there is no row or the query fails.
 	 */
 	public static String get_UserNickName(long coID, final Context context) {
 		String user_nickName = null;
 		try {
 			// This retrieves the information from the contact
 			Cursor nickNameCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
 					new String[] { ContactsContract.CommonDataKinds.Nickname.NAME},
 					ContactsContract.Data.CONTACT_ID + " = " + coID + " AND "
 							+ ContactsContract.Data.MIMETYPE + " = '"
 							+ ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'", null, null);
 			if (nickNameCursor.moveToNext())
 				user_nickName = nickNameCursor.getString(nickNameCursor
 					.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
 			nickNameCursor.close();
 		} catch (Exception ex) {
 		}
 		return user_nickName;
 	}
 	
 	/**
 	 * Appends every email address of the contact, each followed by one space. For example, rows A
 	 * and B give "A B ". With no rows, or on an exception, the result is "".
 	 */
 	public static String get_UserEmail(long coID, final Context context) {
 		String EmailAddress = "";
 		try {
 			// retrieve the EmailAddress
 			String id = String.valueOf(coID);
 			Cursor emailCur = context.getContentResolver().query(
 					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
 					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
 			while (emailCur.moveToNext()) {
 				EmailAddress = EmailAddress
 						+ emailCur.getString(emailCur
 								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)) + " ";
 			}
 			emailCur.close();
 		} catch (Exception ex) {
 		}
 		return EmailAddress;
 	}

 	/**
 	 * For each postal row it appends the formatted address, the numeric type in brackets and then
 	 * the street. One row with formatted text F, type 1 and street S gives "F [1], S ", and
 	 * several rows are chained in the same way. Column indexes are resolved once before the loop.
 	 * A null text column is appended as "null" by Java string concatenation.
 	 */
 	public static String get_UserAddress(long coID, final Context context) {
 		String user_home_address = "";
 		try {
 			// retrieve the address-related info
 			Cursor postals = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, 
 					null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?",
 					new String[] { String.valueOf(coID) }, null);
 			String postalData;
 			int postFormattedNdx = postals.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
 			int postTypeNdx = postals.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
 			int postStreetNdx = postals.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
 			while (postals.moveToNext()) {
 				postalData = postals.getString(postFormattedNdx);
 				user_home_address = user_home_address + postalData + " [";
 				postalData = String.valueOf(postals.getInt(postTypeNdx));
 				user_home_address = user_home_address + postalData + "], ";
 				postalData = postals.getString(postStreetNdx);
 				user_home_address = user_home_address + postalData + " ";
 			}
 			postals.close();
 		} catch (Exception ex) {
 		}
 		return user_home_address;
 	}

 	/**
 	 * Only the row count matters here, and the projected columns are never read. The result is
 	 * true when at least one postal row carries this lookup key, and false when there is none or
 	 * the query throws.
 	 */
 	public static boolean ContactHasAddress(String lookupKey, final Context context) {
 		boolean result = false;
 		try {
 			Cursor cursor = context.getContentResolver().query(
 					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, new String[] {
 							ContactsContract.CommonDataKinds.StructuredPostal._ID,
 							ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
 							ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
 							ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID,
 							ContactsContract.CommonDataKinds.StructuredPostal.DATA2 },
 					ContactsContract.CommonDataKinds.StructuredPostal.LOOKUP_KEY + " = ?",
 					new String[] { lookupKey }, null);

 			result = cursor.getCount() > 0;
 			cursor.close();
 		} catch (Exception ex) {
 			// do nothing...
 		}
 		return result;
 	}

	// First letter of the label of a phone type given as its number, e.g. "2" gives "M"
	public static String getTypeSingleChar(Activity activity, String type) {
		String label = "";
		if (type != null && !type.equals("")) {
			label = activity.getString(Phone.getTypeLabelResource(Integer.parseInt(type)));
		}
		return label.length() > 0 ? String.valueOf(label.charAt(0)) : "";
	}

	// Get name for Contact row ID
	public static String get_NameFromContactID(Context context, int ContactID) {
		String name = "";
		Cursor namecur = null;
		try {
			namecur = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, new String[] {
							Contacts.DISPLAY_NAME, Contacts._ID }, Contacts._ID + "=?",
					new String[] { String.valueOf(ContactID) }, null);
			if (namecur.moveToNext()) {
				name = namecur.getString(namecur
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			} else {
				namecur.close();
			}
		} catch (Exception e) {
			// Do nothing.
		} finally {
			if (namecur != null) {
				namecur.close();
			}
		}
		return name;
	}

	/**
	 * dataID is a Data row _ID. The stored NUMBER (DATA1) is returned, or ""
	 * when there is no row or the query fails.
	 */
	public static String get_PhoneNumberFromContactDataID(Context context, int dataID) {
		String number = "";
		try {
			Cursor namecur = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, 
							new String[] { Phone.NUMBER, Phone._ID },
							Phone._ID + "=?", new String[] { String.valueOf(dataID) },
							null);
			//Assume only 1 number for Contact_DATA row
			if (namecur.moveToNext()) {
				number = namecur.getString(namecur.getColumnIndex(ContactsContract.Data.DATA1));
				PhoneNumberFormattingTask.FormatPhoneNumber(number, context);
			}
			namecur.close();
		} catch (Exception e) {
		}
		return number;
	}
	
	/**
	 * The selection is on the Data table's _ID, so dataID is a data row id. DISPLAY_NAME is the
	 * name of the contact that owns that row.
	 */
	public static String get_NameFromContactDataID(Context context, int dataID) {
		String name = "";
		try {
			Cursor namecur = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, new String[] {
							Contacts.DISPLAY_NAME, Contacts._ID },
							Contacts._ID + "=?", new String[] { String.valueOf(dataID) },
							null);
			if (namecur.moveToNext()) {
				name = namecur.getString(namecur.getColumnIndex(Contacts.DISPLAY_NAME));
			}
			namecur.close();
		} catch (Exception e) {
		}
		return name;
	}
	
	/**
	 * Returns 0 for a null or empty number without touching the cache. A cached id is used only as
	 * a starting value: the provider lookup always runs and overrides it when it finds a row.
	 * Example: cached 42 with a lookup that finds 17 returns and caches 17, while a lookup that
	 * finds nothing returns 42. Query exceptions are not caught and reach the caller. The cursor
	 * is closed in finally.
	 */
	public static int getContactIdFromNumber(Activity activity, String phoneNumber) {
		int contactId = 0;
		
		// Nothing to look up for an empty number
		if(phoneNumber == null || phoneNumber.equals("")){
			return contactId;
		}
		
        // Cached value, overwritten by the lookup below
        if(ViewPagerStyle1Activity.PhoneLookupCache.containsKey(phoneNumber) && ViewPagerStyle1Activity.PhoneLookupCache.get(phoneNumber).get()!=null){
                contactId = ViewPagerStyle1Activity.PhoneLookupCache.get(phoneNumber).get(); 
        }
        Cursor contactLookupCursor = null; 
        try{            
                ContentResolver localContentResolver  = activity.getContentResolver();
                
                Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                contactLookupCursor = localContentResolver.query(uri,new String[]{ContactsContract.PhoneLookup._ID},null,null,null);            
                if(contactLookupCursor.moveToNext()){
                        contactId = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
        }
        finally {
            if (contactLookupCursor != null) {
            	contactLookupCursor.close();
            }
        }
        
        // Save to the cache 
        ViewPagerStyle1Activity.PhoneLookupCache.put(phoneNumber, new SoftReference<Integer>(contactId)); 
		return contactId;
	}

	
	/**
	 * Returns one PhoneType per phone row of the lookup key, in cursor order, each with its label
	 * filled in the same way as GetPrimaryNumber. The array is one slot longer than the row count,
	 * so its last slot is always null; for example, 3 numbers give length 4 with index 3 null, and
	 * no numbers give a single null slot. Callers must skip null entries.
	 */
	public static PhoneType[] GetAllPhoneNumbers(Context context, String lookupKey) {
		String[] Projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.LABEL };

		Cursor cursor_pri = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				Projection,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
				new String[] { lookupKey }, null);
		PhoneType[] Phones = new PhoneType[cursor_pri.getCount()+1];
		
		int Counter =0;
		while (cursor_pri.moveToNext()){
			String PrimaryNumber = cursor_pri.getString(cursor_pri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			int PhoneType = cursor_pri.getInt(cursor_pri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			String PhoneLabel = cursor_pri.getString(cursor_pri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
			if (PhoneLabel == null) {
				PhoneLabel = context.getString(Phone.getTypeLabelResource(PhoneType));
			}
			Phones[Counter] = new PhoneType(PrimaryNumber, PhoneType, PhoneLabel);
			Counter++;
		}
		cursor_pri.close();
		return Phones;
	}
	
	/**
	 * Each getter runs its own query. The phone list needs the lookup key, so
	 * getLookupKeyFromContactId is called first. Non-empty fields are joined, each ending in a
	 * newline, in this order: name, nickname, one "Label: Number" line per phone, email, address,
	 * organization. The result is offered as text/plain through a chooser titled with
	 * R.string.share_using.
	 */
	public static void ShareContact(Context context, int coId) {

		String Email = get_UserEmail(coId, context);
		String Address = get_UserAddress(coId, context);
		String Org = get_UserOrganization(coId, context);
		String NickName = get_UserNickName(coId, context);
		String Name = get_NameFromContactID(context, coId);
		PhoneType[] Phones = GetAllPhoneNumbers(context, getLookupKeyFromContactId(context, Long
				.valueOf(coId)));
		
		String shareBody = "";
		if (Name != null && Name.length() > 0) {
			shareBody = Name + "\n";
		}
		if (NickName != null && NickName.length() > 0) {
			shareBody = shareBody + NickName + "\n";
		}
		for (int counter = 0; counter < Phones.length; counter++) {
			// The null check skips the trailing empty slot that GetAllPhoneNumbers always leaves,
			// as well as any unfilled entry.
			if (Phones[counter] != null && Phones[counter].Number.length() > 0) {
				shareBody = shareBody + Phones[counter].Label + ": " 
						+ Phones[counter].Number + "\n";
			}
		}
		if (Email != null && Email.length() > 0) {
			shareBody = shareBody + Email + "\n";
		}
		if (Address != null && Address.length() > 0) {
			shareBody = shareBody + Address + "\n";
		}
		if (Org != null && Org.length() > 0) {
			shareBody = shareBody + Org + "\n";
		}

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_using)));
	}
	
	/**
	 * context is cast to Activity, so it must be one. The method only shows the confirmation
	 * dialog and returns; nothing is deleted until the user presses yes. The dialog text is built
	 * from the contact's current display name.
	 */
	public static void DeleteContact(final Context context, final int id) {
		String Username = get_NameFromContactID(context, id);
		AlertDialog.Builder builder = new AlertDialog.Builder(((Activity) context));
		builder.setTitle(context.getResources().getString(R.string.delete_contact));
		builder.setMessage(context.getResources().getString(R.string.delete_contact_confirm_text) + " " + Username
				+ context.getResources().getString(R.string.delete_contact_confirm_text2));
		builder.setNegativeButton(context.getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.vibrate(context);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(context.getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					// On confirmation, the contact row is re-read by id to get its lookup key, and
					// the delete goes to the lookup URI together with an _ID selection. Failures
					// are logged per row, so one failed delete does not stop the loop.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.vibrate(context);
						ContentResolver cr = context.getContentResolver();
						Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
								null, ContactsContract.Contacts._ID + "=" + id, null, null);

						while (cur.moveToNext()) {
							try {
								String lookupKey = cur.getString(cur
										.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
								Uri uri = Uri.withAppendedPath(
										ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
								Log.d("DB Delete Contact", "The uri is " + uri.toString());
								cr.delete(uri, ContactsContract.Contacts._ID + "=" + id, null);
							} catch (Exception e) {
								Log.d("DB Delete Contact", "" + e.getStackTrace());
							}
						}
						cur.close();
					}
				});
		builder.create();
		builder.show();
	}
	
}
