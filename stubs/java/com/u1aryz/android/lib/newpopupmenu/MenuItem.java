/*
 * Stand-in for NewPopupMenu's MenuItem (no registry serves the library): an item id, its title
 * resource and its icon.
 */
package com.u1aryz.android.lib.newpopupmenu;

import android.graphics.drawable.Drawable;

public class MenuItem {

	private final int mItemId;
	private final int mTitleRes;
	private Drawable mIcon;

	MenuItem(int itemId, int titleRes) {
		mItemId = itemId;
		mTitleRes = titleRes;
	}

	public int getItemId() {
		return mItemId;
	}

	int getTitleRes() {
		return mTitleRes;
	}

	Drawable getIcon() {
		return mIcon;
	}

	public MenuItem setIcon(Drawable icon) {
		mIcon = icon;
		return this;
	}
}
