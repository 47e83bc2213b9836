/*
 * Formats phone numbers with libphonenumber on a background thread and writes the result into a
 * list-row TextView or a DigitsEditText. Results are cached in
 * ViewPagerStyle1Activity.PhoneNumberCache, a shared map from each unformatted number to a soft
 * reference to its formatted string. getfromCacheorRun shows a cached result at once, or shows the
 * raw number and queues a task. That task's doInBackground checks the cache again, formats with
 * FormatPhoneNumber and stores the result. onPostExecute then writes it, for a list row only if
 * the holder still shows the same position. FormatPhoneNumber parses against the SIM country,
 * turns the number into E.164 to find its own region, and lays it out in the user's original
 * grouping.
 */
package com.mb.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mb.viewpager.ViewPagerStyle1Activity;

import java.lang.ref.SoftReference;

public class PhoneNumberFormattingTask extends AsyncTask<Object,Uri,String> {

	private final TextView mTextView;
	private final DigitsEditText mDigTextView;
	private final String mPhoneNumber;
	private final Contact_ViewHolder mHolder;
	private final Activity activity;
	/**
	 * List position this row had when the task was built; onPostExecute compares it with the
	 * holder's current position so a recycled row doesn't receive another row's number.
	 */
	private final int mCursor_pos;
	/**
	 * Picks which holder field that check reads: 1 reads T9_Position, 2 to 4 read
	 * Recient_Position, and any other value, such as the 0 set by the dialer constructor, writes
	 * nothing to mTextView.
	 */
	private final int mScreen;
	
    public static final char PAUSE = ',';
    public static final char WAIT = ';';
    public static final char WILD = 'N';


	public PhoneNumberFormattingTask(Activity mActivity,TextView text, Contact_ViewHolder holder, int cursor_pos, String UnformatedPhoneNumber, int screen) {
		this.activity=mActivity;
		this.mTextView = text;
		this.mPhoneNumber = UnformatedPhoneNumber;
		mCursor_pos = cursor_pos;
		mDigTextView = null;
		mHolder =holder;
		mScreen = screen;
	}
	
	/**
	 * Dialer-field form: the Editable is copied to a String now, so later typing doesn't change
	 * what is formatted, and the null holder with screen 0 routes the result only to mDigTextView.
	 */
	public PhoneNumberFormattingTask(Activity mActivity,DigitsEditText text_PhoneNumber, Editable text) {
		this.activity=mActivity;
		this.mDigTextView = text_PhoneNumber;
		this.mPhoneNumber = text.toString();
		mCursor_pos = -1;
		mTextView = null;
		mHolder = null;
		mScreen = 0;
	}

	
	public static String getfromCache(String UnformatedPhoneNumber)
	{
		
		// Null means a miss both when the key is absent and when the soft reference's string has
		// been reclaimed by the garbage collector under memory pressure.
		String cached = null;
		
		if (ViewPagerStyle1Activity.PhoneNumberCache.containsKey(UnformatedPhoneNumber))
		{
			SoftReference<String> reference = ViewPagerStyle1Activity.PhoneNumberCache.get(UnformatedPhoneNumber);		
			cached = reference.get();
		}
		 return cached;
	}
	
	public static void getfromCacheorRun(Activity activity, TextView text, Contact_ViewHolder holder, int cursor_pos, String UnformatedPhoneNumber, int screen )
	{
		String number = getfromCache(UnformatedPhoneNumber);
		
		if (number !=null)
		{
			text.setText(number);
		}
		else
		{
			// The raw number is shown at once so the row never keeps text from an earlier binding
			// while the task waits in the queue.
			text.setText(UnformatedPhoneNumber);
			
			PhoneNumberFormattingTask task = new PhoneNumberFormattingTask(activity, text,  holder, cursor_pos,UnformatedPhoneNumber, screen);
			// The serial executor runs these tasks one at a time in submit order, so a long list
			// queues its numbers rather than formatting them in parallel.
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}	
	}

	@Override
	protected String doInBackground(Object... parameters) {


		 // Checked again because an earlier queued task for the same number may have filled the
		 // cache since this one was scheduled.
		 String FormattedNumber = getfromCache(mPhoneNumber);
			
			if (FormattedNumber == null)
			{
				
				FormattedNumber = FormatPhoneNumber(mPhoneNumber,  this.activity);				
				// A failed parse returns the input unchanged and that is cached too, so the same
				// number is not parsed again while the entry lives.
				ViewPagerStyle1Activity.PhoneNumberCache.put(mPhoneNumber, new SoftReference<String>(FormattedNumber) );


			}

		return FormattedNumber;
	}
	
