/*
 * Robolectric tests run SplashActivity into StartActivity against the local WsServer and check the
 * home screen against the JSON in stubs/ws/data.json. startThroughSplash builds the splash, waits
 * for the intent it starts, ends the splash and builds StartActivity from that intent. The helpers
 * turn pagers and the JSON into titles that can be compared: pages, subOfTheDayShown,
 * standInTitles and todaysSub. Most tests set the server's position first, because the splash does
 * not open home until it has an accurate fix or its timer ends.
 */
package com.gallavex.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.WsServer;
import com.gallavex.event.EventActivity;
import com.gallavex.model.RequestModel;
import com.gallavex.util.ProductInfoManager;
import com.gallavex.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start with a network (products update, events and promotions near the position) and the home screen's server data. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStartTest {

    /**
     * Every helper reads through this application: files, preferences and the shadow that records
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The JSON the tests expect. It has top-level "promotions" and "events" arrays and a "catalog"
     * object with "categories". Each item carries a "title" object keyed by locale.
     */
    private JSONObject standIn;

    @Before
    public void setUp() throws Exception {
        // The server is started again before every test, so each test can set its own position on
        // it.
        WsServer.start();
        // The path is relative to the working directory, so a missing file fails every test here
        // in setUp.
        standIn = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ws/data.json")), StandardCharsets.UTF_8));
    }

    @Test
    public void onlineStartShowsServerPromotionsEventsAndSubOfTheDay() throws Exception {
        // Setting a position before the splash is built gives it an accurate fix, so
        // startThroughSplash does not wait on the splash's timer.
        WsServer.setPosition(31.2304, 121.4737);
        StartActivity start = startThroughSplash();
        // The update must have written both the locale's product file and the file named by the
        // first category into the app's files directory.
        assertTrue(app.getFileStreamPath("products_" + Utils.getLocale(app) + ".xml").exists());
        assertTrue(app.getFileStreamPath(standIn.getJSONObject("catalog").getJSONArray("categories").getJSONObject(0).getString("file")).exists());

        final List<ViewGroup> events = pages((ViewPager) start.findViewById(R.id.eventViewPager));
        final List<ViewGroup> promotions = new ArrayList<ViewGroup>();
        Set<String> titles = new HashSet<String>();
        // Pages without promo_title are left out of promotions. The sub-of-the-day page is checked
        // on its own by subOfTheDayShown.
        for (ViewGroup page : pages((ViewPager) start.findViewById(R.id.viewPagerPromotion))) {
            TextView title = (TextView) page.findViewById(R.id.promo_title);
            if (title != null) { // not the sub of the day's page
                promotions.add(page);
                titles.add(title.getText().toString());
            }
        }
        // The two sets compare by content, so neither page order nor repeated titles count.
        assertEquals(standInTitles("promotions"), titles);
        assertEquals(todaysSub(), subOfTheDayShown(start));
        // Images arrive off the test thread, so the check goes through WsServer.waitFor rather
        // than being asserted at once.
        assertTrue(WsServer.waitFor(() -> imagesLoaded(events) && imagesLoaded(promotions)));

        // A promotion turns to its details and back; the details open the menu.
        View image = promotions.get(0).getChildAt(1), detail = promotions.get(0).getChildAt(2);
        // Each page has the spinner at child 0, the image at child 1 and the details at child 2.
        // These indices depend on the page layout's order.
        image.performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        detail.performClick();
        // getNextStartedActivity removes the intent it returns, so the check on events below sees
        // only the event's start.
        assertEquals(MenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());

        events.get(0).performClick();
        assertEquals(EventActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Only membership is checked because the test does not fix which event is at pager
        // position 0.
        assertTrue(standInTitles("events").contains(MyApplication.getInstance().getCurrEvent().getTitle()));
    }

    @Test
    public void secondStartGetsNothingToUpdateAndKeepsTheSavedCatalog() throws Exception {
        // The first start writes the catalog. The test then changes the saved state so that a
        // second start can show whether it rewrote anything.
        WsServer.setPosition(31.2304, 121.4737);
        startThroughSplash();
        String locale = Utils.getLocale(app);
        SharedPreferences preferences = app.getSharedPreferences("Setting" + locale, Context.MODE_PRIVATE);
        // The value is in seconds, not milliseconds, the same unit as the check on the preference
        // after the restart.
        long aMinuteAgo = System.currentTimeMillis() / 1000 - 60;
        preferences.edit().putLong("latestUpdateTime" + locale, aMinuteAgo).commit();
        File catalog = app.getFileStreamPath("products_" + locale + ".xml");
        // The fixed modification time is a marker: any rewrite of the file would replace it.
        catalog.setLastModified(1000000000000L);
        ProductInfoManager.getInstance().setTaxos(new ArrayList<String>()); // as in a new process

        StartActivity start = startThroughSplash();
        // A newer latestUpdateTime shows the second start did ask the server, while the unchanged
        // file time shows it got nothing to write.
        assertTrue(preferences.getLong("latestUpdateTime" + locale, 0) > aMinuteAgo);
        assertEquals(1000000000000L, catalog.lastModified());
        // The taxos were emptied above, so they must come back from the saved catalog file.
        assertEquals(standInTitles("catalog", "categories"), new LinkedHashSet<String>(ProductInfoManager.getInstance().getTaxos(app)));
        assertEquals(todaysSub(), subOfTheDayShown(start));
    }

    @Test
    public void splashWaitsForProductsAndAnAccurateFixBeforeOpeningHome() throws Exception {
        // The fix has no accuracy set, so the splash must not count it as accurate.
        Location rough = new Location(LocationManager.GPS_PROVIDER); // a fix without accuracy
        rough.setLatitude(31.2);
        rough.setLongitude(121.5);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, rough);
        Robolectric.buildActivity(SplashActivity.class).setup();
        final SharedPreferences preferences = app.getSharedPreferences("Setting" + Utils.getLocale(app), Context.MODE_PRIVATE);
        // The product update alone is done once latestUpdateTime is above 0.
        assertTrue(WsServer.waitFor(() -> preferences.getLong("latestUpdateTime" + Utils.getLocale(app), 0) > 0));
        // idle runs only tasks due now without moving the clock. Nothing having started means the
        // splash is still waiting for a fix.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        WsServer.setPosition(31.2304, 121.4737);
        // Once the server supplies the accurate position, the splash loads promotions and events
        // and opens home.
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(MyApplication.getInstance().getPromotions().size() > 0);
        assertTrue(MyApplication.getInstance().getEvents().size() > 0);
    }

    @Test
    public void withoutAnyFixTheSplashOpensHomeWhenItsTimerEnds() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        final SharedPreferences preferences = app.getSharedPreferences("Setting" + Utils.getLocale(app), Context.MODE_PRIVATE);
        assertTrue(WsServer.waitFor(() -> preferences.getLong("latestUpdateTime" + Utils.getLocale(app), 0) > 0));
        // Moving the clock one second lets the splash's timer fire. With no fix at all, home opens
        // with empty events and promotions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(MyApplication.getInstance().getEvents().isEmpty());
        assertTrue(MyApplication.getInstance().getPromotions().isEmpty());
    }

    @Test
    public void requestAddressPutsOneQuestionMarkBeforeTheParameters() {
        // The base address is the ws.url system property plus the two path parts, with no query
        // when no parameters are set.
        RequestModel rm = new RequestModel("event", "all");
        String base = System.getProperty("ws.url") + "/event/all";
        assertEquals(base, rm.toString());
        // Array parameters are joined with "&" after one "?". A string that already starts with
        // "?" gets no second one.
        rm.setParameters(new String[] { "locale=en", "lat=31.2" });
        assertEquals(base + "?locale=en&lat=31.2", rm.toString());
        rm.setParameters("?locale=en&sid=1");
        assertEquals(base + "?locale=en&sid=1", rm.toString());
    }

    private StartActivity startThroughSplash() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // Closing the splash's lifecycle keeps it from living on while a later call to this helper
        // builds another one.
        splash.pause().stop().destroy(); // it finished itself
        return Robolectric.buildActivity(StartActivity.class, next).setup().get();
    }

    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent. Waiting is needed because the
        // splash starts the next screen only after background work.
        assertTrue(WsServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    private static String subOfTheDayShown(StartActivity start) {
        ViewPager pager = (ViewPager) start.findViewById(R.id.viewPagerPromotion);
        // Turning to the last page without smooth scrolling attaches that page, so the pager's
        // findViewById can reach its R.id.title.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false); // the last page
        return ((TextView) pager.findViewById(R.id.title)).getText().toString();
    }

    /** Every page of the pager, brought in by turning to each. */
    private static List<ViewGroup> pages(ViewPager pager) {
        List<ViewGroup> pages = new ArrayList<ViewGroup>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (!pages.contains(pager.getChildAt(c))) {
                    pages.add((ViewGroup) pager.getChildAt(c));
                }
            }
        }
        pager.setCurrentItem(0, false);
        return pages;
    }

    /** The image has arrived and the spinner (child 0) is hidden. */
    private static boolean imagesLoaded(List<ViewGroup> pages) {
        for (ViewGroup page : pages) {
            if (page.getChildAt(1).getBackground() == null || page.getChildAt(0).getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * One path element picks a top-level array. Two pick an array inside an object. Titles are
     * read for the current locale, and the LinkedHashSet keeps file order and drops repeats.
     */
    private Set<String> standInTitles(String... path) throws Exception {
        JSONArray items = path.length == 1 ? standIn.getJSONArray(path[0]) : standIn.getJSONObject(path[0]).getJSONArray(path[1]);
        Set<String> titles = new LinkedHashSet<String>();
        for (int i = 0; i < items.length(); i++) {
            titles.add(items.getJSONObject(i).getJSONObject("title").getString(Utils.getLocale(app)));
        }
        return titles;
    }

    private String todaysSub() throws Exception {
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. It is remapped to Monday as 1
        // through Sunday as 7: Sunday 1 gives 7 and Wednesday 4 gives 3.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int sod = day == 1 ? 7 : day - 1;
        JSONArray categories = standIn.getJSONObject("catalog").getJSONArray("categories");
        // The first matching product across all categories wins. If none matches, null is
        // returned, and the assertion then expects the shown title to be null.
        for (int i = 0; i < categories.length(); i++) {
            JSONArray products = categories.getJSONObject(i).getJSONArray("products");
            for (int j = 0; j < products.length(); j++) {
                if (products.getJSONObject(j).getInt("sod") == sod) {
                    return products.getJSONObject(j).getJSONObject("title").getString(Utils.getLocale(app));
                }
            }
        }
        return null;
    }
}
