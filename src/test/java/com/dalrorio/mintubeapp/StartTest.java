/*
 * Checks the app's start state and its navigation menu. On start, the main tab row has four tabs,
 * the first page is showing, and the charts page shows its title, its Top 100 layout and a
 * five-row list. Menu items 2, 3 and 1 each put a different fragment in the R.id.swipe_refresh
 * container. Item 1 brings back the four-tab browser and the app title.
 */
package com.dalrorio.mintubeapp;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrorio.mintubeapp.onlinebrowser.LibraryFragment;
import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;
import com.dalrorio.mintubeapp.onlinebrowser.RecommendFragment;

import org.junit.Test;

import popular.tube.chi.song.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void opensOnTheChartsTab() {
        assertEquals(4, MainActivity.tabLayout.getChildCount());
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        assertEquals("Weekly charts", ((TextView) MainActivity.chartPage.findViewById(R.id.year_title)).getText().toString());
        assertEquals(View.VISIBLE, MainActivity.chartPage.findViewById(R.id.Top100Layout).getVisibility());
        ListView top = (ListView) MainActivity.chartPage.findViewById(R.id.topView);
        // The list is filled after start, so the test waits for five rows instead of asserting at
        // once.
        waitFor(() -> top.getCount() == 5);
    }

    @Test
    public void eachMenuItemOpensItsPage() {
        shadowOf(activity).clickMenuItem(2);
        idle();
        assertTrue(shown() instanceof LibraryFragment);
        // The library page has its own two-tab row.
        assertEquals(2, MainActivity.secondaryTabLayout.getChildCount());
        shadowOf(activity).clickMenuItem(3);
        idle();
        assertTrue(shown() instanceof RecommendFragment);
        shadowOf(activity).clickMenuItem(1);
        idle();
        assertTrue(shown() instanceof OnlineBrowserFragment);
        assertEquals(4, MainActivity.tabLayout.getChildCount());
        assertEquals("MinTube", activity.getActionBar().getTitle().toString());
    }

    private Fragment shown() {
        // Whatever fragment sits in the swipe_refresh container is taken as the page shown.
        return activity.getFragmentManager().findFragmentById(R.id.swipe_refresh);
    }
}
