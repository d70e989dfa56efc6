/*
 * Robolectric tests of CouponActivity against the local web service. They cover loading four
 * coupon pages, flipping a page and the full-size view, date lines per locale, check-in stamps and
 * refusals, and taps made before the data arrives. The helpers store a Weibo token for the uid,
 * build the activity, then set a GPS position and wait until the pager has an adapter and the
 * progress bar is gone. Pages are read from the activity's private couponListView by reflection,
 * and stamps by child position.
 */
package com.gallavex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gallavex.R;
import com.gallavex.WsServer;
import com.gallavex.util.Utils;
import com.gallavex.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * The image cache directory the test reads. The first test empties it so it can later check
     * that the screen writes images there.
     */
    private static final File CACHE = new File("/sdcard/subway/coupon");

    @After
    public void forgetLocale() {
        // Runs after every test, including the one that switches the qualifiers to zh-rCN, so a
        // locale change does not carry into the next test.
        Utils.resetLocale(null);
    }

    @Test
    public void couponsLoadFlipShowFullSizeAndCheckInStampsThePage() throws Exception {
        File[] cached = CACHE.listFiles();
        // listFiles returns null when the directory does not exist, as on a fresh run, so the loop
        // checks for null first.
        for (int i = 0; cached != null && i < cached.length; i++) {
            cached[i].delete();
        }
        // nanoTime makes the Weibo uid unique per run, so server-side check-ins from earlier runs
        // do not match this user.
        String uid = "coupon-user-" + System.nanoTime();
        CouponActivity a = open(uid);
        List<View> pages = ReflectionHelpers.getField(a, "couponListView");
        assertEquals(4, pages.size());
        ViewAnimator first = (ViewAnimator) ((ViewGroup) pages.get(0)).getChildAt(0);
        assertEquals("Free cookie", ((TextView) first.findViewById(R.id.couponTitle)).getText().toString());

        // A click on the animator flips it, so the displayed child goes from 0 to 1.
        first.performClick();
        assertEquals(1, first.getDisplayedChild());
        first.findViewById(R.id.couponViewButton).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(full.isShowing());

        a.findViewById(R.id.checkinlayout).performClick();
        // The expected stamp is today's date as yyyy-MM-dd, passed through Utils.formatDateString
        // for English.
        String today = Utils.formatDateString(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "en");
        assertTrue(WsServer.waitFor(() -> today.equals(stamp(pages.get(0)).getText().toString())));
        // Waits until these two files exist in CACHE, so the reopened screen below has stored
        // images to use.
        assertTrue(WsServer.waitFor(() -> new File(CACHE, "12013-05-20.png").exists() && new File(CACHE, "42013-05-28.png").exists()));

        // Reopened: the images come from storage and the server's check-in time stamps the page.
        CouponActivity again = open(uid);
        // A fresh activity for the same uid. The first page must show today's stamp again, while
        // the second page, never checked in, shows an empty stamp.
        List<View> pagesAgain = ReflectionHelpers.getField(again, "couponListView");
        assertEquals(today, stamp(pagesAgain.get(0)).getText().toString());
        assertEquals("", stamp(pagesAgain.get(1)).getText().toString());
    }

    @Test
    public void dateLinesFollowWhichDatesTheCouponHasInEachLocale() throws Exception {
        // A null uid skips storing a token, so the dates are checked without a login.
        CouponActivity a = open(null);
        // Each page covers one date case: both dates, only an end date, only a start date, and
        // neither. The page order comes from the server's coupon list.
        assertDates(a, 0, "From June 01, 2013", "To August 31, 2013");
        assertDates(a, 1, a.getString(R.string.avariable_now_until), "September 30, 2013");
        assertDates(a, 2, a.getString(R.string.from), "June 15, 2013");
        assertDates(a, 3, a.getString(R.string.avariable_now), "");

        // After the qualifiers change, Utils' locale is reset so the next activity is built under
        // zh-rCN.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        Utils.resetLocale(null);
        CouponActivity cn = open(null);
        // In Chinese the prefixes move: the first line is the bare start date, and the to string
        // is joined to the end date.
        assertDates(cn, 0, "2013年06月01日", cn.getString(R.string.to) + "2013年08月31日");
        // For a start-only coupon in Chinese, the second line carries the start string instead of
        // being empty.
        assertDates(cn, 2, cn.getString(R.string.from) + "2013年06月15日", cn.getString(R.string.start));
    }

    @Test
    public void checkInRefusalShowsServerMessageAndIneligibleCouponShowsDisableCheckin() throws Exception {
        String uid = "coupon-rules-" + System.nanoTime();
        // Started here because the check-in URL is requested before open, which would otherwise be
        // the one to start the server.
        WsServer.start();
        // Checked in elsewhere before this screen opens.
        new URL(System.getProperty("ws.url") + "/coupon/checkin?cid=1&weiboid=" + uid).openStream().close();
        CouponActivity a = open(uid);

        a.findViewById(R.id.checkinlayout).performClick();
        // The toast shows the server's own refusal message.
        assertTrue(WsServer.waitFor(() -> "You have already checked in.".equals(ShadowToast.getTextOfLatestToast())));

        // viewPager is reachable because the test shares the activity's package. Page 2 must
        // refuse check-in with the disable_checkin string.
        a.viewPager.setCurrentItem(2);
        a.findViewById(R.id.checkinlayout).performClick();
        assertTrue(WsServer.waitFor(() -> a.getString(R.string.disable_checkin).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void shareAndCheckInBeforeTheCouponsArriveDoNothingAndTheCouponsStillLoad() throws Exception {
        // Built through start rather than open, so no position is set yet and the coupon query
        // cannot finish.
        CouponActivity a = start("coupon-early-" + System.nanoTime());
        // Both taps happen while the adapter is still null; the test only passes if they neither
        // crash nor stop the later load.
        a.findViewById(R.id.share).performClick();
        a.findViewById(R.id.checkinlayout).performClick();
        WsServer.setPosition(31.2304, 121.4737); // the fix the coupon query waits for
        // Once the fix arrives, loading must still complete with four pages.
        assertTrue(WsServer.waitFor(() -> a.viewPager.getAdapter() != null && a.progressbar.getVisibility() == View.GONE));
        assertEquals(4, a.viewPager.getAdapter().getCount());
    }

    private static CouponActivity open(String uid) throws Exception {
        CouponActivity a = start(uid);
        WsServer.setPosition(31.2304, 121.4737);
        // The wait ends when the adapter is set and the progress bar is hidden, the two signs of a
        // finished load.
        assertTrue(WsServer.waitFor(() -> a.viewPager.getAdapter() != null && a.progressbar.getVisibility() == View.GONE));
        return a;
    }

    /** Opens the screen before the device has a position, so the coupon query waits for its fix. */
    private static CouponActivity start(String uid) throws Exception {
        MyApplication.getInstance().setIsAppAlive();
        WsServer.start();
        if (uid != null) {
            Bundle values = new Bundle();
            values.putString("uid", uid);
            values.putString("access_token", "token-" + uid);
            values.putString("expires_in", "3600");
            // Writes the token for this uid before the activity is built; expires_in 3600 gives it
            // one hour.
            AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), Oauth2AccessToken.parseAccessToken(values));
        }
        return Robolectric.buildActivity(CouponActivity.class).setup().get();
    }

    /** The stamp on a page's image side (page, animator, image side, stamp layout, stamp). */
    private static TextView stamp(View page) {
        // The casts follow the structure listed in the Javadoc; a layout change breaks them with
        // ClassCastException.
        ViewGroup imageSide = (ViewGroup) ((ViewAnimator) ((ViewGroup) page).getChildAt(0)).getChildAt(0);
        return (TextView) ((LinearLayout) imageSide.getChildAt(0)).getChildAt(0);
    }

    private static void assertDates(CouponActivity a, int page, String line1, String line2) {
        List<View> pages = ReflectionHelpers.getField(a, "couponListView");
        // couponDate and couponDate02 are the first and second date lines.
        assertEquals(line1, ((TextView) pages.get(page).findViewById(R.id.couponDate)).getText().toString());
        assertEquals(line2, ((TextView) pages.get(page).findViewById(R.id.couponDate02)).getText().toString());
    }
}
