/*
 * Robolectric tests of the event screens, run against WsServer. Before each test the events near a
 * fixed position are queried, the first event's picture is copied under /sdcard/subway/event, and
 * that event is made current. Each test then builds EventActivity and follows its clicks to the
 * video, map, location detail, photo wall and official slide screens, building every started
 * intent into its activity. Work that finishes later is awaited with WsServer.waitFor, sharing is
 * enabled by writing a token and installing the Weibo client, and a picture counts as loaded once
 * its bitmap width shows.
 */
package com.gallavex.event;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.gallavex.R;
import com.gallavex.WsServer;
import com.gallavex.activity.MyApplication;
import com.gallavex.model.Event;
import com.gallavex.model.Location;
import com.gallavex.model.RequestModel;
import com.gallavex.model.Video;
import com.gallavex.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    /**
     * The application whose queue of started activities the helpers read.
     */
    private Application app;
    /**
     * The event made current in setUp; tests change its videos and locations, some before
     * EventActivity is built and some after.
     */
    private Event event;

    /** The events the stand-in answers near People's Square; the first one is tapped as on the home screen. */
    @Before
    @SuppressWarnings("unchecked")
    public void tapFirstEventAtHome() throws Exception {
        // WsServer is started first so the event query below has something to answer it.
        WsServer.start();
        app = RuntimeEnvironment.getApplication();
        // The position given here matches the lat and lon in the query parameters below.
        WsServer.setPosition(31.2317, 121.4726);
        MyApplication.getInstance().setIsAppAlive();
        // Asks for all events in English at that position, with screen_size 720.
        RequestModel rm = new RequestModel("event", "all", "locale=en&lat=31.2317&lon=121.4726&screen_size=720");
        final List<Event> events = new ArrayList<Event>();
        // The callback receives its result as an Object and casts it to the event list, which is
        // why the unchecked warning is suppressed.
        new QueryEventTask((m, a, obj) -> events.addAll((List<Event>) obj)).run(rm);
        // The answer may come after run returns, so the list is polled; if waitFor returns false,
        // setUp fails before any test runs.
        assertTrue(WsServer.waitFor(() -> !events.isEmpty()));
        event = events.get(0);
        // The home screen saves the tapped event's picture as /sdcard/subway/event/<eid>.png and sets it current.
        File picture = new File("/sdcard/subway/event/" + event.getEid() + ".png");
        // Creates the folder so the copy below has somewhere to write; nothing changes if it
        // already exists.
        picture.getParentFile().mkdirs();
        // The picture is fetched from the event's own image address, and try-with-resources closes
        // the stream.
        try (InputStream in = new URL(event.getImage()).openStream()) {
            // REPLACE_EXISTING lets the copy overwrite a file left by an earlier test.
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Set last, after the picture exists, so an EventActivity built next finds both the event
        // and its file.
        MyApplication.getInstance().setCurrEvent(event);
    }

    @Test
    public void eventPagePlaysDownloadedVideoSharesAndChecksIn() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        assertEquals("Sandwich Festival", text(activity, R.id.eventTitle));
        final List<View> thumbnails = videoThumbnails(activity);
        // The event has two videos, each shown as one thumbnail.
        assertEquals(2, thumbnails.size());
        // Thumbnails load after setup, so their 110-pixel bitmaps are awaited and not checked at
        // once.
        assertTrue(WsServer.waitFor(() -> width(thumbnails.get(0)) == 110 && width(thumbnails.get(1)) == 110));

        // Deleting any earlier copies makes the first tap download instead of play.
        new File("/sdcard/e1v1.mp4").delete();
        new File("/sdcard/e1v2.mp4").delete();
        thumbnails.get(0).performClick();
        // The progress dialog must show straight after the tap, before the download ends.
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        // The player screen starts only once the download is done, so its intent is polled for.
        Intent play = waitForNextStarted();
        assertEquals(EventVideoActivity.class.getName(), play.getComponent().getClassName());
        File video = new File("/sdcard/" + play.getStringExtra("videoName"));
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        // By the time the player starts, the dialog is gone and the file holds the whole 20-byte
        // answer.
        assertEquals(20, video.length());
        VideoView videoView = (VideoView) Robolectric.buildActivity(EventVideoActivity.class, play).setup().get()
                .findViewById(R.id.videoView);
        // The player screen plays from the downloaded file's path.
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        // Already downloaded: it plays at once.
        thumbnails.get(0).performClick();
        // The queue is read straight away, so the intent must be started within performClick
        // itself.
        assertEquals(video.getName(), shadowOf(app).getNextStartedActivity().getStringExtra("videoName"));

        // A token valid for an hour and an installed client are put in place before the share
        // click.
        logInAndInstallWeiboClient("event-page-user");
        activity.findViewById(R.id.eventShareLayout).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertTrue(share.getStringExtra("_weibo_message_text").endsWith("Sandwich Festival"));
        // The shared picture is a bitmap 480 pixels wide, sent along with the text.
        assertEquals(480, ((Bitmap) share.getParcelableExtra("_weibo_message_image")).getWidth());

        activity.findViewById(R.id.eventCheckinLayout).performClick();
        // Check-in answers come back later, so the toast text is polled for.
        assertTrue(WsServer.waitFor(() -> "Event checked in successfully.".equals(ShadowToast.getTextOfLatestToast())));
        // A second check-in is refused with the server's message.
        activity.findViewById(R.id.eventCheckinLayout).performClick();
        assertTrue(WsServer.waitFor(() -> "You have already checked in.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void videoDownloadBrokenOffIsReportedAndNotKept() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        String broken = brokenOffDownload();
        for (Video video : event.getVideos()) {
            // Both videos are deleted and pointed at the broken address, so whichever one the tap
            // opens must download and fail.
            new File("/sdcard/" + video.getVideoName()).delete();
            video.setVideoPath(broken);
        }
        videoThumbnails(activity).get(0).performClick();
        assertTrue(WsServer.waitFor(() -> "The video could not be downloaded.".equals(ShadowToast.getTextOfLatestToast())));
        // The dialog is dismissed on failure as well as on success.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        // The queue is read only after the failure toast was seen, so a null here means no player
        // was started for the failed download.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Nothing partial is left for the next tap to play.
        for (Video video : event.getVideos()) {
            assertFalse(new File("/sdcard/" + video.getVideoName()).exists());
        }
    }

    @Test
    public void videoNamesNotResolvingUnderSdcardAreNotDownloaded() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        // One name climbs out of /sdcard and one resolves to /sdcard itself; each is tried in
        // turn.
        for (String name : new String[] { "../e1v1.mp4", "." }) {
            // Both videos get the name, so the result does not depend on which video the thumbnail
            // opens.
            event.getVideos().get(0).setVideoName(name);
            event.getVideos().get(1).setVideoName(name);
            videoThumbnails(activity).get(0).performClick();
            // A null latest dialog means no progress dialog was ever made, so no download started.
            assertNull(ShadowProgressDialog.getLatestDialog());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void mapMarkerAndRowOpenLocationWithDialRouteAndShare() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        // The contact row opens the map of the event's locations.
        activity.findViewById(R.id.eventContactUsLayout).performClick();
        EventShowOnMapActivity map = Robolectric.buildActivity(EventShowOnMapActivity.class, waitForNextStarted()).setup().get();
        AMap aMap = map(map);
        // Two locations give two markers and two list rows.
        assertEquals(2, aMap.getMarkers().size());
        ListView list = (ListView) map.findViewById(R.id.locationList);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping the footer shows its popup; the row click further down must hide it again.
        map.findViewById(R.id.layoutFooter).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.layoutFooterPopup).getVisibility());
        // The marker listener is called directly on the activity; the first marker opens the
        // detail at position 0.
        map.onMarkerClick(aMap.getMarkers().get(0));
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("position", -1));
        // Clicking row 1 opens the second location's detail; its intent is kept for building that
        // screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent row = shadowOf(app).getNextStartedActivity();
        assertEquals(View.GONE, map.findViewById(R.id.layoutFooterPopup).getVisibility());

        EventLocationDetailActivity detail = Robolectric.buildActivity(EventLocationDetailActivity.class, row).setup().get();
        // The address shows the name and street on the first line and the city and postcode on the
        // second.
        assertEquals("Xintiandi, 181 Taicang Road\nShanghai, 200021", text(detail, R.id.locationAddress));
        // The distance shown is the location's own distance value followed by km.
        assertEquals("Distance: " + event.getLocations().get(1).getDistance() + "km", text(detail, R.id.distanceText));
        detail.findViewById(R.id.phoneNumberLayout).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone row starts a dial intent with a tel: URI, not a direct call.
        assertEquals("tel:021-63270011", dial.getDataString());
        final AMap detailMap = map(detail);
        detail.findViewById(R.id.footerLayout).performClick();
        // The footer tap searches a route in the background; the detail map ends with three
        // markers.
        assertTrue(WsServer.waitFor(() -> detailMap.getMarkers().size() == 3));
        // The second marker matches the latitude passed to WsServer.setPosition in setUp, to
        // within 1e-6.
        assertEquals(31.2317, detailMap.getMarkers().get(1).getPosition().latitude, 1e-6);

        logInAndInstallWeiboClient("event-location-user");
        detail.findViewById(R.id.shareLayout).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertTrue(share.getStringExtra("_weibo_message_text").endsWith("Sandwich Festival"));
        assertEquals(480, ((Bitmap) share.getParcelableExtra("_weibo_message_image")).getWidth());
    }

    @Test
    public void locationWithoutCoordinatesOrPhoneListedFirst() throws Exception {
        // A place without coordinates or phone, listed first: it gets a row but no marker.
        event.getLocations().add(0, new Location("Online", "", "Shanghai", "", "", null, ""));
        // The list is changed before the screen is built, so the screen sees three locations with
        // the new one first.
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        activity.findViewById(R.id.eventShowOnMapLayout).performClick();
        EventShowOnMapActivity map = Robolectric.buildActivity(EventShowOnMapActivity.class, waitForNextStarted()).setup().get();
        AMap aMap = map(map);
        // Only the two locations with coordinates get markers.
        assertEquals(2, aMap.getMarkers().size());
        map.onMarkerClick(aMap.getMarkers().get(1));
        // The second marker belongs to the third list entry, so it opens position 2; marker
        // indexes and list positions differ once a location has no marker.
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("position", -1));
        ListView list = (ListView) map.findViewById(R.id.locationList);
        // Row 0 is the location without coordinates.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        EventLocationDetailActivity detail = Robolectric.buildActivity(EventLocationDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The blank fields leave the name on the first line and the city followed by a comma and a
        // space on the second.
        assertEquals("Online\nShanghai, ", text(detail, R.id.locationAddress));
        // With no phone number the phone row is disabled.
        assertFalse(detail.findViewById(R.id.phoneNumberLayout).isEnabled());
        // The detail map places no marker for a location without coordinates.
        assertEquals(0, map(detail).getMarkers().size());
        // No route is searched to it.
        detail.findViewById(R.id.footerLayout).performClick();
        assertNull(ShadowProgressDialog.getLatestDialog());
    }

    @Test
    public void photoWallShowsTheUsersPhotosFromTheService() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        activity.findViewById(R.id.photowall).performClick();
        ActivityController<EventPhotowallActivity> wall = Robolectric.buildActivity(EventPhotowallActivity.class, waitForNextStarted()).setup();
        final ViewGroup grid = (ViewGroup) wall.get().findViewById(R.id.gridView);
        // All three photos must appear in the grid, each loaded as a bitmap 213 pixels wide.
        assertTrue(WsServer.waitFor(() -> grid.getChildCount() == 3 && width(grid.getChildAt(0)) == 213
                && width(grid.getChildAt(1)) == 213 && width(grid.getChildAt(2)) == 213));
        // Turned, the screen is built anew around the photo wall it kept.
        final ViewGroup turned = (ViewGroup) wall.recreate().get().findViewById(R.id.gridView);
        // recreate destroys and rebuilds the activity, and the new grid must come back with all
        // three children.
        assertTrue(WsServer.waitFor(() -> turned.getChildCount() == 3));
    }

    @Test
    public void officialMediaShowsTheEventsSlides() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        activity.findViewById(R.id.official).performClick();
        Activity official = Robolectric.buildActivity(EventOfficialActivity.class, waitForNextStarted()).setup().get();
        final ViewGroup pager = (ViewGroup) official.findViewById(R.id.viewPager);
        // The slide adapter holds three pages.
        assertEquals(3, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        // The first page's picture loads later, at 480 pixels wide.
        assertTrue(WsServer.waitFor(() -> pager.getChildCount() > 0 && width(pager.getChildAt(0)) == 480));
    }

    private Intent waitForNextStarted() throws Exception {
        // A one-element array lets the lambda store the intent it finds, since a plain local could
        // not be assigned inside it.
        final Intent[] next = new Intent[1];
        // Each poll takes the next queued intent, and the first non-null one is returned.
        assertTrue(WsServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    private void logInAndInstallWeiboClient(String uid) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(uid);
        token.setToken("token-" + uid);
        // The expiry is 3,600,000 ms, one hour ahead, so the token stays valid through the test.
        token.setExpiresTime(System.currentTimeMillis() + 3600000L);
        // Written through the application context so every screen reads the same token.
        AccessTokenKeeper.writeAccessToken(app, token);
        WsServer.installWeiboClient();
    }

    private static List<View> videoThumbnails(Activity activity) {
        // Pages without an image child are skipped, so only thumbnails are collected, in page
        // order.
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.videoViewPagerLayout);
        List<View> thumbnails = new ArrayList<View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.image);
            if (image != null) {
                thumbnails.add(image);
            }
        }
        return thumbnails;
    }

    /** A video address whose answer breaks off after its first kilobyte, as when the connection drops. */
    private static String brokenOffDownload() throws Exception {
        // Port 0 picks a free loopback port, with a backlog of 5.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads and discards the request headers up to the blank line, so the answer
                    // is sent only after the whole request.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // The header opens a chunked answer and announces a first chunk of hex 400,
                    // which is 1024 bytes.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
                    out.write(new byte[1024]);
                    // A second 1024-byte chunk is announced but never sent; closing the socket
                    // ends the answer mid-chunk, so the reader sees a broken stream and not a
                    // clean end.
                    out.write("\r\n400\r\n".getBytes());
                } catch (IOException e) {
                    // Any I/O failure ends the thread.
                    return;
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/video.mp4";
    }

    private static AMap map(android.support.v4.app.FragmentActivity activity) {
        // The map fragment must sit under R.id.map in the activity's layout; getMap gives the AMap
        // whose markers the tests read.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Width of the picture a view shows as its background (loaded images are set as backgrounds). */
    private static int width(View view) {
        Drawable background = view.getBackground();
        // A view whose background is not yet a bitmap gives -1, so waits for 110, 213 or 480 keep
        // polling.
        return background instanceof BitmapDrawable ? ((BitmapDrawable) background).getBitmap().getWidth() : -1;
    }
}
