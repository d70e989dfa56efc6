/*
 * Keeps a ViewPager away from its edges by moving selection off page 0 and off the last maxSize +
 * 1 pages to fixed positions.
 */
package com.gallavex.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * viewpager
 * */
public class BouncePageChangeListener implements ViewPager.OnPageChangeListener {
	private ViewPager myViewPager;
	private List<View> mListViews;
	private int maxSize;

	public BouncePageChangeListener(ViewPager myViewPager,
			List<View> mListViews, int maxSize) {
		this.myViewPager = myViewPager;
		this.mListViews = mListViews;
		this.maxSize = maxSize;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			myViewPager.setCurrentItem(1);
		}

		// Example with 10 views and maxSize 3: positions 6 to 9 all move to 6, while position 0
		// moves to 1.
		if (mListViews.size() - position <= maxSize + 1) {
			myViewPager.setCurrentItem(mListViews.size() - maxSize - 1);
		}
	}

}
