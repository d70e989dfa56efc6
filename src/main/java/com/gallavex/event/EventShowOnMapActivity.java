/*
 * Shows an event's locations on an AMap map. Each location with coordinates gets a pin titled with
 * its index, and a list of all locations sits in a footer popup. Tapping a pin or a list row opens
 * EventLocationDetailActivity with the event and that index. onCreate sets up the map before
 * addCustomOverlay, because the overlay step does nothing while aMap is null. The activity is its
 * own LocationSource: activate starts periodic location updates, and deactivate, also called from
 * onPause, stops them. Each fix is forwarded to the map and kept in myLocation for the "around me"
 * button.
 */
package com.gallavex.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.amapv2.cn.apis.util.AMapUtil;
import com.gallavex.R;
import com.gallavex.activity.MyApplication;
import com.gallavex.activity.StartActivity;
import com.gallavex.adapter.EventAdapter;
import com.gallavex.model.Event;
import com.gallavex.model.Location;
import com.gallavex.util.Constant;
import com.testflightapp.lib.TestFlight;

import java.util.ArrayList;

public class EventShowOnMapActivity extends FragmentActivity implements
		View.OnClickListener, LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener {
	private static final String TAG = "EventShowOnMapActivity";
	private Context mContext;
	private AMap aMap;
	/**
	 * Null until the first location fix arrives while a listener is set, so the around-me button
	 * does nothing before that.
	 */
	private LatLng myLocation;
	/**
	 * Assigned only when the footer or location-list header is tapped, which is why the click
	 * handlers below check it for null.
	 */
	private LinearLayout layoutFooterPopup;

	private ListView locationListView;
	private LinearLayout aroundmeLayout;

	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private Event event;
	public String[] userMedia;
	public String[] userMediaThumbnails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TestFlight.passCheckpoint(TAG);

		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.event_show_on_map);
		mContext = this;
		// Must not be null, because addCustomOverlay reads its locations.
		event = (Event) getIntent().getSerializableExtra("event");

		initListeners();
		// Must run before addCustomOverlay, which needs aMap set.
		initMap();
		addCustomOverlay();

	}

	private void initListeners() {
		findViewById(R.id.layoutHeaderLeft).setOnClickListener(this);
		findViewById(R.id.layoutHeaderRight).setOnClickListener(this);
		findViewById(R.id.aroundme).setOnClickListener(this);
		findViewById(R.id.layoutFooter).setOnClickListener(this);
		findViewById(R.id.layoutLocationList).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutFooter:
			// locationListView is set only after addCustomOverlay ran with a ready map, so the
			// popup opens only when there is a list to show.
			if(locationListView!=null){
				layoutFooterPopup = (LinearLayout) findViewById(R.id.layoutFooterPopup);
				layoutFooterPopup.setVisibility(View.VISIBLE);
				layoutFooterPopup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.come_from_bottom));
			}
			break;
		case R.id.layoutHeaderLeft:
			finish();
			break;
		case R.id.layoutHeaderRight:
			// Closes this screen and then opens StartActivity.
			finish();
			startActivity(new Intent(this, StartActivity.class));
			break;
		case R.id.aroundme:
			if(myLocation != null){
				// Zooms to level 14 over 1000 ms.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14), 1000, null);
			}
			break;
		case R.id.layoutLocationList:
			layoutFooterPopup = (LinearLayout) findViewById(R.id.layoutFooterPopup);
			layoutFooterPopup.setVisibility(View.GONE);
			layoutFooterPopup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.come_from_top));
			break;
		default:
			break;
		}
	}

	private void addCustomOverlay() {
		if (aMap != null) {
			// i advances for every location, so a marker's number is its location's index in
			// getLocations(), also when a location without coordinates is skipped.
			int i = 0;
			ArrayList<Location> locations = event.getLocations();
			for (Location location : locations) {
				// Both coordinates must be non-null and non-empty before they are parsed. Text
				// that is not a number would still make Double.valueOf throw
				// NumberFormatException.
				if(location.getLatitude() != null && location.getLongitude() != null && !location.getLatitude().equals("") && !location.getLongitude().equals("")){
					MarkerOptions mOptions = new MarkerOptions();
					LatLng coordinate = new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));
					// The camera is animated to each pin in turn at zoom 12, so the last location
					// with coordinates is the final target.
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 12), 1000,	null);
					mOptions.position(coordinate);
					// The index is stored as the title so that onMarkerClick can parse it back.
					// With locations [A with coordinates, B without, C with], the titles are "0"
					// and "2", and C's pin opens position 2.
					mOptions.title(""+i);
					mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_selected));
					aMap.addMarker(mOptions);
				}
				i++;
			}

			EventAdapter eventAdapter = new EventAdapter((Activity) mContext);
			// The list holds every location, including those without coordinates, so a row's
			// position equals the same index a marker title carries.
			eventAdapter.setList(event.getLocations());
			locationListView = (ListView) findViewById(R.id.locationList);
			eventAdapter.setListView(locationListView);
			eventAdapter.setInput("");
			locationListView.setAdapter(eventAdapter);
			locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(EventShowOnMapActivity.this,EventLocationDetailActivity.class);
					intent.putExtra("event", event);
					intent.putExtra("position", position);
					startActivity(intent);

					if (layoutFooterPopup != null) {
						layoutFooterPopup.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		if (aMap == null) {
			// The map comes from the layout's map fragment. setUpMap runs only if
			// AMapUtil.checkReady accepts it.
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// 检查地图是否可用
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);

		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 隐藏默认定位按钮
		// This is the starting view at zoom 8. Marker animations in addCustomOverlay then move it.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constant.SHANGHAI, 8));

		aMap.setOnMarkerClickListener(this);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates whenever the activity leaves the foreground.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */

	@Override
	public void onLocationChanged(android.location.Location location) {

	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes that arrive after deactivate cleared the listener are ignored and do not update
		// myLocation.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			myLocation = new LatLng(aLocation.getLatitude(),aLocation.getLongitude());
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// deactivate nulls the manager, so it is fetched again when location is reactivated.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		// 每隔5000毫秒连续定位第一次接收到定位信息后，Location-Listener会再次以LOCATION-UPDATE-MIN-TIME变量中定义的时间间隔继续定位。
		mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, this);
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			// After destory the manager is set to null below, so it is never reused.
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker m) {
		Intent intent = new Intent(this, EventLocationDetailActivity.class);
		intent.putExtra("event", event);
		// The title is the numeric index set in addCustomOverlay, so parsing it recovers the
		// location's position.
		intent.putExtra("position", Integer.valueOf(m.getTitle()));
		startActivity(intent);
		
		if (layoutFooterPopup != null) {
			layoutFooterPopup.setVisibility(View.GONE);
		}
		// Returning false lets the map also run its default marker-click handling.
		return false;
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {

	}

	/**
	 * 监听marker拖拽开始事件回调
	 */
	@Override
	public void onMarkerDragStart(Marker arg0) {

	}

	/**
	 * 监听marker拖动事件回调
	 */
	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	/**
	 * 监听marker拖拽结束事件回调
	 */
	@Override
	public void onMarkerDragEnd(Marker arg0) {

	}

}
