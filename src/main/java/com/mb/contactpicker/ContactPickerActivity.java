/*
 * Adapts a cursor of contact data rows to list rows that each show a phone number formatted by
 * PhoneNumberFormattingTask, a localized type label and a checkbox ticked for the contact's
 * super-primary number. newView inflates and fills a fresh row, and bindView refills a recycled
 * row from the current cursor position. Both read the same three columns and share
 * convertTypetoFriendly for the label.
 */
package com.mb.contactpicker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mb.swipedial.donate.R;
import com.mb.utils.PhoneNumberFormattingTask;

public class ContactPickerActivity extends CursorAdapter {
    
	private Cursor iCursor;
	public String lookupKey;
	private final LayoutInflater iInflater;
	private Context iContext;
	
    public ContactPickerActivity(Context context, Cursor c) {
        super (context, c);
        iInflater = LayoutInflater.from(context);
        iContext = context;
    }

    /**
     * Refreshes the number, type label and default checkbox on a row being reused for another
     * cursor row.
     */
    @Override
    public void bindView(View view, Context aContext, Cursor aCursor) {
    	TextView contact_pick_number = (TextView) view.findViewById(R.id.contact_pick_number);
    	TextView contact_pick_type = (TextView) view.findViewById(R.id.contact_pick_type);
    	final CheckBox default_contact_number = (CheckBox) view.findViewById(R.id.checkBox1);
    	boolean is_super_primary=false;
    	// Cleared first because a recycled row may still show the tick from the number it last
    	// displayed, and the check below only ever sets it.
    	default_contact_number.setChecked(false);
    	
		// data1 and data2 are the generic ContactsContract data columns, holding the number and
		// the numeric type code on phone rows; the cast requires the row's context to be an
		// Activity.
		contact_pick_number.setText(PhoneNumberFormattingTask.FormatPhoneNumber(aCursor.getString(aCursor.getColumnIndex("data1")), ((Activity) view.getContext())));
		contact_pick_type.setText(convertTypetoFriendly(aCursor.getString(aCursor.getColumnIndex("data2"))));
		
    	is_super_primary=aCursor.getInt(aCursor.getColumnIndex("is_super_primary"))==1;
		if (is_super_primary){
			default_contact_number.setChecked(true);
		}		
    }

    @Override
    public View newView(Context context,Cursor aCursor,ViewGroup parent) {
    	
	    boolean is_super_primary=false;
    	final View v = iInflater.inflate(R.layout.contact_picker_listview_detail_tab,parent,false);
		
    	String number = null;
    	String type = null;
    	
    	number=aCursor.getString(aCursor.getColumnIndex("data1"));
    	type=aCursor.getString(aCursor.getColumnIndex("data2"));
    	
		TextView contact_pick_number = (TextView) v.findViewById(R.id.contact_pick_number);
		if (contact_pick_number!=null){
			contact_pick_number.setText(PhoneNumberFormattingTask.FormatPhoneNumber(number, ((Activity) v.getContext())));
		}
		TextView contact_pick_type = (TextView) v.findViewById(R.id.contact_pick_type);
		if (contact_pick_type!=null){
			contact_pick_type.setText(convertTypetoFriendly(type));
		}

		// The layout must provide checkBox1, since this view is used without the null check the
		// text views get.
		CheckBox default_contact_number = (CheckBox) v.findViewById(R.id.checkBox1);
		default_contact_number.setChecked(false);
		is_super_primary=aCursor.getInt(aCursor.getColumnIndex("is_super_primary"))==1;			
		if (is_super_primary){
			default_contact_number.setChecked(true);
		}		
	    
    	return v;
    }
    
	/**
	 * Maps a phone type code held as a decimal string to a localized label, defaulting to the
	 * 'other' string. For example "2" (TYPE_MOBILE) yields the mobile label and "17"
	 * (TYPE_WORK_MOBILE) the work-mobile one, while "7" or "-1" keep 'other'; text that is not an
	 * integer makes parseInt throw NumberFormatException.
	 */
	public String convertTypetoFriendly(String type){
		String s_phonetype=iContext.getResources().getString(R.string.phone_type_other); //default
		int type_n = Integer.parseInt(type);
        if (type_n>-1){
        	switch (type_n){
        		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
        			s_phonetype=iContext.getResources().getString(R.string.phone_type_mobile);
        		break;
        		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
        			s_phonetype=iContext.getResources().getString(R.string.phone_type_work);
        		break;
        		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
        			s_phonetype=iContext.getResources().getString(R.string.phone_type_home);
        		break;
        		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
        			s_phonetype=iContext.getResources().getString(R.string.phone_type_workmobile);
        		break;
        	}
        }
		return s_phonetype;
	}

}
