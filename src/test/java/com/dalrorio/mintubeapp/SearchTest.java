/*
 * Checks the search page against the server's fixed replies. It covers paging in steps of fifty
 * and the handoff of results to the shown list through a handler message. It also covers keyword
 * encoding and the need for an API key, playing and queueing a result, the ad timer, and thumbnail
 * loading.
 */
package com.dalrorio.mintubeapp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pelvarix.PrefsManager;
import popular.tube.chi.song.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    /**
     * Text of the TextView with the given id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsFiftyAndScrollingToTheEndAddsTheNextPage() {
        // search waits until the loading dialog closes, so the first page is in place when the
        // asserts run.
        search("love");
        assertEquals(50, OnlineBrowserFragment.searchResults.size());
        assertTrue(OnlineBrowserFragment.hasMore);
        // Most viewed first, with the formatted count and duration.
        View first = row(MainActivity.searchPage, 0);
        assertEquals("Love Yourself", text(first, R.id.song_title));
        assertEquals("1525M views", text(first, R.id.song_viewcount));
        assertEquals("03:54", text(first, R.id.song_duration));
        ((RecyclerView) MainActivity.searchPage.findViewById(R.id.recyclerview)).scrollToPosition(49);
        // Scrolling to row 49, the last of the first fifty, asks for the next page; 13 more
        // results arrive, making 63, and the dialog must close too.
        waitFor(() -> OnlineBrowserFragment.searchResults.size() == 63 && !ShadowDialog.getLatestDialog().isShowing());
        // The last page is short and has no token: paging stops.
        assertFalse(OnlineBrowserFragment.hasMore);
    }

    @Test
    public void resultsReachTheShownListOnlyWhenItIsRefreshed() throws Exception {
        // The fragment is found by its container's id so that its handler can be inspected.
        OnlineBrowserFragment browser = (OnlineBrowserFragment) activity.getFragmentManager().findFragmentById(R.id.swipe_refresh);
        MainActivity.tabLayout.getTabAt(1).select();
        ((TextView) MainActivity.searchPage.findViewById(R.id.editSearch)).setText("love");
        MainActivity.searchPage.findViewById(R.id.searchButton).performClick();
        // The loop only sleeps and never idles the main looper, so message 88 waits in the queue
        // without being handled.
        long end = System.currentTimeMillis() + 15000;
        while (!browser.uiHandler.hasMessages(88) && System.currentTimeMillis() < end) Thread.sleep(20);
        // The reply has come, but the shown list holds its rows only once 88 tells its adapter.
        assertEquals(0, OnlineBrowserFragment.searchResults.size());
        // waitFor idles the main looper, which handles 88; then the fifty results appear.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(50, OnlineBrowserFragment.searchResults.size());
    }

    @Test
    public void emptyKeywordIsIgnored() {
        search("perfect");
        // The reset clears the latest dialog, so a null after the click shows that no loading
        // dialog opened for the empty keyword.
        ShadowDialog.reset();
        MainActivity.searchPage.findViewById(R.id.editSearch).requestFocus();
        ((TextView) MainActivity.searchPage.findViewById(R.id.editSearch)).setText("");
        MainActivity.searchPage.findViewById(R.id.searchButton).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // The result of the earlier search is left as it was.
        assertEquals(1, OnlineBrowserFragment.searchResults.size());
    }

    @Test
    public void queryIsEncodedAndNeedsTheKey() {
        // A keyword in Chinese characters and one with a space each reach the server intact and
        // match their own ids.
        search("東風破");
        assertEquals("Dongfeng001", OnlineBrowserFragment.searchResults.get(0).getId());
        search("shape of");
        assertEquals("ShapeOfYou1", OnlineBrowserFragment.searchResults.get(0).getId());
        // An ampersand is part of the keyword, not the end of it.
        search("R&B");
        assertEquals(1, OnlineBrowserFragment.searchResults.size());
        assertEquals("R&B Hits", OnlineBrowserFragment.searchResults.get(0).getTitle());
        // With the key emptied, a search that worked before returns no results.
        MainActivity.apiKey = "";
        search("shape of");
        assertEquals(0, OnlineBrowserFragment.searchResults.size());
    }

    @Test
    public void playingAResultLoadsItInThePlayer() {
        search("perfect");
        // A tap on a result makes a one-song queue, loads the song's embed page in the mini player
        // and shows its title and artist.
        row(MainActivity.searchPage, 0).performClick();
        assertEquals(1, MainActivity.queueSongs.size());
        assertEquals("Perfect0001", MainActivity.queueSongs.get(MainActivity.currentIndex).getVideoId());
        assertTrue(shadowOf(MiniPlayerView.getPlayerView()).getLastLoadedUrl().contains("/embed/Perfect0001"));
        assertEquals("Perfect", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        assertEquals("Ed Sheeran", ((TextView) activity.findViewById(R.id.player_artist)).getText().toString());
        // Touching the player expands the panel.
        MiniPlayerView.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MiniPlayerView.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_refresh).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipe_refresh).getVisibility());
    }

    @Test
    public void resultIsAddedToTheQueueAndRemoved() {
        search("perfect");
        // The row's more button toggles. It adds the song to the queue, and after a restart, with
        // the song still queued, the same button removes it.
        row(MainActivity.searchPage, 0).findViewById(R.id.item_more).performClick();
        assertEquals("Perfect0001", OnlineBrowserFragment.queueSongs.get(0).getId());
        restart();
        search("perfect");
        assertEquals(1, OnlineBrowserFragment.queueSongs.size());
        row(MainActivity.searchPage, 0).findViewById(R.id.item_more).performClick();
        assertEquals(0, OnlineBrowserFragment.queueSongs.size());
        restart();
        assertEquals(0, OnlineBrowserFragment.queueSongs.size());
    }

    @Test
    public void playerButtonAddsThePlayingSongToTheQueueAndRemovesIt() {
        search("perfect");
        row(MainActivity.searchPage, 0).performClick();
        MainActivity.addDeleteButton.performClick();
        assertEquals("Perfect0001", OnlineBrowserFragment.queueSongs.get(0).getId());
        // The button's picture follows the state: the delete icon while the song is queued and the
        // add icon after its removal.
        assertEquals(R.drawable.delete, shadowOf(MainActivity.addDeleteButton.getDrawable()).getCreatedFromResId());
        MainActivity.addDeleteButton.performClick();
        assertEquals(0, OnlineBrowserFragment.queueSongs.size());
        assertEquals(R.drawable.add, shadowOf(MainActivity.addDeleteButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void adIsAskedForAtMostOncePerInterval() {
        search("love");
        row(MainActivity.searchPage, 0).performClick();
        // The first play asks for an ad and stamps lastAdTime; the user-agent preference is
        // present afterwards.
        long asked = MainActivity.lastAdTime;
        assertTrue(asked > 0);
        assertNotNull(PrefsManager.getInstance().get("user-agent"));
        // Every third play checks the timer; within the interval no ad is asked for.
        for (int i = 0; i < 3; i++) row(MainActivity.searchPage, 1).performClick();
        assertEquals(asked, MainActivity.lastAdTime);
        // Moving lastAdTime back by one interval makes the timer due, so the next round of three
        // plays may ask again.
        MainActivity.lastAdTime -= MainActivity.AD_INTERVAL;
        for (int i = 0; i < 3; i++) row(MainActivity.searchPage, 1).performClick();
        assertTrue(MainActivity.lastAdTime >= asked);
    }

    /**
     * Native graphics mode makes bitmaps hold real pixels, so the colour of the loaded thumbnail
     * can be read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailComesFromTheServer() {
        search("perfect");
        ImageView thumbnail = (ImageView) row(MainActivity.searchPage, 0).findViewById(R.id.thumbnail);
        // The image loads in the background; the wait ends when the top-left pixel has the colour
        // of the server's picture.
        waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            return shown.getPixel(0, 0) == Color.rgb(0, 150, 136);
        });
    }
}
