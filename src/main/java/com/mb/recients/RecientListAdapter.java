/*
 * Binds the shared recientstock list to a ListView, one row per entry, and reuses rows through a
 * Contact_ViewHolder kept in each row's tag. The constructor sets the list's tap and long-press
 * listeners, so making the adapter takes over those listeners of the given list. Both listeners
 * look up the entry in recientstock by position. getView fills a row and starts the
 * number-formatting and photo tasks for it. The popup menu can delete calls from the call log and
 * then remove their rows from the same list the owner fills, calling notifyDataSetChanged itself.
 */
package com.mb.recients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mb.contactpicker.ContactPickerViewpager;
import com.mb.recients.callstats.CallStatsViewpager;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeResources;
import com.mb.utils.ContactPhotoManager;
import com.mb.utils.Contact_ViewHolder;
import com.mb.utils.DB;
import com.mb.utils.PhoneNumberFormattingTask;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;
import com.u1aryz.android.lib.newpopupmenu.MenuItem;
import com.u1aryz.android.lib.newpopupmenu.PopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Draws the RecientStock rows of the recent calls tab, the dial pad's recent calls and the caller
 * details' list of all calls. A tap opens the caller details, a long press the row's menu.
 * The screen values are the ones PhoneNumberFormattingTask checks against Recient_Position.
 */
public class RecientListAdapter extends BaseAdapter {

	/**
	 * Screen codes handed to PhoneNumberFormattingTask with every row; the adapter keeps the one
	 * it was built with in screen and does nothing else with it.
	 */
	public static final int screen_calllog = 2;
	public static final int screen_callstats = 3;
	public static final int screen_dialer = 4;

	Activity activity;
	ListView lst;
	ArrayList<RecientStock> recientstock;
	/**
	 * Minimum row height in pixels, also passed to the photo task as the size to load.
	 */
	int rowHeight;
	int screen;
	private final LayoutInflater iInflater;
	private final ContactPhotoManager mPhotoLoader;
	StartPhoneCall Dialer = new StartPhoneCall();

