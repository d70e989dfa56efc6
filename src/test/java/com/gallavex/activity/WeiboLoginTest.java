/*
 * Robolectric tests of the Weibo sign-in button shared by the home, coupon and store screens. Each
 * test builds a screen and clicks the button's LinearLayout. It catches the SSO request that the
 * click starts and feeds a result back through signIn. It then checks the token kept through Utils
 * and AccessTokenKeeper, the label that is the button's second child, and the latest toast. Two
 * tests run with native graphics so the label's measured width can be compared after size and text
 * changes, and the last test sends share responses to screens as new intents.
 */
package com.gallavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.model.Store;
import com.gallavex.util.Utils;
import com.gallavex.view.CustomTextView;
import com.gallavex.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginTest {

    @Before
    public void setUp() {
        // Called before each test so every screen built below starts with the application marked
        // alive.
        MyApplication.getInstance().setIsAppAlive();
        // With no active network info set, getActiveNetworkInfo returns null for every test here,
        // and sign-in is driven only by the results fed back through signIn.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static String label(Activity activity) {
        // The login button is a LinearLayout whose second child, index 1, is the text label that
        // switches between Login and Logout; another child order would break these casts.
        return ((TextView) ((LinearLayout) activity.findViewById(R.id.loginBtn)).getChildAt(1)).getText().toString();
    }

    /** Presses the login button and answers the Weibo client's sign-in request. */
    private static void signIn(Activity activity, int resultCode, Intent answer) {
        activity.findViewById(R.id.loginBtn).performClick();
        // The click must have started an activity for result; if it did not, the shadow gives null
        // and reading its intent throws a NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Confirms the request is the SSO sign-in action and not some other screen.
        assertEquals(SsoHandler.ACTION_SSO, request.getAction());
        // Delivers the answer to the screen's onActivityResult with the same request, as the Weibo
        // client would after the user signs in or cancels.
        shadowOf(activity).receiveResult(request, resultCode, answer);
    }

    private static Intent token(String uid, String expiresIn) {
        // The answer sign-in reads: a uid, an access token built from it (u801 gives tok-u801),
        // and expires_in in seconds as a string.
        return new Intent().putExtra("uid", uid).putExtra("access_token", "tok-" + uid).putExtra("expires_in", expiresIn);
    }

    @Test
    public void homeLoginStoresTokenAndLogoutClearsIt() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Login", label(home));

        // Taken before signing in, so the stored expiry must be at least this time plus the
        // token's lifetime.
        long before = System.currentTimeMillis();
        signIn(home, Activity.RESULT_OK, token("u801", "3600"));
        assertEquals("u801", Utils.getWeiboId(home));
        assertEquals("tok-u801", Utils.getAccessToken(home));
        // 3600 seconds times 1000 is 3,600,000 ms, so an expiry at or after before + 3,600,000
        // shows that expires_in was read as seconds from the sign-in time.
        assertTrue(Utils.getExpiresTime(home) >= before + 3600 * 1000L);
        assertEquals("Logout", label(home));
        assertEquals("Logged in successfully!", ShadowToast.getTextOfLatestToast());

        // A second click on the same button while logged in signs out instead of starting SSO.
        home.findViewById(R.id.loginBtn).performClick();
        assertFalse(Utils.getIsWeiboAuth(home));
        // After logout the stored token reads back as an empty string, not the old token.
        assertEquals("", Utils.getAccessToken(home));
        assertEquals("Login", label(home));
        assertEquals("Logged out successfully!", ShadowToast.getTextOfLatestToast());
    }

    /** Measures the view afresh (its setTextSize only invalidates, so a cached measure would stay). */
    private static int width(View view) {
        // Clears the cached measure so that the measure call below recomputes the width from the
        // current text and size.
        view.forceLayout();
        // UNSPECIFIED lets the text take its natural width, so the result depends only on the text
        // and its size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginLabelKeepsASetSizeWhenItsTextChanges() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        CustomTextView label = (CustomTextView) ((LinearLayout) home.findViewById(R.id.loginBtn)).getChildAt(1);
        // Sets a size from twice the current pixel size; the width measured right after is the
        // reference the text change must keep.
        label.setTextSize(label.getTextSize() * 2);
        int doubled = width(label);
        // Setting the text anew must not reset the size set above, so the width must stay equal.
        label.setText(R.string.login);
        assertEquals(doubled, width(label));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyLoginLabelLeavesItsSizeAlone() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        CustomTextView label = (CustomTextView) ((LinearLayout) home.findViewById(R.id.loginBtn)).getChildAt(1);
        int normal = width(label);
        label.setText("");
        // With empty text there is nothing to fit; the size must stay as it was, so the login text
        // later measures as it did at first.
        label.updateTextSize();
        label.setText(R.string.login);
        assertEquals(normal, width(label));
    }

    @Test
    public void cancelErrorAndExpiredTokenStayLoggedOut() {
        // One coupon screen takes three sign-in attempts in turn, showing that the button behaves
        // there as on the home screen.
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();

        // A canceled result with no intent gives the cancel toast and keeps the Login label.
        signIn(coupons, Activity.RESULT_CANCELED, null);
        assertEquals("取消授权操作.", ShadowToast.getTextOfLatestToast());
        assertEquals("Login", label(coupons));

        // An OK result that carries an error extra shows that error text as the toast and signs
        // nothing in.
        signIn(coupons, Activity.RESULT_OK, new Intent().putExtra("error", "user denied"));
        assertEquals("user denied", ShadowToast.getTextOfLatestToast());
        assertEquals("Login", label(coupons));

        // expires_in 0 makes a token that is already expired, so the screen stays logged out even
        // though the result is OK.
        signIn(coupons, Activity.RESULT_OK, token("u802", "0"));
        assertFalse(Utils.getIsWeiboAuth(coupons));
        assertEquals("Login", label(coupons));
    }

    @Test
    public void storeLocatorLoginShowsOnScreensOpenedLaterUntilItExpires() {
        // Kept as a controller so this screen can be paused and resumed later.
        ActivityController<StoreLocationActivity> stores = Robolectric.buildActivity(StoreLocationActivity.class).setup();
        signIn(stores.get(), Activity.RESULT_OK, token("u803", "3600"));
        assertEquals("Logout", label(stores.get()));
        // A home screen built after signing in reads the stored token, so the login state carries
        // across screens.
        assertEquals("Logout", label(Robolectric.buildActivity(StartActivity.class).setup().get()));

        Oauth2AccessToken expired = AccessTokenKeeper.readAccessToken(stores.get());
        expired.setExpiresTime(System.currentTimeMillis() - 1000L);
        // The stored token is rewritten with an expiry one second in the past, which the screen
        // must notice on its next resume.
        AccessTokenKeeper.writeAccessToken(stores.get(), expired);
        // Pausing and resuming makes the screen check the token again and fall back to Login.
        stores.pause().resume();
        assertEquals("Login", label(stores.get()));
    }

    @Test
    public void shareAnswersShowTheirMessages() {
        ActivityController<CouponActivity> coupons = Robolectric.buildActivity(CouponActivity.class).setup();
        Store shop = new Store();
        shop.setLatitude("31.23");
        shop.setLongitude("121.47");
        // The store detail screen is started with a Store that carries coordinates.
        ActivityController<StoreDetailActivity> store = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent().putExtra("store", shop)).setup();
        // A share response arrives as a new intent: code 0 gives the success toast, 1 the cancel
        // toast, and 2 the failure toast with _weibo_resp_errstr appended.
        coupons.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("Shared on Weibo.", ShadowToast.getTextOfLatestToast());
        store.newIntent(new Intent().putExtra("_weibo_resp_errcode", 1));
        assertEquals("Sharing cancelled.", ShadowToast.getTextOfLatestToast());
        store.newIntent(new Intent().putExtra("_weibo_resp_errcode", 2).putExtra("_weibo_resp_errstr", "no network"));
        assertEquals("Sharing failed. Error Message: no network", ShadowToast.getTextOfLatestToast());
    }
}
