/*
 * Stand-in for the support library's AppCompatActivity, over the framework Activity and its
 * action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** Null when the theme has no action bar. */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
