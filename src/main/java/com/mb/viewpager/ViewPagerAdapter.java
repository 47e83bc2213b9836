package com.mb.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

/**
 * The main screen's pages: the tab fragments that TabLayout built, in its order, as many as
 * totaltabs. Each page is handed to the pager as it is instantiated.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private final JazzyViewPager _pager;
	private final TabLayout _tabs;

	public ViewPagerAdapter(Context context, FragmentManager fm, JazzyViewPager pager, TabLayout tabs) {
		super(fm);
		_pager = pager;
		_tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return _tabs.fTab1;
		case 1:
			return _tabs.fTab2;
		case 2:
			return _tabs.fTab3;
		default:
			return _tabs.fTab4;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = super.instantiateItem(container, position);
		_pager.setObjectForPosition(obj, position);
		return obj;
	}

	@Override
	public int getCount() {
		return _tabs.totaltabs;
	}
}
