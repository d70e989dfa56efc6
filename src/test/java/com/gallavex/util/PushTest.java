/*
 * Robolectric tests of Baidu push handling. Each push broadcast reaches the app's receiver, which
 * starts StartActivity, and deliverToHome hands that intent to the running home screen as a new
 * intent. setUp starts WsServer, marks the app alive, runs AsyncTask work inline, and keeps the
 * default shared preferences, where registration is recorded as isDeviceRegistered and user_id.
 * One test covers a bind, a method result, a pushed message and a notification click. The other
 * makes the first registration fail by pointing ws.url at an unreachable port, then checks that a
 * later bind registers once.
 */
package com.gallavex.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushManager;
import com.gallavex.WsServer;
import com.gallavex.activity.MyApplication;
import com.gallavex.activity.StartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private ActivityController<StartActivity> home;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        WsServer.start();
        MyApplication.getInstance().setIsAppAlive();
        // The push runner's background work runs inline, so each answer is handled when delivered.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Registration results are read back from the default preferences.
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Follows the receiver's intent to the (single-task) home screen; returns it. */
    private Intent deliverToHome() {
        // Idling the main looper delivers pending broadcasts, so the receiver has started its
        // activity before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        // The intent goes to the existing home screen's onNewIntent, and idling again lets
        // whatever that schedules run.
        home.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    private static String userId(Intent bind) throws Exception {
        // The bind answer carries JSON in content, and the user id sits under
        // response_params.user_id.
        return new JSONObject(bind.getStringExtra("content")).getJSONObject("response_params").getString("user_id");
    }

    @Test
    public void bindRegistersDeviceAndPushedMessageShowsInDialog() throws Exception {
        // Building the home screen alone leads to the first bind answer, with no broadcast from
        // the test.
        home = Robolectric.buildActivity(StartActivity.class).setup();
        Intent bind = deliverToHome();
        assertEquals("bccsclient.action.RESPONSE", bind.getAction());
        assertTrue(sp.getBoolean("isDeviceRegistered", false));
        // A successful bind records the device as registered, with the bind's user id.
        assertEquals(userId(bind), sp.getString("user_id", null));

        // a method result without content is handed on with empty content
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE")
                .putExtra("method", "method_unbind"));
        assertEquals("", deliverToHome().getStringExtra("content"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message_string", "{\"text\":\"Free cookie today\"}"));
        deliverToHome();
        // The text from the pushed JSON is shown in an alert dialog on the home screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Free cookie today"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
                .putExtra("notification_title", "Offer"));
        // A notification click is passed on with its title.
        assertEquals("Offer", deliverToHome().getStringExtra("notification_title"));
    }

    @Test
    public void failedRegistrationIsRetriedAndSuccessIsNotRepeated() throws Exception {
        // The old value is kept so the finally block can put it back even if an assertion fails.
        String wsUrl = System.getProperty("ws.url");
        // Port 1 on loopback is expected to refuse the connection, so registration with the server
        // fails.
        System.setProperty("ws.url", "http://127.0.0.1:1");
        try {
            home = Robolectric.buildActivity(StartActivity.class).setup();
            deliverToHome();
            assertFalse(sp.getBoolean("isDeviceRegistered", false));
        } finally {
            System.setProperty("ws.url", wsUrl);
        }
        // Push work is started again after the property is restored; this bind registers.
        PushManager.startWork(home.get(), 0, "gallavex-push-key");
        String first = userId(deliverToHome());
        assertTrue(sp.getBoolean("isDeviceRegistered", false));

        PushManager.startWork(home.get(), 0, "another-key");
        String second = userId(deliverToHome());
        // A new key gives a different user id, yet the stored id stays the first one, because a
        // registered device is not registered again.
        assertFalse(first.equals(second));
        assertEquals(first, sp.getString("user_id", null));
    }
}
