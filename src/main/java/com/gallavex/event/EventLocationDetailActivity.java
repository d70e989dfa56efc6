/*
 * Shows one location of an event on an AMap map with its address, phone and distance, and finds a
 * route from the user's position to it. The event comes as a serialized intent extra, and the
 * "position" extra picks the location. The activity is the map's LocationSource: activate starts
 * updates, each accurate fix updates myLocation before being passed to the map's listener, and
 * onPause deactivates. A footer tap runs Route.calculateRoute on a worker thread, and routeHandler
 * draws the first route back on the main thread.
 */
package com.gallavex.event;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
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
import com.gallavex.R;
import com.gallavex.activity.MyApplication;
import com.gallavex.activity.WeiboShareFragmentActivity;
import com.gallavex.model.Event;
import com.gallavex.model.Location;
import com.gallavex.util.Constant;
import com.gallavex.util.Utils;
import com.gallavex.view.CustomFontTextView;
import com.gallavex.view.CustomTextView;
import com.gallavex.view.RouteOverlay;
import com.gallavex.weibo.LoggedWeiboListener;

import java.util.List;

/**
 * The marker, drag, map-loaded and android.location callbacks have empty bodies; only the AMap
 * location callback, activate/deactivate and onComplete do work.
 */
public class EventLocationDetailActivity extends WeiboShareFragmentActivity implements View.OnClickListener, LocationSource
, AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, LoggedWeiboListener{

	private AMap aMap;
	private Event event;
	private Location location; 
	/**
	 * Set by activate and cleared by deactivate; fixes are forwarded to the map only while it is
	 * non-null.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Null until the first accurate fix; SearchWay uses it as the route start.
	 */
	private LatLng myLocation;
	private ProgressDialog progDialog;
	private RouteOverlay routeOverlay;
	/**
	 * Written by the worker thread in SearchWay and read by routeHandler after the message
	 * arrives.
	 */
	private List<Route> routeResult;
	boolean requestOverLayLocation=true;
	
	/**
	 * Runs on the main thread. what 0 means a route was found, and the first route is drawn. what
	 * 1 means calculateRoute threw an AMapException or found no route, and a failure toast is shown.
	 */
	private Handler routeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progDialog.dismiss();
				if (null != routeResult && routeResult.size() > 0) {
					Route busPath = routeResult.get(0);
					if (busPath == null) {
						return;
					}
					// Any earlier overlay is removed first, so only one route is drawn at a time.
					if (routeOverlay != null) {
						routeOverlay.removeFromMap();
					}
					routeOverlay = new RouteOverlay(
							EventLocationDetailActivity.this, aMap, busPath);
					routeOverlay.addMarkerLine();
				} 
			}else if(msg.what ==1){
				progDialog.dismiss();
				Toast.makeText(EventLocationDetailActivity.this, R.string.searchway_fail, Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	protected void initView() {
		setContentView(R.layout.location_detail);
		Intent intent = getIntent();
		event = (Event)intent.getSerializableExtra("event");
		// A missing "position" extra defaults to 0, the event's first location.
		location = event.getLocations().get(intent.getIntExtra("position", 0));
		((CustomTextView)findViewById(R.id.locationTitle)).setText(event.getTitle());
		
		((CustomFontTextView)findViewById(R.id.locationAddress))
			.setText(location.getAddress()+"\n"+location.getCity()+", "
		+location.getZipcode());
		
		findViewById(R.id.shareLayout).setOnClickListener(this);
		LinearLayout phoneLayout = (LinearLayout)findViewById(R.id.phoneNumberLayout);
		// With no phone number, the layout is disabled and the text left blank; otherwise the
		// number is shown trimmed.
		phoneLayout.setEnabled(!TextUtils.isEmpty(location.getPhone()));
		phoneLayout.setOnClickListener(this);
		Log.i("打电话=======", ""+location.getPhone());
		((CustomTextView)findViewById(R.id.phoneNumberText)).setText(TextUtils.isEmpty(location.getPhone()) ? "" : location.getPhone().trim());
		findViewById(R.id.footerLayout).setOnClickListener(this);
		TextView distance = ((CustomFontTextView)findViewById(R.id.distanceText));
		// Appends to the label already in the view, so a label "Distance" and a distance of 2.5
		// give "Distance: 2.5km".
		distance.setText(distance.getText()+": "+location.getDistance()+"km");

		findViewById(R.id.homeLayout).setOnClickListener(this);
		findViewById(R.id.backLayout).setOnClickListener(this);
		// The map must exist before initViewEvent places the marker and moves the camera.
		initMap();
		initViewEvent();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeLayout:
			MyApplication.getInstance().backHomePage();
			break;
		case R.id.backLayout:
			finish();
			break;
		case R.id.shareLayout:
			loginOrOut(this, false);
			break;
		case R.id.phoneNumberLayout:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+location.getPhone().trim())));
			break;
		case R.id.footerLayout:
			// Route search needs an accurate fix; taps before the first one are ignored, as are taps
			// for a location without coordinates.
			if(null!=myLocation)
				SearchWay();
			break;
		default:
			break;
		}
		
	}
	
	private void SearchWay() {
		// Both coordinate strings must be non-empty, and they are parsed with Double.parseDouble.
		if(null!=location && !TextUtils.isEmpty(location.getLatitude()) && !TextUtils.isEmpty(location.getLongitude())) {
			// The final true makes the dialog cancelable; the worker checks isShowing to tell
			// whether the user cancelled.
			progDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.search_way), true, true);
			double la= Double.parseDouble(location.getLatitude());
			double lo = Double.parseDouble(location.getLongitude());
			LatLng end = new LatLng(la, lo);
			final LatLonPoint startPoint = new LatLonPoint(myLocation.latitude,
					myLocation.longitude);
			final LatLonPoint endPoint = new LatLonPoint(end.latitude,
					end.longitude);
			final Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint, endPoint);
			new Thread(new Runnable() {
				public void run() {
					try {
						routeResult  = Route.calculateRoute(
								EventLocationDetailActivity.this, fromAndTo,
								23);
						// If the dialog was cancelled by then, neither outcome is sent, so nothing
						// is drawn and no toast is shown.
						if (progDialog.isShowing()) {
							if (null != routeResult && routeResult.size() > 0)
								routeHandler.sendMessage(Message.obtain(routeHandler,
										0));
							else
								routeHandler.sendMessage(Message.obtain(routeHandler, 1));
						}
					} catch (AMapException e) {
						// The exception path always sends what 1; the error text placed in obj is
						// not read by handleMessage.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = e.getErrorMessage();
						routeHandler.sendMessage(msg);
					}
				}
			}).start();
		}
		
	
	}
	
	private void initMap() {
		// The map is taken from the fragment only once; later calls reuse it.
		if (aMap == null) {
			aMap = ((SupportMapFragment) (getSupportFragmentManager()
					.findFragmentById(R.id.map))).getMap();
		}
		// Starts at Constant.SHANGHAI, zoom 8, until initViewEvent animates to the location.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constant.SHANGHAI, 8));
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细

		aMap.setMyLocationStyle(myLocationStyle);
		// Created here so that activate finds a manager; activate fetches a new one if this field
		// is null.
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// With this activity as source, enabling my-location makes the map call activate and start
		// updates.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnMarkerDragListener(this);// 设置拖动marker事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
	}
	
	private void initViewEvent() {
		// A location without coordinates gets no marker, as on the event's map.
		if (TextUtils.isEmpty(location.getLatitude()) || TextUtils.isEmpty(location.getLongitude()))
			return;
		double la= Double.parseDouble(location.getLatitude());
		double lo= Double.parseDouble(location.getLongitude());
		LatLng end = new LatLng(la, lo);
		// Moves to the location at zoom 14 over 1000 ms.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(end, 14), 1000, null);
		MarkerOptions mOptions =  new MarkerOptions();
		mOptions.position(end);
		mOptions.title("Subway").snippet(location.getAddress());
		mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_selected));
		aMap.addMarker(mOptions);
	}
	
	@Override
	public void onMapLoaded() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops updates and releases the manager, so no fixes arrive while the screen is
		// hidden.
		deactivate();
	}
	
	
	@Override
	public void onLocationChanged(android.location.Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	
	@Override
	public void onMarkerDrag(Marker arg0) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
		
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
		
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A fix without accuracy leaves myLocation unchanged but is still passed to the map below.
		if (aLocation != null && aLocation.hasAccuracy()) {
			myLocation = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		}
		
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
		}
		
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// After deactivate this field is null, so a fresh instance is obtained.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			// The manager is released and the field nulled, so the next activate works with a new
			// instance.
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onComplete() {
		// Runs as the loginOrOut callback and shares the title with the event image decoded from
		// the same cached path that EventActivity reads.
		String content = "Check out this great Event on the Subway Application : "+event.getTitle();
		Utils.sendMessage(content, BitmapFactory.decodeFile("/sdcard/subway/event/"+event.getEid()+".png"), mWeiboShareAPI, mContext);
	}
}
