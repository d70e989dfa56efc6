/*
 * Shows nearby coupons as swipeable pages and lets a logged-in user check in at the shown coupon
 * or share it. When online, initView asks for one location fix with isQueryingCoupon set, and
 * processOnLocationChanged either queries coupons or checks in depending on that flag. Replies
 * come back through onFinish, which branches on the payload type: a coupon list builds the pages,
 * a bitmap fills one page, and a check-in string stamps a page. couponList and couponListView are
 * index-aligned, and every page is sized from the drawable dimensions that onResume measures.
 */
package com.gallavex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.gallavex.R;
import com.gallavex.adapter.AsyncTaskFinish;
import com.gallavex.adapter.AsyncTaskRunner;
import com.gallavex.adapter.BitmapWorkerTask;
import com.gallavex.adapter.MyPageChangeListener;
import com.gallavex.adapter.QueryCouponTask;
import com.gallavex.adapter.ViewPagerAdapter;
import com.gallavex.event.RecyclingImageView;
import com.gallavex.model.Coupon;
import com.gallavex.model.RequestModel;
import com.gallavex.util.Utils;
import com.gallavex.util.WebServiceEmptyDataException;
import com.gallavex.view.AnimationFactory;
import com.gallavex.weibo.LoggedWeiboListener;
import com.gallavex.weibo.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends WeiboShareActivity implements View.OnClickListener, AsyncTaskFinish,LoggedWeiboListener{

	/**
	 * Set only by processOnLocationChanged; queryCoupon and the check-in request read their lat
	 * and lon from it.
	 */
	private LatLng myLocation;
	
	/**
	 * Decides what the next location fix does: true runs the coupon query, and false checks in at
	 * the page currently shown. initView sets it when online, and startCheckin clears it.
	 */
	private boolean isQueryingCoupon = false;
	private LinearLayout loginBtn;
	
	/**
	 * Coupons in page order; index i matches couponListView index i and the index tag given to
	 * each image download. onFinish replaces it with each new query result.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();
	ViewPager viewPager;
	/**
	 * One wrapper per coupon. afterCheckin and onFinish reach the stamp by child index (wrapper,
	 * ViewAnimator, RelativeLayout, LinearLayout, TextView), so initViewPager must keep that
	 * nesting.
	 */
	private ArrayList<View> couponListView;
	private ViewPagerAdapter viewPagerAdapter;
	private ImageView[] imageViews;
	ProgressBar progressbar;
	
	/**
	 * Pixel size of the coupon_reversed drawable. Zero means not yet measured, and every coupon
	 * page and its back face use this size.
	 */
	private int reversedImageWidth = 0;
	private int reversedImageHeight = 0;
	/**
	 * Counts coupon images that are ready, whether read from disk or downloaded. The progress bar
	 * hides when this equals couponList's size, and it is reset before each query.
	 */
	private int numOfCouponBitmapsDownloaded = 0;
	
	@Override
	protected void initView() {
		setContentView(R.layout.coupon);
		loginBtn = (LinearLayout) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginOrOut(CouponActivity.this,true);
			}
		});
		
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		
		findViewById(R.id.homeLayout).setOnClickListener(this);
		
		// Offline, no fix is requested, so no query runs and the pager stays hidden.
		if (Utils.isNetworkAvailable(mContext)) {
			isQueryingCoupon = true;
			LocationManagerProxy.getInstance(this).requestLocationUpdates("lbs", 100L, 10.0F, this);
		}
		
		findViewById(R.id.checkinlayout).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		
		final LinearLayout 		  btnLocator		   = (LinearLayout)findViewById(R.id.locator);
		btnLocator.setOnClickListener(this);
		
		final LinearLayout btnMeals = (LinearLayout)findViewById(R.id.meals);
		btnMeals.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setVisibility(View.GONE);
		
		// In the CN locale, the button labels and the special-offers header are adjusted.
		if(Utils.isCnLocale(mContext))
		{
			Utils.updateButton(mContext,(LinearLayout)btnLocator.getChildAt(1),(TextView)btnMeals.getChildAt(1));
			updateTextSpecialOffers();
		}
	}
	
	/**
	 * Same request as in initView; used by startCheckin once the flag has been cleared.
	 */
	private void requestLocation() {
		LocationManagerProxy.getInstance(this).requestLocationUpdates("lbs", 100L, 10.0F, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(loginBtn!=null&&mContext!=null)
			Utils.invalidateLoginBtn(mContext, loginBtn);
		
		// The bitmap is decoded only to read its size and is then recycled. The zero check keeps
		// this to the first resume.
		if(reversedImageWidth==0){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coupon_reversed);
			reversedImageWidth  = bitmap.getWidth();
			reversedImageHeight = bitmap.getHeight();
			bitmap.recycle();
		}
	}

	/**
	 * The platform callback and the location library callback both lead to the same handler.
	 */
	@Override
	public void onLocationChanged(Location location) {
		processOnLocationChanged(location);		
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		processOnLocationChanged(aLocation);
	}
	
	private void processOnLocationChanged(Location location){
		// Fixes without accuracy are ignored and updates keep running. The first accurate fix
		// stops updates, so each request is served by exactly one fix.
		if (location != null && location.hasAccuracy()) {
			myLocation = new LatLng(location.getLatitude(),location.getLongitude());
			LocationManagerProxy.getInstance(this).removeUpdates(this);
			
			// The same location request serves both the coupon query and the check-in
			if(isQueryingCoupon){
				// The query rebuilds every page, so the image count starts again.
				numOfCouponBitmapsDownloaded = 0;
				queryCoupon();
			}
			else{
				// The check-in targets whichever page is shown when the fix arrives.
				int couponIndex = viewPager.getCurrentItem();
				Coupon c        = couponList.get(couponIndex);
				
				if(c.isEligibleToCheckin()){
					String uid = PreferenceUtil.getInstance(mContext).getString("SINA_UID", "");
					RequestModel rm = new RequestModel("coupon", "checkin");
					// Example: cid 7 at 31.2,121.4 with no stored id gives parameters ending
					// "&lat=31.2&lon=121.4&weiboid=".
					rm.setParameters("cid="+c.getCid()+"&locale="+Utils.getLocale(mContext)+"&lat="+myLocation.latitude + "&lon="+myLocation.longitude+"&weiboid="+uid);
					// The reply returns through onFinish as a String tagged "coupon"/"checkin",
					// which routes it to afterCheckin.
					new AsyncTaskRunner("coupon", "checkin", this).execute(rm.toString());
				}
				else
				 Toast.makeText(this, R.string.disable_checkin, Toast.LENGTH_LONG).show();
			}
		}		
	}
	
	private void queryCoupon(){
		// With no fix yet, nothing is sent.
		if(myLocation!=null){
			if(progressbar!=null)
				progressbar.setVisibility(View.VISIBLE);			
			
			// INVISIBLE keeps the pager's space while loading; initViewPager makes it visible
			// again.
			viewPager.setVisibility(View.INVISIBLE);
		
			RequestModel rm = new RequestModel("coupon", "all");
			String param = "locale="+Utils.getLocale(mContext)+"&lat=" + myLocation.latitude + "&lon=" + myLocation.longitude+"&screen_size="+Utils.getScreenSize(mContext);

			// The weibo id is appended only when it is non-empty.
			String weiboid = Utils.getWeiboId(mContext);
			if(!"".equals(weiboid))
				param += "&weiboid=" + weiboid;
			
			rm.setParameters(param);
			// QueryCouponTask reports back through onFinish with either a coupon list or an
			// empty-data exception.
			new QueryCouponTask(mContext, this).run(rm);
		}
	}	
	
	@Override
	public void onFinish(String modelName, String actionName, Object cb){
		// A null payload is ignored; otherwise the payload's runtime type selects the branch.
		if(cb!=null){
			if(cb instanceof WebServiceEmptyDataException)
				Toast.makeText(mContext, ((WebServiceEmptyDataException) cb).getMessage(), Toast.LENGTH_LONG).show();
			else if(cb instanceof String){
				if(modelName.equals("coupon") && actionName.equals("checkin"))
					afterCheckin((String) cb);
			}
			else if(cb instanceof List){
				@SuppressWarnings("unchecked")
				ArrayList<Coupon> couponListResult = (ArrayList<Coupon>) cb;
				// The new list replaces the old one, and initViewPager rebuilds every page from
				// it.
				couponList 				 		   = couponListResult;
				
				initViewPager();
			}
			else if (cb instanceof Bitmap) {
				// actionName carries the coupon index of the downloaded image
				if(!actionName.equals("")){
					// actionName is the index that initViewPager passed to BitmapWorkerTask, so
					// "2" selects the third coupon and the third page.
					int i = Integer.valueOf(actionName);
					Coupon c = couponList.get(i);
					c.setImage((Bitmap) cb);
					View v = couponListView.get(i);
					
					// The stamp is shown only for a weibo-authorised user whose coupon has a
					// check-in time; the text "null" counts as no time.
					if (Utils.getIsWeiboAuth(mContext)
							&& (c.getCheckintime() != null && !c.getCheckintime().equals("null"))) {
						LinearLayout l      	         = (LinearLayout)v;
						ViewAnimator flipperView         = (ViewAnimator) l.getChildAt(0);
						RelativeLayout relative 	     = (RelativeLayout) flipperView.getChildAt(0);
		    			LinearLayout linear 		     = (LinearLayout) relative.getChildAt(0);
		    			TextView stamp_time  			 = (TextView) linear.getChildAt(0);
		    			linear.setBackgroundResource(R.drawable.coupon_validated);
		    			stamp_time.setVisibility(View.VISIBLE); 
		    			stamp_time.setText(Utils.formatDateString(couponList.get(i).getCheckintime(),Utils.getLocale(mContext)));
		    			
		    			linear.invalidate();
		    			relative.invalidate();
		    			flipperView.invalidate();
		    			l.invalidate();
		
					}
				}
				
				// The pre-increment counts this image before the comparison. For example, with 3
				// coupons and 1 cached, the cached one counts 1 in initViewPager and the downloads
				// reach 2 and then 3. At 3 the bar hides and every image is saved under cid+mdate,
				// the key initViewPager reads from.
				if (couponList.size() == ++numOfCouponBitmapsDownloaded && progressbar!=null) {
				  	 progressbar.setVisibility(View.GONE);
					 for (Coupon c : couponList) {
						Utils.saveBitmapToSDCard(mContext, c.getImage(), "coupon", c.getCid()+c.getMdate(),false);
					}
				}
			 }
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initViewPager(){
		// Old pages are dropped before the new list is built.
		viewPager.removeAllViews();
		viewPager.setVisibility(View.VISIBLE);
		
		couponListView = new ArrayList<View>();

		// This single LayoutParams is shared by each coupon's front face and its back face.
		RelativeLayout.LayoutParams layoutParamsReversed = new RelativeLayout.LayoutParams(reversedImageWidth,reversedImageHeight);
		for(final Coupon c:couponList){
			TextView stamp_time  = new TextView(mContext);
			stamp_time.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			stamp_time.setTextColor(getResources().getColor(R.color.white));
			stamp_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_font_size));
			
			// This becomes the only child of coupon_item, with stamp_time as its child 0, which is
			// the path that afterCheckin and onFinish follow.
			LinearLayout textLinearLayout = new LinearLayout(mContext);
			textLinearLayout.setOrientation(LinearLayout.VERTICAL);
			textLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(reversedImageWidth,reversedImageHeight));
			textLinearLayout.addView(stamp_time);
			textLinearLayout.setGravity(Gravity.CENTER);
			  
			final RelativeLayout coupon_item = new RelativeLayout(mContext); 
			coupon_item.setLayoutParams(layoutParamsReversed);
			
			// Use the cached image if present, otherwise download it
			if(Utils.setBackgroundFromPath(coupon_item, "coupon", c.getCid()+c.getMdate())){
				c.setImage(Utils.readBitmapFromSDCard("coupon", c.getCid()+c.getMdate()));
				
				if(Utils.getIsWeiboAuth(mContext)
						&&(c.getCheckintime()!=null&&!c.getCheckintime().equals("null"))){
					stamp_time.setText(Utils.formatDateString(c.getCheckintime(),Utils.getLocale(mContext)));
					textLinearLayout.setBackgroundResource(R.drawable.coupon_validated);
				}
				
				// Counted the same way as downloads in onFinish, so cached and downloaded images
				// share one total.
				if (couponList.size() == ++numOfCouponBitmapsDownloaded) {
				  if(progressbar!=null)
				  	 progressbar.setVisibility(View.GONE);
				}
			}
			else 
				new BitmapWorkerTask(mContext, coupon_item, "coupon",this).run(c.getUrl(),String.valueOf(couponList.indexOf(c)));
			
			coupon_item.addView(textLinearLayout);
			coupon_item.setGravity(Gravity.CENTER);
			
			// Child 0 is the front image; the back face is inflated into it next, and tapping
			// flips between the two.
			final ViewAnimator viewAnimator = new ViewAnimator(mContext); 
			viewAnimator.addView(coupon_item);
			
			// With attachToRoot true, inflate returns viewAnimator itself, so the layout params
			// and the lookups below act on the animator and search the back face attached inside
			// it.
			View viewCouponReversed = getLayoutInflater().inflate(R.layout.coupon_reversed, viewAnimator, true);
			viewCouponReversed.setLayoutParams(layoutParamsReversed);
			
			Log.e(TAG, "coupon : "+c.toString());
			// Element 0 and element 1 fill the two date lines on the back face.
			String couponDates[] = getCouponDatesInString(c.getSdate(),c.getEdate());
			
			((TextView)viewCouponReversed.findViewById(R.id.couponTitle)).setText(c.getTitle());
			((TextView)viewCouponReversed.findViewById(R.id.couponDesc)).setText(c.getDescription());
			((TextView)viewCouponReversed.findViewById(R.id.couponDate)).setText(couponDates[0]);
			((TextView)viewCouponReversed.findViewById(R.id.couponDate02)).setText(couponDates[1]);
			
			viewAnimator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
				}
			});
			
			// The full-screen view opens only once the coupon's image is set, and tapping the
			// image closes the dialog.
			viewCouponReversed.findViewById(R.id.couponViewButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					  if(c.getImage()!=null){
							  final Dialog dialog = new Dialog(mContext,R.style.Dialog_Fullscreen);
						      ImageView imageFull = new RecyclingImageView(mContext);
						      imageFull.setImageBitmap(c.getImage());
						      dialog.setContentView(imageFull);
						      dialog.show();
							  imageFull.setOnClickListener(new View.OnClickListener() {	
								@Override
								public void onClick(View arg0) {
									dialog.cancel();
								}
							});
					   }
				}
			});
			
			// This wrapper is what couponListView holds and what the adapter pages through.
			LinearLayout linear = new LinearLayout(mContext);
			linear.setLayoutParams(new LinearLayout.LayoutParams(reversedImageWidth,reversedImageHeight));
			linear.addView(viewAnimator);
			linear.setGravity(Gravity.CENTER);
			couponListView.add(linear);
		}
		
		// One indicator image per page, handed to the page-change listener.
		imageViews = new RecyclingImageView[couponListView.size()];
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		group.removeAllViews();
	    for(int i=0;i<couponListView.size();i++){
	    	ImageView imageView = new RecyclingImageView(mContext);
	    	imageViews[i] = imageView;
	    	group.addView(imageViews[i]);
	    }
	    
	    viewPagerAdapter = new ViewPagerAdapter(couponListView);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener(imageViews));
	}
	
	/**
	 * Linear search by cid, stopping at the first match; returns null when no coupon matches.
	 */
	private Coupon queryCouponById(String cid){
		Coupon coupon = null;
		for(Coupon c:couponList){
			if(c.getCid().equals(cid)){				
				coupon = c;
				break;
			}
		}
		
		return coupon;
	}
	
	/**
	 * A success reply carries data.cid and data.checkintime for stamping the page. When data is
	 * missing, the reply's err.msg is shown as a toast instead.
	 */
	private void afterCheckin(String str){
		try {
			JSONObject json = new JSONObject(str).getJSONObject("data");
			Coupon c        = queryCouponById(json.getString("cid"));
			int index       = couponList.indexOf(c);
			LinearLayout v  = (LinearLayout)couponListView.get(index);
			ViewAnimator flipperView = (ViewAnimator) v.getChildAt(0);
    		RelativeLayout relative    	 = (RelativeLayout) flipperView.getChildAt(0);
			LinearLayout linear 		 = (LinearLayout) relative.getChildAt(0);
			linear.setBackgroundResource(R.drawable.coupon_validated);
			TextView stamp_time  			 = (TextView) linear.getChildAt(0);
			stamp_time.setText(Utils.formatDateString(json.getString("checkintime"),Utils.getLocale(mContext)));
			stamp_time.setVisibility(View.VISIBLE); 
			linear.invalidate();
			relative.invalidate();
			flipperView.invalidate();
			v.invalidate();
		} catch (JSONException e) {
			try {
				String err_msg = (new JSONObject(str)).getJSONObject(
						"err").getString("msg");
				Toast.makeText(this, err_msg, Toast.LENGTH_LONG).show();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Runs on both the success and error paths so the pager redraws.
		viewPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns two display lines. With neither date, it gives [avariable_now, ""]; with only an
	 * end, [avariable_now_until, end]; with both in a non-cn locale, ["From " + start, to + end].
	 * The value "null" counts as absent.
	 */
	private String[] getCouponDatesInString(String sdate,String edate){
		String locale = Utils.getLocale(mContext);
		
		String               result[] = {"",""};
		if((sdate==null||sdate.equals("null"))&&(edate==null||edate.equals("null")))
			result[0] = getString(R.string.avariable_now);
		else if(sdate!=null&&!sdate.equals("null"))
		{
			if(edate!=null&&!edate.equals("null")){				
				if(locale=="cn")
			    	result[0] = Utils.formatDateString(sdate,locale);
				else
				result[0] = "From "+Utils.formatDateString(sdate,locale);					
				result[1] = getString(R.string.to)+Utils.formatDateString(edate,locale);
			}
			else{
				if(locale=="cn")
				{
					result[0] = getString(R.string.from)+Utils.formatDateString(sdate,locale);
					result[1] = getString(R.string.start);
				}
				else{
					result[0] = getString(R.string.from);
					result[1] = Utils.formatDateString(sdate,locale);
				}
			}
		}
		else{
			
			result[0] = getString(R.string.avariable_now_until);
			result[1] = Utils.formatDateString(edate, locale);
		}
		
		return result;
	}

	/**
	 * Shares the coupon on the current page, and only once the list and its image are loaded.
	 */
	private void shareCoupon(){
	
		// Nothing can be shared before the list arrives; getCurrentItem indexes couponList
		// directly.
		if(couponList.isEmpty())
			return;
		int index = viewPager.getCurrentItem();
		Coupon c  = couponList.get(index);
		
		String content ="Check out this great Promotion on the Subway Application : "+c.getTitle();
		if(c.getImage()!=null)
			Utils.sendMessage(content, c.getImage(), mWeiboShareAPI,mContext);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.homeLayout:
			MyApplication.getInstance().backHomePage();
			break;
		case R.id.share:
			// Share and check-in are passed to loginOrOut as listeners whose onComplete runs the
			// action.
			loginOrOut(new ShareListener(),false);
			break;
		case R.id.checkinlayout:
			loginOrOut(new CheckInListener(),false);
			break;
		case R.id.meals:
			Intent mealsIntent = new Intent(this, MenuActivity.class);
			startActivity(mealsIntent);
			break;
		case R.id.locator:
			Intent storeLocator = new Intent(this, StoreLocationActivity.class);
			startActivity(storeLocator);
			break;
		default:
		  break;
		}	
	}
	
	class CheckInListener implements LoggedWeiboListener{
		@Override
		public void onComplete() {
			startCheckin();
		}
	}
	
	class ShareListener implements LoggedWeiboListener {
		@Override
		public void onComplete() {
			shareCoupon();
		}
	}
	
	/**
	 * Enlarges the first header line to 28dp, converted to pixels, and hides the second line.
	 */
	private void updateTextSpecialOffers(){
		LinearLayout special_offers_text       = (LinearLayout)findViewById(R.id.special_offers_text);
  		TextView specialOffersText01 = (TextView)special_offers_text.getChildAt(0); 
  		specialOffersText01.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dip2px(mContext,28.0F));
  		TextView specialOffersText02 = (TextView)special_offers_text.getChildAt(1);
  		specialOffersText02.setVisibility(View.GONE);
	}
	
	/**
	 * Clearing the flag makes the next location fix check in rather than query coupons. Offline,
	 * or before any coupon is listed (the coupon query's fix may still be pending), nothing happens.
	 */
	private void startCheckin(){
		// The toast and the flag change happen together, so the next fix routes to check-in.
		if (Utils.isNetworkAvailable(mContext) && !couponList.isEmpty()) {
			Toast.makeText(this, "Checking in...", Toast.LENGTH_LONG).show();
			isQueryingCoupon = false;
		  	requestLocation();
		}
	}

	/**
	 * This activity passes itself to loginOrOut from the login button; onComplete redraws that
	 * button.
	 */
	@Override
	public void onComplete() {
		if(mContext!=null&&loginBtn!=null)
			Utils.invalidateLoginBtn(mContext, loginBtn, true);
	}
}