	@Override
	protected void onPostExecute(String FormattedNumber){
		super.onPostExecute(FormattedNumber);
		
		if(!this.isCancelled())
		{

			if (mTextView != null)
			{
				if (mScreen== 1)
				{
				if (mHolder.T9_Position == mCursor_pos)
					mTextView.setText(FormattedNumber);
				}
				else if (mScreen == 2)
				{
					if (mHolder.Recient_Position == mCursor_pos)
						mTextView.setText(FormattedNumber);

				}
				else if (mScreen == 3)
				{
					if (mHolder.Recient_Position == mCursor_pos)
						mTextView.setText(FormattedNumber);
				}
				else if (mScreen == 4)
				{
					if (mHolder.Recient_Position == mCursor_pos)
						mTextView.setText(FormattedNumber);
				
				}
			}
	
			if (mDigTextView != null)
			{
				mDigTextView.setText(FormattedNumber);
			}
		}

	}
	
	/** True if c is a digit 0-9, '*', '#', '+' or the wild character */
    public static final boolean isDialable(char c) {
        // PAUSE and WAIT are not dialable, so a number holding either is returned untouched by the
        // three-argument formatNumber.
        return (c >= '0' && c <= '9') || c == '*' || c == '#'
                || c == '+' || c == WILD;
    }    
    /**
     * Service codes starting with # or * are returned as typed; parseAndKeepRawInput keeps the raw
     * input so formatInOriginalFormat can follow the user's grouping, and a parse failure yields
     * null.
     */
    public static String formatNumber(String phoneNumber, String defaultCountryIso) {
        String result = null;
        if (phoneNumber.startsWith("#") || phoneNumber.startsWith("*")) {
            result = phoneNumber;
            return result;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber pn;
        try {
            pn = util.parseAndKeepRawInput(phoneNumber, defaultCountryIso);
            result = util.formatInOriginalFormat(pn, defaultCountryIso);
        } catch (NumberParseException e) {
        	result = null;
        } 
        return result;
    }
	
    /**
     * Any non-dialable character returns the text as it is, so a number already holding a space or
     * '-' is not reformatted; a null from the two-argument overload also falls back to the text.
     */
    public static String formatNumber(String text, String phoneNumberE164, String defaultCountryIso) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            if (!isDialable(text.charAt(i))) {
                return text;
            }
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // An E.164 value needs '+' and at least one digit; its region overrides the default, so
        // +44 7911 123456 is laid out for GB even with a US SIM.
        if (phoneNumberE164 != null && phoneNumberE164.length() >= 2
            && phoneNumberE164.charAt(0) == '+') {
            try {
                // The number to format might belong to a different region.
                Phonenumber.PhoneNumber pn = util.parse(phoneNumberE164, defaultCountryIso);
                String regionCode = util.getRegionCodeForNumber(pn);
                if (!TextUtils.isEmpty(regionCode)) {
                    defaultCountryIso = regionCode;
                }
            } catch (NumberParseException e) {
            }
        }
        String result =  formatNumber(text, defaultCountryIso);
        return result != null ? result : text;
    }    
    	
	 public static String FormatPhoneNumber (String Number, Context context)
	{
		
		String FormattedPhoneString = Number;

		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try
		{
			// The SIM's ISO code is lower case, such as "us", and is upper-cased to the region
			// code form libphonenumber uses; on a parse failure the input is returned unchanged.
			Phonenumber.PhoneNumber p = phoneUtil.parse(Number,  countryCode.toUpperCase());
			String e164 =phoneUtil.format(p, PhoneNumberUtil.PhoneNumberFormat.E164);

			FormattedPhoneString = formatNumber(Number,e164, countryCode.toUpperCase());
		}
		catch(NumberParseException e)
		{
			
		}
		return FormattedPhoneString;
	}

	 
	 
	 public static String FormatPhoneNumberE164 (String Number, Context context)
		{
			
			String FormattedPhoneString = Number;

			if (Number != null && Number != "")
			{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getSimCountryIso();
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			try
			{
				Phonenumber.PhoneNumber p = phoneUtil.parse(Number,  countryCode.toUpperCase());
				// E.164 is '+', the country code and the national number with no separators, e.g.
				// (650) 253-0000 with a US SIM gives +16502530000.
				String e164 =phoneUtil.format(p, PhoneNumberUtil.PhoneNumberFormat.E164);

				FormattedPhoneString = e164;
			}
			catch(NumberParseException e)
			{
				
			}
			}
			else
			{
				// A null number yields an empty string rather than null.
				FormattedPhoneString ="";
			}
			return FormattedPhoneString;
		}

}
