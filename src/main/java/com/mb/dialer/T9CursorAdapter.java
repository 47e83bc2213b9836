/*
 * Fills each row of a phone-number search result list from a contacts cursor and wires up its
 * touch actions. newView inflates a row once and caches its child views and the cursor's column
 * indexes in a holder stored as the view's tag. bindView, which the framework calls for each row
 * shown, reads that holder, fills in the name, number, type letter and photo, and then attaches
 * click, photo-click and long-click listeners. Number formatting and photo loading are handed to
 * helpers that update the row views later. A tap dials the number, and a long press opens a menu
 * to call, video call, text or edit the contact.
 */
package com.mb.dialer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mb.contactpicker.ContactPickerViewpager;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeResources;
import com.mb.utils.ContactPhotoManager;
import com.mb.utils.Contact_ViewHolder;
import com.mb.utils.PhoneNumberFormattingTask;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;
import com.u1aryz.android.lib.newpopupmenu.MenuItem;
import com.u1aryz.android.lib.newpopupmenu.PopupMenu;

import java.util.Date;

/**
 * Adapter displays T9 search results with photo and phone text
 *
 */
public class T9CursorAdapter extends CursorAdapter {
	private final LayoutInflater iInflater;
	private Context iContext;
	private int MY_BACKGROUD_COLOR;
	ListView lst;
	/**
	 * Shared by the long-press menu's dial and text actions; the tap listener and the edit case
	 * each create their own instance.
	 */
	StartPhoneCall Dialer = new StartPhoneCall();
	private ContactPhotoManager mPhotoLoader;
	/**
	 * Timestamps: bindView sets then at its start and lognow sets now at each checkpoint.
	 */
	Date now;
	Date then;
	/**
	 * Dialer screen whose dialpad is reset after a row tap starts a call.
	 */
	LayoutDialer mLayoutDialer;

	/**
	 * The cursor is handed to CursorAdapter, which moves it to each row before bindView; the
	 * inflater, context and shared photo loader are cached so every row bind reuses them.
	 */
	public T9CursorAdapter(Context context, Cursor c, ListView List,
			LayoutDialer layoutdialer) {
		super(context, c);
		iInflater = LayoutInflater.from(context);
		iContext = context;
		MY_BACKGROUD_COLOR = context.getResources().getColor(
				R.color.call_log_voicemail_highlight_color);
		lst = List;
		mLayoutDialer = layoutdialer;
		mPhotoLoader = ContactPhotoManager.getInstance(context);

	}

