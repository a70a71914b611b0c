/*
 * Stand-in (stubs/) for the script runtime's logger: levels 0, 1 and 2 go to Android's log as
 * debug, info and warning.
 */
package com.solvavo.android;

import android.util.Log;

public class KonyLogger {
    public void log(int level, String tag, String message) {
        Log.println(Log.DEBUG + level, tag, String.valueOf(message));
    }
}
