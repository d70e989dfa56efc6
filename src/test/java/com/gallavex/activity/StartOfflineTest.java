/*
 * With no active network, the splash must still open StartActivity, and home must show today's sub
 * of the day from the bundled English catalog in R.raw.products_en. A second test checks how
 * CustomTextView.splitIntoLine breaks a title into lines of a fixed width.
 */
package com.gallavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.WsServer;
import com.gallavex.view.CustomTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartOfflineTest {

    @Test
    public void offlineStartShowsTodaysSubOfTheDayFromBundledCatalog() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Setting null network info leaves the device with no active connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] next = new Intent[1];
        // The wait is kept even offline, because the next activity starts only after the splash's
        // own work ends.
        assertTrue(WsServer.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(StartActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(MyApplication.getInstance().isAppAlive());

        Activity start = Robolectric.buildActivity(StartActivity.class, next[0]).setup().get();
        TextView title = (TextView) start.findViewById(R.id.title);
        assertEquals(todaysSubInBundledCatalog(), title.getText().toString());
    }

    @Test
    public void wrappedTitleBreaksALongWordAfterAFullLine() {
        // At width 5, "Fresh " keeps its trailing space. "Sandwiches" is longer than a line, so it
        // is cut after five characters, and the rest takes the trailing space.
        assertArrayEquals(new String[] {"Fresh ", "Sandw", "iches "}, CustomTextView.splitIntoLine("Fresh Sandwiches", 5));
    }

    private static String todaysSubInBundledCatalog() throws Exception {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // This is the same Monday-as-1 to Sunday-as-7 mapping as in OnlineStartTest, made a string
        // so it can be compared with the text of the sod element.
        String sod = String.valueOf(day == 1 ? 7 : day - 1);
        NodeList products = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.products_en))
                .getElementsByTagName("product");
        // The first product whose sod matches gives the title. This always reads products_en,
        // whatever the device locale.
        for (int i = 0; i < products.getLength(); i++) {
            Element product = (Element) products.item(i);
            if (sod.equals(product.getElementsByTagName("sod").item(0).getTextContent())) {
                return product.getElementsByTagName("title").item(0).getTextContent();
            }
        }
        return null;
    }
}
