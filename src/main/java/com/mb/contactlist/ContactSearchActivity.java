/*
 * Opens the contact list directly in search mode. A ContactCursorAdapter with no starting cursor
 * is attached to the list, an empty filter then loads every visible contact with a phone number,
 * and each change to the SearchView text reruns the adapter's filter query. onCreate has to call
 * displayListView before toggleSearchmode, because myFilter is only assigned in displayListView
 * and toggleSearchmode focuses it.
 */
package com.mb.contactlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.mb.swipedial.donate.R;
import com.mb.utils.Utils;

public class ContactSearchActivity extends Activity {
    ContactCursorAdapter Searchadapter;

    LinearLayout searchlayout;

    SearchView myFilter;

    LinearLayout searchbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.updateSettings(this);
        setContentView(R.layout.layout_contactlist);
        displayListView();
        toggleSearchmode(true);
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is hidden explicitly; toggleSoftInput hides it
     * instead if it is already showing.
     */
    public void ShowKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Only true has an effect: the search layout is shown, and the footer is hidden with zero
     * height so that INVISIBLE does not keep its space. Passing false changes nothing.
     */
    public void toggleSearchmode(Boolean Show) {
        searchlayout = (LinearLayout) findViewById(R.id.searchlayout);
        searchbar = (LinearLayout) findViewById(R.id.contacts_footer);
        if (Show) {
            searchlayout.setVisibility(View.VISIBLE);
            searchlayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            searchbar.setVisibility(View.INVISIBLE);

            searchbar.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0));

            myFilter.requestFocus();
            myFilter.setFocusable(true);
            myFilter.setFocusableInTouchMode(true);
        }

    }

    private void displayListView() {
        ListView listView = (ListView) findViewById(R.id.tab_contact_list);
        LinearLayout tab_contact_list_background = (LinearLayout) findViewById(R.id.tab_contact_list_background);

        // Null cursor and null indexer string: rows arrive only through filter queries, and no
        // alphabet index is built.
        Searchadapter = new ContactCursorAdapter(this, null, null, listView);
        listView.setAdapter(Searchadapter);
        listView.setTextFilterEnabled(true);

        // apply background preferences
        Utils.SetBackgroundPerfsOnLayout(tab_contact_list_background, this);
        // An empty constraint triggers the first query, which fills the list with every visible
        // contact that has a phone number.
        Searchadapter.getFilter().filter("");

        myFilter = (SearchView) findViewById(R.id.inputSearch);
        // look up the SearchView's internal text field to set its color
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) myFilter.findViewById(myFilter.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextColor(Utils.ContactTextColor);

        myFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myFilter.requestFocus();
                ShowKeyboard();
            }

        });

        myFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // this is your adapter that will be filtered
                Searchadapter.getFilter().filter(newText);
                // Returning false leaves the SearchView's default handling in place. Filtering
                // runs on every keystroke, including when the box is emptied, which brings back
                // the full list.
                return false;

            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }
        });

    }

}
