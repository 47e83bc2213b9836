/*
 * Renders a contact's data rows (phone, SIP, email, website, postal and app-specific rows) as list
 * items and gives each row a tap action chosen by its MIMETYPE. The constructor prepares the row
 * icons once, taking them from ThemeResources when it reports a theme and otherwise building them
 * with SetupDialPadTask.adjustaltdialpad. newView inflates a row and caches its child views in a
 * Contact_ViewHolder tag. bindView fills that holder from the cursor's current row and attaches
 * click listeners. On phone rows a checkbox writes the number's super-primary flag back to the
 * contacts provider through editPrimary, so the cursor must carry the data columns each branch
 * reads.
 */
package com.mb.contactpicker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mb.dialer.SetupDialPadTask;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeResources;
import com.mb.utils.Contact_ViewHolder;
import com.mb.utils.PhoneNumberFormattingTask;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

import java.util.ArrayList;

/**
 * CursorAdapter over a ContactsContract data cursor in which each row is one data item of the
 * contact, and the item's kind is given by its MIMETYPE.
 */
public class ContactPickerAdapter extends CursorAdapter
{
	
	/**
	 * Created once in the constructor and reused by every newView call.
	 */
	private final LayoutInflater iInflater;
	
	/**
	 * These icons are shared by every row and built once in the constructor, so bindView only
	 * assigns them and never decodes or recolours them per row.
	 */
	private Drawable phoneicon;
	private Drawable webIcon;
	private Drawable emailIcon;
	private Drawable mapIcon;
	private Drawable smsicon;
	private Drawable dash;
	/**
	 * Used by editPrimary to reach the content resolver. Inside bindView the parameter of the same
	 * name shadows it, so the listeners there use the context passed to bindView.
	 */
	private Context context;
	
	public ContactPickerAdapter(Context hostingActivity, Cursor c)
	{
		// The adapter takes c as its data source. newView and bindView receive it already
		// positioned on the row being drawn.
		super(hostingActivity, c);
		
		iInflater = LayoutInflater.from(hostingActivity);
		context = hostingActivity;
		
		
		// Get Icons
		
		if(ThemeResources.hasAPKTheme())
		{
			phoneicon = ThemeResources.GetDrawable(hostingActivity, ThemeResources.menu_badge_action_call);
			webIcon = ThemeResources.GetDrawable(hostingActivity, ThemeResources.menu_badge_web);
			emailIcon = ThemeResources.GetDrawable(hostingActivity, ThemeResources.content_unread);
			mapIcon = ThemeResources.GetDrawable(hostingActivity, ThemeResources.map);
			smsicon = ThemeResources.GetDrawable(hostingActivity, ThemeResources.menu_badge_action_sms);
			dash = ThemeResources.GetDrawable(hostingActivity, ThemeResources.ic_divider_dashed_large_holo_dark);
		}
		else
		{
			// Non-theme path: the call icon is tinted with Utils.ContactTextColor, and the other
			// five icons use Utils.RecentTextColor.
			phoneicon =  SetupDialPadTask.adjustaltdialpad(hostingActivity, hostingActivity, R.drawable.menu_badge_action_call, 0,Utils.ContactTextColor,5645);
			webIcon = SetupDialPadTask.adjustaltdialpad(hostingActivity, hostingActivity, R.drawable.menu_badge_web, 0,Utils.RecentTextColor,111);
			emailIcon = SetupDialPadTask.adjustaltdialpad(hostingActivity, hostingActivity, R.drawable.content_unread, 0,Utils.RecentTextColor,111);
			mapIcon = SetupDialPadTask.adjustaltdialpad(hostingActivity, hostingActivity, R.drawable.map, 0,Utils.RecentTextColor,111);
			smsicon = SetupDialPadTask.adjustaltdialpad(hostingActivity, hostingActivity, R.drawable.menu_badge_action_sms, 0,Utils.RecentTextColor,111);
			dash = SetupDialPadTask.adjustaltdialpad(hostingActivity, hostingActivity, R.drawable.ic_divider_dashed_large_holo_dark, 0,Utils.RecentTextColor,111);
		}
		
		
	}
	
