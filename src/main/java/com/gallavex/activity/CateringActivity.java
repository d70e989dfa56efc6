/*
 * Builds the catering screen inside initView, which it overrides from WeiboLoginActivity. The back
 * area closes the screen, and the store locator area starts StoreLocationActivity with an explicit
 * intent.
 */
package com.gallavex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.util.Utils;

/**
 * Catering page. Its texts and pictures are in the layout; the screen only wires the header.
 */
public class CateringActivity extends WeiboLoginActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_catering);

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
				Intent intent = new Intent();
				intent.setClass(CateringActivity.this, StoreLocationActivity.class);
				startActivity(intent);
			}
		});

		// Utils.updateButton runs only when Utils.isCnLocale holds. It gets the second child of
		// each header area, so those children must be a LinearLayout and a TextView or the casts
		// throw ClassCastException.
		if (Utils.isCnLocale(this)) {
			Utils.updateButton(mContext, (LinearLayout)storeLocatorBtn.getChildAt(1), (TextView)backBtn.getChildAt(1));
		}
	}
}
