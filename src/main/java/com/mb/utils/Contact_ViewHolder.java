/*
 * Holds view references and integer positions for list rows so they can be kept with a row and not
 * looked up again. The fields are grouped by name prefix into contact picker, T9, recent calls,
 * coverflow, favorites, group and theme sets. The class has no behaviour: every field is public,
 * and the empty constructor leaves each at its Java default until a caller fills it in.
 */
package com.mb.utils;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Contact_ViewHolder {

	/**
	 * Unprefixed fields are shared by rows that use the same widget roles; a row type sets only
	 * the fields it uses and leaves the rest null.
	 */
	public ImageView photo;
	public TextView name;
	public TextView contact_pick_name;
	public TextView contact_pick_type;
	public TextView theme_name;
	/**
	 * Integer fields default to 0, which is also a valid position, so an unassigned field cannot
	 * be told apart from one set to the first column.
	 */
	public int photouriIndex;
	public int photoidIndex;
	public int Position;
	public int ID_Index;
	public int LookupIndex;
	public CheckBox default_contact_number;
	public ImageButton contactpicker_call_button;
	public ImageButton contactpicker_text_button;
	public CheckBox contactpicker_stared_checkbox;
	public TextView T9_name;
	public TextView T9_contactPhone;
	public ImageView T9_photo;
	public TextView T9_phone_type;
	public ImageView Recient_indicator;
	public TextView Recient_name;
	public TextView Recient_number_type;
	public TextView Recient_number;
	public TextView Recient_duration;
	public TextView Recient_date;
	/**
	 * Five call-type image views, the same count as the five call-type values CallLogService
	 * passes into each RecientStock.
	 */
	public ImageView Recient_calltypephoto;
	public ImageView Recient_calltypephoto2;
	public ImageView Recient_calltypephoto3;
	public ImageView Recient_calltypephoto4;
	public ImageView Recient_calltypephoto5;
	public RelativeLayout Recient_call_clickarea;
	public ImageButton Recient_call_button;
	public ImageButton Recient_dash_div;

	public ImageView Recient_photo;
	public ImageView Recient_divider;
	public TextView Coverflow_name;
	public ImageView Favorites_divider;
	public ImageView Coverflow_photo;
	public ImageView Favorites_photo;
	public TextView Coverflow_status;
	public TextView Coverflow_numbertype;
	public TextView Coverflow_number;
	public TextView Favorites_status;
	public TextView Favorites_number;
	public TextView Favorites_numbertype;
	public TextView Favorites_name;
	public ImageView Favorites_contact_button;
	public ImageView Coverflow_contact_button;
	public int group_IDIndex;
	public ImageView theme_pro_only;
	public ImageView theme_photo;
	public int T9_Position;
	public int Favorites_Position;
	public int Coverflow_Position;
	public int Recient_Position;
	public int Recient_LoaderPosition;
	public TextView group_title;
	public TextView group_summary;
	public TextView group_notes;
	public int group_Position;
	public int nameIndex;
	public int namealternativeIndex;
	public int Coverflow_IDIndex;
	public int Favorites_IDIndex;
	public int T9_ID_Index;
	public int Recient_ID_Index;
	public int Favorites_LookupKey;
	public int Coverflow_LookupKey;
	public int T9_LookupIndex;
	public int Favorites_PhotoId;
	public int T9_phone_typeIndex;
	public int T9_contactPhone_Index;
	public RelativeLayout Contactpicker_text_clickarea;
	public RelativeLayout Contactpicker_dial_clickarea;
	public ImageButton contactpicker_dash_div_txt;
	public int T9_phone_LabelIndex;
	public int T9_photoidIndex;
	public int T9_nameIndex;
	public int T9_photouriIndex;
	public int Coverflow_StatusUpdates_Index;
	public int Favorites_StatusUpdates_Index;
	public int Coverflow_DISPLAY_NAME_Index;  
	public int Favorites_DISPLAY_NAME_Index;
	public int Coverflow_ALTERNATIVE_DISPLAY_NAME_Index;
	public int Favorites_ALTERNATIVE_DISPLAY_NAME_Index;
	/**
	 * Holding this bitmap keeps it in memory for as long as the holder itself is reachable.
	 */
	public Bitmap Favorites_photo_cache;
	public int Recient_TYPEIndex;
	public int Recient_NUMBERIndex;
	public int Recient_DURATIONIndex;
	public int Recient_DATEIndex;
	public int Recient_CACHED_NUMBER_TYPEIndex;
	public int Recient_CACHED_NUMBER_LABELIndex;
	public int Recient_CACHED_NAMEIndex;
	/**
	 * Starts false until a caller sets it.
	 */
	public boolean Recient_skip;
	public int group_summaryIndex;
	public int group_titleIndex;
	public int group_notesIndex;
	public ImageView Contactpicker_Photo;

	/**
	 * Creates an empty holder with every view and bitmap null, every int 0 and the flag false.
	 */
	public Contact_ViewHolder(){
	}
}
