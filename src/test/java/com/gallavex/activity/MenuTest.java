/*
 * Robolectric tests of MenuActivity, reached as a user would: through SplashActivity to
 * StartActivity, then a home button whose started intent opens MenuActivity. startToHome either
 * cuts the network so the bundled catalog is used, or starts the local web service with a position
 * so the served catalog is used. The tests check the category strip, product pager, page
 * indicator, fact panels, navigation buttons and Weibo sign-in and sharing, finding laid-out pages
 * by the text they show. Started intents are popped in order from the shadow application through
 * next.
 */
package com.gallavex.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.WsServer;
import com.gallavex.model.Product;
import com.gallavex.util.ProductInfoManager;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private Application app;
    private Activity home;

    /** Starts through the splash to home: offline on the bundled catalog, or online on the stand-in's. */
    private void startToHome(boolean online) throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (online) {
            WsServer.start();
            WsServer.setPosition(31.2304, 121.4737);
        } else {
            // With a null active network the app is offline, so the splash falls back on the
            // bundled catalog.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] next = new Intent[1];
        // Waits for the splash to start its successor and reuses that same intent, so any extras
        // it carries reach StartActivity.
        assertTrue(WsServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        home = Robolectric.buildActivity(StartActivity.class, next[0]).setup().get();
    }

    /** Home's all-week pager, Wednesday (SOD3: Classics, 4th product) opens that product; facts, buttons, home. */
    @Test
    public void weekdayFromHomeOpensThatProductWithFactsAndButtons() throws Exception {
        startToHome(false);
        home.findViewById(R.id.imageButtonAllWeek).performClick();
        ViewPager week = (ViewPager) home.findViewById(R.id.viewPagerSOD);
        // Index 2 must be the Wednesday page.
        week.setCurrentItem(2);
        // The result is not asserted here; the next line throws NullPointerException if the
        // Wednesday page never appeared.
        WsServer.waitFor(() -> page(week, R.id.day, app.getString(R.string.wednesday)) != null);
        page(week, R.id.day, app.getString(R.string.wednesday)).findViewById(R.id.icon).performClick();
        Activity menu = open(next());

        ViewPager strip = (ViewPager) menu.findViewById(R.id.viewpagerLayout);
        // The strip's adapter reports two more pages than the seven categories.
        assertEquals(7 + 2, strip.getAdapter().getCount());
        View classics = page(strip, R.id.textMenu, "Classics");
        assertNotNull(((ImageView) classics.findViewById(R.id.imageViewMenu)).getDrawable());
        // The visible border marks Classics as the selected category.
        assertEquals(View.VISIBLE, classics.findViewById(R.id.imageViewBorder).getVisibility());

        assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutProduct).getVisibility());
        ViewPager products = (ViewPager) menu.findViewById(R.id.viewPager);
        // Zero-based: 3 is the fourth of the five products counted by the indicator.
        assertEquals(3, products.getCurrentItem());
        assertEquals(5, ((ViewGroup) menu.findViewById(R.id.layoutWhichProductIndicator)).getChildCount());
        // The page's first child holds its content, and the content's second child wraps the
        // picture.
        ViewGroup shown = (ViewGroup) ((ViewGroup) page(products, R.id.textViewSODTitle, "Italian Classic")).getChildAt(0);
        assertNotNull(((ImageView) ((ViewGroup) shown.getChildAt(1)).getChildAt(0)).getDrawable());
        assertEquals(View.GONE, menu.findViewById(R.id.layoutLowFat).getVisibility());

        // Opens the tasty fact panel for the shown product.
        menu.findViewById(R.id.layoutTasty).performClick();
        View facts = menu.findViewById(R.id.layoutProductFacts);
        assertEquals(View.VISIBLE, facts.getVisibility());
        assertEquals(app.getString(R.string.tasty), text(menu, R.id.textViewFact));
        assertEquals("Three meats, full flavour.", text(menu, R.id.textViewContent));
        assertEquals(R.drawable.icon_tasty, shadowOf(menu.findViewById(R.id.imageViewIcon).getBackground()).getCreatedFromResId());
        // Tapping the panel itself closes it.
        facts.performClick();
        assertEquals(View.GONE, facts.getVisibility());

        // Parallel arrays: button i must start screens[i], and next consumes each started intent
        // in turn.
        int[] buttons = {R.id.layoutCatering, R.id.layoutHowTo, R.id.layoutFooterCoupon, R.id.storeLocatorLayout};
        Class<?>[] screens = {CateringActivity.class, HowToActivity.class, CouponActivity.class, StoreLocationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        // Home finishes the menu instead of starting another activity.
        menu.findViewById(R.id.homeLayout).performClick();
        assertTrue(menu.isFinishing());
    }

    /** From the footer: today's sub of the day, learn more opens it with the overlay; share signs in and sends it. */
    @Test
    public void learnMoreShowsTodaysSubAndShareSendsIt() throws Exception {
        startToHome(false);
        // The expected product is read straight from the bundled English XML, not through the app,
        // so a wrong day choice in the app is caught.
        Element today = todaysSub();
        String title = today.getElementsByTagName("title").item(0).getTextContent();
        home.findViewById(R.id.layoutFooterAllmenu).performClick();
        Activity menu = open(next());
        assertEquals(title, text(menu, R.id.textViewSODTitle));

        // Learn more must add an overlay to today's product page only.
        menu.findViewById(R.id.imageButtonLearnMore).performClick();
        ViewPager products = (ViewPager) menu.findViewById(R.id.viewPager);
        assertTrue(WsServer.waitFor(() -> page(products, R.id.textViewSODTitle, title) != null));
        int overlays = 0;
        for (int i = 0; i < products.getChildCount(); i++) {
            // A page's children beyond the first count as overlays. Across all laid-out pages
            // exactly one must exist, on today's page, which therefore has two children.
            overlays += ((ViewGroup) products.getChildAt(i)).getChildCount() - 1;
        }
        assertEquals(2, ((ViewGroup) page(products, R.id.textViewSODTitle, title)).getChildCount());
        assertEquals(1, overlays);

        // The share button hides nothing of the product page: its title, picture and page indicator.
        View button = menu.findViewById(R.id.layoutShare);
        for (int id : new int[] {R.id.viewPager, R.id.layoutWhichProductIndicator}) {
            // Rect.intersects is true when two rectangles overlap; the share button must overlap
            // neither the product pager nor the indicator.
            assertFalse(Rect.intersects(bounds(button), bounds(menu.findViewById(id))));
        }
        // Installed only now, after the layout check, so the share click finds a client that
        // answers the share action.
        WsServer.installWeiboClient();

        button.performClick();
        // With no token stored for this flow, the click first starts Weibo single sign-on.
        Intent sso = next();
        assertEquals(SsoHandler.ACTION_SSO, sso.getAction());
        // Returns a sign-on result the way the client would, with a uid, a token and a 60-second
        // expiry.
        shadowOf(menu).receiveResult(sso, Activity.RESULT_OK,
                new Intent().putExtra("uid", "menu-4104").putExtra("access_token", "t").putExtra("expires_in", "60"));

        Intent share = next();
        assertEquals(WeiboShareSDK.ACTION_SHARE, share.getAction());
        // The share text is the title, then " - ", then the product's tasty text from the XML.
        assertEquals(title + " - " + today.getElementsByTagName("tasty").item(0).getTextContent(),
                share.getStringExtra("_weibo_message_text"));
        assertNotNull(share.getParcelableExtra("_weibo_message_image"));
    }

    /** On the stand-in's catalog: paging moves the bullet, facts and option image with the product; dragging
     *  the strip to its end shows the last category, whose product without facts hides them all. */
    @Test
    public void factsAndOptionFollowTheShownProduct() throws Exception {
        // Online mode, using the catalog served by the local web service, which supplies the Value
        // and Drinks & Sides categories this test needs.
        startToHome(true);
        home.findViewById(R.id.layoutFooterAllmenu).performClick();
        Activity menu = open(next());
        ViewPager strip = (ViewPager) menu.findViewById(R.id.viewpagerLayout);
        page(strip, R.id.textMenu, "Value").findViewById(R.id.imageViewMenu).performClick();
        ViewPager products = (ViewPager) menu.findViewById(R.id.viewPager);
        // The first Value product has no option, so the option image starts hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.imageOption).getVisibility());

        // Moving to item 1 must light bullet 1 and show the option image for that product.
        products.setCurrentItem(1);
        View bullet = ((ViewGroup) menu.findViewById(R.id.layoutWhichProductIndicator)).getChildAt(1);
        assertEquals(R.drawable.bullet_list_on, shadowOf(bullet.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.imageOption).getVisibility());
        menu.findViewById(R.id.imageOption).performClick();
        assertEquals(app.getString(R.string.options), text(menu, R.id.textViewFact));
        assertEquals("Add cheese for 3 yuan.", text(menu, R.id.textViewContent));

        // Item 2 has a build fact but no low-fat fact and no option.
        products.setCurrentItem(2);
        assertEquals(View.GONE, menu.findViewById(R.id.layoutLowFat).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutBuild).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.imageOption).getVisibility());

        drag(strip);
        // Worked value: 9 - 4 - 1 = 4, so the strip must settle with item 4 current after the
        // drag.
        assertEquals(9 - 4 - 1, strip.getCurrentItem()); // bounced back from the end: the last four shown
        page(strip, R.id.textMenu, "Drinks & Sides").findViewById(R.id.imageViewMenu).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.layoutProductFacts).getVisibility());
        // A product with no facts hides every fact button and the option image.
        for (int id : new int[] {R.id.layoutLowFat, R.id.layoutTasty, R.id.layoutEnergy, R.id.layoutBuild, R.id.imageViewSe, R.id.imageOption}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
    }

    /** A category without products leaves the pages of the one shown before, and their facts follow them. */
    @Test
    public void categoryWithoutProductsKeepsTheShownProductsInStep() throws Exception {
        startToHome(false);
        home.findViewById(R.id.layoutFooterAllmenu).performClick();
        Activity menu = open(next());
        // Edits the singleton's live catalog map. The finally block puts the old Classics list
        // back so later tests in the same JVM still see it.
        Map<String, ArrayList<Product>> catalog = ProductInfoManager.getInstance().getProductInfos();
        // put returns the previous list, which is kept for the restore.
        ArrayList<Product> classics = catalog.put("Classics", new ArrayList<Product>());
        try {
            page((ViewPager) menu.findViewById(R.id.viewpagerLayout), R.id.textMenu, "Classics")
                    .findViewById(R.id.imageViewMenu).performClick();
            ViewPager products = (ViewPager) menu.findViewById(R.id.viewPager);
            // Four pages remain from the category shown before, not zero.
            assertEquals(4, products.getAdapter().getCount());
            products.setCurrentItem(1);
            menu.findViewById(R.id.layoutTasty).performClick();
            // The fact text must belong to the product on page 1 of those kept pages.
            assertEquals("Fresh and crunchy.", text(menu, R.id.textViewContent));
        } finally {
            catalog.put("Classics", classics);
        }
    }

    /** The view's rectangle in its window. */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        // Fills at with x then y of the view's top-left corner in window coordinates.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** A finger drag from right to left across the view. */
    private static void drag(View view) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300, y, 0));
        // 14 moves of 20 px, from x 280 down to 20, each at time start + 300 - x (280 gives start
        // + 20). The gesture spans 300 ms from the DOWN at x 300 to the UP at x 20.
        for (int x = 280; x >= 20; x -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 300, MotionEvent.ACTION_UP, 20, y, 0));
    }

    private Intent next() {
        // Popping the intent means the next call sees the following started activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static Activity open(Intent intent) {
        // Checks that the intent targets MenuActivity before building the activity with that
        // intent and its extras.
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The pager's laid-out page holding a text view with this id and text, or null. */
    private static View page(ViewGroup pager, int id, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages that lack the view are skipped. Only laid-out children are searched, so
            // callers set the page or wait first.
            TextView tv = (TextView) pager.getChildAt(i).findViewById(id);
            if (tv != null && text.equals(tv.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static Element todaysSub() throws Exception {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7. This maps Monday to 1 through Saturday to
        // 6 and Sunday to 7; for example, Wednesday, 4, becomes 3.
        String sod = String.valueOf(day == Calendar.SUNDAY ? 7 : day - 1);
        NodeList products = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.products_en))
                .getElementsByTagName("product");
        // The XML must hold a product with this sod. Past the last item, item(i) is null and the
        // loop ends in NullPointerException.
        for (int i = 0; ; i++) {
            Element product = (Element) products.item(i);
            if (sod.equals(product.getElementsByTagName("sod").item(0).getTextContent())) {
                return product;
            }
        }
    }
}
