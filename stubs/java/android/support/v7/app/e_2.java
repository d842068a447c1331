/*
 * Stand-in for the support library's AppCompatActivity, over the framework Activity and its
 * action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class e_2 extends Activity {

    /** getSupportActionBar: null when the theme has no action bar. */
    public a j() {
        return getActionBar() == null ? null : new a(getActionBar());
    }

    /** invalidateOptionsMenu */
    public void h() {
        invalidateOptionsMenu();
    }
}
