/*
 * Checks the library page: its hot list, the switch to the favourites tab, and that dragging
 * favourites renumbers their stored order and keeps it after a restart.
 */
package com.dalrorio.mintubeapp;

import com.dalrorio.mintubeapp.e.QueueEntry;
import com.dalrorio.mintubeapp.onlinebrowser.LibraryFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    private static String favourites() {
        List<String> ids = new ArrayList<String>();
        // Each favourite becomes id:order, so one string shows both the list order and each
        // entry's order field.
        for (QueueEntry song : LibraryFragment.favoriteVideos) ids.add(song.getVideoId() + ":" + song.order);
        return String.join(" ", ids);
    }

    @Test
    public void hotAndFavouriteTabsAndDraggedFavouritesKeepTheirPlace() {
        shadowOf(activity).clickMenuItem(2);
        idle();
        assertEquals(5, LibraryFragment.hotRecycler.getCount());
        MainActivity.secondaryTabLayout.getTabAt(1).select();
        assertEquals(1, MainActivity.mainViewPager.getCurrentItem());
        assertEquals("LoveSong001:1 Perfect0001:2 Finesse0001:3", favourites());
        // Dropping row 0 on row 2 moves the two rows between up by one and gives the moved song
        // order 3.
        drag(MainActivity.playingRecommendView, 0, 2);
        assertEquals("Perfect0001:1 Finesse0001:2 LoveSong001:3", favourites());
        drag(MainActivity.playingRecommendView, 2, 1);
        assertEquals("Perfect0001:1 LoveSong001:2 Finesse0001:3", favourites());
        restart();
        assertEquals("Perfect0001:1 LoveSong001:2 Finesse0001:3", favourites());
    }
}