	/**
	 * Measures elapsed milliseconds from the then stamp set at the start of bindView, so it relies
	 * on bindView having run first.
	 */
	public void lognow(final String tag) {
		now = new Date();
		Long diff = now.getTime() - then.getTime();
	}

	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor) {
		then = new Date();

		// The holder was attached by newView, and its cached column indexes match only cursors
		// with the same column layout as the one that created the row.
		final Contact_ViewHolder holder = (Contact_ViewHolder) view.getTag();

		// set name
		
		holder.T9_name.setText(cursor.getString(holder.T9_nameIndex));
		Utils.SetPhoneandT9TextColor(holder.T9_name,
				(Activity) view.getContext());

		// set contact phone number
		lognow("1");
		final long Contact_ID = cursor.getLong(holder.T9_ID_Index);
		final Uri phContactUri = ContentUris.withAppendedId(
				ContactsContract.Data.CONTENT_URI, Contact_ID);

String phonenumber = cursor.getString(holder.T9_contactPhone_Index);
holder.T9_contactPhone.setText(phonenumber);
holder.T9_Position = cursor.getPosition();
// The raw number is shown at once, and the formatting task then receives the text view, the
// holder, the row position and the raw number so it can update the row later.
PhoneNumberFormattingTask _PhoneNumberFormattingTask = new PhoneNumberFormattingTask(
		(Activity) view.getContext(), holder.T9_contactPhone, holder,cursor.getPosition(),phonenumber,1);
_PhoneNumberFormattingTask.execute();

		Utils.SetPhoneandT9TextColor(holder.T9_contactPhone,
				(Activity) view.getContext());
		lognow("2");
		// set the contact phone type label
		String phone_label = cursor.getString(holder.T9_phone_LabelIndex);
		// fall back to the label of the phone type if no custom label exists
		
		if (phone_label == null) {
			// Runs only when no custom label is stored: the numeric phone type is mapped to the
			// platform's standard label resource, so a mobile type yields the localized mobile
			// label.
			int type = cursor.getInt(holder.T9_phone_typeIndex);
			phone_label = view.getContext().getString(
					ContactsContract.CommonDataKinds.Phone
							.getTypeLabelResource(type));
		}
		
		// Only the first character of the label is shown, so a label of Work becomes "W: " and an
		// empty label shows "E: ". Any exception here is reported in a toast with the contact's
		// name instead of breaking the bind.
		try{
			if (phone_label.length()>0)
			 holder.T9_phone_type.setText(phone_label.charAt(0) + ": ");
			else holder.T9_phone_type.setText("E" + ": ");
		}
		catch (Exception _Exception){
			Toast msg = Toast.makeText(view.getContext(), "Error with contact " +cursor.getString(holder.T9_nameIndex),
					Toast.LENGTH_LONG);
			msg.show();
		}
 
		
		lognow("3");
		Utils.SetPhoneandT9TextColor(holder.T9_phone_type,
				(Activity) view.getContext());

		// set the contact photo
		holder.T9_Position = cursor.getPosition();
		// getLong gives 0 when the photo id is absent, which selects the URI path instead; a null
		// URI string is passed on as a null Uri, together with the contact name.
		long photoId = cursor.getLong(holder.T9_photoidIndex);
		if (photoId != 0) {
			mPhotoLoader.loadThumbnail(holder.T9_photo, photoId, false,cursor.getString(holder.T9_nameIndex));
		} else {
			String photoUriString = cursor.getString(holder.T9_photouriIndex);
			final Uri photoUri = photoUriString == null ? null : Uri
					.parse(photoUriString);
			mPhotoLoader.loadDirectoryPhoto(holder.T9_photo, photoUri, false,cursor.getString(holder.T9_nameIndex));
		}

		// The cursor moves on to other rows before any listener runs. Every value a listener needs
		// is copied here, and listeners never read the cursor.
		// A null lookup key becomes the text "null", not null.
		final String lookup_key = String.valueOf(cursor.getString(holder.T9_LookupIndex));
		final String fPhoneNumber = cursor.getString(holder.T9_contactPhone_Index);
		final String fName = cursor.getString(holder.T9_nameIndex);

		lognow("4");
		// Tapping the photo opens the contact picker in edit mode with the copied lookup key,
		// flagged to dial afterward.
		holder.T9_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.vibrate((Activity) v.getContext());
				Activity host = (Activity) v.getContext();
				Intent intent = new Intent(host, ContactPickerViewpager.class);

				intent.putExtra("EditMode", true);
				intent.putExtra("DialAfter", true);
				intent.putExtra("lookup_key", lookup_key);
				host.startActivity(intent);
			}
		});
		
		// Tapping the row places the call right away with the row's data id and number, then
		// clears the dialpad on the dialer screen.
		view.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	Utils.vibrate((Activity) v.getContext());
		    	StartPhoneCall Dialer = new StartPhoneCall();
		    	
		    	Dialer.dial(v.getContext(), (int) Contact_ID, fPhoneNumber,false,true);
		    	
		    	mLayoutDialer.resetDialpad();
		    }
		});

		// A fresh menu is built on each long press, and returning true consumes the press so the
		// row's click listener does not also fire.
		view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Utils.vibrate((Activity) v.getContext());
						PopupMenu _PopupMenu = new PopupMenu(
								v.getContext());
						String headerTitle;
						// The header falls back to the unknown-caller string when the row has no
						// display name.
						if (fName != null) {
							headerTitle = fName;
						} else {
							headerTitle = view.getResources().getString(
									R.string.unknown_caller);
						}

						// Header: contact actions for (contact name)
						_PopupMenu.setHeaderTitle(view.getResources()
								.getString(R.string.contact_actions_for)
								+ " " + headerTitle);

						_PopupMenu
								.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
									@Override
									public void onItemSelected(MenuItem item) {
										Utils.vibrate((Activity) view
												.getContext());
										// These ids match the numbers passed to add below: 0
										// calls, 1 calls with the third dial flag set for video, 2
										// sends a text, and 3 edits.
										switch (item.getItemId()) {
										case 0:
											Dialer.dial(view.getContext(),
													(int) Contact_ID,
													fPhoneNumber, false,false);
											break;

										case 1:
											Dialer.dial(view.getContext(),
													(int) Contact_ID,
													fPhoneNumber, true,false);
											break;

										case 2:
											Dialer.sendText(view.getContext(),fPhoneNumber);
											break;

										case 3: {
											// Editing needs a contact lookup URI, so the data-row
											// URI built from the phone row id is first resolved
											// through the content resolver.
											Uri ContactContactsURI = ContactsContract.Data
													.getContactLookupUri(
															view.getContext()
																	.getContentResolver(),
															phContactUri);
											StartPhoneCall Dialer = new StartPhoneCall();
											Dialer.editcontact(
													view.getContext(),
													ContactContactsURI);
											break;
										}
										}
									}
								});

						// Each entry pairs an id handled in the switch above with a string and a
						// themed icon.
						_PopupMenu.add( 0,R.string.call_contact).setIcon(ThemeResources.GetDrawable(view.getContext(),ThemeResources.menu_badge_action_call));
						_PopupMenu.add( 1,R.string.video_call_contact).setIcon(ThemeResources.GetDrawable(view.getContext(),ThemeResources.menu_badge_action_groups));
						_PopupMenu.add( 2,R.string.sms_contact).setIcon(ThemeResources.GetDrawable(view.getContext(),ThemeResources.menu_badge_action_sms));
						_PopupMenu.add( 3,R.string.edit_contact).setIcon(ThemeResources.GetDrawable(view.getContext(),ThemeResources.menu_badge_edit_contact));
						_PopupMenu.show(v);

						return true;
					}

				});
		lognow("5");

	}

	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		// The row is inflated without attaching it to the parent, because the list attaches rows
		// itself.
		final View view = iInflater.inflate(R.layout.t9_row, parent, false);
		final Contact_ViewHolder holder = new Contact_ViewHolder();

		// Initializing the View Holder Pattern.
		// It will save calling the findViewById() for every
		// row and save time

		holder.T9_name = ((TextView) view.findViewById(R.id.contact_name));
		holder.T9_photo = ((ImageView) view.findViewById(R.id.contact_photo));
		// When pictures are hidden globally, the photo view is removed from the layout; bindView
		// still loads into it.
		if (Utils.HideContactPictures == true) {
			holder.T9_photo.setVisibility(View.GONE);
		}
		holder.T9_phone_type = ((TextView) view.findViewById(R.id.phone_type));
		holder.T9_contactPhone = ((TextView) view
				.findViewById(R.id.contact_phone));

		// Initialize the contact cursor index cache, used to access the Cursor
		// returned from Contacts. Fetching indexes now saves time and carries over into
		// future reusing of this view

		holder.T9_nameIndex = cursor
				.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
		// Each lookup throws IllegalArgumentException if the cursor lacks that column, so the
		// query feeding this adapter must select all eight columns.
		holder.T9_ID_Index = cursor
				.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
		holder.T9_LookupIndex = cursor
				.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY);
		holder.T9_phone_typeIndex = cursor
				.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
		holder.T9_phone_LabelIndex = cursor
				.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL);

		holder.T9_contactPhone_Index = cursor
				.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
		holder.T9_photoidIndex = cursor
				.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID);
		holder.T9_photouriIndex = cursor
				.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI);
		

		// The tag is how bindView finds the holder each time this row view is reused.
		view.setTag(holder);

		return view;
	}
}
