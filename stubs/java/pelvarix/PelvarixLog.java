/*
 * Stand-in for the pelvarix ad SDK, which is not rebuilt here: no ad server can be had.
 */
package pelvarix;

import android.util.Log;

public class PelvarixLog {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