	/**
	 * The list is kept by reference, so rows the owner adds and rows the menu removes are the same
	 * rows; the owner still has to call notifyDataSetChanged after its own changes.
	 */
	public RecientListAdapter(Activity activity, ListView lst, ArrayList<RecientStock> recientstock, int rowHeight, int screen) {
		this.activity = activity;
		this.lst = lst;
		this.recientstock = recientstock;
		this.rowHeight = rowHeight;
		this.screen = screen;
		iInflater = LayoutInflater.from(activity);
		mPhotoLoader = ContactPhotoManager.getInstance(activity);

		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utils.vibrate(activity);
				showCallerDetails(recientstock.get(position));
			}
		});

		// Returning true consumes the long press, so no tap follows it.
		lst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Utils.vibrate(activity);
				showMenu(view, recientstock.get(position));
				return true;
			}
		});
	}

	@Override
	public int getCount() {
		return recientstock.size();
	}

	@Override
	public Object getItem(int position) {
		return recientstock.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever a row is removed or inserted above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact_ViewHolder sv;
		// Only new rows are inflated and looked up; reused rows take the holder from their tag, so
		// everything below has to be set on every call or it keeps the previous caller's value.
		if (convertView == null) {
			convertView = iInflater.inflate(R.layout.listview_detail_tab_recient_list, parent, false);
			convertView.setMinimumHeight(rowHeight);
			sv = new Contact_ViewHolder();
			sv.Recient_photo = (ImageView) convertView.findViewById(R.id.recient_contact_photo);
			sv.Recient_name = (TextView) convertView.findViewById(R.id.recient_contact_name);
			sv.Recient_number_type = (TextView) convertView.findViewById(R.id.recient_contact_number_type);
			sv.Recient_number = (TextView) convertView.findViewById(R.id.recient_contact_number);
			sv.Recient_calltypephoto = (ImageView) convertView.findViewById(R.id.recient_calltype_photo);
			sv.Recient_calltypephoto2 = (ImageView) convertView.findViewById(R.id.recient_calltype_photo2);
			sv.Recient_calltypephoto3 = (ImageView) convertView.findViewById(R.id.recient_calltype_photo3);
			sv.Recient_calltypephoto4 = (ImageView) convertView.findViewById(R.id.recient_calltype_photo4);
			sv.Recient_calltypephoto5 = (ImageView) convertView.findViewById(R.id.recient_calltype_photo5);
			sv.Recient_date = (TextView) convertView.findViewById(R.id.recient_date);
			sv.Recient_duration = (TextView) convertView.findViewById(R.id.recient_duration);
			sv.Recient_call_button = (ImageButton) convertView.findViewById(R.id.recents_call_button);
			sv.Recient_call_clickarea = (RelativeLayout) convertView.findViewById(R.id.recents_call_button_clickarea);
			sv.Recient_dash_div = (ImageButton) convertView.findViewById(R.id.recent_dash_div);
			sv.Recient_dash_div.setBackgroundDrawable(ThemeResources.GetDrawable(activity, ThemeResources.ic_divider_dashed_large_holo_dark));
			convertView.setTag(sv);
		} else {
			sv = (Contact_ViewHolder) convertView.getTag();
		}
		final RecientStock stock = recientstock.get(position);
		// Recorded before the number and photo tasks below start, which get the same position with
		// the holder.
		sv.Recient_Position = position;

		String name = stock.getName();
		if (name == null || name.equals(""))
			name = activity.getResources().getString(R.string.unknown_caller);
		// numberOfCallsInGroup counts the calls beyond the first, so 2 shows as "Name (3)", and 0
		// shows the plain name.
		if (stock.getNumberOfCallsInGroup() > 0)
			sv.Recient_name.setText(name + " (" + (stock.getNumberOfCallsInGroup() + 1) + ")");
		else
			sv.Recient_name.setText(name);
		Utils.SetRecentTextColor(sv.Recient_name, activity);

		final String number = stock.getNumber();
		// A null number or "-2" shows the withheld text and skips formatting.
		if (number == null || number.equals("-2"))
			sv.Recient_number.setText(activity.getResources().getString(R.string.whithheld_number));
		else
			PhoneNumberFormattingTask.getfromCacheorRun(activity, sv.Recient_number, sv, position, number, screen);
		Utils.SetRecentTextHighLightColor(sv.Recient_number, activity);

		// The custom label's first letter, else the stock type's; a number of no contact has none
		String type = "";
		// A custom label "Work phone" gives "W: ", and a stock type gives the letter from
		// DB.getTypeSingleChar; with neither, the field is emptied so a reused row drops its old
		// type.
		if (stock.getNumberLabel() != null && stock.getNumberLabel().length() > 0)
			type = stock.getNumberLabel().substring(0, 1);
		else if (stock.getNumberType() != 0)
			type = DB.getTypeSingleChar(activity, String.valueOf(stock.getNumberType()));
		sv.Recient_number_type.setText(type.equals("") ? "" : type + ": ");
		Utils.SetRecentTextHighLightColor(sv.Recient_number_type, activity);

		int[] types = { stock.getCallType0(), stock.getCallType1(), stock.getCallType2(),
				stock.getCallType3(), stock.getCallType4() };
		ImageView[] icons = { sv.Recient_calltypephoto, sv.Recient_calltypephoto2, sv.Recient_calltypephoto3,
				sv.Recient_calltypephoto4, sv.Recient_calltypephoto5 };
		// Five slots for the run's call types; a 0 hides its slot with GONE so the remaining icons
		// close up, and each other value picks its icon through CallTypeIcon.
		for (int i = 0; i < icons.length; i++) {
			if (types[i] == 0) {
				icons[i].setVisibility(View.GONE);
			} else {
				icons[i].setImageResource(CallTypeIcon(types[i]));
				icons[i].setVisibility(View.VISIBLE);
			}
		}

		sv.Recient_date.setText(CallDateFriendly(stock.getDate()));
		Utils.SetRecentTextHighLightColor(sv.Recient_date, activity);
		sv.Recient_duration.setText(CallDurationFriendly(stock.getDuration()));
		Utils.SetRecentTextHighLightColor(sv.Recient_duration, activity);

		// The default picture first, so a reused row never shows another caller's photo
		mPhotoLoader.loadThumbnail(sv.Recient_photo, 0, false, name);
		// The task then loads the real photo for this position at rowHeight.
		new RecientImageLoadTask(activity, mPhotoLoader, position, sv, Uri.parse(""), sv.Recient_photo, 1,
				rowHeight, number, name).execute();

		// Numbers of no contact give id 0 and the tap does nothing; otherwise the contact opens in
		// ContactPickerViewpager in edit mode.
		sv.Recient_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.vibrate(activity);
				int coId = DB.getContactIdFromNumber(activity, number);
				if (coId == 0)
					return;
				Intent intent = new Intent(activity, ContactPickerViewpager.class);
				intent.putExtra("EditMode", true);
				intent.putExtra("DialAfter", true);
				intent.putExtra("lookup_key", DB.getLookupKeyFromContactId(activity, (long) coId));
				activity.startActivity(intent);
			}
		});

		// One listener serves both the small button and its larger click area, and it dials
		// straight away.
		View.OnClickListener dial = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.vibrate(activity);
				Dialer.dial(activity, DB.getContactIdFromNumber(activity, number), number, false, true);
			}
		};
		sv.Recient_call_button.setOnClickListener(dial);
		sv.Recient_call_clickarea.setOnClickListener(dial);

		return convertView;
	}

	/**
	 * Opens CallStatsViewpager for the row's number with the call log ids of its calls.
	 */
	void showCallerDetails(RecientStock stock) {
		// Gathers what CallStatsViewpager needs from the entry, then starts it from the hosting
		// activity.
		int coId = DB.getContactIdFromNumber(activity, stock.getNumber());
		String lookupKey = stock.getLookupKey();
		// The entry's own lookup key wins; failing that it is found from the contact id, and a
		// number of no contact passes an empty key.
		if (lookupKey == null)
			lookupKey = (coId == 0) ? "" : DB.getLookupKeyFromContactId(activity, (long) coId);
		Intent intent = new Intent(activity, CallStatsViewpager.class);
		intent.putExtra("lookupKey", lookupKey);
		intent.putExtra("name", stock.getName());
		intent.putExtra("number", stock.getNumber());
		intent.putExtra("numberE164", stock.getNumberE164());
		intent.putExtra("ContactID", coId);
		// Every call log id of the run goes along, so the details screen can list each call of the
		// group.
		intent.putStringArrayListExtra("calllogids", new ArrayList<String>(stock.getCallLogIDs()));
		intent.putExtra("HostingActivity", activity.getClass().getSimpleName());
		activity.startActivity(intent);
	}

	/**
	 * Builds a popup titled with the caller's name, or the unknown-caller text, and shows it
	 * anchored to the long-pressed row.
	 */
	void showMenu(View view, final RecientStock stock) {
		String name = stock.getName();
		if (name == null || name.equals(""))
			name = activity.getResources().getString(R.string.unknown_caller);
		final String number = stock.getNumber();

		PopupMenu menu = new PopupMenu(activity);
		menu.setHeaderTitle(activity.getResources().getString(R.string.recient_actions_for) + " " + name);
		menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(MenuItem item) {
				Utils.vibrate(activity);
				// The cases are the ids given to menu.add below, so an entry's id and its case
				// must change together.
				switch (item.getItemId()) {
				case 0:
					Dialer.dial(activity, DB.getContactIdFromNumber(activity, number), number, false, false);
					break;
				case 1:
					Dialer.sendText(activity, number);
					break;
				case 2:
					Dialer.addcontactwithphonenymber(activity, number);
					break;
				case 3:
					// Deletes each call of the run from the call log, then drops the row from the
					// shared list and redraws.
					for (String id : stock.getCallLogIDs())
						DB.ClearARecentCallInfo(activity, id);
					recientstock.remove(stock);
					notifyDataSetChanged();
					break;
				case 4:
					// Needs a yes in the dialog; only then are the whole call log and the list
					// cleared.
					new AlertDialog.Builder(activity)
							.setTitle(R.string.delete_all)
							.setMessage(R.string.delete_all_confim_text)
							.setNegativeButton(R.string.no, null)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DB.ClearAllRecentCallInfo(activity);
									recientstock.clear();
									notifyDataSetChanged();
								}
							}).show();
					break;
				case 5:
					showCallerDetails(stock);
					break;
				}
			}
		});
		menu.add(0, R.string.call_contact).setIcon(ThemeResources.GetDrawable(activity, ThemeResources.menu_badge_action_call));
		menu.add(1, R.string.sms_contact).setIcon(ThemeResources.GetDrawable(activity, ThemeResources.menu_badge_action_sms));
		menu.add(2, R.string.add_to_contact).setIcon(ThemeResources.GetDrawable(activity, ThemeResources.ic_add_contact_holo_dark));
		menu.add(3, R.string.remove_from_recent_calls).setIcon(ThemeResources.GetDrawable(activity, ThemeResources.menu_badge_clear_call));
		menu.add(4, R.string.clear_all_recent_calls).setIcon(ThemeResources.GetDrawable(activity, ThemeResources.menu_badge_ic_clear_all_calls));
		menu.add(5, R.string.caller_details).setIcon(ThemeResources.GetDrawable(activity, ThemeResources.menu_badge_call_stats));
		menu.show(view);
	}

	/**
	 * Maps a call log type to its icon; RecientCursorAdapter.VOICEMAIL_TYPE has its own icon and
	 * any unknown type falls to the abort icon.
	 */
	static int CallTypeIcon(int type) {
		switch (type) {
		case Calls.INCOMING_TYPE:
			return R.drawable.ic_call_incoming_holo_dark;
		case Calls.OUTGOING_TYPE:
			return R.drawable.ic_call_outgoing_holo_dark;
		case Calls.MISSED_TYPE:
			return R.drawable.ic_call_missed_holo_dark;
		case RecientCursorAdapter.VOICEMAIL_TYPE:
			return R.drawable.ic_call_voicemail_holo_dark;
		default:
			return R.drawable.ic_call_abort_holo_dark;
		}
	}

	/**
	 * "1 minute ago" under a minute, then minutes or hours ago with the time, and the date (no
	 * year) with the time from a day on; the clock follows pref_24_hour_format.
	 */
	String CallDateFriendly(long calldate) {
		// "H:mm" gives 14:05; "ah:mm" puts the AM/PM marker first, as in PM2:05.
		String time = new SimpleDateFormat(Utils.prefGetBoolean("pref_24_hour_format", false, activity) ? "H:mm" : "ah:mm")
				.format(new Date(calldate));
		long diff = System.currentTimeMillis() - calldate;
		// Anything under 60000 ms, including a call dated a little in the future (negative diff),
		// reads as one minute ago, with no time.
		if (diff < 60000)
			return "1 " + activity.getResources().getString(R.string.minute_ago);
		// 25 minutes, 1,500,000 ms, gives 1500000 / 60000 = 25 minutes ago plus the time.
		if (diff < 3600000)
			return (diff / 60000) + " " + activity.getResources().getString(R.string.minutes_ago) + ", " + time;
		// From 60 to just under 120 minutes, so 90 minutes reads as 1 hour ago.
		if (diff < 7200000)
			return "1 " + activity.getResources().getString(R.string.hour_ago) + ", " + time;
		// Whole hours by integer division: 150 minutes, 9,000,000 ms, gives 2 hours ago.
		if (diff < 86400000)
			return (diff / 3600000) + " " + activity.getResources().getString(R.string.hours_ago) + ", " + time;
		// The short date without its year, as RecientCursorAdapter shows it
		String yearless = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT))
				.toPattern().replaceAll("\\W?[Yy]+\\W?", "");
		return new SimpleDateFormat(yearless).format(new Date(calldate)) + ", " + time;
	}

	/**
	 * Seconds under a minute, whole minutes from there; 0 is a call not answered.
	 */
	String CallDurationFriendly(int duration) {
		// Any duration of exactly 0 seconds shows the not-answered text.
		if (duration == 0)
			return activity.getResources().getString(R.string.not_answered);
		if (duration < 60)
			return duration + " " + activity.getResources().getString(R.string.secs);
		// Whole minutes rounded down: 125 seconds gives 2 mins, 59 seconds stays 59 secs.
		return TimeUnit.SECONDS.toMinutes(duration) + " " + activity.getResources().getString(R.string.mins);
	}
}
