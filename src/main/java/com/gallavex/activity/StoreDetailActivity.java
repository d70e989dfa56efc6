/*
 * Shows one store passed in the launching intent on an AMap map with its details, and lets the
 * user dial it, draw a route from their current position, or share it to Weibo. initView loads the
 * layout and then runs initMap before initViewEvent, because the second uses the map the first
 * obtains. The activity is the map's location source: fixes arrive in onLocationChanged, are kept
 * in myLocation and are read by SearchWay. SearchWay computes the route on a worker thread and
 * hands the outcome to routeHandler on the UI thread. Sharing runs loginOrOut, then onComplete,
 * then shareStore, and finally onFinish.
 */
package com.gallavex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;
import com.amap.api.search.route.Route.FromAndTo;
import com.gallavex.R;
import com.gallavex.adapter.AsyncTaskFinish;
import com.gallavex.adapter.AsyncTaskRunner;
import com.gallavex.model.RequestModel;
import com.gallavex.model.Store;
import com.gallavex.util.Constant;
import com.gallavex.util.Utils;
import com.gallavex.view.CustomFontTextView;
import com.gallavex.view.CustomTextView;
import com.gallavex.view.RouteOverlay;
import com.gallavex.weibo.LoggedWeiboListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class StoreDetailActivity extends WeiboShareFragmentActivity implements OnClickListener,
		LocationSource, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, AsyncTaskFinish, LoggedWeiboListener {
	private AMap aMap;
	private LocationManagerProxy mAMapLocationManager;

	boolean requestOverLayLocation = true;
	/**
	 * Last fix that reported an accuracy; it stays null until one arrives, and the footer route
	 * search refuses to run while it is null.
	 */
	private LatLng myLocation;
	/**
	 * Map-side callback handed over in activate and cleared in deactivate; every location update
	 * is forwarded to it so the map can draw its own location dot.
	 */
	private OnLocationChangedListener mListener;
	int index = 0;
	private RouteOverlay routeOverlay;
	/**
	 * Written by the route worker thread and read by routeHandler once message 0 is posted.
	 */
	private List<Route> routeResult;
	private ProgressDialog progDialog;
	boolean searching = false;
	private CustomFontTextView distance;
	private LinearLayout phonelayout;
	private LinearLayout emaillayout;

	/**
	 * Created with the activity, so handleMessage runs on the UI thread, where dismissing the
	 * dialog and touching the map are allowed. Message 0 means routeResult holds routes and
	 * message 1 means calculateRoute threw.
	 */
	private Handler routeHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progDialog.dismiss();
				if (routeResult != null && routeResult.size() > 0) {

					Route route = routeResult.get(0);
					if (route != null) {
						// The previous overlay is removed first, so repeated searches leave only
						// the newest route on the map.
						if (routeOverlay != null) {
							routeOverlay.removeFromMap();
						}
						routeOverlay = new RouteOverlay(
								StoreDetailActivity.this, aMap, route);
						routeOverlay.addMarkerLine();
					}
				}
			} else if (msg.what == 1) {
				progDialog.dismiss();
				Toast.makeText(StoreDetailActivity.this, R.string.searchway_fail,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 初始化AMap对象,设置map parameter
	 */
	private void initMap() {

		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}

		// Shows a wide default view at zoom 8 until initViewEvent animates to the store.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constant.SHANGHAI, 8));

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// Registering this activity makes the map call activate when my-location is enabled on the
		// next lines, which starts location updates.
		aMap.setLocationSource(this);

		aMap.setMyLocationEnabled(true);

		// The built-in locate button is hidden; the location dot itself is still drawn.
		aMap.getUiSettings().setMyLocationButtonEnabled(false);

		aMap.setOnMarkerClickListener(this);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);


	}

	/**
	 * 设置一些aMap属性
	 */
	private void initViewEvent() {
		
		LinearLayout footer = (LinearLayout)findViewById(R.id.footer);
		// Tapping the footer starts a route search from the current fix to the store, or shows a
		// toast if no accurate fix has arrived yet.
		footer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (searching == true) {
					searching = false;
				} else  {
					searching = true;
				}
				
				if (myLocation != null) {
					SearchWay();
				} else {

					Toast.makeText(StoreDetailActivity.this, R.string.get_mylocation,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// 放大到subway所在街道
		destinationStore = (Store) getIntent().getSerializableExtra("store");


		//设置destination
		// A store whose latitude or longitude is an empty string gets no camera move and no pin.
		if (!"".equals(destinationStore.getLatitude())
				&& !"".equals(destinationStore.getLongitude())) {
			// Coordinates are stored as strings and parsed here. Only the empty string is excluded
			// above, so any other non-numeric text would throw.
			double la = Double.parseDouble(destinationStore.getLatitude());
			double lo = Double.parseDouble(destinationStore.getLongitude());
			
			LatLng end = new LatLng(la, lo);
			
			// Animates over 1000 ms to zoom 14 on the store.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(end, 14), 1000, null);

			
			MarkerOptions mOptions = new MarkerOptions();
			mOptions.position(end);
			mOptions.title("Subway").snippet(
					destinationStore.getAddress());
			mOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.map_pin_selected));
			aMap.addMarker(mOptions);
		}
		

		storeName = (CustomTextView) findViewById(R.id.store_name);
		storeAddress = (CustomFontTextView) findViewById(R.id.store_address);
		distance = (CustomFontTextView) findViewById(R.id.store_distance);
		storeName.setText("Subway"+", "+destinationStore.getRegion());

		storePhoneNumber = (CustomTextView) findViewById(R.id.store_phonenumber);
		// Builds a two-line address. For example, address "12 Main Rd", city "Shanghai" and
		// zipcode "200000" give "12 Main Rd" on the first line and "Shanghai, 200000" on the
		// second.
		storeAddress.setText(destinationStore.getAddress() + "\n"
				+ destinationStore.getCity() + ", " + destinationStore.getZipcode());

		// Appends the value to the label text from the layout. For example, a label "Distance" and
		// distance "2.5" display "Distance: 2.5km".
		distance.setText(distance.getText()+": "+destinationStore.getDistance()+"km");
		storePhoneNumber.setText(destinationStore
				.getPhone());

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		
		// Home 按钮
		findViewById(R.id.homeLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				MyApplication.getInstance().backHomePage();
				
			}
		});

		phonelayout = (LinearLayout) findViewById(R.id.phonelayout);
		// The dial row is disabled when the phone number is the empty string.
		phonelayout
				.setEnabled(!("").equals(destinationStore
						.getPhone()));
		phonelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (destinationStore != null) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + destinationStore.getPhone()));
					startActivity(intent);
				}
				
			}
		});
		

		
		emaillayout = (LinearLayout) findViewById(R.id.emaillayout);
		// The email row is disabled and hidden, but it still keeps its layout space because it is
		// INVISIBLE rather than GONE.
		emaillayout.setEnabled(false);
		emaillayout.setVisibility(View.INVISIBLE);
		emaillayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while the activity is paused. The manager is set to null there,
		// so activate obtains a new instance when the map reactivates.
		deactivate();
	}


	private void SearchWay() {

		// Without the store's position there is no route to search.
		if (destinationStore != null && !"".equals(destinationStore.getLatitude())
				&& !"".equals(destinationStore.getLongitude())) {


			// The last argument makes the dialog cancelable, and the worker thread checks
			// isShowing before it reports success.
			progDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.search_way), true, true);

			double la = Double.parseDouble(destinationStore.getLatitude());
			double lo = Double.parseDouble(destinationStore.getLongitude());
			
			LatLng end = new LatLng(la, lo);
			
			final LatLonPoint startPoint = new LatLonPoint(myLocation.latitude,
					myLocation.longitude);
			final LatLonPoint endPoint = new LatLonPoint(end.latitude,
					end.longitude);
			final FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);
			// Route calculation runs off the UI thread. Its result reaches the UI only through
			// routeHandler messages.
			Thread t = new Thread(new Runnable() {
				public void run() {

					try {
						routeResult = Route.calculateRoute(
								StoreDetailActivity.this, fromAndTo,
								23);

						// If the user cancelled the dialog, or no route came back, no success
						// message is posted and the map stays unchanged.
						if (progDialog.isShowing()) {
							if (routeResult != null && routeResult.size() > 0) {

								routeHandler.sendMessage(Message.obtain(routeHandler, 0));
							}

						}
					} catch (AMapException e) {
						// The error text is attached in obj, but handleMessage only shows a fixed
						// toast.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = e.getErrorMessage();
						routeHandler.sendMessage(msg);

					}

				}
			});
			t.start();
		}
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only fixes with an accuracy update myLocation, but every fix, null included, is still
		// passed to the map below.
		if (aLocation != null && aLocation.hasAccuracy()) {

			myLocation = new LatLng(aLocation.getLatitude(),
					aLocation.getLongitude());

		}
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);

		}
		// Requests updates from the "lbs" provider with a 5000 ms minimum interval and a 10 m
		// minimum distance, following the Android LocationManager argument order.
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Cleared even when it was already null, so activate always knows it must fetch the
		// manager again.
		mAMapLocationManager = null;
	}

	private Store destinationStore;
	private CustomTextView storeName;
	private CustomFontTextView storeAddress;
	private CustomTextView storePhoneNumber;
	private LinearLayout share;

	private void shareStore() {

		// Runs after Weibo login completes and asks the server for share text for this store. The
		// reply comes back asynchronously through onFinish.
		RequestModel rm = new RequestModel();
		rm.setRequestUrl(System.getProperty("ws.url", "http://203.0.113.10:8081"));
		rm.setMethodName("store");

		String locale = "locale=" + Utils.getLocale(mContext);
		String weiboid = Utils.getWeiboId(mContext);

		String sid = "sid=" + destinationStore.getSid();
		// For example, locale "en", sid "42" and weiboid "7" give
		// "?locale=en&sid=42&weiboid=7&map=google".
		final String paramString = "?" + locale + "&" + sid + "&" + "weiboid="
				+ weiboid + "&" + "map=google";
		rm.setParameters(paramString);


		rm.setId("share");

		// here is get request
		new AsyncTaskRunner("store", "get", this).execute(rm
				.toString());
	}

	@Override
	public void onFinish(String model, String action, Object callback) {

		// Handles only the store GET reply whose payload is a String array. The code then reads
		// two elements from it: the first is the text and the second is URL-encoded and appended.
		if (callback != null && model.equals("store")
				&& action.equals("get") && callback instanceof String[]) {
			
			String content;
			String[] cb = (String[]) callback;
			
			try {
				// For example, cb[1] "a b&c" encodes to "a+b%26c" and is appended directly to
				// cb[0]. If encoding fails, only cb[0] is used.
				content = cb[0] + (URLEncoder.encode(cb[1], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				content = cb[0];
			}
			
			// Duplicate detection compares only cb[0], so sharing the same text twice in a row
			// shows a toast instead of posting again.
			if (!cb[0].equals(previousSharedContent)) {
				Utils.sendMessage(content, BitmapFactory.decodeFile("/sdcard/store.png"),
						mWeiboShareAPI, mContext);
				previousSharedContent = cb[0];
			} else {
				Toast.makeText(this, R.string.send_twice, Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	/**
	 * Starts as the empty string, so the first share always passes the duplicate check unless
	 * cb[0] is itself empty.
	 */
	private String previousSharedContent = "";

	@Override
	protected void initView() {
		setContentView(R.layout.storedetail);

		findViewById(R.id.share).setOnClickListener(this);
		initMap();
		initViewEvent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			// Login runs first; the share request is sent from onComplete once the user is logged
			// in.
			loginOrOut(this,false);
			break;

		}

	}

	@Override
	public void onComplete() {
		// Called back from the login flow started in onClick.
		shareStore();
	}
	
	
}
