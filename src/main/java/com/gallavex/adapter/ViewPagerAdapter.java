/*
 * Serves pages from a list of ready-made views. instantiateItem puts the view for a position into
 * the container and returns the view itself as the page key, which isViewFromObject compares by
 * identity. A view can have only one parent, so the same list must not back two pagers that are
 * showing at the same time.
 */
package com.gallavex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of views; each page takes pageWidth of the pager's width.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> mListViews;
	private float pageWidth = 1.0F;

	public ViewPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	public ViewPagerAdapter(List<View> mListViews, float pageWidth) {
		this.mListViews = mListViews;
		this.pageWidth = pageWidth;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page itself: MenuActivity clears the list before it replaces this adapter.
		container.removeView((View) object);
	}

	@Override
	public float getPageWidth(int position) {
		// A value below 1.0 lets neighbouring pages show beside the current one; for example, 0.8
		// gives each page 80% of the pager's width.
		return pageWidth;
	}
}
