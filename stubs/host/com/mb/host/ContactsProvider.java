/*
 * Checks no permission on any read or write, while the phone's contacts provider throws a
 * SecurityException to a caller that lacks READ_CONTACTS for a query or WRITE_CONTACTS for an
 * insert, update or delete.
 */
package com.mb.host;

/*
 * Stands in for the phone's contacts provider (authority com.android.contacts) under Robolectric.
 * Backed by an in-memory SQLite database: one table each for contacts, data rows and groups, with
 * every row coming from what is inserted (PhoneHost loads sample-data.txt through insert). Answers
 * contacts, contacts/#, contacts/#/photo, contacts/#/data, contacts/lookup/<key>[/#],
 * contacts/group/<title>, contacts/filter/<text>, data, data/#, data/phones[/#],
 * data/phones/filter/<text>, data/emails[/#], data/postals[/#], phone_lookup/<number>, groups[/#],
 * groups_summary and raw_contacts[/#] (one raw contact per contact, same id). Data rows come
 * joined with their contact's columns; has_phone_number follows the phone rows; setting
 * is_super_primary on a row clears it on the contact's other rows of that kind. Every change
 * notifies com.android.contacts and all URIs below it. Display photos are absent.
 */

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_ID_PHOTO = 3, CONTACTS_ID_DISPLAY_PHOTO = 4,
			CONTACTS_ID_DATA = 5, CONTACTS_LOOKUP = 6, CONTACTS_LOOKUP_ID = 7, CONTACTS_GROUP = 8,
			CONTACTS_FILTER = 9, CONTACTS_LOOKUP_DISPLAY_PHOTO = 10, CONTACTS_LOOKUP_ID_DISPLAY_PHOTO = 11,
			DATA = 20, DATA_ID = 21, PHONES = 22, PHONES_ID = 23, PHONES_FILTER = 24, EMAILS = 25,
			EMAILS_ID = 26, POSTALS = 27, POSTALS_ID = 28, PHONE_LOOKUP = 30, GROUPS = 40, GROUPS_ID = 41,
			GROUPS_SUMMARY = 42, RAW_CONTACTS = 50, RAW_CONTACTS_ID = 51;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
		MATCHER.addURI(a, "contacts/#/photo", CONTACTS_ID_PHOTO);
		MATCHER.addURI(a, "contacts/#/display_photo", CONTACTS_ID_DISPLAY_PHOTO);
		MATCHER.addURI(a, "contacts/#/data", CONTACTS_ID_DATA);
		MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
		MATCHER.addURI(a, "contacts/lookup/*/display_photo", CONTACTS_LOOKUP_DISPLAY_PHOTO);
		MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
		MATCHER.addURI(a, "contacts/lookup/*/#/display_photo", CONTACTS_LOOKUP_ID_DISPLAY_PHOTO);
		MATCHER.addURI(a, "contacts/group/*", CONTACTS_GROUP);
		MATCHER.addURI(a, "contacts/filter", CONTACTS_FILTER);
		MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/#", DATA_ID);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/phones/#", PHONES_ID);
		MATCHER.addURI(a, "data/phones/filter", PHONES_FILTER);
		MATCHER.addURI(a, "data/phones/filter/*", PHONES_FILTER);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "data/emails/#", EMAILS_ID);
		MATCHER.addURI(a, "data/postals", POSTALS);
		MATCHER.addURI(a, "data/postals/#", POSTALS_ID);
		MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI(a, "groups", GROUPS);
		MATCHER.addURI(a, "groups/#", GROUPS_ID);
		MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
		MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
	}

	private static final String CONTACT_COLUMNS = "display_name, display_name_alt, display_name_source, "
			+ "sort_key, sort_key_alt, phonetic_name, lookup, starred, times_contacted, last_time_contacted, "
			+ "photo_id, photo_file_id, photo_uri, photo_thumb_uri, has_phone_number, in_visible_group, "
			+ "contact_status, contact_presence, custom_ringtone, send_to_voicemail, pinned, "
			+ "contact_last_updated_timestamp";

	private static final String[] SCHEMA = {
			"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, "
					+ "display_name_alt TEXT, display_name_source INTEGER NOT NULL DEFAULT 40, sort_key TEXT, "
					+ "sort_key_alt TEXT, phonetic_name TEXT, lookup TEXT, starred INTEGER NOT NULL DEFAULT 0, "
					+ "times_contacted INTEGER NOT NULL DEFAULT 0, last_time_contacted INTEGER NOT NULL DEFAULT 0, "
					+ "photo_id INTEGER, photo_file_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT, "
					+ "has_phone_number INTEGER NOT NULL DEFAULT 0, in_visible_group INTEGER NOT NULL DEFAULT 1, "
					+ "contact_status TEXT, contact_presence INTEGER, custom_ringtone TEXT, "
					+ "send_to_voicemail INTEGER NOT NULL DEFAULT 0, pinned INTEGER NOT NULL DEFAULT 0, "
					+ "contact_last_updated_timestamp INTEGER)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL, "
					+ "raw_contact_id INTEGER, mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, "
					+ "is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0, "
					+ "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, "
					+ "data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, "
					+ "data15 BLOB)",
			"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT, "
					+ "system_id TEXT, account_name TEXT, account_type TEXT, sourceid TEXT, "
					+ "group_visible INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0, "
					+ "should_sync INTEGER NOT NULL DEFAULT 1, favorites INTEGER NOT NULL DEFAULT 0, "
					+ "auto_add INTEGER NOT NULL DEFAULT 0, group_is_read_only INTEGER NOT NULL DEFAULT 0)",
			// has_phone_number follows the contact's phone rows; a deleted photo row leaves no photo.
			"CREATE TRIGGER data_inserted AFTER INSERT ON data BEGIN " + hasPhone("NEW") + " END",
			"CREATE TRIGGER data_updated AFTER UPDATE ON data BEGIN " + hasPhone("NEW") + hasPhone("OLD") + " END",
			"CREATE TRIGGER data_deleted AFTER DELETE ON data BEGIN " + hasPhone("OLD")
					+ " UPDATE contacts SET photo_id = NULL, photo_uri = NULL, photo_thumb_uri = NULL"
					+ " WHERE photo_id = OLD._id; END",
			// Data rows joined with their contact's columns.
			"CREATE VIEW view_data AS SELECT d._id AS _id, d.contact_id AS contact_id, "
					+ "d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype, d.is_primary AS is_primary, "
					+ "d.is_super_primary AS is_super_primary, d.data_version AS data_version, "
					+ "d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, "
					+ "d.data6 AS data6, d.data7 AS data7, d.data8 AS data8, d.data9 AS data9, "
					+ "d.data10 AS data10, d.data11 AS data11, d.data12 AS data12, d.data13 AS data13, "
					+ "d.data14 AS data14, d.data15 AS data15, "
					+ aliased("c", CONTACT_COLUMNS) + " FROM data d JOIN contacts c ON c._id = d.contact_id",
			"CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, _id AS data_id, contact_id, lookup, "
					+ "display_name, data1 AS number, data2 AS type, data3 AS label, data4 AS normalized_number, "
					+ "photo_id, photo_uri, photo_thumb_uri, starred, in_visible_group, has_phone_number, "
					+ "times_contacted, last_time_contacted, custom_ringtone, send_to_voicemail, contact_presence, "
					+ "contact_status FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'",
			"CREATE VIEW view_groups_summary AS SELECT g.*, "
					+ "(SELECT COUNT(DISTINCT d.contact_id) FROM data d WHERE d.mimetype = '"
					+ GroupMembership.CONTENT_ITEM_TYPE + "' AND d.data1 = g._id) AS summ_count, "
					+ "(SELECT COUNT(DISTINCT d.contact_id) FROM data d JOIN contacts c ON c._id = d.contact_id"
					+ " WHERE d.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND d.data1 = g._id"
					+ " AND c.has_phone_number = 1) AS summ_phones FROM groups g",
	};

	/** "a, b" read from table t gives "t.a AS a, t.b AS b". */
	private static String aliased(String table, String columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns.split(", ")) {
			sb.append(sb.length() == 0 ? "" : ", ").append(table).append('.').append(column).append(" AS ").append(column);
		}
		return sb.toString();
	}

	private static String hasPhone(String row) {
		return " UPDATE contacts SET has_phone_number = (SELECT COUNT(*) > 0 FROM data WHERE contact_id = "
				+ row + ".contact_id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') WHERE _id = " + row
				+ ".contact_id;";
	}

	private SQLiteOpenHelper helper;
	/** The database of the instance set up before (by an earlier test), closed when a new one starts. */
	private static SQLiteOpenHelper previous;

	@Override
	public boolean onCreate() {
		if (previous != null) {
			previous.close();
		}
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		previous = helper;
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (match(uri)) {
			case CONTACTS: case CONTACTS_GROUP: case CONTACTS_FILTER:
				return ContactsContract.Contacts.CONTENT_TYPE;
			case CONTACTS_ID: case CONTACTS_LOOKUP: case CONTACTS_LOOKUP_ID:
				return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
			case PHONES: case PHONES_FILTER:
				return Phone.CONTENT_TYPE;
			case PHONES_ID:
				return Phone.CONTENT_ITEM_TYPE;
			case EMAILS:
				return Email.CONTENT_TYPE;
			case POSTALS:
				return StructuredPostal.CONTENT_TYPE;
			case GROUPS: case GROUPS_SUMMARY:
				return ContactsContract.Groups.CONTENT_TYPE;
			case DATA_ID: case EMAILS_ID: case POSTALS_ID: {
				Cursor c = helper.getReadableDatabase().query("data", new String[] { "mimetype" }, "_id = ?",
						new String[] { uri.getLastPathSegment() }, null, null, null);
				try {
					return c.moveToFirst() ? c.getString(0) : null;
				} finally {
					c.close();
				}
			}
			default:
				return null;
		}
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown contacts URI " + uri);
		}
		return code;
	}

	/** The table or view a URI reads, with the rows it is limited to (a where clause and its args). */
	private static final class Target {
		String table;
		final StringBuilder where = new StringBuilder();
		final List<String> args = new ArrayList<String>();

		Target(String table) {
			this.table = table;
		}

		Target and(String clause, String... values) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append('(').append(clause).append(')');
			for (String v : values) {
				args.add(v);
			}
			return this;
		}
	}

	private Target target(Uri uri, boolean forQuery) {
		List<String> seg = uri.getPathSegments();
		switch (match(uri)) {
			case CONTACTS:
			case RAW_CONTACTS:
				return new Target("contacts");
			case CONTACTS_ID:
			case RAW_CONTACTS_ID:
				return new Target("contacts").and("_id = ?", seg.get(1));
			case CONTACTS_LOOKUP:
				return new Target("contacts").and("lookup = ?", seg.get(2));
			case CONTACTS_LOOKUP_ID:
				return new Target("contacts").and("_id = ?", seg.get(3));
			case CONTACTS_GROUP:
				return new Target("contacts").and("_id IN (SELECT d.contact_id FROM data d JOIN groups g"
						+ " ON g._id = d.data1 WHERE d.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE
						+ "' AND g.title = ?)", seg.get(2));
			case CONTACTS_FILTER: {
				Target t = new Target("contacts");
				String text = seg.size() > 2 ? seg.get(2) : "";
				if (text.length() > 0) {
					t.and("display_name LIKE ? OR display_name LIKE ?", text + "%", "% " + text + "%");
				}
				return t;
			}
			case CONTACTS_ID_DATA:
				return new Target("view_data").and("contact_id = ?", seg.get(1));
			case CONTACTS_ID_PHOTO:
				return new Target("view_data").and("_id = (SELECT photo_id FROM contacts WHERE _id = ?)",
						seg.get(1));
			case DATA:
				return new Target("view_data");
			case DATA_ID:
				return new Target("view_data").and("_id = ?", seg.get(1));
			case PHONES:
				return mimetype(Phone.CONTENT_ITEM_TYPE);
			case PHONES_ID:
				return mimetype(Phone.CONTENT_ITEM_TYPE).and("_id = ?", seg.get(2));
			case PHONES_FILTER:
				return phonesFilter(seg.size() > 3 ? seg.get(3) : "");
			case EMAILS:
				return mimetype(Email.CONTENT_ITEM_TYPE);
			case EMAILS_ID:
				return mimetype(Email.CONTENT_ITEM_TYPE).and("_id = ?", seg.get(2));
			case POSTALS:
				return mimetype(StructuredPostal.CONTENT_ITEM_TYPE);
			case POSTALS_ID:
				return mimetype(StructuredPostal.CONTENT_ITEM_TYPE).and("_id = ?", seg.get(2));
			case PHONE_LOOKUP:
				return phoneLookup(seg.get(1));
			case GROUPS:
				return new Target("groups");
			case GROUPS_ID:
				return new Target("groups").and("_id = ?", seg.get(1));
			case GROUPS_SUMMARY:
				return new Target(forQuery ? "view_groups_summary" : "groups");
			default:
				throw new UnsupportedOperationException("Not supported here: " + uri);
		}
	}

	private static Target mimetype(String mimetype) {
		return new Target("view_data").and("mimetype = ?", mimetype);
	}

	/** Phone rows whose name has a word starting with the text, or whose digits hold its digits. */
	private Target phonesFilter(String text) {
		Target t = mimetype(Phone.CONTENT_ITEM_TYPE);
		if (text.length() == 0) {
			return t;
		}
		String digits = PhoneNumberUtils.normalizeNumber(text);
		List<String> ids = new ArrayList<String>();
		if (digits.length() > 0) {
			Cursor c = helper.getReadableDatabase().query("data", new String[] { "_id", "data1" }, "mimetype = ?",
					new String[] { Phone.CONTENT_ITEM_TYPE }, null, null, null);
			try {
				while (c.moveToNext()) {
					if (c.getString(1) != null && PhoneNumberUtils.normalizeNumber(c.getString(1)).contains(digits)) {
						ids.add(c.getString(0));
					}
				}
			} finally {
				c.close();
			}
		}
		String[] args = new String[ids.size() + 2];
		args[0] = text + "%";
		args[1] = "% " + text + "%";
		for (int i = 0; i < ids.size(); i++) {
			args[i + 2] = ids.get(i);
		}
		return t.and("display_name LIKE ? OR display_name LIKE ? OR _id IN (" + placeholders(ids.size()) + ")", args);
	}

	/** One row per phone row whose number is the same phone number as the one asked for. */
	private Target phoneLookup(String number) {
		List<String> ids = new ArrayList<String>();
		Cursor c = helper.getReadableDatabase().query("data", new String[] { "_id", "data1" }, "mimetype = ?",
				new String[] { Phone.CONTENT_ITEM_TYPE }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				if (c.getString(1) != null && PhoneNumberUtils.compare(number, c.getString(1))) {
					ids.add(c.getString(0));
				}
			}
		} finally {
			c.close();
		}
		return new Target("view_phone_lookup").and("data_id IN (" + placeholders(ids.size()) + ")",
				ids.toArray(new String[0]));
	}

	static String placeholders(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	private static String[] join(List<String> first, String[] then) {
		List<String> all = new ArrayList<String>(first);
		if (then != null) {
			for (String s : then) {
				all.add(s);
			}
		}
		return all.toArray(new String[0]);
	}

	private static String where(Target t, String selection) {
		if (selection == null || selection.trim().length() == 0) {
			return t.where.length() > 0 ? t.where.toString() : null;
		}
		return t.where.length() > 0 ? t.where + " AND (" + selection + ")" : selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri, true);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(t.table);
		Cursor c = qb.query(helper.getReadableDatabase(), projection, where(t, selection), join(t.args, selectionArgs),
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Uri result;
		switch (match(uri)) {
			// An insert on contacts here creates the contact row directly. The phone's provider
			// throws UnsupportedOperationException for an insert on contacts, because it builds
			// contacts only from the raw contacts inserted into it.
			case CONTACTS:
			case RAW_CONTACTS: {
				long id = db.insertOrThrow("contacts", "display_name", only(db, "contacts", values));
				ContentValues more = new ContentValues();
				if (!values.containsKey("lookup")) {
					more.put("lookup", String.format(Locale.US, "0r%d-%08x", id, (id * 2654435761L) & 0xffffffffL));
				}
				if (values.containsKey("display_name") && !values.containsKey("display_name_alt")) {
					more.put("display_name_alt", alternative(values.getAsString("display_name"), null, null));
				}
				if (more.size() > 0) {
					db.update("contacts", more, "_id = ?", new String[] { String.valueOf(id) });
				}
				result = ContentUris.withAppendedId(uri, id);
				break;
			}
			case DATA: case PHONES: case EMAILS: case POSTALS: {
				ContentValues v = new ContentValues(values);
				int code = match(uri);
				if (!v.containsKey("mimetype")) {
					v.put("mimetype", code == PHONES ? Phone.CONTENT_ITEM_TYPE : code == EMAILS ? Email.CONTENT_ITEM_TYPE
							: StructuredPostal.CONTENT_ITEM_TYPE);
				}
				if (!v.containsKey("contact_id")) {
					v.put("contact_id", v.getAsLong("raw_contact_id"));
				}
				if (!v.containsKey("raw_contact_id")) {
					v.put("raw_contact_id", v.getAsLong("contact_id"));
				}
				long id = db.insertOrThrow("data", "data1", only(db, "data", v));
				dataChanged(db, id, v);
				result = ContentUris.withAppendedId(uri, id);
				break;
			}
			case GROUPS:
				result = ContentUris.withAppendedId(uri, db.insertOrThrow("groups", "title", only(db, "groups", values)));
				break;
			default:
				throw new UnsupportedOperationException("Insert not supported here: " + uri);
		}
		notifyChanged();
		return result;
	}

	/** Keeps the contact in step with a data row just written: its name, photo and super-primary flag. */
	private void dataChanged(SQLiteDatabase db, long dataId, ContentValues v) {
		Cursor c = db.query("data", new String[] { "contact_id", "mimetype", "data1", "data2", "data3" }, "_id = ?",
				new String[] { String.valueOf(dataId) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return;
			}
			String contactId = c.getString(0);
			String mimetype = c.getString(1);
			ContentValues contact = new ContentValues();
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				String name = c.getString(2);
				if (name == null) {
					name = ((c.getString(3) == null ? "" : c.getString(3)) + " "
							+ (c.getString(4) == null ? "" : c.getString(4))).trim();
				}
				contact.put("display_name", name);
				contact.put("display_name_alt", alternative(name, c.getString(3), c.getString(4)));
			} else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype) && v.containsKey("data15")) {
				String photo = ContactsContract.Contacts.CONTENT_URI + "/" + contactId + "/photo";
				contact.put("photo_id", dataId);
				contact.put("photo_uri", photo);
				contact.put("photo_thumb_uri", photo);
			}
			if (contact.size() > 0) {
				db.update("contacts", contact, "_id = ?", new String[] { contactId });
			}
			Integer superPrimary = v.getAsInteger("is_super_primary");
			if (superPrimary != null && superPrimary != 0) {
				ContentValues others = new ContentValues();
				others.put("is_super_primary", 0);
				others.put("is_primary", 0);
				db.update("data", others, "contact_id = ? AND mimetype = ? AND _id <> ?",
						new String[] { contactId, mimetype, String.valueOf(dataId) });
				ContentValues self = new ContentValues();
				self.put("is_primary", 1);
				db.update("data", self, "_id = ?", new String[] { String.valueOf(dataId) });
			}
		} finally {
			c.close();
		}
	}

	/** "Arthur Dent" gives "Dent, Arthur" (family name first), as display_name_alt holds it. */
	private static String alternative(String name, String given, String family) {
		if (family != null && family.length() > 0) {
			return given == null || given.length() == 0 ? family : family + ", " + given;
		}
		if (name == null) {
			return null;
		}
		int space = name.trim().lastIndexOf(' ');
		return space < 0 ? name : name.substring(space + 1) + ", " + name.substring(0, space).trim();
	}

	/** The values whose keys are columns of the table (account columns and the like are dropped). */
	private static ContentValues only(SQLiteDatabase db, String table, ContentValues values) {
		Set<String> columns = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				columns.add(c.getString(1));
			}
		} finally {
			c.close();
		}
		ContentValues kept = new ContentValues();
		for (String key : values.keySet()) {
			if (columns.contains(key)) {
				Object value = values.get(key);
				if (value == null) {
					kept.putNull(key);
				} else if (value instanceof byte[]) {
					kept.put(key, (byte[]) value);
				} else if (value instanceof Long || value instanceof Integer || value instanceof Short
						|| value instanceof Byte) {
					kept.put(key, ((Number) value).longValue());
				} else if (value instanceof Boolean) {
					kept.put(key, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Double || value instanceof Float) {
					kept.put(key, ((Number) value).doubleValue());
				} else {
					kept.put(key, value.toString());
				}
			}
		}
		return kept;
	}

	/** Ids of the rows of the underlying table that the URI and selection name. */
	private List<String> ids(Target t, String selection, String[] selectionArgs) {
		List<String> ids = new ArrayList<String>();
		Cursor c = helper.getReadableDatabase().query(t.table, new String[] { "_id" }, where(t, selection),
				join(t.args, selectionArgs), null, null, null);
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri, false);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<String> ids = ids(t, selection, selectionArgs);
		String table = t.table.equals("view_data") ? "data" : t.table;
		ContentValues v = only(db, table, values);
		int count = 0;
		if (v.size() > 0) {
			for (String id : ids) {
				count += db.update(table, v, "_id = ?", new String[] { id });
				if (table.equals("data")) {
					dataChanged(db, Long.parseLong(id), v);
				}
			}
		}
		if (count > 0) {
			notifyChanged();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri, false);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<String> ids = ids(t, selection, selectionArgs);
		int count = 0;
		for (String id : ids) {
			String[] arg = new String[] { id };
			if (t.table.equals("contacts")) {
				db.delete("data", "contact_id = ?", arg);
				count += db.delete("contacts", "_id = ?", arg);
			} else if (t.table.equals("groups")) {
				db.delete("data", "mimetype = ? AND data1 = ?", new String[] { GroupMembership.CONTENT_ITEM_TYPE, id });
				count += db.delete("groups", "_id = ?", arg);
			} else {
				count += db.delete("data", "_id = ?", arg);
			}
		}
		if (count > 0) {
			notifyChanged();
		}
		return count;
	}

	/** As on the phone, any change is announced on com.android.contacts, which reaches every URI below it. */
	private void notifyChanged() {
		ChangeNotifier.notifyTree(getContext(), ContactsContract.AUTHORITY_URI);
	}

	/** contacts/#/photo opens as the thumbnail's bytes; display photos are absent. */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != CONTACTS_ID_PHOTO) {
			throw new FileNotFoundException("No photo file for " + uri);
		}
		byte[] bytes = null;
		Cursor c = query(uri, new String[] { Photo.PHOTO }, null, null, null);
		try {
			if (c.moveToFirst()) {
				bytes = c.getBlob(0);
			}
		} finally {
			c.close();
		}
		if (bytes == null) {
			throw new FileNotFoundException("No photo for " + uri);
		}
		try {
			File file = File.createTempFile("photo", ".png", getContext().getCacheDir());
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
					AssetFileDescriptor.UNKNOWN_LENGTH);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return openAssetFile(uri, mode).getParcelFileDescriptor();
	}
}
