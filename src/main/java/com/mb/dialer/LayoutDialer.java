package com.mb.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mb.recients.EndlessListView;
import com.mb.recients.ReadRecientListAsyncTask;
import com.mb.recients.RecientListAdapter;
import com.mb.recients.RecientStock;
import com.mb.settings.SpeedialContactPickActivity;
import com.mb.swipedial.donate.R;
import com.mb.utils.DB;
import com.mb.utils.DigitsEditText;
import com.mb.utils.PhoneNumberFormattingTask;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.util.ArrayList;

/**
 * The dial pad tab: keypad, digits, T9 search of the phone numbers, and the recent calls under the
 * keypad while no digits are typed.
 */
public class LayoutDialer extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		EndlessListView.EndlessListener {

	static Context context;
	static LayoutDialer instance;

	private static final String KEYS = "0123456789*#";
	private static final int[] KEY_IDS = { R.id.dial_bnt_0, R.id.dial_bnt_1, R.id.dial_bnt_2,
			R.id.dial_bnt_3, R.id.dial_bnt_4, R.id.dial_bnt_5, R.id.dial_bnt_6, R.id.dial_bnt_7,
			R.id.dial_bnt_8, R.id.dial_bnt_9, R.id.dial_bnt_star, R.id.dial_bnt_hash };
	private static final int[] KEY_IMAGES = { R.drawable.dial_num_0_wht, R.drawable.dial_num_1_wht,
			R.drawable.dial_num_2_wht, R.drawable.dial_num_3_wht, R.drawable.dial_num_4_wht,
			R.drawable.dial_num_5_wht, R.drawable.dial_num_6_wht, R.drawable.dial_num_7_wht,
			R.drawable.dial_num_8_wht, R.drawable.dial_num_9_wht, R.drawable.dial_num_star_wht,
			R.drawable.dial_num_pound_wht };
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
			ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };
	/** The letters of keys 2..9 */
	private static final int[] T9_SEARCH = { 0, 0, R.string.T9_2_search, R.string.T9_3_search,
			R.string.T9_4_search, R.string.T9_5_search, R.string.T9_6_search, R.string.T9_7_search,
			R.string.T9_8_search, R.string.T9_9_search };
	private static final int TONE_LENGTH_MS = 150;
	private static final int SPEED_DIAL_REQUEST = 1;
	private static final int ITEM_PER_REQUEST = 50;

	ViewGroup root;
	DigitsEditText Text_PhoneNumber;
	View layout_dialpad;
	EndlessListView lst;
	T9CursorAdapter t9adapter;
	RecientListAdapter adapter1;
	ArrayList<RecientStock> recientstock;
	ToneGenerator mToneGenerator;
	StartPhoneCall Dialer = new StartPhoneCall();

	/** The dialable characters of the digits field; the T9 query is made from them. */
	String mPattern = "";
	int amount_read = 0;
	boolean firstrun = true;

	/** Factory method; the context is kept as the other tabs keep theirs. */
	public static Fragment newInstance(Context ctx) {
		context = ctx;
		instance = new LayoutDialer();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Utils.DialerOneHanded && Utils.DialerRightHanded) {
			root = (ViewGroup) inflater.inflate(R.layout.layout_dialer_right_hand, null);
		} else {
			root = (ViewGroup) inflater.inflate(R.layout.layout_dialer, null);
		}
		Text_PhoneNumber = (DigitsEditText) root.findViewById(R.id.text_DialerNumber);
		layout_dialpad = root.findViewById(R.id.layout_dialpad);
		Utils.SetPhoneandT9TextColor(Text_PhoneNumber, getActivity());

		int keyColor = Utils.prefGetInt("perf_dialer_color_picker2",
				getResources().getColor(R.color.perf_dialer_color_picker2), context);
		for (int i = 0; i < KEY_IDS.length; i++) {
			ImageButton key = (ImageButton) root.findViewById(KEY_IDS[i]);
			key.setTag(i);
			// the key images are drawn white; keys 2..9 get their letters drawn on
			SetupDialPadTask.getfromCacheorRun(getActivity(), getActivity(), KEY_IMAGES[i], Color.WHITE,
					keyColor, i, key, false, false);
			key.setOnClickListener(keyListener);
			if (i >= 1 && i <= 9) {
				key.setOnLongClickListener(keyLongListener);
			}
		}

		int menuColor = Utils.prefGetInt("pref_dialer_menu_color",
				getResources().getColor(R.color.pref_dialer_menu_color), context);
		final ImageButton btn_call = (ImageButton) root.findViewById(R.id.btn_call);
		final ImageButton btn_delete = (ImageButton) root.findViewById(R.id.btn_delete);
		final ImageButton btn_menu = (ImageButton) root.findViewById(R.id.btn_menu);
		SetupDialPadTask.getfromCacheorRun(getActivity(), getActivity(), R.drawable.ic_dial_action_call,
				menuColor, menuColor, 0, btn_call, false, true);
		SetupDialPadTask.getfromCacheorRun(getActivity(), getActivity(), R.drawable.ic_dial_action_delete,
				menuColor, menuColor, 0, btn_delete, false, true);
		SetupDialPadTask.getfromCacheorRun(getActivity(), getActivity(), R.drawable.ic_menu_overflow_solid,
				menuColor, menuColor, 0, btn_menu, false, true);

		btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.vibrate(getActivity());
				String number = Text_PhoneNumber.getText().toString();
				Dialer.dial(getActivity(), DB.getContactIdFromNumber(getActivity(), number), number, false, true);
			}
		});
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.vibrate(getActivity());
				String digits = dialable(Text_PhoneNumber.getText());
				if (digits.length() > 0) {
					Text_PhoneNumber.setText(digits.substring(0, digits.length() - 1));
					formatDigits();
				}
			}
		});
		btn_delete.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Utils.vibrate(getActivity());
				resetDialpad();
				return true;
			}
		});
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.vibrate(getActivity());
				new sdmenu(getActivity(), true, Text_PhoneNumber, btn_menu).CreateMenu();
			}
		});
		// a tap on the digits brings back the keypad that a drag of the list hid
		Text_PhoneNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDialer(true);
			}
		});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lst = (EndlessListView) root.findViewById(R.id.foundContacts);
		// the recent calls task gives the dial pad's list no listener; the list needs one for its drags
		lst.setListener(this);
		recientstock = new ArrayList<RecientStock>();
		adapter1 = new RecientListAdapter(getActivity(), lst, recientstock,
				Utils.convertDpToPixel(60.0f, getActivity()), RecientListAdapter.screen_dialer);
		t9adapter = new T9CursorAdapter(getActivity(), null, lst, this);

		Text_PhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// formatting changes the text but not its digits
				String digits = dialable(s);
				if (!digits.equals(mPattern)) {
					mPattern = digits;
					search();
				}
			}
		});
		search();
	}

	@Override
	public void onResume() {
		super.onResume();
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, Utils.TONE_RELATIVE_VOLUME);

		// a number handed to the main screen by an intent
		String number = Utils.prefGetstring("phone_intent", "", context);
		if (!number.equals("")) {
			Utils.prefputstring("phone_intent", "", context);
			Text_PhoneNumber.setText(number);
			formatDigits();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mToneGenerator.release();
		mToneGenerator = null;
	}

	View.OnClickListener keyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int key = (Integer) v.getTag();
			Utils.vibrate(getActivity());
			if (Utils.mDTMFToneEnabled) {
				if (Utils.playStock) {
					mToneGenerator.startTone(TONES[key], TONE_LENGTH_MS);
				} else {
					v.playSoundEffect(SoundEffectConstants.CLICK);
				}
			}
			Text_PhoneNumber.append(KEYS.substring(key, key + 1));
			formatDigits();
		}
	};

	/** A long press on 1 calls the voicemail, on 2..9 the key's speed dial. */
	View.OnLongClickListener keyLongListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int key = (Integer) v.getTag();
			Utils.vibrate(getActivity());
			if (key == 1) {
				Dialer.dialVoicemail(getActivity());
				return true;
			}
			// no number stored for the key (or its contact is gone): pick one
			String number = DB.get_PhoneNumberFromContactDataID(getActivity(), speeddial().getInt(String.valueOf(key), -1));
			if (number.equals("")) {
				Intent intent = new Intent(getActivity(), SpeedialContactPickActivity.class);
				intent.putExtra("number", String.valueOf(key));
				startActivityForResult(intent, SPEED_DIAL_REQUEST);
			} else {
				Dialer.dial(getActivity(), DB.getContactIdFromNumber(getActivity(), number), number, false, true);
			}
			return true;
		}
	};

	/**
	 * Speed dials: the Contact_Data_ID (phone row id) of each key, under the key. Kept apart from the
	 * settings, whose changes recreate the main screen.
	 */
	SharedPreferences speeddial() {
		return getActivity().getSharedPreferences("speeddial", Context.MODE_PRIVATE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SPEED_DIAL_REQUEST && resultCode == Activity.RESULT_OK) {
			String key = data.getStringExtra("number");
			int id = data.getIntExtra("Contact_Data_ID", -1);
			// -1 is the picker's "remove speed dial" row
			if (id == -1) {
				speeddial().edit().remove(key).commit();
			} else {
				speeddial().edit().putInt(key, id).commit();
			}
		}
	}

	static String dialable(CharSequence text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (PhoneNumberFormattingTask.isDialable(text.charAt(i))) {
				sb.append(text.charAt(i));
			}
		}
		return sb.toString();
	}

	/** Formats the typed digits; the task writes them back to the digits field. */
	void formatDigits() {
		new PhoneNumberFormattingTask(getActivity(), Text_PhoneNumber,
				new SpannableStringBuilder(dialable(Text_PhoneNumber.getText()))).execute();
	}

	/** Typed digits list their T9 matches; with none, the recent calls show if the setting asks. */
	void search() {
		if (mPattern.length() > 0) {
			getLoaderManager().restartLoader(0, null, this);
		} else if (Utils.mShowRecentCalls) {
			loadData(true);
		} else {
			getLoaderManager().destroyLoader(0);
		}
	}

	public void resetDialpad() {
		Text_PhoneNumber.setText("");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// each key matches itself or, in a name, one of its letters: "27" gives [aAbBcC2][pPqQrRsS7]
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < mPattern.length(); i++) {
			char c = mPattern.charAt(i);
			String letters = "";
			if (c >= '2' && c <= '9') {
				letters = getString(T9_SEARCH[c - '0']);
			}
			name.append('[').append(letters.toLowerCase()).append(letters.toUpperCase()).append(c).append(']');
		}
		String[] projection = new String[] { Phone._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Data.LOOKUP_KEY, Phone.TYPE, Phone.LABEL, Phone.NUMBER,
				ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.PHOTO_URI };
		String selection = ContactsContract.Contacts.DISPLAY_NAME + " GLOB ? OR REPLACE(REPLACE(REPLACE(REPLACE("
				+ Phone.NUMBER + ", '-', ''), ' ', ''), '(', ''), ')', '') LIKE ?";
		String sort = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		if (Utils.T9sortbymostcontacted) {
			sort = ContactsContract.Contacts.TIMES_CONTACTED + " DESC, " + sort;
		}
		return new CursorLoader(getActivity(), Phone.CONTENT_URI, projection, selection,
				new String[] { name + "*", "%" + mPattern + "%" }, sort);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		t9adapter.swapCursor(data);
		// the list shows the matches in place of the recent calls
		if (mPattern.length() > 0 && lst.getAdapter() != t9adapter) {
			lst.setAdapter(t9adapter);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		t9adapter.swapCursor(null);
	}

	/** Reads the recent calls into the list: 10 at first, then 50 more each time its end shows. */
	@Override
	public void loadData(boolean reset) {
		// the list shows T9 matches: nothing to load
		if (mPattern.length() > 0 || !Utils.mShowRecentCalls) {
			lst.finishedload();
			return;
		}
		if (reset || firstrun) {
			firstrun = false;
			amount_read = 10;
		} else {
			amount_read += ITEM_PER_REQUEST;
		}
		new ReadRecientListAsyncTask(getActivity(), lst, this, recientstock, adapter1, true,
				amount_read, reset) {
			@Override
			protected void onPostExecute(Object result) {
				// digits typed while the calls were read: the list keeps their matches
				if (mPattern.length() == 0) {
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	/** false (a drag of the list) hides the keypad, true shows it again. */
	@Override
	public void toggleDialer(Boolean boo) {
		layout_dialpad.setVisibility(boo ? View.VISIBLE : View.GONE);
	}
}