	/**
	 * Row views are recycled between data kinds, so each branch sets the name, type, call icon and
	 * dial listener again. Phone rows show the SMS area and checkbox, and every other branch hides
	 * them, so no leftover state from a previous kind stays visible.
	 */
	@Override
	public void bindView(View view, final Context context, final Cursor cursor)
	{
		
		Contact_ViewHolder sv = (Contact_ViewHolder) view.getTag();
		// Saved now because the cursor moves on to other rows. The checkbox listener needs this
		// row's position later.
		final int CursorPos = cursor.getPosition();
		
		// The colours are applied on every bind so a recycled view always follows the current
		// theme colours.
		Utils.SetRecentTextColor(sv.contact_pick_type, (Activity) view.getContext());
		Utils.SetRecentTextHighLightColor(sv.contact_pick_name, (Activity) view.getContext());
		
		 sv.contactpicker_dash_div_txt = (ImageButton) view.findViewById(R.id.contactpicker_dash_div_txt);
		 sv.contactpicker_text_button = (ImageButton) view.findViewById(R.id.contactpicker_text_button);
		 
		// The MIMETYPE chooses the branch below. Any value not matched by the explicit branches
		// falls to the final else, which shows the row as a number.
		final String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE));
		
		sv.contact_pick_name.setText("00000000000000000000000000000");
		sv.contact_pick_type.setText("");
		
		// Phone row: it gets call, divider and SMS icons, a formatted number, and the
		// default-number checkbox.
		if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
		{
			final String phone_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			final String coID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			
			String ptype = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			String ptl = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
			
			// A custom LABEL takes precedence. Otherwise the numeric TYPE is mapped to the
			// platform's localized label, so TYPE 2 (Phone.TYPE_MOBILE) shows the "Mobile" string.
			if (ptl != null)
			{
				ptype = ptl;
			}
			else
			{
				int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				ptype = context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type));
			}
			
			// Formatting uses the row view's context, which is cast to Activity, so the list must
			// be hosted in an Activity.
			sv.contact_pick_name.setText(PhoneNumberFormattingTask.FormatPhoneNumber(phone_number,(Activity)view.getContext()));
			sv.contact_pick_type.setText(ptype);
			
			/* Set the Dial Btn */
			sv.contactpicker_call_button.setImageDrawable(null);
			// The image is cleared first so that only the icon set as background is drawn.
			sv.contactpicker_call_button.setBackgroundDrawable(phoneicon);
			
			/* Set the Middle Line */
			sv.contactpicker_dash_div_txt.setImageDrawable(null);
			sv.contactpicker_dash_div_txt.setBackgroundDrawable(dash);
			
			/* Set the SMS button */
			sv.contactpicker_text_button.setImageDrawable(null);
			sv.contactpicker_text_button.setBackgroundDrawable(smsicon);
			
			
			/* Configure superprimary button only view for the contacts starred/primary number */
			int is_super_primary = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY));
			// IS_SUPER_PRIMARY is 1 only for the contact's default number. Any other value,
			// including 0, leaves the box unchecked.
			boolean starred = is_super_primary == 1;
			sv.default_contact_number.setChecked(starred);
			// These are made visible again here because the view may have been bound to a
			// non-phone row last time, where they were set to GONE.
			sv.Contactpicker_text_clickarea.setVisibility(View.VISIBLE);
			sv.default_contact_number.setVisibility(View.VISIBLE);
			
			// phone_number is a final local captured by the listener, so the tap dials this row's
			// number even though the cursor has since moved.
			sv.Contactpicker_dial_clickarea.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					
					StartPhoneCall Dialer = new StartPhoneCall();
					Dialer.dial(btn.getContext(), 0, phone_number, false, false);
				}
			});
			
			sv.Contactpicker_text_clickarea.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					StartPhoneCall Dialer = new StartPhoneCall();
					Dialer.sendText(btn.getContext(), phone_number);
				}
			});
			
			sv.default_contact_number.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					// The cursor is shared by all rows and has moved on by the time the checkbox
					// is tapped, so it is first put back at this row. editPrimary reads the phone
					// TYPE from the cursor's current row. The box has already toggled: checked
					// makes this the default number, unchecked clears it; a failed save puts it back.
					cursor.moveToPosition(CursorPos);
					// On a failed save editPrimary returns false, and toggle() puts the box back
					// to match the stored flag.
					if (!editPrimary(cursor, coID , phone_number, ((CheckBox) btn).isChecked() ? 1 : 0 ))
						((CheckBox) btn).toggle();
				}
			});
		}
		else if (mimetype.equals(ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE))
		{
			// SIP row: the SIP address goes through the same dialer as a phone number, shown with
			// the web icon.
			final String phone_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS));
			
			String ptype = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.TYPE));
			String ptl = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.LABEL));
			// Same label rule as phone rows, but it uses the SIP address label table to translate
			// TYPE.
			if (ptl != null)
			{
				ptype = ptl;
			}
			else
			{
				int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.TYPE));
				ptype = context.getString(ContactsContract.CommonDataKinds.SipAddress.getTypeLabelResource(type));
			}
			
			sv.contact_pick_name.setText(PhoneNumberFormattingTask.FormatPhoneNumber(phone_number,(Activity)view.getContext()));
			sv.contact_pick_type.setText(ptype);
			sv.contactpicker_call_button.setImageDrawable(null);
			sv.contactpicker_call_button.setBackgroundDrawable(webIcon);
			
			sv.Contactpicker_dial_clickarea.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					StartPhoneCall Dialer = new StartPhoneCall();
					Dialer.dial(btn.getContext(), 0, phone_number, false, false);
				}
			});
			// SIP, email, website, postal and app rows have no SMS action or default flag, so
			// these areas are hidden.
			sv.Contactpicker_text_clickarea.setVisibility(View.GONE);
			sv.default_contact_number.setVisibility(View.GONE);
		}
		else if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE))
		{
			final String emailaddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
			
			String ptype = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
			String ptl = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
			
			if (ptl != null)
			{
				ptype = ptl;
			}
			else
			{
				int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
				ptype = context.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(type));
			}
			sv.contact_pick_name.setText(emailaddress);
			sv.contact_pick_type.setText(ptype);
			sv.contactpicker_call_button.setImageDrawable(null);
			sv.contactpicker_call_button.setBackgroundDrawable(emailIcon);
			
			sv.Contactpicker_dial_clickarea.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailaddress, null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					// A chooser is wrapped around the intent so the user picks the mail app on
					// each tap.
					context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
				}
			});
			sv.Contactpicker_text_clickarea.setVisibility(View.GONE);
			sv.default_contact_number.setVisibility(View.GONE);
		}
		else if (mimetype.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE))
		{
			
			final String website = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
			
			// Website rows show only the custom LABEL and have no fallback from TYPE.
			String ptype = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL));
			
			sv.contact_pick_name.setText(website);
			sv.contact_pick_type.setText(ptype);
			sv.contactpicker_call_button.setImageDrawable(null);
			sv.contactpicker_call_button.setBackgroundDrawable(webIcon);
			
			sv.Contactpicker_dial_clickarea.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					
					String url = website;
					if (!url.startsWith("https://") && !url.startsWith("http://"))
					{
						url = "http://" + url;
					}
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					context.startActivity(i);
				}
			});
			sv.Contactpicker_text_clickarea.setVisibility(View.GONE);
			sv.default_contact_number.setVisibility(View.GONE);
		}
		else if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE))
		{
			// Postal row: the full formatted address is both displayed and used for the map
			// lookup.
			final String FORMATTED_ADDRESS = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
			
			String ptype = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
			String ptl = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
			
			if (ptl != null)
			{
				ptype = ptl;
			}
			else
			{
				int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
				ptype = context.getString(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(type));
				
			}
			
			// Format as Phone number
			sv.contact_pick_name.setText(PhoneNumberFormattingTask.FormatPhoneNumber(FORMATTED_ADDRESS,(Activity)view.getContext()));
			
			sv.contact_pick_type.setText(ptype);
			
			sv.contactpicker_call_button.setImageDrawable(null);
			// This gives a map icon, and a tap opens a geo: URI built from the address.
			sv.contactpicker_call_button.setBackgroundDrawable(mapIcon);
			
			sv.Contactpicker_dial_clickarea.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					String address = FORMATTED_ADDRESS;
					// Spaces become plus signs and characters such as # and & are percent-encoded so
					// the address fits in the geo query string. For example, "1 Main St" becomes
					// "1+Main+St". With coordinates 0,0, the q parameter drives the lookup.
					address = Uri.encode(address, " ,").replace(" ", "+");
					Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
					// The intent is started from the tapped button's context.
					btn.getContext().startActivity(geoIntent);
				}
			});
			sv.Contactpicker_text_clickarea.setVisibility(View.GONE);
			sv.default_contact_number.setVisibility(View.GONE);
			
		}
		// Whatsapp
		else if (mimetype.equals("vnd.android.cursor.item/vnd.com.whatsapp.profile"))
		{
			
			// The label column value is displayed; the id in the number column is passed to
			// sendWhatsAppMessageTo as the smsto recipient.
			final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
			
			// The name line shows a fixed word rather than the stored id.
			sv.contact_pick_name.setText("Whatsapp");
			
			final String whatsappid = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			
			sv.contact_pick_type.setText(label);
			
			// Here the image is set rather than the background, so the background set by an
			// earlier bind of this recycled view stays as it was.
			sv.contactpicker_call_button.setImageResource(R.drawable.whatsapp_icon);
			
			sv.Contactpicker_dial_clickarea.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					// The whatsappid read from the NUMBER column is passed to
					// sendWhatsAppMessageTo as the recipient.
					sendWhatsAppMessageTo(context,whatsappid);
				}
			});
			sv.Contactpicker_text_clickarea.setVisibility(View.GONE);
			sv.default_contact_number.setVisibility(View.GONE);
		}
		
		// Skype
		else if (mimetype.contains("vnd.android.cursor.item/com.skype.android"))
		{
			
			// contains() is used rather than equals(), so any MIMETYPE with this prefix lands
			// here, and the suffix later picks the action.
			final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
			
			
			// The id from the NUMBER column is both shown and placed in the skype: URI.
			final String SkypeId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			
			sv.contact_pick_name.setText(SkypeId);
			
			
			sv.contact_pick_type.setText(label);
			
			sv.contactpicker_call_button.setImageResource(R.drawable.skype);
			
			sv.Contactpicker_dial_clickarea.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					Intent skypeIntent = new Intent(Intent.ACTION_VIEW);
					// The order of these checks matters. "videocall" is tested before "skypecall",
					// so a type containing both starts a video call, and any other type opens a
					// chat. For id "abc" with a videocall type, the URI is
					// skype:abc?call&video=true.
					if (mimetype.contains("videocall"))
					{
						skypeIntent.setData(Uri.parse("skype:" + SkypeId + "?call&video=true"));
					}
					else if (mimetype.contains("skypecall"))
					{
						skypeIntent.setData(Uri.parse("skype:" + SkypeId + "?call"));
					}
					else
					{
						skypeIntent.setData(Uri.parse("skype:" + SkypeId + "?chat"));
					}
					// The explicit component sends the URI to that package's main activity instead
					// of letting the system choose.
					skypeIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
					// NEW_TASK starts the target activity in its own task.
					skypeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(skypeIntent);
				}
			});
			sv.Contactpicker_text_clickarea.setVisibility(View.GONE);
			sv.default_contact_number.setVisibility(View.GONE);
		}
		
		// If Data Type is not know just display data as a number
		else
		{
			// Fallback branch: the kind-specific constants all name the shared generic data
			// columns (NUMBER is data1, TYPE is data2, LABEL is data3), so any kind's values can
			// be read this way.
			final String phone_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			
			String ptype = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
			String ptl = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
			
			if (ptl != null)
			{
				ptype = ptl;
			}
			else
			{
				int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
				// Without a label, TYPE is translated with the postal label table. For example,
				// TYPE 1 gives the postal "Home" string.
				ptype = context.getString(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(type));
				
			}
			
			// Format as Phone number
			sv.contact_pick_name.setText(PhoneNumberFormattingTask.FormatPhoneNumber(phone_number,(Activity)view.getContext()));
			
			sv.contact_pick_type.setText(ptype);
			
			sv.contactpicker_call_button.setImageDrawable(null);
			// The row is styled and dialled like a phone row, but without the SMS area or the
			// checkbox.
			sv.contactpicker_call_button.setBackgroundDrawable(phoneicon);
			
			sv.Contactpicker_dial_clickarea.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View btn)
				{
					Utils.vibrate(btn.getContext());
					StartPhoneCall Dialer = new StartPhoneCall();
					Dialer.dial(btn.getContext(), 0, phone_number, false, false);
				}
			});
			sv.Contactpicker_text_clickarea.setVisibility(View.GONE);
			sv.default_contact_number.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * newView is called only when no recycled view is available. bindView fills the row
	 * afterwards.
	 */
	@Override
	public View newView(Context mContext, Cursor cursor, ViewGroup parent)
	{
		
		// attachToRoot is false because the ListView adds the row itself, while parent still
		// supplies the layout parameters.
		View view = iInflater.inflate(R.layout.contact_picker_listview_detail_tab, parent, false);
		Contact_ViewHolder sv = new Contact_ViewHolder();
		sv.contact_pick_name = (TextView) view.findViewById(R.id.contact_pick_number);
		sv.contact_pick_type = (TextView) view.findViewById(R.id.contact_pick_type);
		sv.default_contact_number = (CheckBox) view.findViewById(R.id.contactpicker_stared_checkbox);
		sv.Contactpicker_text_clickarea = (RelativeLayout) view.findViewById(R.id.contactpicker_text_button_clickarea);
		sv.contactpicker_call_button = (ImageButton) view.findViewById(R.id.contactpicker_call_button);
		sv.Contactpicker_dial_clickarea = (RelativeLayout) view.findViewById(R.id.contactpicker_call_button_clickarea);
		sv.contactpicker_dash_div_txt = (ImageButton) view.findViewById(R.id.contactpicker_dash_div_txt);
		sv.contactpicker_text_button = (ImageButton) view.findViewById(R.id.contactpicker_text_button);
		// The holder is stored as the tag so bindView can read the cached child views back from
		// any recycled row.
		view.setTag(sv);
		return view;
	}
	/**
	 * Sets the super-primary flag of the contact's number given by contactNumber to primaryTo.
	 * 
	 * @param phones
	 * @param contactId
	 * @param contactNumber
	 * @param primaryTo
	 * @return
	 */
	private Boolean editPrimary(Cursor phones, String contactId, String contactNumber, int primaryTo)
	{
		// The batch holds a single update, applied through applyBatch.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// A data row matches on contact id, phone mimetype, TYPE and number together. Every
		// matching row is updated, so duplicate entries of the same number and type on that
		// contact all change.
		String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
		
		// TYPE is read from the cursor's current row, so the caller must move the cursor to this
		// item's row first. The int becomes a string for the selection arg, for example 2 becomes
		// "2".
		String[] params = new String[] { contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phones.getInt(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)) + "", contactNumber };
		
		// Update designated number to super primary.
		ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(where, params).withValue(ContactsContract.Data.IS_SUPER_PRIMARY, primaryTo).build());
		
		// Only the two checked exceptions are turned into false. Unchecked exceptions propagate to
		// the click handler.
		try
		{
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (OperationApplicationException e)
		{
			e.printStackTrace();
			return false;
		}
		
		// True means applyBatch completed without one of the caught exceptions.
		return true;
	}
	
	/**
	 * The id goes into an smsto: URI, and setPackage restricts resolution to that one package. The
	 * intent is then wrapped in a chooser with an empty title.
	 */
	public void sendWhatsAppMessageTo(Context context, String whatsappid)
	{
		
		Uri uri = Uri.parse("smsto:"+ whatsappid);
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		i.setPackage("com.whatsapp");
		context.startActivity(Intent.createChooser(i, ""));
	}
}
