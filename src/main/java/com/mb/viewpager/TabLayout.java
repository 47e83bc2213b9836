/*
 * Reads four tab choices from the default shared preferences and builds up to four tab fragments
 * from them. If no choice contains "Dial pad", it shows a toast and falls back to a fixed default
 * layout, then counts the choices set to "None". The constructor calls setTab1 through setTab4 in
 * order, and they share the valid_ and used_ flags. Each setter fills its slot from the first
 * valid, still-unused choice at or after its own position, so valid choices shift forward over
 * "None" gaps. createTab turns a choice string into a fragment, and the get...TabID methods report
 * 1-based preference slots.
 */
package com.mb.viewpager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.mb.contactlist.LayoutContactList;
import com.mb.dialer.LayoutDialer;
import com.mb.favorites.LayoutFavorites;
import com.mb.recients.LayoutRecients;

public class TabLayout {

	/**
	 * Starts at four and drops by one for each choice containing "None"; for example, tab2 set to
	 * "None" leaves 3.
	 */
	int totaltabs=4;

	boolean valid_tab1 = true;
	boolean valid_tab2 = true;
	boolean valid_tab3 = true;
	boolean valid_tab4 = true;

	boolean used_tab1 = false;
	boolean used_tab2 = false;
	boolean used_tab3 = false;
	boolean used_tab4 = false;

	Fragment fTab1=new Fragment();
	Fragment fTab2=new Fragment();
	Fragment fTab3=new Fragment();
	Fragment fTab4=new Fragment();
	
	Context _context;

	SharedPreferences prefs ;
	String tab1;
	String tab2;
	String tab3;
	String tab4;
	public TabLayout(Context context){
		_context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		tab1=prefs.getString("pref_tab1", "Favourites");
		tab2=prefs.getString("pref_tab2", "Dial pad");
		tab3=prefs.getString("pref_tab3", "Contacts");
		tab4=prefs.getString("pref_tab4", "Recent calls");

		// The test is a substring match, so any value containing "Dial pad" passes. When all four
		// fail, every choice reverts, which also clears any "None" entries before they are
		// counted.
		if(!tab1.contains("Dial pad")&&!tab2.contains("Dial pad")&&!tab3.contains("Dial pad")&&!tab4.contains("Dial pad")){
			Toast.makeText(context,"Invalid tab layout, loading default", Toast.LENGTH_LONG).show();

			tab1="Favourites";
			tab2="Dial pad";
			tab3="Contacts";
			tab4="Recent calls";
		}

		if(tab1.contains("None")){
			totaltabs--;
			valid_tab1 = false;
		}
		if(tab2.contains("None")){
			totaltabs--;
			valid_tab2 = false;
		}
		if(tab3.contains("None")){
			totaltabs--;
			valid_tab3 = false;
		}
		if(tab4.contains("None")){
			totaltabs--;
			valid_tab4 = false;
		}



		// The order matters because each later setter skips choices that an earlier one marked as
		// used.
		setTab1();
		setTab2();
		setTab3();
		setTab4();

	}
	/**
	 * Example: with tab1 "None" and the rest valid, fTab1 takes tab2 and marks it used. setTab2
	 * then takes tab3, setTab3 takes tab4, and fTab4 keeps its initial empty Fragment.
	 */
	public void setTab1(){
		if(valid_tab1==true){
			fTab1 = createTab(tab1);
		} else if(valid_tab2){
			fTab1 = createTab(tab2);
			used_tab2 = true;
		} else if(valid_tab3){
			fTab1 = createTab(tab3);
			used_tab3 = true;
		} else if(valid_tab4){
			fTab1 = createTab(tab4);
			used_tab4 = true;
		}
	}

	public void setTab2(){
		if(valid_tab2==true&&used_tab2==false){
			fTab2 = createTab(tab2);
			used_tab2 = true;
		} else if(valid_tab3 && !used_tab3){
			fTab2 = createTab(tab3);
			used_tab3 = true;
		} else if(valid_tab4 && !used_tab4){
			fTab2 = createTab(tab4);
			used_tab4 = true;
		}
	}

	public void setTab3(){
		if(valid_tab3==true&&used_tab3==false){
			fTab3 = createTab(tab3);
			used_tab3 = true;
		} else if(valid_tab4 && !used_tab4){
			fTab3 = createTab(tab4);
			used_tab4 = true;
		}
	}

	public void setTab4(){
		if(valid_tab4==true&&used_tab4==false){
			fTab4 = createTab(tab4);
			used_tab4 = true;
		}
	}

	/**
	 * Matches by substring in this order, so "Standard" also yields the dialer, while "None" or
	 * any unknown value gets an empty Fragment.
	 */
	public Fragment createTab(String tabid){
		if(tabid.contains("Favourites")){
			return LayoutFavorites.newInstance(_context);
		} else if(tabid.contains("Dial pad")){
			return LayoutDialer.newInstance(_context);
		} else if(tabid.contains("Contacts")){
			return LayoutContactList.newInstance(_context);
		} else if(tabid.contains("Recent calls")){
			return LayoutRecients.newInstance(_context);
		} else if(tabid.contains("Standard")){
			return LayoutDialer.newInstance(_context);
		} else {
			return new Fragment();
		}
	}	

	/**
	 * Gives the first preference slot whose choice contains "Recent calls", and 1 when none does;
	 * the result is the slot before any shifting by the setters.
	 */
	public int getRecentCallsTabID(){
		int tabID=1;
		if(!tab1.contains("Recent calls")){
			if(tab2.contains("Recent calls")){
				tabID=2;
			} else if(tab3.contains("Recent calls")){
				tabID=3;
			} else if(tab4.contains("Recent calls")){
				tabID=4;
			}
		}
		return tabID;
	}

	/**
	 * Same scan for "Dial pad"; after the constructor's fallback, some slot always contains it.
	 */
	public int getDialerTabID(){
		int tabID=1;
		if(!tab1.contains("Dial pad")){
			if(tab2.contains("Dial pad")){
				tabID=2;
			} else if(tab3.contains("Dial pad")){
				tabID=3;
			} else if(tab4.contains("Dial pad")){
				tabID=4;
			}
		}
		return tabID;
	}
	
    /**
     * Same scan for "Contacts", also giving 1 when no slot matches.
     */
    public int getContactsTabID(){
        int tabID=1;
        if(!tab1.contains("Contacts")){
            if(tab2.contains("Contacts")){
                tabID=2;
            } else if(tab3.contains("Contacts")){
                tabID=3;
            } else if(tab4.contains("Contacts")){
                tabID=4;
            }
        }
        return tabID;
    }
	
	
}
