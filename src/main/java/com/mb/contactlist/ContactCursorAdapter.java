/*
 * Binds rows of a contacts cursor to list items showing a name and a photo, and runs the filter
 * queries that supply those rows. newView inflates each row and caches the cursor's column indexes
 * in a Contact_ViewHolder stored as the view tag; bindView reads the name and photo through those
 * indexes and, on every bind, re-registers the click and long-click handlers of the whole
 * ListView. runQueryOnBackgroundThread builds the filtered query, whose projection supplies the
 * six columns newView requires, and swapCursor rebuilds the AlphabetIndexer used by the
 * SectionIndexer methods. The surname preference decides which name column is shown, sorted and
 * indexed.
 */
package com.mb.contactlist;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mb.contactpicker.ContactPickerViewpager;
import com.mb.swipedial.donate.R;
import com.mb.theme.ThemeResources;
import com.mb.utils.ContactPhotoManager;
import com.mb.utils.Contact_ViewHolder;
import com.mb.utils.DB;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;
import com.u1aryz.android.lib.newpopupmenu.MenuItem;
import com.u1aryz.android.lib.newpopupmenu.PopupMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactCursorAdapter extends CursorAdapter implements SectionIndexer, Filterable {

    /**
     * Start and end stamps for the timing log in bindView; only set when debug is true.
     */
    Date then;
    Date now;
    private final LayoutInflater iInflater;
    private Context iContext;
    AlphabetIndexer mAlphabetIndexer;
    /**
     * Alphabet string handed to AlphabetIndexer; while it is null no indexer is built.
     */
    private String mSections;
    boolean IsScrolling = false;
    private ContactPhotoManager mPhotoLoader;
    /**
     * Read once in the constructor; picks the name column in bindView and in swapCursor.
     */
    Boolean SortBySurname = false;
    Boolean ShowAllContacts = false;
    List<String> names = new ArrayList<String>();
    boolean debug = Utils.cursordebug;
    ListView mLst;
    SharedPreferences prefs;
    /**
     * Column the AlphabetIndexer reads, chosen in swapCursor.
     */
    int name_colomn;
    /**
     * Latest cursor given to the constructor or to swapCursor.
     */
    Cursor cursor;

    public ContactCursorAdapter(Context context, Cursor c, String Indexer,
            ListView lst) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content changes.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);

        cursor = c;
        // Cache the LayoutInflate to avoid asking for a new one each time.
        iInflater = LayoutInflater.from(context);
        iContext = context;
        mSections = Indexer;
        mLst = lst;
        prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        SortBySurname = prefs.getBoolean("pref_sort_by_surname", false);

        mPhotoLoader = ContactPhotoManager.getInstance(context);

    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // Do not query the database here, the cursor has all
        // the data we need
        if (debug)
            then = new Date();

        // The tag is the holder newView attaches; a view without one is left unbound, though the
        // list listeners below are still set.
        if (view.getTag() != null) {

            Contact_ViewHolder holder = (Contact_ViewHolder) view.getTag();

            long coId = cursor.getLong(holder.ID_Index);
            int nameindex = holder.nameIndex;
            // Shows the alternative display name when sorting by surname, so the visible text
            // matches the column used for sorting and indexing.
            if (SortBySurname)
                nameindex = holder.namealternativeIndex;
            String name = cursor.getString(nameindex);
            holder.name.setText(name);

            Utils.SetContactTextColor(holder.name, (Activity) view.getContext());

            // need for context menu
            holder.Position = cursor.getPosition();

            // this sets the correct picture in viewholder
            long PhotoId = cursor.getLong(holder.photoidIndex);

            if (PhotoId != 0) {

                // from local database
                mPhotoLoader.loadThumbnail(holder.photo, PhotoId, false, name);
            } else {
                // from the photo uri column
                String photouri = cursor.getString(holder.photouriIndex);
                Uri iUri = ((photouri == null) ? null : Uri.parse(photouri));
                if (iUri != null) {
                    mPhotoLoader.loadDirectoryPhoto(holder.photo, iUri, false,
                            name);
                } else {
                    // from the contact's photo directory
                    Uri contactUri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, coId);
                    Uri photoUri = Uri.withAppendedPath(contactUri,
                            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    mPhotoLoader.loadDirectoryPhoto(holder.photo, photoUri,
                            false, name);
                }

            }
            // String.valueOf turns a null lookup key into the text "null", so the extra put below
            // is never null.
            final String lookup_key = String.valueOf(cursor
                    .getString(holder.LookupIndex));

            // Captured at bind time and passed with the cursor to DB.CheckAndText, so the long
            // click addresses this row rather than wherever the shared cursor has moved.
            final int Position = cursor.getPosition();
            // Tapping the photo opens ContactPickerViewpager in edit mode for this contact's
            // lookup key, with DialAfter set.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Utils.vibrate((Activity) v.getContext());
                    Activity Act = (Activity) v.getContext();
                    Intent intent = new Intent(Act,
                            ContactPickerViewpager.class);
                    intent.putExtra("EditMode", true);
                    intent.putExtra("DialAfter", true);
                    intent.putExtra("lookup_key", lookup_key);
                    Act.startActivity(intent);

                }
            });
            holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    Utils.vibrate((Activity) v.getContext());

                    DB.CheckAndText(iContext, cursor, Position);
                    return true;
                }
            });
        }

        // Relies on then having been set at the top of this method under the same debug flag.
        if (debug) {
            now = new Date();
            Long difference = now.getTime() - then.getTime();
            Log.d("Timing", "LayoutContacts:bindView ms:" + difference + " : ");
        }
        // setup context menu
        setOnClicks(cursor);

    }

    /**
     * Replaces the ListView's item click and long-click listeners; because bindView calls this on
     * every bind, the listeners always hold the cursor of the latest bind, and the list position
     * index is used directly as the cursor row.
     */
    public void setOnClicks(final Cursor cursor) {
        mLst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, final int index, long arg3) {
                Utils.vibrate(v.getContext());
                // Moves the shared cursor to the pressed row before reading its name for the menu
                // title.
                cursor.moveToPosition(index);

                final String Title = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                final PopupMenu menu = new PopupMenu(v.getContext());
                menu.setHeaderTitle(iContext.getResources().getString(R.string.contact_actions_for) + " " + Title);
                menu .setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(MenuItem item) {
                        Utils.vibrate(iContext);
                        // Each case matches the first argument of a menu.add call below: 0 call, 1
                        // video call, 2 SMS, 3 edit, 4 toggle favorite, 5 share, 6 delete.
                        switch (item.getItemId()) {
                            case 0:
                                DB.CheckAndDial((Activity) iContext, cursor, index, false, false);
                                break;
                            case 1:
                                // Same as case 0 except the fourth argument is true, which
                                // separates the video call item from a plain call.
                                DB.CheckAndDial((Activity) iContext, cursor, index, true, false);
                                break;
                            case 2:
                                DB.CheckAndText(iContext, cursor, index);
                                break;
                            case 3:
                                StartPhoneCall Dialer = new StartPhoneCall();
                                Dialer.editcontact(iContext, DB.GetURI(iContext, cursor, index));
                                break;
                            case 4:
                                DB.ToggleFavoriteByContactID(iContext,
                                        DB.GetCoID(iContext,
                                                cursor, index));
                                break;
                            case 5:
                                DB.ShareContact(iContext,
                                        DB.GetCoID(iContext, cursor,
                                                index));
                                break;
                            case 6:
                                DB.DeleteContact(iContext,
                                        DB.GetCoID(iContext, cursor,
                                                index));
                                break;
                            default:
                                break;
                        }

                    }
                });

                menu.add(0, R.string.call_contact).setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_action_call));
                menu.add(1, R.string.video_call_contact).setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_action_groups));
                menu.add(2, R.string.sms_contact).setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_action_sms));
                menu.add(3, R.string.edit_contact).setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_edit_contact));
                menu.add(5, R.string.share_contact).setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_share_contact));

                // The label for item 4 follows the current favorite state, and case 4 toggles that
                // state, so the label names what selecting it will do.
                if (DB.CheckFavoriteByContactID(iContext,
                        DB.GetCoID(iContext, cursor, index))) {
                    menu.add(4, R.string.remove_from_favorite).setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_remove_fav));
                } else {
                    menu.add(4, R.string.set_as_favorite).setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_add_fav));
                }

                menu.add(6, R.string.delete_contact).setIcon(ThemeResources.GetDrawable(iContext, ThemeResources.menu_badge_delete_contact));

                menu.show(v);
                return true;
            }

        });

        mLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int index, long rowid) {
                Utils.vibrate(v.getContext());
                // A tap dials the contact; unlike menu item 0, the last argument is true.
                DB.CheckAndDial((Activity) iContext, cursor, index, false, true);
            }

        });

    }

    /**
     * The cursor must hold all six columns queried in runQueryOnBackgroundThread, since
     * getColumnIndexOrThrow throws IllegalArgumentException for any missing one.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // get ID
        cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
        // Inflate view
        final View view = iInflater
                .inflate(
                        R.layout.listview_detail_tab_contact_list,
                        parent, false);

        Contact_ViewHolder holder = new Contact_ViewHolder();

        holder.name = (TextView) view.findViewById(R.id.contact_name);
        holder.photo = (ImageView) view.findViewById(R.id.contact_photo);
        // With pictures hidden, the photo is removed from the layout and the name gets the large
        // text style.
        if (Utils.HideContactPictures) {
            holder.name.setTextAppearance(context, android.R.style.TextAppearance_Large);
            holder.photo.setVisibility(View.GONE);
        }

        // Prefetch column indexes of needed columns for faster cursor access
        holder.namealternativeIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE);
        holder.nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
        holder.ID_Index = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
        holder.LookupIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY);
        holder.photoidIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID);
        holder.photouriIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI);

        // Associate the holder with the view for later lookup
        view.setTag(holder);
        return view;
    }

    // Filter capabilities
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Called by the adapter's filter with the search text; returns a new cursor of visible
        // contacts that have a phone number.
        String where;
        String[] whereArgs = null;
        // This local shadows the field and is read fresh on every query, while the field read at
        // construction still picks the displayed and indexed column; the two agree unless the
        // preference changes while this adapter lives.
        Boolean SortBySurname = prefs.getBoolean("pref_sort_by_surname", false);
        // Filter results
        String sortby;
        if (SortBySurname) {
            // UPPER plus COLLATE LOCALIZED orders names case-insensitively in the device locale's
            // order, and AlphabetIndexer depends on its column being sorted this way.
            sortby = "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE + ") COLLATE LOCALIZED ASC";
        } else {
            sortby = "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") COLLATE LOCALIZED ASC";
        }
        // These are the columns newView looks up by name; dropping one makes newView throw.
        String[] projection = {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE,
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.Contacts.PHOTO_URI
        };

        // In both branches the string from DB.Filterallcontacts is appended directly after the
        // IN_VISIBLE_GROUP column name, so it completes that comparison. An empty constraint skips
        // the name test and lists every match.
        if (constraint.length() > 0) {
            // search here in my searchable columns
            where = ContactsContract.Contacts.HAS_PHONE_NUMBER
                    + "=1 AND "
                    + ContactsContract.Contacts.IN_VISIBLE_GROUP + DB.Filterallcontacts(iContext) +
                    " AND "
                    + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +
                    " like ?";
            // Wildcards on both sides give a substring match: "an" becomes "%an%", which matches
            // both "Anna" and "Dan". The text is bound as an argument rather than joined into the
            // SQL.
            whereArgs = new String[] { "%" + constraint + "%" };
        } else {
            where = ContactsContract.Contacts.IN_VISIBLE_GROUP + DB.Filterallcontacts(iContext) + " AND "
                    + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
        }
        return iContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, where,
                whereArgs, sortby);
    }

    // SectionIndexer functions
    @Override
    public int getPositionForSection(int section) {

        // mAlphabetIndexer exists only after swapCursor has received a non-null cursor together
        // with a non-null indexer string.
        return mAlphabetIndexer.getPositionForSection(section);
    }

    /**
     * Returns section 0 for a negative position without consulting the indexer.
     */
    @Override
    public int getSectionForPosition(int position) {
        // there is an issue in first onCreateView
        if (position > -1)
            return mAlphabetIndexer.getSectionForPosition(position);
        else
            return 0;
    }

    @Override
    public Object[] getSections() {
        return mAlphabetIndexer.getSections();
    }

    /**
     * Rebuilds the indexer only when both arguments are non-null. Otherwise the previous indexer
     * and indexer string stay. Filtering swaps cursors through the one-argument swapCursor, which
     * rebuilds the indexer on the new cursor with the current indexer string.
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        return swapCursor(c, mSections);
    }

    /**
     * Always stores a non-null cursor. With a non-null IndexerString it also stores that string
     * and builds a new AlphabetIndexer over the name column that SortBySurname selects.
     */
    public Cursor swapCursor(Cursor c, String IndexerString) {
        if (c != null) {
            // object variable
            cursor = c;
            // table column
            if (IndexerString != null) {
                // object variable
                mSections = IndexerString;
                // column
                name_colomn = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                // The indexed column has to be the one the query sorted by, because
                // AlphabetIndexer searches the cursor assuming that order.
                if (SortBySurname)
                    name_colomn = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE);

                // alphabet indexer need query...
                mAlphabetIndexer = new AlphabetIndexer(c, name_colomn, IndexerString);

            }
        }

        // The superclass returns the previous cursor without closing it, leaving that to the
        // caller.
        return super.swapCursor(c);
    }
}
