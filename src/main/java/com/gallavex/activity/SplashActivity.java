/*
 * Holds a splash screen until three loads finish: the product catalog, events and promotions.
 * Online, it starts an AMap location request and a one-second timer, and may query the server for
 * product updates. The first location fix with accuracy stops both the request and the timer, then
 * queries events and promotions. If the timer runs out first, events and promotions are marked
 * done. Offline, it copies a bundled product XML on a worker thread and parses it. Each finished
 * load sets its flag and calls startNextActivity, which opens StartActivity once all three flags
 * are set or no network is available.
 */
package com.gallavex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.gallavex.R;
import com.gallavex.adapter.AsyncTaskFinish;
import com.gallavex.adapter.QueryProductUpdateTask;
import com.gallavex.adapter.QueryPromotionTask;
import com.gallavex.event.QueryEventTask;
import com.gallavex.model.Event;
import com.gallavex.model.Promotion;
import com.gallavex.model.RequestModel;
import com.gallavex.util.ProductInfoManager;
import com.gallavex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashActivity extends Activity implements AMapLocationListener, AsyncTaskFinish {

    /**
     * Measured in seconds, because it is compared with the gap between two epoch-second values.
     * With a value of 1, a stored time of 1000 and a current time of 1002 give 2 > 1, so the
     * update query runs.
     */
    private static final int CHECK_UPDATES_INTERVAL = 1;
    private boolean isProductsDownloaded;
    private boolean isEventsDownloaded;
    private boolean isPromotionsDownloaded;
    private SharedPreferences preferences;
    /**
     * Epoch seconds of the last product update, stored per locale. It is 0 when nothing has been
     * stored yet.
     */
    private Long latestUpdateTime;
    private Context mContext;

    /**
     * This is a one-second timeout for the location fix, and only onFinish matters. A fix with
     * accuracy in processOnLocationChanged cancels the timer before it fires.
     */
    CountDownTimer timer = new CountDownTimer(1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            this.cancel();
            // No fix with accuracy came in time: stop waiting for one, and go on without events
            // and promotions.
            LocationManagerProxy.getInstance(SplashActivity.this).removeUpdates(SplashActivity.this);
            isEventsDownloaded = true;
            isPromotionsDownloaded = true;
            startNextActivity();
        }
    };

    /**
     * The message content is ignored, and any message marks products as loaded. The catch block in
     * readProductXml posts to this handler, and the handler is also passed to readProductsFromXml.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isProductsDownloaded = true;
            startNextActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mContext = this;

        Utils.resetLocale(mContext);
        preferences = getSharedPreferences("Setting" + Utils.getLocale(mContext), Context.MODE_PRIVATE);

        latestUpdateTime = preferences.getLong("latestUpdateTime" + Utils.getLocale(mContext), 0l);
        Log.e("===============latestUpdateTime==", latestUpdateTime.toString());

        isProductsDownloaded = preferences.getBoolean("productsDownloaded", false);
        // Once an update time has been stored, the saved flag is set to true. The in-memory field
        // keeps the value just read.
        if(!isProductsDownloaded && latestUpdateTime > 0){
            preferences.edit().putBoolean("productsDownloaded", true).commit();
        }

        // Epoch seconds, to match the value onFinish writes for "product".
        long currentTime =  System.currentTimeMillis()/1000;

        if(Utils.isNetworkAvailable(mContext)){
            // Provider "lbs", with a minimum of 100 ms and 10 m between updates.
            LocationManagerProxy.getInstance(this).requestLocationUpdates(
                    "lbs", 100, 10, this);
            // The first fix with accuracy cancels it.
            timer.start();

            Log.i("currentTime",""+ currentTime);
            Log.i("latestUpdateTime",""+latestUpdateTime);

            // On the first run latestUpdateTime is 0, so the gap is the whole current epoch value
            // and the query always runs.
            if(currentTime - latestUpdateTime > CHECK_UPDATES_INTERVAL){
                queryProductsUpdate();
            }
            else{
                // The catalog was checked recently, so products count as ready without a query.
                isProductsDownloaded = true;
            }

        }else{
            // Offline: load the product list from the local XML instead
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Offline, no location request or timer is started, so the event and promotion
                    // flags stay false. startNextActivity then proceeds through its
                    // network-unavailable check.
                    readProductXml();
                }
            }).start();
        }
    }

    @SuppressLint("NewApi")
    private void queryProductsUpdate() {
        RequestModel rm = new RequestModel("upgrade");
        String[] params = new String[4];
        params[0] = "order=asc";
        params[1] = "locale=" + Utils.getLocale(this);
        params[2] = "screen_size=" + Utils.getScreenSize(this);
        // Sends the stored last-update time in seconds, which is 0 on a first run.
        params[3] = "ts="+latestUpdateTime;
        rm.setParameters(params);
        // This activity is passed as the AsyncTaskFinish listener, so the result comes back
        // through onFinish.
        new QueryProductUpdateTask(this, mContext, preferences).run(rm);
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
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        processOnLocationChanged(aLocation);
    }
    @Override
    public void onLocationChanged(Location location) {
        processOnLocationChanged(location);
    }

    /**
     * Both onLocationChanged overloads end up here. A null fix, or one without accuracy, is
     * ignored and updates keep coming. Removing updates and cancelling the timer before querying
     * means the timeout can no longer mark events and promotions done while these queries are
     * still running.
     */
    private void processOnLocationChanged(Location location) {
        if (null != location && location.hasAccuracy()) {
            LatLng loc = new LatLng(location.getLatitude(), location
                    .getLongitude());

            LocationManagerProxy.getInstance(this).removeUpdates(this);
            timer.cancel();

            /*
             * Query events near the current location
             */
            RequestModel eventRequestModel = new RequestModel("event","all");
            // The same array is reused for the promotion query below, so both requests carry the
            // same locale, coordinates and screen size.
            String[] param = new String[4];
            param[0] = "locale=" + Utils.getLocale(mContext);
            param[1] = "lat=" + loc.latitude;
            param[2] = "lon=" + loc.longitude;
            param[3] = "screen_size=" + Utils.getScreenSize(mContext);

            eventRequestModel.setParameters(param);

            new QueryEventTask(this).run(eventRequestModel);

            /*
             * Query promotions with the same parameters
             */

            RequestModel promotionRequestModel = new RequestModel("promotion","all");
            promotionRequestModel.setParameters(param);
            new QueryPromotionTask(this).run(promotionRequestModel);
        }


    }
    @Override
    protected void onPause() {

        super.onPause();
        // Stops location updates while the activity is not visible. onResume asks for them again
        // if events or promotions are still pending.
        if (null != LocationManagerProxy.getInstance(this)) {
            LocationManagerProxy.getInstance(this).removeUpdates(this);
        }

    }
    @Override
    protected void onDestroy() {
        // Cancelled first, so that the timer's onFinish cannot start the next activity after this
        // one is destroyed.
        timer.cancel();
        if (null != LocationManagerProxy.getInstance(this)) {
            LocationManagerProxy.getInstance(this).removeUpdates(this);
            LocationManagerProxy.getInstance(this).destory();
        }
        super.onDestroy();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only re-requests updates. The timer is not started again here.
        if(!isEventsDownloaded || !isPromotionsDownloaded){
            if(null!=LocationManagerProxy.getInstance(this)){
                LocationManagerProxy.getInstance(this).requestLocationUpdates(
                        "lbs", 100, 10, this);
            }

        }
    }


    private ArrayList<Event> events = new ArrayList<Event>();

    private ArrayList<Promotion> promotions = new ArrayList<Promotion>();

    @Override
    public void onFinish(String modelName, String action, Object callback) {
        // Each branch sets its flag even when the callback is not a list. In that case the earlier
        // list is kept, which starts out empty.
        if (modelName.equals("product")) {
            isProductsDownloaded = true;
            SharedPreferences preferences = getSharedPreferences("Setting"+ Utils.getLocale(mContext), Context.MODE_PRIVATE);
            // Saves the current epoch seconds under the per-locale key that onCreate reads on the
            // next launch.
            preferences.edit().putLong("latestUpdateTime"+Utils.getLocale(this), System.currentTimeMillis()/1000).commit();
        }
        else if(modelName.equals("event")){
            isEventsDownloaded = true;
            if (callback instanceof ArrayList<?>){
                events = (ArrayList<Event>) callback;
            }

        }
        else if(modelName.equals("promotion")){
            isPromotionsDownloaded = true;
            if (callback instanceof ArrayList<?>){
                promotions = (ArrayList<Promotion>) callback;
            }

        }

        startNextActivity();
    }


    private void startNextActivity(){
        // Because & binds tighter than ||, this reads as (all three flags) || offline. For
        // example, with products and events done but promotions pending while online, the
        // condition is false and the method waits for a later call.
        if(isPromotionsDownloaded & isProductsDownloaded & isEventsDownloaded||!Utils.isNetworkAvailable(mContext)){
            // The collected lists are handed to the application object before the switch, so
            // StartActivity can read them from there.
            MyApplication.getInstance().setEvents(events);
            MyApplication.getInstance().setPromotions(promotions);
            MyApplication.getInstance().setIsAppAlive();
            startActivity(new Intent(this, StartActivity.class));
            this.finish();
        }
    }

    /**
     * Runs on a worker thread. It picks a locale-specific file in internal storage and, if that
     * file is missing, fills it from the matching raw resource. It then hands parsing to
     * ProductInfoManager together with myHandler.
     */
    public void readProductXml() {
        try {
            String path = getFilesDir().getPath();

            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            String productsXmlPath = "";
            if ("cn".equals(Utils.getLocale(this)))
                productsXmlPath = path + "/products_cn.xml";
            else
                productsXmlPath = path + "/products_en.xml";

            // Copy the bundled product list on first use
            if (!new File(productsXmlPath).exists()) {
                InputStream is;
                if (Utils.isCnLocale(mContext)) {
                    is = getResources().openRawResource(R.raw.products_cn);
                } else {
                    is = getResources().openRawResource(R.raw.products_en);
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(productsXmlPath));

                    byte[] buffer = new byte[1024];
                    int count = 0;

                    // read returns -1 at the end of the stream, and only the bytes actually read
                    // in each 1 KB chunk are written.
                    while ((count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    // Both streams are closed even when copying fails, and the IOException still
                    // reaches the outer catch.
                    if (fos != null)
                        fos.close();
                    is.close();
                }

            }
            ProductInfoManager.getInstance().readProductsFromXml(mContext, myHandler);
        } catch (IOException e) {
            e.printStackTrace();
            // The splash goes on without the catalog rather than waiting for it forever.
            myHandler.sendEmptyMessage(0);
        }

    }

}
