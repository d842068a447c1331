package com.dalrorio.mintubeapp;

import android.os.Looper;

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

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in and the app as it starts on a phone, with a fresh database and the
 * app's shared lists emptied, and waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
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
        RecommendFragment.listData = "";
        MainActivity.recommendText = "";
        MainActivity.collapsedBitmap = null;
        MainActivity.queueSongs.clear();
        MainActivity.currentIndex = -1;
        MainActivity.lastAdTime = 0;
        AppController.sleepTime = null;
        start();
    }

    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected void restart() {
        controller.pause().stop().destroy();
        start();
    }

    /** Runs what is due on the main thread, letting the clock move on for layout. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets background threads and the main thread run until done holds. */
    protected void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
