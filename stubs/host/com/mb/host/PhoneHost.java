/*
 * Prepares a Robolectric run to look like a freshly started phone, then drains the work the app
 * starts. install() resets two static fields of the app, registers the two providers, sets the SIM
 * country, feeds the sample records through load() and snapshots the live threads, and idle()
 * later compares against that snapshot. load() reads records in file order and keeps the id of the
 * last contact and of each earlier group, so data and member lines must follow their contact and
 * group. Calls are inserted only after the whole file is read.
 */
package com.mb.host;

/*
 * Stands in for the phone around the app under Robolectric: install() registers the contacts and
 * call-log provider stand-ins, fills them from sample-data.txt (on the class path; stubs/host is a test
 * resource root) and sets the SIM country (system property host.country, default "us"), which the app
 * reads to format numbers, and the SIM's voicemail number (the sample data's voicemail record); idle() lets the app's background work (AsyncTasks, the support loaders'
 * tasks, plain threads) and the main looper run until nothing is pending.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PhoneHost {

	/** Longest time one idle() waits for background work. */
	private static final long IDLE_LIMIT_MS = 10000;

	/** Plain threads alive before the app ran; idle() waits only for threads started since. */
	private static Set<Thread> threadsBefore;

	private PhoneHost() {
	}

	public static void install() {
		// Each run is a fresh process on a phone: the app's static caches start empty.
		com.mb.utils.Utils.prefs = null;
		com.mb.viewpager.ViewPagerStyle1Activity.noRecreate = false;
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		String country = System.getProperty("host.country", "us");
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setSimCountryIso(country);
		try (InputStream in = sampleData()) {
			load(app.getContentResolver(), in);
		} catch (IOException e) {
			throw new IllegalStateException("sample-data.txt: " + e, e);
		}
		threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	private static InputStream sampleData() throws IOException {
		InputStream in = PhoneHost.class.getResourceAsStream("/sample-data.txt");
		return in != null ? in : new FileInputStream(new File(System.getProperty("user.dir"), "stubs/host/sample-data.txt"));
	}

	/** Runs the main looper and waits for background work until both have been quiet for a few rounds. */
	public static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		if (threadsBefore == null) {
			threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		}
		long deadline = System.currentTimeMillis() + IDLE_LIMIT_MS;
		int quiet = 0;
		// Three quiet rounds in a row are required because a finished task can post to the main
		// looper or start more work, and any busy round resets the count. After IDLE_LIMIT_MS the
		// loop stops even if work is still running, and no error is raised.
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			main.idle();
			if (backgroundBusy() || !main.isIdle()) {
				quiet = 0;
			} else {
				quiet++;
			}
			try {
				Thread.sleep(quiet == 0 ? 5 : 2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		main.idle();
	}

	private static boolean backgroundBusy() {
		if (busy(AsyncTask.THREAD_POOL_EXECUTOR)) {
			return true;
		}
		try {
			Class<?> modern = Class.forName("android.support.v4.content.ModernAsyncTask");
			Executor loaders = ReflectionHelpers.getStaticField(modern, "THREAD_POOL_EXECUTOR");
			if (busy(loaders)) {
				return true;
			}
		} catch (ClassNotFoundException e) {
			// no support loaders on the class path
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads with the JVM's default Thread-N names count. A thread the app names
			// itself, or work on an executor other than the two pools checked above, is not waited
			// for.
			if (t.isAlive() && t.getName().matches("Thread-\\d+") && !threadsBefore.contains(t)) {
				return true;
			}
		}
		return false;
	}

	private static boolean busy(Executor executor) {
		if (executor instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
			return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
		}
		return false;
	}

	// ---- sample data ----

	private static final Map<String, Integer> PHONE_TYPES = types("home", Phone.TYPE_HOME, "mobile", Phone.TYPE_MOBILE,
			"work", Phone.TYPE_WORK, "other", Phone.TYPE_OTHER);
	private static final Map<String, Integer> EMAIL_TYPES = types("home", Email.TYPE_HOME, "work", Email.TYPE_WORK,
			"other", Email.TYPE_OTHER);
	private static final Map<String, Integer> POSTAL_TYPES = types("home", StructuredPostal.TYPE_HOME, "work",
			StructuredPostal.TYPE_WORK, "other", StructuredPostal.TYPE_OTHER);
	private static final Map<String, Integer> CALL_TYPES = types("in", CallLog.Calls.INCOMING_TYPE, "out",
			CallLog.Calls.OUTGOING_TYPE, "missed", CallLog.Calls.MISSED_TYPE, "voicemail", CallLog.Calls.VOICEMAIL_TYPE);

	private static Map<String, Integer> types(Object... pairs) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], (Integer) pairs[i + 1]);
		}
		return map;
	}

	private static int type(Map<String, Integer> types, String name, String line) {
		Integer type = types.get(name);
		if (type == null) {
			throw new IllegalArgumentException("sample-data.txt: unknown type \"" + name + "\" in: " + line);
		}
		return type;
	}

	/** Reads the records of sample-data.txt (format described at its top) into the two providers. */
	static void load(ContentResolver cr, InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Map<String, Long> groups = new HashMap<String, Long>();
		// The file lists calls newest first; they go in oldest first, so that, as on a phone, a later
		// call has a higher _id.
		List<ContentValues> calls = new ArrayList<ContentValues>();
		long contact = -1;
		long now = System.currentTimeMillis();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			ContentValues v = new ContentValues();
			switch (f[0]) {
				case "group":
					v.put(ContactsContract.Groups.TITLE, f[1]);
					v.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
					groups.put(f[1], ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, v)));
					break;
				case "contact": {
					String photo = null;
					for (int i = 2; i < f.length; i++) {
						if (f[i].equals("starred")) {
							v.put(ContactsContract.Contacts.STARRED, 1);
						} else if (f[i].startsWith("times_contacted=")) {
							v.put(ContactsContract.Contacts.TIMES_CONTACTED, Integer.parseInt(f[i].substring(16)));
						} else if (f[i].startsWith("photo=")) {
							photo = f[i].substring(6);
						}
					}
					contact = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
					int space = f[1].lastIndexOf(' ');
					data(cr, contact, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, f[1],
							StructuredName.GIVEN_NAME, space < 0 ? f[1] : f[1].substring(0, space),
							StructuredName.FAMILY_NAME, space < 0 ? null : f[1].substring(space + 1));
					if (photo != null) {
						ContentValues p = new ContentValues();
						p.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
						p.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
						p.put(Photo.PHOTO, png(Integer.parseInt(photo, 16)));
						cr.insert(ContactsContract.Data.CONTENT_URI, p);
					}
					break;
				}
				case "phone": {
					boolean isDefault = f.length > 3 && f[3].equals("default");
					data(cr, contact, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, f[1],
							Phone.TYPE, String.valueOf(type(PHONE_TYPES, f[2], line)),
							ContactsContract.Data.IS_PRIMARY, isDefault ? "1" : "0",
							ContactsContract.Data.IS_SUPER_PRIMARY, isDefault ? "1" : "0");
					break;
				}
				case "email":
					data(cr, contact, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, f[1],
							Email.TYPE, String.valueOf(type(EMAIL_TYPES, f[2], line)));
					break;
				case "website":
					data(cr, contact, Website.CONTENT_ITEM_TYPE, Website.URL, f[1],
							Website.TYPE, String.valueOf(Website.TYPE_HOMEPAGE));
					break;
				case "postal": {
					int comma = f[1].indexOf(',');
					data(cr, contact, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, f[1],
							StructuredPostal.TYPE, String.valueOf(type(POSTAL_TYPES, f[2], line)),
							StructuredPostal.STREET, comma < 0 ? f[1] : f[1].substring(0, comma).trim(),
							StructuredPostal.CITY, comma < 0 ? null : f[1].substring(comma + 1).trim());
					break;
				}
				case "nickname":
					data(cr, contact, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, f[1]);
					break;
				case "company":
					data(cr, contact, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, f[1],
							Organization.TYPE, String.valueOf(Organization.TYPE_WORK));
					break;
				case "member": {
					Long group = groups.get(f[1]);
					if (group == null) {
						throw new IllegalArgumentException("sample-data.txt: no group \"" + f[1] + "\" before: " + line);
					}
					data(cr, contact, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, String.valueOf(group));
					break;
				}
				case "call": {
					boolean unseen = f.length > 7 && f[7].equals("new");
					v.put(CallLog.Calls.NUMBER, f[1]);
					v.put(CallLog.Calls.TYPE, type(CALL_TYPES, f[2], line));
					// Call times are offsets from the moment of loading. For example, 1d2h gives
					// now minus 93,600,000 ms, so the log looks recent on whatever day the test
					// runs.
					v.put(CallLog.Calls.DATE, now - ago(f[3], line));
					v.put(CallLog.Calls.DURATION, Long.parseLong(f[4]));
					v.put(CallLog.Calls.CACHED_NAME, f[5].length() == 0 ? null : f[5]);
					if (f[6].length() > 0) {
						v.put(CallLog.Calls.CACHED_NUMBER_TYPE, type(PHONE_TYPES, f[6], line));
					}
					v.put(CallLog.Calls.NEW, unseen ? 1 : 0);
					v.put(CallLog.Calls.IS_READ, unseen ? 0 : 1);
					// The old special numbers of withheld (-2), unknown (-1) and payphone (-3) callers.
					v.put(CallLog.Calls.NUMBER_PRESENTATION, f[1].equals("-2") ? CallLog.Calls.PRESENTATION_RESTRICTED
							: f[1].equals("-1") ? CallLog.Calls.PRESENTATION_UNKNOWN
							: f[1].equals("-3") ? CallLog.Calls.PRESENTATION_PAYPHONE : CallLog.Calls.PRESENTATION_ALLOWED);
					calls.add(0, v);
					break;
				}
				case "voicemail":
					shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
							.setVoiceMailNumber(f[1]);
					break;
				default:
					throw new IllegalArgumentException("sample-data.txt: unknown record: " + line);
			}
		}
		for (ContentValues call : calls) {
			cr.insert(CallLog.Calls.CONTENT_URI, call);
		}
	}

	private static void data(ContentResolver cr, long contact, String mimetype, String... columnsAndValues) {
		if (contact < 0) {
			throw new IllegalArgumentException("sample-data.txt: a " + mimetype + " line before any contact");
		}
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
		v.put(ContactsContract.Data.MIMETYPE, mimetype);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			v.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private static final Pattern AGO = Pattern.compile("(\\d+)([dhm])");

	/** "1d2h" gives the milliseconds of one day and two hours. */
	private static long ago(String text, String line) {
		Matcher m = AGO.matcher(text);
		long ms = 0;
		int end = 0;
		while (m.find() && m.start() == end) {
			long n = Long.parseLong(m.group(1));
			ms += n * (m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L);
			end = m.end();
		}
		if (end == 0 || end != text.length()) {
			throw new IllegalArgumentException("sample-data.txt: bad time \"" + text + "\" in: " + line);
		}
		return ms;
	}

	/** A 96x96 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
