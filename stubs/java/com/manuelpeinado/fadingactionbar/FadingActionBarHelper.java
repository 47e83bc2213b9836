/*
 * Stand-in for the FadingActionBar library's FadingActionBarHelper (no registry serves the version
 * whose API the app calls). It builds the content layout with the header layout on top of its list
 * (android:id/list), puts a background view with the app's id fab__listview_background behind the
 * list, and sets the action bar's background. The bar does not fade.
 */
package com.manuelpeinado.fadingactionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

public class FadingActionBarHelper {

	private Drawable mActionBarBackground;
	private int mHeaderLayoutResId;
	private int mContentLayoutResId;

	public FadingActionBarHelper actionBarBackground(Drawable drawable) {
		mActionBarBackground = drawable;
		return this;
	}

	public FadingActionBarHelper headerLayout(int layoutResId) {
		mHeaderLayoutResId = layoutResId;
		return this;
	}

	public FadingActionBarHelper contentLayout(int layoutResId) {
		mContentLayoutResId = layoutResId;
		return this;
	}

	public View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout root = new FrameLayout(context);

		View background = new View(context);
		background.setId(context.getResources().getIdentifier("fab__listview_background", "id",
				context.getPackageName()));
		root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		View content = inflater.inflate(mContentLayoutResId, root, false);
		root.addView(content);

		ListView list = (ListView) content.findViewById(android.R.id.list);
		if (list != null && mHeaderLayoutResId != 0) {
			list.addHeaderView(inflater.inflate(mHeaderLayoutResId, list, false), null, false);
		}
		return root;
	}

	public void initActionBar(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null && mActionBarBackground != null) {
			actionBar.setBackgroundDrawable(mActionBarBackground);
		}
	}
}
