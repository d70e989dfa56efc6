/*
 * Runs the real start-up path under Robolectric. It starts the local web service, gives the device
 * a position, resolves the launcher intent to its activity class and builds that activity through
 * setup. It then pumps the main looper until that activity starts another one and builds that one
 * too. Once it has settled, the decor view is drawn into a bitmap and written as a PNG to the path
 * in system property screen.
 */
package com.gallavex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (the launcher intent, SplashActivity) against the web-service
 * stand-in, runs it to the screen it opens and saves a picture of that screen as target/screen.png.
 * Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        WsServer.start();
        WsServer.setPosition(31.2304, 121.4737);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final Intent[] next = new Intent[1];
        // waitFor idles the main looper between checks, so delayed posts from the first activity
        // get to run. After 200 rounds it gives up and leaves next[0] null, and the first activity
        // is the one drawn.
        WsServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Activity shown = splash;
        if (next[0] != null) {
            shown = Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
            // A condition that never holds makes waitFor run all 200 rounds, about ten seconds, so
            // work started by the second activity has time to finish before drawing.
            WsServer.waitFor(() -> false);
        }
        View decor = shown.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + shown.getClass().getName());
    }
}
