/*
 * Tests the store locator and store detail screens against WsServer. The locator lists and pins
 * the nearby stores once it has an accurate position. The detail page shows a Store passed as the
 * serializable "store" extra, dials the store, draws a route on its AMap and shares through Weibo.
 * setUp marks the app alive and starts the server. The helpers build a fixed store intent, take
 * the next started activity, reach the map fragment's AMap and read text views.
 */
package com.gallavex.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.gallavex.R;
import com.gallavex.WsServer;
import com.gallavex.model.Store;
import com.gallavex.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() throws Exception {
        // The app is marked alive the way the splash leaves it before home opens.
        MyApplication.getInstance().setIsAppAlive();
        WsServer.start();
    }

    @Test
    public void locatorShowsNearbyStoresAndOpensTheirPagesWithRoute() throws Exception {
        WsServer.setPosition(31.2304, 121.4737);
        StoreLocationActivity locator = Robolectric.buildActivity(StoreLocationActivity.class).setup().get();
        final ListView list = (ListView) locator.findViewById(R.id.storelist);
        // The list gets its adapter only when the stores have arrived, so the adapter's presence
        // is the signal to wait on.
        assertTrue(WsServer.waitFor(() -> list.getAdapter() != null));

        // Nearest first, each with its marker.
        assertEquals(5, list.getAdapter().getCount());
        // Starting at 0 also requires every distance to be non-negative. Each parsed distance must
        // be at least the one before it.
        double previous = 0;
        for (int i = 0; i < 5; i++) {
            double d = Double.parseDouble(((Store) list.getAdapter().getItem(i)).getDistance());
            assertTrue(d >= previous);
            previous = d;
        }
        // Passing a null convertView makes the adapter inflate a new row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("120 Nanjing Road West", ((TextView) row.findViewById(R.id.storeAddress)).getText().toString());
        List<Marker> markers = map(locator).getMarkers();
        assertEquals(5, markers.size());

        View popFooter = locator.findViewById(R.id.popFooter);
        // The footer opens popFooter, and clicking popFooter itself hides it again.
        locator.findViewById(R.id.footer).performClick();
        assertEquals(View.VISIBLE, popFooter.getVisibility());
        popFooter.performClick();
        assertEquals(View.GONE, popFooter.getVisibility());

        // The marker click is called directly. The store sent on has the address held in that
        // marker's snippet.
        locator.onMarkerClick(markers.get(2));
        assertEquals(markers.get(2).getSnippet(), ((Store) next().getSerializableExtra("store")).getAddress());

        list.performItemClick(row, 0, 0);
        Intent intent = next();
        assertEquals(StoreDetailActivity.class.getName(), intent.getComponent().getClassName());
        StoreDetailActivity page = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        Store store = (Store) intent.getSerializableExtra("store");
        assertEquals("Subway, People's Square", text(page, R.id.store_name));
        assertEquals("120 Nanjing Road West\nShanghai, 200003", text(page, R.id.store_address));
        // The distance is shown as the store's string value between "Distance: " and "km".
        assertEquals("Distance: " + store.getDistance() + "km", text(page, R.id.store_distance));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.emaillayout).getVisibility());

        page.findViewById(R.id.phonelayout).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-63270001", dial.getDataString());

        // With the position known, the route adds its start and end markers to the store's pin.
        final AMap pageMap = map(page);
        page.findViewById(R.id.footer).performClick();
        assertTrue(WsServer.waitFor(() -> pageMap.getMarkers().size() == 3));
        assertEquals(31.2304, pageMap.getMarkers().get(1).getPosition().latitude, 1e-9);

        // A second request from a new position takes the first route off the map.
        WsServer.setPosition(31.2250, 121.4800);
        // Idling delivers the new position before the second request.
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.footer).performClick();
        // Waiting on the start marker's latitude shows the new route has landed. Still having
        // three markers shows the old route's markers were removed.
        assertTrue(WsServer.waitFor(() -> pageMap.getMarkers().get(1).getPosition().latitude == 31.2250));
        assertEquals(3, pageMap.getMarkers().size());
    }

    @Test
    public void withoutAccurateFixNoStoresAreAskedForAndNoRouteIsDrawn() throws Exception {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        StoreLocationActivity locator = Robolectric.buildActivity(StoreLocationActivity.class).setup().get();
        // This fix has no accuracy, so the locator must not ask for stores and shows no dialog.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        StoreDetailActivity page = Robolectric.buildActivity(StoreDetailActivity.class, storeIntent()).setup().get();
        page.findViewById(R.id.footer).performClick();
        // Without an accurate position, the route button only shows the get_mylocation toast and
        // leaves just the store's pin.
        assertEquals(page.getString(R.string.get_mylocation), ShadowToast.getTextOfLatestToast());
        assertEquals(1, map(page).getMarkers().size());

        // The first fix with an accuracy (5 s and 10 m on, as the updates ask) then asks for the stores.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fix.setLatitude(31.2314);
        fix.setAccuracy(10);
        // Stamping the fix with the current elapsed time after the 5 s advance makes it a new fix
        // that the updates take.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        final ListView list = (ListView) locator.findViewById(R.id.storelist);
        assertTrue(WsServer.waitFor(() -> list.getAdapter() != null));
    }

    @Test
    public void storesThatArriveWhileTheLocatorIsPausedAreShownOnResume() throws Exception {
        ActivityController<StoreLocationActivity> controller = Robolectric.buildActivity(StoreLocationActivity.class).setup();
        StoreLocationActivity locator = controller.get();
        WsServer.setPosition(31.2304, 121.4737); // the store query starts
        controller.pause();
        // Its answer comes while the screen is paused.
        List<Store> stores = ReflectionHelpers.getField(locator, "storeList");
        assertTrue(WsServer.waitFor(() -> stores.size() == 5));
        // Sleeping and then idling lets the answer's posted work run while paused, so the resume
        // is what has to show the stores.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        controller.resume();
        final ListView list = (ListView) locator.findViewById(R.id.storelist);
        assertTrue(WsServer.waitFor(() -> list.getAdapter() != null));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(5, map(locator).getMarkers().size());
    }

    @Test
    public void storeWithoutPositionOpensWithoutPinAndDrawsNoRoute() throws Exception {
        WsServer.setPosition(31.2304, 121.4737);
        Intent intent = storeIntent();
        Store store = (Store) intent.getSerializableExtra("store");
        // Empty coordinates give a store with no position. The page then shows no pin and the
        // route button draws nothing, even after a position arrives.
        store.setLatitude("");
        store.setLongitude("");
        StoreDetailActivity page = Robolectric.buildActivity(StoreDetailActivity.class, intent.putExtra("store", store)).setup().get();
        // The shown name is built from the store's region.
        assertEquals("Subway, Lujiazui", text(page, R.id.store_name));
        assertEquals(0, map(page).getMarkers().size());

        shadowOf(Looper.getMainLooper()).idle(); // the position arrives
        page.findViewById(R.id.footer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map(page).getMarkers().size());
    }

    @Test
    public void shareSendsStoreTextWithMapLinkAndImageOnlyOnce() throws Exception {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid("store-share-1");
        token.setToken("t-store-share-1");
        // The token expires an hour after now, so the share counts as logged in.
        token.setExpiresTime(System.currentTimeMillis() + 3600000L);
        AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), token);
        WsServer.installWeiboClient();
        // The directory is created so the share image can be written under /sdcard.
        new File("/sdcard").mkdirs();

        StoreDetailActivity page = Robolectric.buildActivity(StoreDetailActivity.class, storeIntent()).setup().get();
        page.findViewById(R.id.share).performClick();
        final Intent[] shared = new Intent[1];
        // next() returns null until the share intent has been started, so it is waited for.
        assertTrue(WsServer.waitFor(() -> (shared[0] = next()) != null));
        assertEquals(WeiboShareSDK.ACTION_SHARE, shared[0].getAction());
        // The text names the store and city and ends with a map link for the store's latitude and
        // longitude, URL-encoded as UTF-8.
        assertEquals("I'm at the Gallavex Lujiazui store, 8 Century Avenue, Shanghai. Map: "
                + URLEncoder.encode("http://maps.google.com/maps?q=31.2397,121.4998", "UTF-8"),
                shared[0].getStringExtra("_weibo_message_text"));
        assertNotNull(shared[0].getParcelableExtra("_weibo_message_image"));

        page.findViewById(R.id.share).performClick();
        final String twice = page.getString(R.string.send_twice);
        assertTrue(WsServer.waitFor(() -> twice.equals(ShadowToast.getTextOfLatestToast())));
        // The repeated share shows the send_twice toast and starts no second activity.
        assertNull(next());
    }

    /**
     * Builds a fixed store with sid "2" and a position, sent as the serializable "store" extra the
     * detail page reads.
     */
    private static Intent storeIntent() {
        Store store = new Store();
        store.setSid("2");
        store.setRegion("Lujiazui");
        store.setAddress("8 Century Avenue");
        store.setCity("Shanghai");
        store.setZipcode("200120");
        store.setPhone("021-58770002");
        store.setLatitude("31.2397");
        store.setLongitude("121.4998");
        store.setDistance("2.55");
        return new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("store", store);
    }

    /**
     * Each call removes the intent it returns, so two calls never return the same start.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The cast needs the layout's R.id.map to hold a SupportMapFragment.
     */
    private static AMap map(FragmentActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
