/*
 * Builds a six-page how-to-order walkthrough in a pager with indicator dots, plus back and
 * store-locator buttons. setUpStepsAdapter pairs drawables, titles and descriptions by index, and
 * each page names the next step's title except the last. initView sets the layout before building
 * the pages, because setUpStepsAdapter looks up views in it.
 */
package com.gallavex.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.adapter.MyPageChangeListener;
import com.gallavex.adapter.ViewPagerAdapter;
import com.gallavex.util.Utils;

import java.util.ArrayList;

public class HowToActivity extends WeiboLoginActivity {
	
	private ArrayList<View>     list;
	private ImageView[] 	    imageViews;
	
	private void setUpStepsAdapter(){
		list    = new ArrayList<View>();
		
		// Three parallel sequences indexed 0 to 5; the loop bound of 6 must match their length.
		int[] resIds = new int[] { R.drawable.howtoorder_p1, R.drawable.howtoorder_p2, R.drawable.howtoorder_p3, R.drawable.howtoorder_p4, R.drawable.howtoorder_p5, R.drawable.howtoorder_p6 };
		ArrayList<String> stepTitles = new ArrayList<String>();
		stepTitles.add(getResources().getString(R.string.how_to_title_1));
		stepTitles.add(getResources().getString(R.string.how_to_title_2));
		stepTitles.add(getResources().getString(R.string.how_to_title_3));
		stepTitles.add(getResources().getString(R.string.how_to_title_4));
		stepTitles.add(getResources().getString(R.string.how_to_title_5));
		stepTitles.add(getResources().getString(R.string.how_to_title_6));
		ArrayList<String> stepDes = new ArrayList<String>();
		stepDes.add(getResources().getString(R.string.how_to_des_1));
		stepDes.add(getResources().getString(R.string.how_to_des_2));
		stepDes.add(getResources().getString(R.string.how_to_des_3));
		stepDes.add(getResources().getString(R.string.how_to_des_4));
		stepDes.add(getResources().getString(R.string.how_to_des_5));
		stepDes.add(getResources().getString(R.string.how_to_des_6));

		for (int i = 0; i < 6; i++) {
			LayoutInflater   mInflater    =  getLayoutInflater();
			// Inflated with no parent, so each page has no layout parent until the adapter places
			// it.
			View 			 itemView     =  mInflater.inflate(R.layout.item_howto, null);

			TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
			textViewTitle.setText(stepTitles.get(i));
			
			TextView textViewNumber = (TextView) itemView.findViewById(R.id.textViewNumber);
			// Steps are numbered from 1 while the index starts at 0.
			textViewNumber.setText((i+1)+"");
			
			TextView  textViewContent = (TextView)itemView.findViewById(R.id.textViewContent);
			textViewContent.setText(stepDes.get(i));
			
			TextView textViewNext = (TextView) itemView.findViewById(R.id.textViewNext);
			
			ImageView  imageViewPic = (ImageView)itemView.findViewById(R.id.imageView);
			imageViewPic.setBackgroundResource(resIds[i]);
			
			// The last step has no following step to point to
			if (i != 5) {
				textViewNext.setText(stepTitles.get(i+1));
			} else {
				textViewNext.setVisibility(View.GONE);
				itemView.findViewById(R.id.imageViewArrow).setVisibility(View.GONE);
			}

			list.add(itemView);
		}
		
		// One dot per page; only the first starts in the on state, matching the pager's opening
		// page.
		imageViews = new ImageView[list.size()];
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		group.removeAllViews();
	    for(int i=0;i<list.size();i++){
	    	ImageView imageView = new ImageView(this);
	    	// Horizontal padding spaces the dots apart.
	    	imageView.setPadding(10, 0, 10, 0);
	    	imageViews[i] = imageView;
	    	if(i==0)
	    	   imageViews[i].setBackgroundResource(R.drawable.bullet_list_on);
	    	else
	    	   imageViews[i].setBackgroundResource(R.drawable.bullet_list_off);
	    	group.addView(imageViews[i]);
	    }
			
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPagerAdapter(list));
		// The same dot array is given to the listener that reacts to page changes.
		viewPager.setOnPageChangeListener(new MyPageChangeListener(imageViews));
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_howto);
		
		// Must follow setContentView, since it looks up viewGroup and viewPager.
		setUpStepsAdapter();
		LinearLayout backBtn = (LinearLayout)findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		LinearLayout storeLocatorBtn = (LinearLayout)findViewById(R.id.storeLocatorLayout);
		storeLocatorBtn.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View view) {
				// Opens the store locator on top of this activity; back returns here.
				Intent intent = new Intent();
				intent.setClass(HowToActivity.this,StoreLocationActivity.class);
				startActivity(intent);
			}
		});
		
		// In the CN locale, Utils adjusts the two button labels.
		if(Utils.isCnLocale(this))
		{ 
			Utils.updateButton(mContext,(LinearLayout)storeLocatorBtn.getChildAt(1),(TextView)backBtn.getChildAt(1));
		}
	}
}
