/*
 * Shows nearby stores on an AMap map and in a pop-up list. When AMap activates this location
 * source, the first accurate fix centres the camera, shows a progress dialog and starts
 * QueryStoreTask. That task fetches stores near the fix on a background thread and refills
 * storeList. It then sends message 1 to queryStoreHandler, which closes the dialog, adds one
 * marker per store and binds a StoreAdapter to the list. Markers and list rows both open
 * StoreDetailActivity for the store at the matching storeList index.
 */
package com.gallavex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.gallavex.R;
import com.gallavex.adapter.StoreAdapter;
import com.gallavex.model.RequestModel;
import com.gallavex.model.Store;
import com.gallavex.util.Caller;
import com.gallavex.util.Utils;
import com.gallavex.util.WSError;
import com.gallavex.weibo.LoggedWeiboListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在地图上显示附近门店
 */
public class StoreLocationActivity extends WeiboLoginFragmentActivity implements
		LocationSource, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, LoggedWeiboListener {
	private AMap aMap;
	/**
	 * Set by activate and cleared by deactivate; each fix is forwarded to it so AMap draws the
	 * my-location dot.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private ProgressDialog progDialog;
	private Handler queryStoreHandler;
	/**
	 * Null until the first accurate fix; the "around me" button does nothing while it is null.
	 */
	private LatLng myLocation;
	private LinearLayout footer;
	private LinearLayout loginBtn;
	private LinearLayout aroundme;
	private LinearLayout popFooter;
	private ListView listView;
	private StoreAdapter storeAdapter;
	int index = 0;
	/**
	 * True until the first accurate fix, then false for the life of this instance, so only one
	 * store query is ever started per activity.
	 */
	boolean animateCameraNeeded = true;
	/**
	 * Written on QueryStoreTask's background thread (cleared, then filled) and read on the main
	 * thread for markers, the adapter and redirectToDetail; marker titles hold indexes into it.
	 */
	private ArrayList<Store> storeList = new ArrayList<Store>();
	/**
	 * Set when QueryStoreTask finishes while paused, so that onResume shows its stores.
	 */
	private boolean storesArrivedWhilePaused = false;

	/**
	 * 往地图上添加marker
	 */
	private void addCustomOverlay() {
		for (Store store : storeList) {
			// Stores whose latitude or longitude is the empty string get no marker; any other
			// non-numeric text makes parseDouble throw NumberFormatException.
			if (!"".equals(store.getLatitude())
					&& !"".equals(store.getLongitude()) && aMap != null) {
				synchronized (storeList) {
					double la = Double.parseDouble(store.getLatitude());
					double lo = Double.parseDouble(store.getLongitude());
					MarkerOptions mOptions = new MarkerOptions();
					mOptions.position(new LatLng(la, lo));

					// The title carries the store's index as text, e.g. "3" for the fourth store,
					// which onMarkerClick parses back; indexOf returns the first matching entry.
					mOptions.title(String.valueOf(storeList.indexOf(store)))
							.snippet(store.getAddress());
					mOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_pin));
					aMap.addMarker(mOptions);
				}
			}
		}
	}

	private void initHandler() {
		// Handler() binds to the looper of the calling thread; initView and onResume both run on
		// the main thread, so handleMessage does too.
		this.queryStoreHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by QueryStoreTask.onPostExecute, or replayed by onResume; myLocation is
				// already set because the task only starts after a fix.
				case 1:
					if (progDialog != null) {
						progDialog.dismiss();
					}
					addCustomOverlay();
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							myLocation, 14F), 1000, null);
					// 根据搜索结果显示
					storeAdapter = new StoreAdapter(
							StoreLocationActivity.this);
					storeAdapter.setList(storeList);
					storeAdapter.setListView(listView);
					storeAdapter.setInput("");
					listView.setAdapter(storeAdapter);
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * Called from the base onCreate; initHandler runs last, but before any location fix can start
	 * a query.
	 */
	protected void initView() {		
		setContentView(R.layout.storelocation);
		this.loginBtn = (LinearLayout) findViewById(R.id.loginBtn);
		this.loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The argument true means an already authorized user is logged out (token
				// cleared); onComplete then refreshes this button.
				loginOrOut(StoreLocationActivity.this,
						true);
			}

		});
		initMap();
		initViewEvent();
		initHandler();
	}

	private void initMap() {
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		aMap.setTrafficEnabled(false);
		// Enabling the my-location layer with this activity as its source is what makes AMap call
		// activate and deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.TRANSPARENT);
		myLocationStyle.strokeWidth(5F);
		aMap.setMyLocationStyle(myLocationStyle);

		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setOnMarkerDragListener(this);// 添加拖动marker监听事件
		aMap.setOnMapLoadedListener(this);// 添加开启加载地图监听事件
	}

	private void initViewEvent() {

		popFooter = (LinearLayout) findViewById(R.id.popFooter);
		popFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Hides the store panel only once stores are bound and it is showing; the
				// come_from_top animation runs on every click either way.
				if (listView.getAdapter() != null
						&& popFooter.getVisibility() == View.VISIBLE) {
					popFooter.setVisibility(View.GONE);
				}
				popFooter.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.come_from_top);
				popFooter.startAnimation(animation);
			}
		});

		listView = (ListView) findViewById(R.id.storelist);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				redirectToDetail(i, mContext);
			}
		});
		footer = (LinearLayout) findViewById(R.id.footer);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The panel can only be opened after the adapter is set, that is, after message 1
				// has been handled.
				if (listView.getAdapter() != null
						&& popFooter.getVisibility() == View.GONE) {
					popFooter.setVisibility(View.VISIBLE);
				}
				popFooter.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.come_from_bottom);
				popFooter.startAnimation(animation);
			}
		});

		aroundme = (LinearLayout) findViewById(R.id.aroundme);
		aroundme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myLocation != null)
					aMap.animateCamera(
							CameraUpdateFactory.newLatLngZoom(myLocation, 14F),
							1000, null);
			}

		});

		findViewById(R.id.homeLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyApplication.getInstance().backHomePage();
			}
		});
	}

	/**
	 * 用list model start detail activity
	 * 
	 * @param position
	 * @param context
	 */
	private void redirectToDetail(int position, Context context) {
		Intent intent = new Intent();
		// position must be a valid storeList index; it comes from a list row or a marker title
		// built from the same list. Store is passed whole as an extra.
		Store store = storeList.get(position);
		intent.putExtra("store", store);
		intent.setClass(context, StoreDetailActivity.class);

		context.startActivity(intent);
		// Closes the panel so it is hidden when the user returns from the detail screen.
		if (listView.getAdapter() != null
				&& popFooter.getVisibility() == View.VISIBLE) {
			popFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes without accuracy, or null, do not update myLocation, but they are still forwarded
		// to mListener below.
		if (aLocation != null && aLocation.hasAccuracy()) {
			myLocation = new LatLng(aLocation.getLatitude(),
					aLocation.getLongitude());
			if (animateCameraNeeded) {
				// Flipped before the query starts so later fixes only move myLocation and the dot.
				animateCameraNeeded = !animateCameraNeeded;
				aMap.animateCamera(
						CameraUpdateFactory.newLatLngZoom(myLocation, 14F),
						1000, null);
				// Indeterminate and cancelable (last argument true), so the user can dismiss it
				// before the task finishes.
				progDialog = ProgressDialog.show(this, null,
						getResources().getString(R.string.load_store), true,
						true);
				RequestModel rm = new RequestModel();
				// The base URL comes from the ws.url system property when set, otherwise from the
				// default given here.
				rm.setRequestUrl(System.getProperty("ws.url", "http://203.0.113.54:8081"));
				rm.setMethodName("store");
				String locale = "locale=" + Utils.getLocale(mContext);
				// For a fix at 31.2, 121.5 this yields
				// "?locale=<locale>&lat=31.2&lon=121.5&map=google"; QueryStoreTask appends it
				// after "/store/all".
				rm.setParameters("?" + locale + "&lat="
						+ aLocation.getLatitude() + "&lon="
						+ aLocation.getLongitude() + "&map=google");
				rm.setId("all");
				new QueryStoreTask().execute(rm);
			}
		}

		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Asks the "lbs" provider for updates at most every 5000 ms or 10 m of movement, delivered
		// to this activity's onLocationChanged.
		LocationManagerProxy.getInstance(this).requestLocationUpdates("lbs",
				5000, 10, this);
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		// Also called from onPause; the proxy is destroyed here, not just unsubscribed.
		if (LocationManagerProxy.getInstance(this) != null) {
			LocationManagerProxy.getInstance(this).removeUpdates(this);
			LocationManagerProxy.getInstance(this).destory();
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Parses the index stored in the marker title; returning true consumes the click, so
		// AMap's default marker handling does not run.
		redirectToDetail(Integer.valueOf(marker.getTitle()), mContext);
		return true;
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {

	}

	/**
	 * 监听拖动marker时事件回调
	 */
	@Override
	public void onMarkerDrag(Marker marker) {

	}

	/**
	 * 监听拖动marker结束事件回调
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	/**
	 * 监听开始拖动marker事件回调
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the handler null, a QueryStoreTask that finishes while paused skips message 1 and
		// sets storesArrivedWhilePaused instead; onResume then sends it.
		this.queryStoreHandler = null;
		deactivate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.loginBtn != null) {
			Utils.invalidateLoginBtn(mContext, loginBtn);
		}
		if (this.queryStoreHandler != null)
			this.queryStoreHandler = null;
		// A fresh handler is built on every resume, replacing the one cleared in onPause.
		initHandler();
		if (storesArrivedWhilePaused) {
			storesArrivedWhilePaused = false;
			this.queryStoreHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onComplete() {
		// Called by loginOrOut after a logout or a successful login, to redraw the button for the
		// new state.
		if (mContext != null && this.loginBtn != null) {
			Utils.invalidateLoginBtn(mContext, loginBtn, true);
		}
	}

	/**
	 * Fetches and parses stores off the main thread; every failure is only printed, and the result
	 * string carries no status.
	 */
	class QueryStoreTask extends AsyncTask<RequestModel, WSError, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(RequestModel... params) {
			try {
				RequestModel rm = params[0];
				// E.g. base + "/store/all?locale=...&lat=...&lon=...&map=google".
				String requestAddress = rm.getRequestUrl() + "/"
						+ rm.getMethodName() + "/" + rm.getId()
						+ (rm.getParameters() == null ? "" : rm.getParameters());
				try {
					String result = Caller.doGet(requestAddress);
					// The list is only cleared after doGet succeeds: a WSError keeps the old
					// stores, but a later JSON error leaves the list empty, and message 1 then
					// binds an empty list with no markers.
					if (storeList != null && storeList.size() > 0)
						storeList.clear();
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArrayStore = jsonObject.getJSONArray("data");
						int n = jsonArrayStore.length();
						// An empty "data" array is turned into a JSONException, caught below,
						// leaving storeList empty.
						if (n < 1) {
							throw new JSONException("No objects in array");
						}

						// Every store is parsed into this array before any is added, so a missing
						// key in any element (getString throws) adds none of them.
						Store[] stores = new Store[n];
						for (int k = 0; k < n; ++k) {
							Store store = new Store();
							JSONObject json_data = jsonArrayStore
									.getJSONObject(k);
							store.setSid(json_data.getString("sid"));
							store.setCity(json_data.getString("city"));
							store.setAddress(json_data.getString("address"));
							store.setRegion(json_data.getString("region"));
							store.setZipcode(json_data.getString("zipcode"));
							store.setPhone(json_data.getString("phone"));
							store.setLatitude(json_data.getString("latitude"));
							store.setLongitude(json_data.getString("longitude"));
							store.setRef(json_data.getString("ref"));
							store.setStatus(json_data.getString("status"));
							store.setCdate(json_data.getString("cdate"));
							store.setMdate(json_data.getString("mdate"));
							store.setDistance(json_data.getString("distance"));

							stores[k] = store;
						}
						for (Store store : stores) {
							storeList.add(store);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (WSError e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The same value on success and on failure; onPostExecute does not look at it.
			return "done";
		}

		@Override
		protected void onProgressUpdate(WSError... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. While paused, message 1 waits for onResume.
			if (queryStoreHandler != null) {
				queryStoreHandler.sendEmptyMessage(1);
			} else {
				storesArrivedWhilePaused = true;
			}

			super.onPostExecute(result);
		}
	}

}
