// Stand-in for the TestFlight SDK: checkpoints go to the log.
package com.testflightapp.lib;

import android.util.Log;

public class TestFlight {

    public static void passCheckpoint(String checkpoint) {
        Log.i("TestFlight", "checkpoint: " + checkpoint);
    }
}
