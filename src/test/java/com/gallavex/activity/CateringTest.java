/*
 * A Robolectric test of the catering screen's layout and its two buttons, reaching views by their
 * position in the hierarchy rather than by id. It compares the first and last texts of the scroll
 * content with string resources and checks that the ImageViews carry the four catering drawables
 * in order. It then checks that the store locator click starts StoreLocationActivity and that back
 * finishes the activity.
 */
package com.gallavex.activity;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CateringTest {

    /** The page shows its texts and four pictures; store locator opens the locator, back closes it. */
    @Test
    public void showsTextAndPicturesAndBackCloses() {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.getInstance().setIsAppAlive();
        Activity catering = Robolectric.buildActivity(CateringActivity.class).setup().get();

        ViewGroup page = (ViewGroup) ((ViewGroup) catering.findViewById(android.R.id.content)).getChildAt(0);
        // The scroll view is taken as the page's last child, and its single child as the content
        // column. Reordering the layout breaks these casts.
        ViewGroup content = (ViewGroup) ((ScrollView) page.getChildAt(page.getChildCount() - 1)).getChildAt(0);
        assertEquals(app.getString(R.string.catering_content_part0), ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(app.getString(R.string.catering_content_part5_2),
                ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        int[] pictures = {R.drawable.catering_1, R.drawable.catering_2, R.drawable.catering_3, R.drawable.catering_4};
        int shown = 0;
        // Each ImageView is checked against the next expected drawable as it is counted. An extra
        // picture overruns the array, and a missing one fails the count of four.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                assertEquals(pictures[shown++], shadowOf(((ImageView) content.getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals(4, shown);

        catering.findViewById(R.id.storeLocatorLayout).performClick();
        assertEquals(StoreLocationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        catering.findViewById(R.id.back).performClick();
        assertTrue(catering.isFinishing());
    }
}
