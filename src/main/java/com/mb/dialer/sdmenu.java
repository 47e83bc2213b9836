/*
 * Builds the dialer's overflow popup menu, anchored to a given view, and routes each choice to an
 * action. CreateMenu inflates the full menu and then drops the items that do not apply: donate and
 * rate when the package name contains donate, the number-based items when the digits field is
 * empty, and call settings when the phone app's call-settings screen is not available. The click
 * listener reads the digits field at click time, so it acts on whatever number is typed then.
 */
package com.mb.dialer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.mb.settings.ShowSettingsActivity;
import com.mb.swipedial.donate.R;
import com.mb.utils.ChangeLogDialog;
import com.mb.utils.DigitsEditText;
import com.mb.utils.StartPhoneCall;
import com.mb.utils.Utils;

public class sdmenu {
	private Activity activity;
	private boolean dialerscreen;
	private DigitsEditText Text_PhoneNumber;
	private View viewancor; 
	/**
	 * Helper used by the SMS, add-contact and call-settings actions.
	 */
	StartPhoneCall Dialer = new StartPhoneCall();
	
	public sdmenu(Activity activity,boolean DialerScreen,DigitsEditText Text_PhoneNumber,View viewancor) {
		this.activity=activity;
		dialerscreen=DialerScreen;
		this.Text_PhoneNumber=Text_PhoneNumber;
		this.viewancor=viewancor;
	}

	public void CreateMenu() {

		PopupMenu popup = new PopupMenu(activity,viewancor);
		popup.getMenuInflater().inflate(R.menu.popup,
				popup.getMenu());
		
		if (activity.getPackageName().contains("donate")) {
			popup.getMenu().removeItem(R.id.donate);
			popup.getMenu().removeItem(R.id.rate);
			// In that package, the settings item's title is also replaced with the plain settings
			// string.
			popup.getMenu().findItem(R.id.settings).setTitle(activity.getResources().getString(R.string.settings));
		}
		
		if (Text_PhoneNumber.length()==0)	{
			popup.getMenu().removeItem(R.id.text_numberofcalls_out);
			popup.getMenu().removeItem(R.id.send_sms);
		}
		
		// The call-settings activity is looked up by package and class name each time the menu is
		// built.
		boolean IsActivityAviable = Dialer.isActivityAvailable(
				activity, "com.android.phone",
				"com.android.phone.CallFeaturesSetting");
				
		if (IsActivityAviable == false) {
			popup.getMenu().removeItem(R.id.opencallsettings);
		}
		
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Utils.vibrate(viewancor.getContext());
						switch (item
								.getItemId()) {
						case R.id.send_sms:
							Dialer.sendText(viewancor.getContext(), Text_PhoneNumber.getText().toString());
							break;
						case R.id.text_numberofcalls_out:
							Dialer.addcontactwithphonenymber(viewancor.getContext(),Text_PhoneNumber.getText().toString());
							break;
						case R.id.rate:
							Intent intentrate = new Intent(
									Intent.ACTION_VIEW);
							// Opens the store page for this app's own package; NO_HISTORY keeps
							// that page out of the back stack once the user leaves it.
							intentrate
									.setData(Uri
											.parse("market://details?id="
													+ activity
															.getPackageName()));
							intentrate
									.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
											| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							activity.startActivity(intentrate);
							break;
						case R.id.donate:
							Utils.upgradeIntent(activity);
							break;
						case R.id.showchangelog:
							ChangeLogDialog _ChangelogDialog = new ChangeLogDialog(
									activity);
							_ChangelogDialog
									.show();
							break;
						case R.id.settings:
							activity.startActivity(new Intent(viewancor.getContext(),
									ShowSettingsActivity.class));
							break;
						case R.id.opencallsettings:
							Dialer.opencallsetttings(viewancor.getContext());
							break;
						}
						// Every item, matched or not, reports the click as handled.
						return true;
					}
				});
		
		popup.show();
	}
}
