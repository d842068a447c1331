/*
 * Startup runs in a fixed order. The database loads the queue, the playlists and the library
 * before any page is inflated, so the pages first show saved data. Only after the panel views and
 * the WebView player exist is the browser fragment shown. Afterwards the menu swaps the fragment
 * in the swipe-refresh container, or sets or cancels the sleep timer. The add/delete button keeps
 * the in-memory queue, the queue table and the adapters in step. A sleep broadcast stops playback
 * and closes the activity, and checkAdTimer limits ad requests to one per interval.
 */
package com.dalrorio.mintubeapp;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.e.QueueEntry;
import com.dalrorio.mintubeapp.e.VideoEntry;
import com.dalrorio.mintubeapp.f.SleepTimerDialog;
import com.dalrorio.mintubeapp.onlinebrowser.LibraryFragment;
import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;
import com.dalrorio.mintubeapp.onlinebrowser.RecommendFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pelvarix.InterstitialAdController;
import popular.tube.chi.song.player.R;

/**
 * The start: opens the database, loads the queue, the playlists and the library, builds the
 * pages that the fragments show and the player panel, and switches pages from the menu. The
 * fragments and adapters share its state through the static fields.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Item ids given to the menu in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int MENU_BROWSER = 1, MENU_LIBRARY = 2, MENU_OTHER_APPS = 3, MENU_SLEEP = 4;
    /** At most one ad is asked for in this time. */
    static final long AD_INTERVAL = 10 * 60 * 1000;
    /**
     * Time of the last ad request in milliseconds. It starts at 0, so the first check after launch
     * always asks for an ad.
     */
    static long lastAdTime;

    /**
     * Set in onCreate so other code can reach the running activity through getInstance; it is null
     * before that.
     */
    private static MainActivity instance;

    /**
     * Inflated in onCreate without a parent, so whatever container shows them has to add them.
     */
    public static View rootView, chartPage, searchPage, queuePage, playlistPage;
    public static View onlineBrowserView, hotLayoutView, playingRecommendView;
    public static ArrayList<View> pageViews, viewList;
    public static ViewPager viewPager, mainViewPager;
    public static TabLayout tabLayout, secondaryTabLayout;

    public static SlidingUpPanelLayout slidingPanel;
    public static ViewGroup screenWebview;
    public static View smallWebview, controlView, swipeRefresh;
    public static ViewGroup.LayoutParams webLayoutParams;
    public static MiniPlayerView webPlayer;
    public static ImageView addDeleteButton;
    private TextView titleView, artistView, recommendView;
    private ImageView recommendImage;

    /**
     * Created in onCreate, and used there and in addOrDeletePlaying to read and write the stored
     * queue.
     */
    public static SongDatabase songDatabase;
    /** The songs being played, and the one playing: -1 before any. */
    public static ArrayList<QueueEntry> queueSongs = new ArrayList<QueueEntry>();
    public static int currentIndex = -1;
    /** The last index given to a song of the queue. */
    public static int queueCount;
    public static int playCount;
    public static String apiKey;
    /** The app's store page, shared and rated; catalogPage names its other-apps list. */
    public static String shareUrl, marketUri;
    public static String catalogPage = "mintube";
    public static int bannerIndex = 0;
    public static String keywordResult = "";
    public static String recommendText = "";
    public static String recommendUrl = "";
    public static Bitmap collapsedBitmap;
    /**
     * Distinct artist names in the order they were first added, filled by addArtistOnce.
     */
    private static final ArrayList<String> artists = new ArrayList<String>();

    private final Fragment browserFragment = new OnlineBrowserFragment();
    private final Fragment libraryFragment = new LibraryFragment();
    private MenuItem sleepItem;

    /**
     * On the sleep intent, playback stops, the stored alarm is cleared and the activity finishes.
     */
    private final BroadcastReceiver sleepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            webPlayer.stop();
            SleepTimerDialog.setSleepAlarm(null);
            finish();
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getInstance works for anything the rest of onCreate starts.
        instance = this;
        apiKey = AppSettings.apiKey();
        // Both point at this package's store page: shareUrl is a web link and marketUri opens the
        // store app.
        shareUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        marketUri = "market://details?id=" + getPackageName();
        setContentView(R.layout.activity_main);

        songDatabase = new SongDatabase(this);
        // queueCount takes the highest stored index, so songs added later are numbered after those
        // already saved.
        queueCount = songDatabase.loadQueue(OnlineBrowserFragment.queueSongs);
        songDatabase.loadPlaylists(OnlineBrowserFragment.playlistSongs);
        loadLibrary();

        LayoutInflater inflater = getLayoutInflater();
        chartPage = inflater.inflate(R.layout.page_chart, null);
        searchPage = inflater.inflate(R.layout.page_search, null);
        queuePage = inflater.inflate(R.layout.page_queue, null);
        playlistPage = inflater.inflate(R.layout.page_list, null);
        // The same layout is inflated three times, which gives three separate view trees.
        hotLayoutView = inflater.inflate(R.layout.page_list, null);
        playingRecommendView = inflater.inflate(R.layout.page_list, null);
        onlineBrowserView = inflater.inflate(R.layout.online_browser, null);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        controlView = findViewById(R.id.control_view);
        smallWebview = findViewById(R.id.small_webview);
        screenWebview = (ViewGroup) findViewById(R.id.screen_webview);
        addDeleteButton = (ImageView) findViewById(R.id.add_delete);
        titleView = (TextView) findViewById(R.id.player_title);
        artistView = (TextView) findViewById(R.id.player_artist);
        recommendView = (TextView) findViewById(R.id.recommend_text);
        recommendImage = (ImageView) findViewById(R.id.recommend_image);
        webPlayer = new MiniPlayerView(this);
        // A layout that fills its parent in both directions, kept for the player's web view.
        webLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrDeletePlaying();
            }
        });
        findViewById(R.id.recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty recommendUrl makes the click do nothing.
                if (recommendUrl.length() > 0) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(recommendUrl)));
            }
        });

        // Registered here and unregistered in onDestroy, so the sleep broadcast reaches only a
        // live activity.
        registerReceiver(sleepReceiver, new IntentFilter("momo.ez.songs.popular.SleepIntent"));
        RecommendFragment.getInstance();
        showFragment(browserFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The recommendation text and image may have changed while the activity was away, so they
        // are shown again on each resume.
        showRecommend();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(sleepReceiver);
        super.onDestroy();
    }

    /** Back first lowers an expanded player panel. */
    @Override
    public void onBackPressed() {
        // Only an expanded panel is lowered; in any other state back acts as usual.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /** The hot list from its raw file, and its favourites in their saved order. */
    private void loadLibrary() {
        // The hot list is refilled from the raw file, and the favourites are then rebuilt from the
        // entries' favourite flags.
        AppController.loadItemsFromRaw(LibraryFragment.hotVideos, "hotlist");
        HashMap<String, Integer> orders = songDatabase.loadOrders();
        LibraryFragment.favoriteVideos.clear();
        for (QueueEntry video : LibraryFragment.hotVideos) {
            if (!video.isFavorite()) continue;
            Integer order = orders.get(video.getVideoId());
            // A favourite with no saved order gets the count so far plus one: with two already
            // added it gets 3. A saved order is used even when it repeats another's.
            video.order = order != null ? order : LibraryFragment.favoriteVideos.size() + 1;
            LibraryFragment.favoriteVideos.add(video);
        }
        // Ascending by order. Collections.sort is stable, so favourites with equal orders keep
        // their hot-list order.
        Collections.sort(LibraryFragment.favoriteVideos, new Comparator<QueueEntry>() {
            @Override
            public int compare(QueueEntry a, QueueEntry b) {
                return a.order - b.order;
            }
        });
    }

    private void showFragment(Fragment fragment) {
        getActionBar().setTitle(R.string.e_actionbar_caption);
        // Replaces whatever fragment is in the swipe-refresh container, so one page fragment shows
        // at a time.
        getFragmentManager().beginTransaction().replace(R.id.swipe_refresh, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_BROWSER, 0, R.string.menu_browser);
        menu.add(0, MENU_LIBRARY, 0, R.string.menu_library);
        menu.add(0, MENU_OTHER_APPS, 0, R.string.e_otherapp);
        // The sleep item is kept so refreshSleepMenuTitle can later show the set time.
        sleepItem = menu.add(0, MENU_SLEEP, 0, R.string.sleep_title);
        refreshSleepMenuTitle();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_BROWSER:
                showFragment(browserFragment);
                return true;
            case MENU_LIBRARY:
                showFragment(libraryFragment);
                return true;
            case MENU_OTHER_APPS:
                showFragment(RecommendFragment.getInstance());
                return true;
            case MENU_SLEEP:
                // A timer that is set is cancelled; otherwise the keypad sets one.
                if (AppController.sleepTime != null) SleepTimerDialog.setSleepAlarm(null);
                else SleepTimerDialog.newInstance(android.R.style.Theme_DeviceDefault).show(getFragmentManager(), "sleep");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The sleep item shows the time the timer stops playback, when one is set. */
    public void refreshSleepMenuTitle() {
        // Before the menu is created there is no item, and the call does nothing.
        if (sleepItem == null) return;
        String title = getString(R.string.sleep_title);
        // Appends the hour and minute in 24-hour form, for example "23:05".
        if (AppController.sleepTime != null) title += " " + new SimpleDateFormat("HH:mm").format(AppController.sleepTime.getTime());
        sleepItem.setTitle(title);
    }

    public static void playSong(QueueEntry song) {
        webPlayer.play(song.getVideoId());
    }

    /**
     * Shows the song in the panel. As in the song rows, the thumbnail field carries the channel,
     * which stands for the artist.
     */
    public void showSongDetails(QueueEntry song, boolean expand) {
        titleView.setText(song.getTitle());
        artistView.setText(song.getThumbnail());
        // The button shows delete when the song is already in the stored queue, and add otherwise.
        addDeleteButton.setImageResource(queueIndexOf(song.getVideoId()) == -1 ? R.drawable.add : R.drawable.delete);
        showRecommend();
        // Expanding is a choice, so a caller can update the panel without opening it.
        if (expand) slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void showRecommend() {
        recommendView.setText(recommendText);
        recommendImage.setImageBitmap(collapsedBitmap);
    }

    private static int queueIndexOf(String videoId) {
        for (int i = 0; i < OnlineBrowserFragment.queueSongs.size(); i++) {
            // A linear scan that returns the first match, or -1 when none matches.
            if (OnlineBrowserFragment.queueSongs.get(i).getId().equals(videoId)) return i;
        }
        return -1;
    }

    /** The add/delete button: puts the playing song in the queue, or takes it out. */
    private void addOrDeletePlaying() {
        // While currentIndex is -1 no song has played yet, so there is nothing to add or remove.
        if (currentIndex < 0) return;
        QueueEntry song = queueSongs.get(currentIndex);
        int found = queueIndexOf(song.getVideoId());
        if (found == -1) {
            VideoEntry entry = new VideoEntry(song.getVideoId(), song.getAuthor(), song.getTitle(), song.getThumbnail(), song.duration, "");
            // The entry takes the next index, so queue order follows the order songs were added:
            // with queueCount 7 it gets 8.
            entry.index = ++queueCount;
            OnlineBrowserFragment.queueSongs.add(entry);
            // The id fills both the id and the url columns, and the row replaces any stored row
            // with the same id.
            songDatabase.addSong(entry.getId(), entry.getAuthor(), entry.getTitle(), entry.getThumbnail(), entry.getId(), entry.getDuration(), entry.getViews(), entry.index);
            addDeleteButton.setImageResource(R.drawable.delete);
        } else {
            // The song leaves the in-memory list and the table together, so the two stay in step.
            OnlineBrowserFragment.queueSongs.remove(found);
            songDatabase.removeSong(song.getVideoId());
            addDeleteButton.setImageResource(R.drawable.add);
        }
        // Each adapter is refreshed only if its page has already created it.
        if (OnlineBrowserFragment.queueAdapter != null) OnlineBrowserFragment.queueAdapter.notifyDataSetChanged();
        if (OnlineBrowserFragment.searchAdapter != null) OnlineBrowserFragment.searchAdapter.notifyDataSetChanged();
    }

    /** Asks for an ad unless one was asked for less than AD_INTERVAL ago. */
    public void checkAdTimer() {
        long now = System.currentTimeMillis();
        // Within 10 minutes of the last request nothing happens. A check 9 minutes after it
        // returns at once; one 11 minutes after asks again and resets the time.
        if (now - lastAdTime < AD_INTERVAL) return;
        lastAdTime = now;
        new InterstitialAdController(this).requestAd();
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // Looks the package up by name with no flags. A missing package throws, and that is
            // turned into false.
            AppController.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Remembers each artist of the hot list once. */
    public static void addArtistOnce(String artist) {
        // A linear contains check, so each call takes time in proportion to the number of artists
        // already kept.
        if (!artists.contains(artist)) artists.add(artist);
    }
}
