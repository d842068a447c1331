/*
 * Checks the queue tab and the playlists built from it. AppTest.queue writes songs straight into
 * the queue's database and restarts the app. order() then reads the queue as id:index pairs. Most
 * tests restart again to show that each change reached the database, not only the shown list.
 */
package com.dalrorio.mintubeapp;

import com.dalrorio.mintubeapp.e.VideoEntry;
import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import popular.tube.chi.song.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueueTest extends AppTest {

    private static String order() {
        List<String> ids = new ArrayList<String>();
        // index is the stored position, numbered from 1 in the order AppTest.queue was given the
        // ids.
        for (VideoEntry song : OnlineBrowserFragment.queueSongs) ids.add(song.getId() + ":" + song.index);
        return String.join(" ", ids);
    }

    @Test
    public void rowPlaysTheWholeQueueFromIt() {
        queue("Perfect0001", "Finesse0001", "Humble00001");
        // Tapping the second row loads all three songs into the player's list and sets the current
        // index to the tapped song.
        row(MainActivity.queuePage, 1).performClick();
        assertEquals(3, MainActivity.queueSongs.size());
        assertEquals("Finesse0001", MainActivity.queueSongs.get(MainActivity.currentIndex).getVideoId());
        assertTrue(shadowOf(MiniPlayerView.getPlayerView()).getLastLoadedUrl().contains("Finesse0001"));
    }

    @Test
    public void removedRowStaysRemoved() {
        queue("Perfect0001", "Finesse0001");
        row(MainActivity.queuePage, 0).findViewById(R.id.item_remove).performClick();
        // Removing the first song leaves the other at index 2; the rows that stay are not
        // renumbered.
        assertEquals("Finesse0001:2", order());
        restart();
        assertEquals("Finesse0001:2", order());
    }

    @Test
    public void draggedRowStaysWhereItWasDropped() {
        queue("a", "b", "c", "d");
        // Dropping a (row 0) on row 2: b and c move up to 1 and 2, a takes 3, and d keeps 4.
        drag(MainActivity.queuePage, 0, 2);
        assertEquals("b:1 c:2 a:3 d:4", order());
        // Upwards, only the rows between the two places are renumbered.
        drag(MainActivity.queuePage, 3, 1);
        // From b c a d, dropping d (row 3) on row 1: d takes 2, c and a move down to 3 and 4, and
        // b keeps 1.
        assertEquals("b:1 d:2 c:3 a:4", order());
        restart();
        assertEquals("b:1 d:2 c:3 a:4", order());
    }

    @Test
    public void deleteAllEmptiesTheQueue() {
        queue("a", "b");
        MainActivity.queuePage.findViewById(R.id.recently_delete).performClick();
        // The delete button asks for confirmation; clickPositive taps the positive button and runs
        // what that posted to the main thread.
        clickPositive();
        assertEquals(0, OnlineBrowserFragment.queueSongs.size());
        restart();
        assertEquals(0, OnlineBrowserFragment.queueSongs.size());
    }

    @Test
    public void savedPlaylistImportsIntoTheQueue() {
        queue("a", "b");
        MainActivity.queuePage.findViewById(R.id.recently_save).performClick();
        // Saving asks for confirmation, then creates "Playlist 1" with the queue's two songs and
        // moves the pager to page 3.
        clickPositive();
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        assertEquals("Playlist 1", OnlineBrowserFragment.playlistSongs.get(0).getName());
        assertEquals("2", OnlineBrowserFragment.playlistSongs.get(0).getSongCount());
        row(MainActivity.queuePage, 0).findViewById(R.id.item_remove).performClick();
        // With a removed from the queue, tapping the playlist and confirming loads its songs back
        // as a:1 b:2 and moves to page 2.
        row(MainActivity.playlistPage, 0).performClick();
        clickPositive();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertEquals("a:1 b:2", order());
        restart();
        assertEquals("a:1 b:2", order());
        // The import leaves the playlist itself in place.
        assertEquals(1, OnlineBrowserFragment.playlistSongs.size());
    }

    @Test
    public void playlistNamesAreNewAndDeletedPlaylistsGo() {
        queue("a");
        MainActivity.queuePage.findViewById(R.id.recently_save).performClick();
        clickPositive();
        MainActivity.queuePage.findViewById(R.id.recently_save).performClick();
        clickPositive();
        // The newest playlist is listed first, so row 1 is "Playlist 1"; once it is deleted, the
        // next save takes the name "Playlist 1" again.
        assertEquals("Playlist 2", OnlineBrowserFragment.playlistSongs.get(0).getName());
        row(MainActivity.playlistPage, 1).findViewById(R.id.item_remove).performClick();
        clickPositive();
        assertEquals(1, OnlineBrowserFragment.playlistSongs.size());
        MainActivity.queuePage.findViewById(R.id.recently_save).performClick();
        clickPositive();
        assertEquals("Playlist 1", OnlineBrowserFragment.playlistSongs.get(0).getName());
        restart();
        assertEquals(2, OnlineBrowserFragment.playlistSongs.size());
    }
}
