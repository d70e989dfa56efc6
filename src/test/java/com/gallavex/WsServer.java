/*
 * Static test helpers that share one Python server process. start launches the server on the port
 * of system property ws.url, unless a process is already tracked or the port already accepts
 * connections; a shutdown hook destroys it when the JVM exits. setPosition feeds a GPS location to
 * the shadow LocationManager. installWeiboClient registers a package and an activity that answer
 * the share action. waitFor drives the Robolectric main looper while polling a condition.
 */
package com.gallavex;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test support: starts the web-service stand-in (stubs/ws/server.py) on ws.url's port, sets positions, waits. */
public final class WsServer {

    private static Process process;

    public static synchronized void start() throws Exception {
        // Only the port of ws.url is used; isUp always connects to 127.0.0.1.
        int port = new URL(System.getProperty("ws.url")).getPort();
        if (process != null || isUp(port)) {
            return;
        }
        // inheritIO sends the server's output to the test console.
        process = new ProcessBuilder("python3", "stubs/ws/server.py", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 100 times at 100 ms, about ten seconds, and returns without error even if
        // the port never opens.
        for (int i = 0; i < 100 && !isUp(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isUp(int port) {
        // A successful connection is closed at once. Any failure, refused or otherwise, counts as
        // down.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Gives the device a GPS fix with accuracy, as the location stand-in reads it. */
    public static void setPosition(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both the last known location and a live update are set, so code that reads either one
        // sees this position.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
    }

    /** Installs a Weibo client that takes text and picture in one message (API level 10351). */
    public static void installWeiboClient() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sina.weibo";
        info.versionCode = 10351;
        pm.installPackage(info);
        ComponentName client = new ComponentName(info.packageName, "com.sina.weibo.Composer");
        pm.addActivityIfNotPresent(client);
        // A filter on the share action in the default category makes the new activity resolvable
        // for intents carrying that action.
        IntentFilter filter = new IntentFilter(WeiboShareSDK.ACTION_SHARE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(client, filter);
    }

    /** Runs the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep each, plus the looper's idle time. The condition is
        // checked after each idle, so even a condition that is already true lets the looper run
        // once.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
