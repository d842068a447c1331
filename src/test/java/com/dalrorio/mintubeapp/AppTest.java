package com.dalrorio.mintubeapp;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;
import com.dalrorio.mintubeapp.onlinebrowser.RecommendFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import popular.tube.chi.song.player.R;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in and the app as it starts on a phone, with a fresh database and the
 * app's shared lists emptied, and waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class AppTest {
    private static StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("stubs/data"));
        System.setProperty("apiKey", "local-key");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        OnlineBrowserFragment.top100Cache.clear();
        OnlineBrowserFragment.currentMode = 0;
        OnlineBrowserFragment.previousMode = 0;
        OnlineBrowserFragment.sourceMode = "0";
        OnlineBrowserFragment.searchResults.clear();
        RecommendFragment.instance = null;
        RecommendFragment.recommendView = null;
        RecommendFragment.adapter = null;
        RecommendFragment.listData = "";
        MainActivity.recommendText = "";
        MainActivity.collapsedBitmap = null;
        MainActivity.queueSongs.clear();
        MainActivity.currentIndex = -1;
        MainActivity.lastAdTime = 0;
        MainActivity.playCount = 0;
        MainActivity.bannerIndex = 0;
        AppController.sleepTime = null;
        start();
    }

    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The start's chart and year menu load in the background.
        ListView chart = (ListView) MainActivity.chartPage.findViewById(R.id.topView);
        Spinner years = (Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerCheat);
        waitFor(() -> chart.getCount() > 0 && years.getAdapter() != null);
    }

    protected void restart() {
        controller.pause().stop().destroy();
        start();
    }

    /** Runs what is due on the main thread, letting the clock move on for layout. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A value of a row of a list, or null while the list is shorter. */
    protected static Object cell(ListView list, int row, String key) {
        if (row >= list.getCount()) return null;
        return ((Map<?, ?>) list.getAdapter().getItem(row)).get(key);
    }

    protected void select(int spinnerId, int position) {
        ((Spinner) MainActivity.chartPage.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Types keyword in the search page and taps its button, then waits for the reply. */
    protected void search(String keyword) {
        MainActivity.tabLayout.getTabAt(1).select();
        ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).setText(keyword);
        MainActivity.searchPage.findViewById(R.id.searchButton).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The row of a list page shown now, its views laid out. */
    protected View row(View page, int position) {
        idle();
        ListView list = (ListView) page.findViewById(R.id.recyclerview);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Puts songs in the queue's database and starts the app again on the queue tab. */
    protected void queue(String... ids) {
        for (int i = 0; i < ids.length; i++) {
            MainActivity.songDatabase.addSong(ids[i], "", "Song " + ids[i], "Channel", ids[i], "03:00", "1 views", i + 1);
        }
        restart();
        MainActivity.tabLayout.getTabAt(2).select();
    }

    /** Drags row from of a list by its handle and drops it on row to. */
    protected void drag(View page, int from, int to) {
        ListView list = (ListView) page.findViewById(R.id.recyclerview);
        View handle = row(page, from).findViewById(R.id.item_move);
        Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        list.offsetDescendantRectToMyCoords(handle, bounds);
        View target = row(page, to);
        float y = (target.getTop() + target.getBottom()) / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bounds.centerX(), y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bounds.centerX(), y, 0));
        idle();
    }

    private static boolean working() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) return true;
        }
        return false;
    }

    protected static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background threads and the main thread run until done holds and the app's workers,
     * whose replies could still change what is shown, have finished and been handled.
     */
    protected void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            boolean quiet = !working();
            idle();
            if (quiet && !working() && done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
