/*
 * Binds rows of a contacts cursor to cover-flow items. newView inflates coverflow_list and stores
 * the item's views and the cursor's column indexes in a Contact_ViewHolder tag. bindView reuses
 * that holder to set the name, show a theme placeholder photo, start ImageThreadLoader on the
 * contact URI, and start a PhoneDbLoadTask that fills in the number and number type later. Both of
 * these loads finish after bindView returns, writing into views that may by then have been
 * recycled for other rows.
 */
package com.mb.coverflow;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mb.favorites.PhoneDbLoadTask;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeResources;
import com.mb.utils.Contact_ViewHolder;
import com.mb.utils.ImageThreadLoader;
import com.mb.utils.Utils;

public class ImageAdapter extends CursorAdapter {
	private Cursor mCursor;
	int mGalleryItemBackground;
	int size = 177;
	public ImageThreadLoader imageLoader; 
	int screenWidth;
	private final LayoutInflater iInflater;
	private Context mContext;

	public ImageAdapter(Context c,Cursor cursor) {
		super(c, cursor);
		mContext = c;
		mCursor = cursor;
		iInflater = LayoutInflater.from(c);
		imageLoader = new ImageThreadLoader(mContext);
	}

	@Override
	public void bindView(View view, Context context, Cursor mCursor) {
		Contact_ViewHolder holder = (Contact_ViewHolder) view.getTag();
		int nameindex = holder.Coverflow_DISPLAY_NAME_Index;

		long coId = mCursor.getLong(holder.Coverflow_IDIndex);
		String Fav_name = mCursor.getString(nameindex);
		String Fav_LookupKey =mCursor.getString(holder.Coverflow_LookupKey);
		Uri phContactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, coId);
		holder.Coverflow_name.setText(Fav_name);
		// The casts to Activity need the view to have been inflated with an Activity context,
		// which is the context given to the constructor.
		Utils.SetFavoriteTextColor(holder.Coverflow_name,(Activity)view.getContext());

		holder.Coverflow_photo.setImageBitmap(ThemeResources.GetBitmapFromThemeApk(view.getContext(), ThemeResources.ic_contact_picture_holo_dark));
		// The tag records which contact URI this view was last bound to, with the same "CoverFlow"
		// prefix that is passed to the loader.
		holder.Coverflow_photo.setTag("CoverFlow" + phContactUri.toString());
		imageLoader.displayImage(phContactUri.toString(),(Activity)view.getContext(), holder.Coverflow_photo,150,"CoverFlow");
		// Cleared so a recycled view does not show the previous contact's number until
		// PhoneDbLoadTask finishes; the tag set below records which contact id that task is for.
		holder.Coverflow_number.setText("");
		holder.Coverflow_numbertype.setText("");

		holder.Coverflow_number.setTag(String.valueOf(coId));
		new PhoneDbLoadTask((Activity)view.getContext(),coId,Fav_LookupKey,holder.Coverflow_number,holder.Coverflow_numbertype ).execute();
		
		}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = iInflater.inflate(R.layout.coverflow_list, parent, false);
		Contact_ViewHolder holder = new Contact_ViewHolder();
		holder.Coverflow_name=   (TextView) view.findViewById(R.id.coverflow_name);
		holder.Coverflow_numbertype= (TextView) view.findViewById(R.id.coverflow_phone_number_type);
		holder.Coverflow_number =(TextView) view.findViewById(R.id.coverflow_contact_number);
		holder.Coverflow_photo = (ImageView) view.findViewById(R.id.coverflow_photo);
		// Indexes are looked up once per inflated view and are -1 for any column the cursor lacks.
		holder.Coverflow_IDIndex=cursor.getColumnIndex(ContactsContract.Contacts._ID);
		holder.Coverflow_LookupKey=cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
		holder.Coverflow_DISPLAY_NAME_Index=cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		holder.Coverflow_ALTERNATIVE_DISPLAY_NAME_Index=cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE);
		
		view.setTag(holder);
		return view;
	}
}
