/*
 * A Robolectric test that steps through all six pages of HowToActivity's ViewPager. For each page
 * it checks the number, title, description, background picture, next-step hint and the dot
 * indicator, then checks the store locator and back buttons. Resource ids are built from names
 * such as how_to_title_3 or howtoorder_p3, so the resources must keep this numbering.
 */
package com.gallavex.activity;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.WsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HowToTest {

    /** Six steps with number, title, text, picture and the next step's title; the indicator follows; buttons. */
    @Test
    public void sixStepsWithIndicatorBackAndStoreLocator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.getInstance().setIsAppAlive();
        Activity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        ViewPager pager = (ViewPager) howTo.findViewById(R.id.viewPager);
        ViewGroup dots = (ViewGroup) howTo.findViewById(R.id.viewGroup);
        // One dot per step.
        assertEquals(6, dots.getChildCount());

        for (int i = 0; i < 6; i++) {
            // The pager keeps only nearby pages as children, and their order need not match their
            // position, so each page is found by its number text.
            pager.setCurrentItem(i);
            final String number = String.valueOf(i + 1);
            final View[] step = new View[1];
            // waitFor runs the looper until setCurrentItem has laid out the page; step[0] carries
            // the match out of the lambda.
            assertTrue(WsServer.waitFor(() -> (step[0] = step(pager, number)) != null));
            assertEquals(string(app, "how_to_title_" + (i + 1)), text(step[0], R.id.textViewTitle));
            assertEquals(string(app, "how_to_des_" + (i + 1)), text(step[0], R.id.textViewContent));
            assertEquals(app.getResources().getIdentifier("howtoorder_p" + (i + 1), "drawable", app.getPackageName()),
                    shadowOf(step[0].findViewById(R.id.imageView).getBackground()).getCreatedFromResId());
            // The last step, index 5, has no next step, so its hint and arrow must be GONE.
            // Earlier steps show the following title; for example, step 2 shows how_to_title_3.
            int next = i < 5 ? View.VISIBLE : View.GONE;
            assertEquals(next, step[0].findViewById(R.id.textViewNext).getVisibility());
            assertEquals(next, step[0].findViewById(R.id.imageViewArrow).getVisibility());
            if (i < 5) {
                assertEquals(string(app, "how_to_title_" + (i + 2)), text(step[0], R.id.textViewNext));
            }
            for (int d = 0; d < 6; d++) {
                // Exactly the dot at the current index uses bullet_list_on, and all others use
                // bullet_list_off.
                assertEquals(d == i ? R.drawable.bullet_list_on : R.drawable.bullet_list_off,
                        shadowOf(dots.getChildAt(d).getBackground()).getCreatedFromResId());
            }
        }

        howTo.findViewById(R.id.storeLocatorLayout).performClick();
        assertEquals(StoreLocationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        howTo.findViewById(R.id.back).performClick();
        assertTrue(howTo.isFinishing());
    }

    private static View step(ViewGroup pager, String number) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A child without a textViewNumber view makes text throw NullPointerException.
            if (number.equals(text(pager.getChildAt(i), R.id.textViewNumber))) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String string(Application app, String name) {
        // getIdentifier returns 0 for an unknown name, and getString then throws, so a missing
        // resource fails the test.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
