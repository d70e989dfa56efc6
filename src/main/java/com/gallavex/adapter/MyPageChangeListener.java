/*
 * Highlights the bullet ImageView matching the selected ViewPager page and dims the one
 * highlighted before, tracking it in prev.
 */
package com.gallavex.adapter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.gallavex.R;

/**
 * pageChange
 * */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	private ImageView[] imageViews = null;
	private int prev;

	public MyPageChangeListener(ImageView[] imageViews) {
		this.imageViews = imageViews;
		// With an empty array nothing is styled and prev stays 0.
		if (imageViews.length > 0) {

			for (ImageView imageView : imageViews) {
				imageView.setBackgroundResource(R.drawable.bullet_list_off);
				imageView.setPadding(10, 0, 10, 0);
			}
			imageViews[0].setBackgroundResource(R.drawable.bullet_list_on);
			prev = 0;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int curr) {
		imageViews[prev].setBackgroundResource(R.drawable.bullet_list_off);
		imageViews[curr].setBackgroundResource(R.drawable.bullet_list_on);

		prev = curr;

	}

}
