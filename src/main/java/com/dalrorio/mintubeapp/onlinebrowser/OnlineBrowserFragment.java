/*
 * Drives a four-page browser of charts, video search, play queue and playlists, shown in a
 * ViewPager with tabs that onCreateView builds from page views held by MainActivity. The chart
 * page has five modes, chosen by setMode: ranked charts, year lists, a singer's top songs, a
 * singer's albums and new albums by area. Their rows come from raw resources or a remote music API
 * and are read on worker threads. Workers post numbered messages to uiHandler, which copies the
 * loaded data into the view lists behind the SimpleAdapters and spinners on the UI thread. Tapping
 * any song row offers its title, its artist or both as a keyword; that runs a two-request video
 * search, and later pages load as the results list is scrolled. Most lists and adapters are static
 * fields shared with MainActivity and the adapters, and several loads are cached under "key"
 * strings so repeat selections skip the network or the resource file.
 */
package com.dalrorio.mintubeapp.onlinebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrorio.mintubeapp.AppSettings;
import com.dalrorio.mintubeapp.CustomViews.PlaylistAdapter;
import com.dalrorio.mintubeapp.CustomViews.AppHelper;
import com.dalrorio.mintubeapp.CustomViews.DragItemHelper;
import com.dalrorio.mintubeapp.CustomViews.FavoriteQueueAdapter;
import com.dalrorio.mintubeapp.CustomViews.RelateQueueAdapter;
import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.MainPagerAdapter;
import com.dalrorio.mintubeapp.e.PlaylistEntry;
import com.dalrorio.mintubeapp.e.VideoEntry;
import com.dalrorio.mintubeapp.a.ConnectivityChecker;
import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import popular.tube.chi.song.player.R;

/**
 * Also serves as the item click listener of a search-suggestion list, through onItemClick. Each
 * list shown by an adapter is held in a static field and handed to that adapter when it is
 * created, so a page refreshes by changing its list in place and then notifying the adapter, not
 * by giving the adapter another list.
 */
public class OnlineBrowserFragment extends Fragment implements
        AdapterView.OnItemClickListener{

    /**
     * Set from getContext() in onCreateView and later cast to Activity for the three recycler
     * adapters, so it has to be the hosting Activity. Dialogs, toasts and the static
     * addQueueToPlaylist also read it, so it must be set before any of them runs.
     */
    public static Context appContext;
    /**
     * Adapter of the search page over searchResults; searchVideos clears that list and message 88
     * fills it.
     */
    public static RelateQueueAdapter searchAdapter;
    /**
     * Reassigned three times in onCreateView, for the search, queue and playlist pages in that
     * order, so once setup is done it holds the playlist page's RecyclerView.
     */
    public static RecyclerView recyclerView;
    /**
     * Video results in display order. Pages loaded by loadNextPage are added at the end, and the
     * scroll listener stops asking for more once the list holds 300 entries.
     */
    public static ArrayList<VideoEntry> searchResults = new ArrayList<VideoEntry>();
    /**
     * Adapter of the queue page over queueSongs; its drag handler reorders queueSongs and writes
     * the new order to the database.
     */
    public static FavoriteQueueAdapter queueAdapter;
    /**
     * The play queue as shown. Each entry's index field is its stored queue order, which the drag
     * handler rewrites for every row between the old and new position.
     */
    public static ArrayList<VideoEntry> queueSongs = new ArrayList<VideoEntry>();
    /**
     * Adapter of the playlist page over playlistSongs; it is refreshed when the playlist tab is
     * selected, in onStart and after addQueueToPlaylist.
     */
    public static PlaylistAdapter playlistAdapter;
    /**
     * Playlists as loaded by MainActivity.songDatabase.loadPlaylists, which addQueueToPlaylist
     * calls right after adding a new playlist.
     */
    public static ArrayList<PlaylistEntry> playlistSongs = new ArrayList<PlaylistEntry>();
    /**
     * True only while a further page of search results may exist. Both search methods clear it,
     * and only message 89 sets it, which is sent after a full page of 50 results that came with a
     * next-page token.
     */
    public static boolean hasMore;

    /**
     * One progress dialog shared by startSearch and loadNextPage, each of which replaces it with a
     * new one. Message 88 dismisses it, and while it is showing the scroll listener starts no
     * further page load.
     */
    private static ProgressDialog loadingDialog;
    /**
     * Keyword of the current search, kept so loadNextPage can ask for the next page of the same
     * query.
     */
    private String searchQuery;
    /**
     * Token for the next page of results, written by the search worker threads with optString, so
     * it is the empty string when the reply carried none.
     */
    private String nextPageToken;
    /**
     * The open keyword or confirmation dialog; a tap on a song row dismisses the one still showing
     * before it shows its own.
     */
    private AlertDialog activeDialog;

    /**
     * Chart text being parsed. loadChart resets it to empty, fills it from the network or from a
     * raw resource, and parseChartData reads it.
     */
    private String rawChartData;
    /**
     * Country choice for the per-country charts; its position, 0 to 24, is added to the chart key
     * only for chart positions 2 to 6.
     */
    private Spinner countrySpinner;
    /**
     * Chart choice; its position times 25 is the base of the chart key that refreshTop100 uses for
     * the cache and for the file name.
     */
    private Spinner websiteSpinner;
    /**
     * Picks which variant of chart 0 loadChart fetches when sourceMode is "1". onCreateView sets
     * it to rand.nextInt(300) % 6, so it is 0 to 5; a draw of 257 gives 5 and the file
     * key0_5.html.
     */
    public static int randomChartIndex = 0;
    /**
     * Chooses ZhConverterUtil.toSimple when true and toTraditional when false for every singer,
     * album and song name read from a file or a reply.
     */
    public static boolean useSimplifiedChinese = true;
    /**
     * Decides the order of the first six singer areas. bindSingerSpinners swaps the labels and
     * loadSingersForKey swaps the file group codes by this same flag, so each label keeps its own
     * group code whichever way the flag is set.
     */
    public static boolean altKindOrder = true;

    //   -----YearView-----
    private Spinner yearCategorySpinner;
    /**
     * Year choice inside the chosen category; its entries come from yearMenuPages, and each names
     * one raw resource.
     */
    private Spinner yearSpinner;
    /**
     * Adapter of the year list; bindYearList makes a new one over the same yearSongsView list each
     * time message 61 arrives.
     */
    public static SimpleAdapter yearAdapter;
    /**
     * What the year list shows: a copy of yearSongs, made on the UI thread by refreshYearView.
     */
    public static ArrayList<HashMap<String, Object>> yearSongsView = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows read by loadYearItems on its worker thread, each with song, artist and a 1-based no;
     * they reach the screen only through refreshYearView.
     */
    public static ArrayList<HashMap<String, Object>> yearSongs = new ArrayList<HashMap<String, Object>>();
    /**
     * Year entries per category under "key1", "key2" and so on, where category position 0 is
     * "key1". Each entry holds an "item" label and a "page" resource file name.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> yearMenuPages = new HashMap<String, ArrayList<HashMap<String, Object>>>();
    /**
     * One entry per <menu> tag of the year menu, holding its label under "item"; its positions are
     * the category spinner's positions.
     */
    private ArrayList<HashMap<String, Object>> yearMenus = new ArrayList<HashMap<String, Object>>();

    // -----Top100View-------
    public static SimpleAdapter top100Adapter;
    /**
     * Rows the chart list shows, copied from top100Songs by refreshTop100View.
     */
    public static ArrayList<HashMap<String, Object>> top100View = new ArrayList<HashMap<String, Object>>();
    /**
     * Chart rows from parseChartData or from the cache, each with song, artist and no; loadChart
     * clears it on its worker thread.
     */
    public static ArrayList<HashMap<String, Object>> top100Songs = new ArrayList<HashMap<String, Object>>();
    /**
     * Copies of loaded charts under "key" plus the chart key, e.g. "key85". refreshTop100 copies a
     * hit into top100Songs instead of loading again, and since the map is static it outlasts a new
     * view of the fragment.
     */
    public static HashMap<String, ArrayList<HashMap<String, Object>>> top100Cache = new HashMap<String, ArrayList<HashMap<String, Object>>>();

    // -----NewAlbum----------
    private Spinner newAlbumSpinner;
    /**
     * Adapter of the new-album track list over newAlbumView.
     */
    public static SimpleAdapter newAlbumAdapter;
    /**
     * Tracks of the chosen new album. fetchAlbumSongs writes it while holding this list's own
     * lock, and message 1205 shows it.
     */
    public static ArrayList<HashMap<String, Object>> newAlbumSongs = new ArrayList<HashMap<String, Object>>();
    /**
     * Sorted copy of newAlbumSongs that the list shows, built by refreshNewAlbumView.
     */
    public static ArrayList<HashMap<String, Object>> newAlbumView = new ArrayList<HashMap<String, Object>>();
    /**
     * Albums of the area at spinner position 0, each with name, id, artist and publish; the next
     * three lists hold positions 1, 2 and 3. loadNewAlbums fills an area list only while it is
     * empty, and bindNewAlbumSpinner empties all four.
     */
    public static ArrayList<HashMap<String, Object>> chineseAlbums = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> europeanAlbums = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> japaneseAlbums = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> koreanAlbums = new ArrayList<HashMap<String, Object>>();

    // -----SingerSongsView------
    private Spinner singerLocationSpinner;
    /**
     * Letter choice of the singer page; with the area position it forms both the singer cache key
     * and the raw file name.
     */
    private Spinner singerPinyinSpinner;
    /**
     * Singer choice; selecting a name loads that singer's top songs in mode 2 and the singer's
     * albums in any other mode.
     */
    private Spinner singerNameSpinner;
    /**
     * Adapter over singerSongView, created in bindLists and notified by refreshSingerSongView.
     */
    public static SimpleAdapter singerSongAdapter;
    /**
     * Songs of the singer page, filled by fetchSingerTopSongs through message 1203 or by
     * fetchSingerAlbumSongs directly.
     */
    public static ArrayList<HashMap<String, Object>> singerSongs = new ArrayList<HashMap<String, Object>>();
    /**
     * Sorted copy of singerSongs that the list shows.
     */
    public static ArrayList<HashMap<String, Object>> singerSongView = new ArrayList<HashMap<String, Object>>();
    /**
     * Albums of the chosen singer in the order first found, each id once; entry 0 is the album
     * whose tracks load first.
     */
    public static ArrayList<HashMap<String, Object>> singerAlbums = new ArrayList<HashMap<String, Object>>();
    /**
     * Position of the last singer album picked, used to scroll the album dialog to it;
     * fetchSingerAlbums sets it back to 0.
     */
    private int singerAlbumIndex = 0;
    /**
     * Position of the last new album picked, for the same purpose; an area change and
     * loadNewAlbums set it back to 0.
     */
    private int newAlbumIndex = 0;
    /**
     * Singers for the chosen area and letter, each with key, artist and no; the name spinner's
     * positions index this list.
     */
    public static ArrayList<HashMap<String, Object>> singers = new ArrayList<HashMap<String, Object>>();
    /**
     * Chart page mode set by setMode: 0 charts, 1 year lists, 2 singer top songs, 3 singer albums,
     * 4 new albums. It is static, so initBrowser can restore it when the view is built again.
     */
    public static int currentMode = 0;
    /**
     * Last of the two singer modes, 2 or 3, that was shown; setMode reloads the songs only when
     * moving from one of these to the other.
     */
    public static int previousMode = 0;

    //------search-----------------------
    public static ArrayList<HashMap<String, Object>> searchSuggestions = new ArrayList<HashMap<String, Object>>();
    /**
     * Only "1" makes loadChart try the network first; with any other value charts come from raw
     * resources alone.
     */
    public static String sourceMode = "0"; //web source

    // caching
    private HashMap<String, ArrayList<HashMap<String, Object>>> singerCache = new HashMap<String, ArrayList<HashMap<String, Object>>>();
    /** Counts the top-song loads; 1203 shows only the newest one's songs. */
    private int topSongsRequest;

    static {
        new ArrayList<HashMap<String, Object>>();
        new ArrayList<HashMap<String, Object>>();
    }

    // query encoder that is built but never scheduled
    {
        new Runnable() {
            public void run() {
                String temp = "";
                byte[] b;
                for (int i = 0; i < searchQuery.length(); i++) {
                    b = searchQuery.substring(i, i + 1).getBytes();
                    if (b.length == 1) {
                        if (searchQuery.substring(i, i + 1).equals(" ")) {
                            temp += "+";
                        } else {
                            temp += searchQuery.substring(i, i + 1);
                        }
                    } else {
                        for (int c = 0; c < b.length; c++) {
                            temp += String.format("%%%X", b[c]);
                        }
                    }
                }
                OnlineBrowserFragment.this.searchVideos(temp);
            }
        };
    }

    /**
     * Opens the waiting dialog and asks for the page after the last one loaded. The dialog cannot
     * be cancelled by touch but has a quit button; while it shows, the scroll listener starts no
     * other load, and message 88 closes it when the page arrives.
     */
    private void loadNextPage() {
        loadingDialog = new ProgressDialog(appContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setTitle(getString(R.string.e_reading));
        loadingDialog.setMessage(getString(R.string.e_string_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appContext.getString(R.string.e_menu_quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        loadingDialog.show();

        // Reuses the stored keyword and token; the worker adds this page to the results without
        // clearing them.
        searchVideosPage(searchQuery, nextPageToken);
    }

    /**
     * Loads the page of results that follows nextPage and appends it. Two requests run on a new
     * thread: the first finds up to 50 video ids ordered by view count, the second fetches title,
     * channel, duration and view count for those ids. Results reach searchResults only through
     * message 88.
     */
    public void searchVideosPage(final String query, final String nextPage) {
        try {
            // get() makes the calling thread wait for the check to finish. An offline result only
            // shows a toast and the search still starts; a failure of the check itself is ignored.
            Boolean bConnect = new ConnectivityChecker().execute().get();
            if (!bConnect) {
                Toast.makeText(appContext, MainActivity.getInstance().getString(R.string.e_internetfail), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){}

        // Cleared before the thread starts, so the scroll listener cannot ask for yet another page
        // while this one loads.
        hasMore = false;

        // Both network calls run on this thread; uiHandler carries the result back to the UI
        // thread.
        new Thread() {
            public void run() {
                hasMore = false;
                byte[] b;
                String temp = "";
                int l = 0;
                // Entries are gathered here off the UI thread and handed over whole in message 88,
                // so searchResults itself is only changed on the UI thread.
                ArrayList<VideoEntry> found = new ArrayList<VideoEntry>();
                try {
                    // Builds the q value one character at a time. A character that encodes to a
                    // single byte is URL-encoded: a space becomes "+", "&" becomes "%26", letters
                    // and digits stay. Every other character becomes one %XX per byte of the
                    // platform default charset. Example with UTF-8: "a é" gives "a+%C3%A9".
                    for (int i = 0; i < query.length(); i++) {
                        // getBytes uses the platform default charset, so the byte count in that
                        // charset decides which branch a character takes.
                        b = query.substring(i, i + 1).getBytes();
                        if (b.length == 1) {
                            if (query.substring(i, i + 1).equals(" ")) {
                                temp += "+";
                            } else {
                                temp += URLEncoder.encode(query.substring(i, i + 1), "UTF-8");
                            }
                        } else {
                            for (int c = 0; c < b.length; c++) {
                                // Formatter treats a negative byte as unsigned, so a byte of -61
                                // prints as %C3: two hex digits for every byte.
                                temp += String.format("%%%X", b[c]);
                            }
                        }
                    }

                    URL url;
                    HttpURLConnection connection;
                    StringBuilder response = new StringBuilder();
                    // An empty token means a first page; otherwise the token goes out as pageToken
                    // so the service returns the following page.
                    if (nextPage.length()==0) {
                        // Only ids are asked for here: at most 50 videos of category 10, ordered
                        // by view count, with the fields filter cutting the reply down to page
                        // info, token and ids.
                        url = new URL(AppSettings.youtubeApi() + "search?part=id&type=video&maxResults=50&key="
                                +MainActivity.apiKey + "&videoCategoryId=10&fields=pageInfo,nextPageToken,items(id(videoId))&order=viewCount&q="+temp);
                    }else{
                        url = new URL(AppSettings.youtubeApi() + "search?part=id&type=video&maxResults=50&key="
                                +MainActivity.apiKey + "&videoCategoryId=10&pageToken="+nextPage+"&fields=pageInfo,nextPageToken,items(id(videoId))&order=viewCount&q="+temp);
                    }
                    // The reply is read line by line and joined with the line breaks dropped,
                    // which the JSON parser does not need.
                    connection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String readerline;
                    while ((readerline = reader.readLine()) != null) {
                        response.append(readerline);
                    }
                    connection.disconnect();

                    JSONObject rootJson = new JSONObject(response.toString());
                    // The last page has no nextPageToken: the token is then empty, and that
                    // page's results are still added.
                    nextPageToken = rootJson.optString("nextPageToken");
                    // A reply without items throws here; the catch then leaves found empty and l
                    // at 0, so message 88 adds nothing and paging stops.
                    JSONArray items = rootJson.getJSONArray("items");

                    // temp now collects the ids joined by commas, e.g. "a1,b2,c3", for a single
                    // details request.
                    temp = "";
                    for (int i = 0; i < items.length(); i++) {
                        if (i != 0) temp += ",";

                        JSONObject item = items.getJSONObject(i);
                        // getString on a nested object returns its JSON text, which is parsed
                        // again to reach videoId.
                        JSONObject idObject = new JSONObject(item.getString("id"));
                        String id = idObject.getString("videoId");
                        temp += id;
                    }

                    StringBuilder response2 = new StringBuilder();
                    // One details call for the whole page; the fields filter keeps only id, title,
                    // channel title, duration and view count.
                    URL url2 = new URL(AppSettings.youtubeApi() + "videos?key="+
                            MainActivity.apiKey + "&fields=items(id,snippet(title,channelTitle),contentDetails(duration),statistics(viewCount))&part=snippet,contentDetails,statistics&id="+temp);
                    HttpURLConnection connection2 = (HttpURLConnection) url2.openConnection();
                    InputStream in2 = new BufferedInputStream(connection2.getInputStream());
                    BufferedReader reader2 = new BufferedReader(new InputStreamReader(in2));

                    String readerline2;
                    while ((readerline2 = reader2.readLine()) != null) {
                        response2.append(readerline2);
                    }
                    connection2.disconnect();

                    JSONObject rootJson2 = new JSONObject(response2.toString());
                    JSONArray items2 = rootJson2.getJSONArray("items");

                    // Results are collected here and appended to searchResults by 88, so each new
                    // page adds to the earlier ones.
                    for (int i = 0; i < items2.length(); i++) {
                        JSONObject item2 = items2.getJSONObject(i);

                        // temp is reused once more, now for the id of this video.
                        temp = item2.getString("id");
                        JSONObject snippetObject = new JSONObject(item2.getString("snippet"));
                        String title = snippetObject.getString("title");
                        String author = snippetObject.getString("channelTitle");
                        JSONObject contentDetailObject = new JSONObject(item2.getString("contentDetails"));
                        String duration = contentDetailObject.getString("duration");
                        JSONObject statisticsObject = new JSONObject(item2.getString("statistics"));
                        // getString throws when a video has no viewCount, which ends the loop; the
                        // videos gathered before it are still sent.
                        String viewCount = statisticsObject.getString("viewCount");

                        VideoEntry entry = new VideoEntry(temp, "", title, author, duration, viewCount);
                        Log.e("robin", "Vid=" + temp + " title=" + title + " author=" + author + " duration=" + duration +
                                " viewCount=" + viewCount);
                        found.add(entry);
                    }
                    // Counts detail items, not the ids asked for, so a page where some ids return
                    // no details counts as short and stops paging.
                    l = items2.length();
                } catch (Exception e) {
                }

                // Sent after a caught failure as well, so the waiting dialog is closed either way;
                // arg1 is 0 here, so the page is appended.
                uiHandler.obtainMessage(88, found).sendToTarget();

                // Only a full page of 50 with a next page token sets hasMore, through message 89.
                // A short page, the last page or a failed request leaves it false, and paging
                // stops.
                if (l == 50 && nextPageToken.length() > 0) {
                    uiHandler.sendEmptyMessage(89);
                }
            }
        }.start();
    }

    /**
     * Opens the same waiting dialog as loadNextPage, then starts a new search whose results
     * replace the current ones.
     */
    private void startSearch(String query) {
        loadingDialog = new ProgressDialog(appContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setTitle(getString(R.string.e_reading));
        loadingDialog.setMessage(getString(R.string.e_string_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appContext.getString(R.string.e_menu_quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        loadingDialog.show();

        searchVideos(query);
    }

    /**
     * Starts a new search for query and replaces earlier results. The list is cleared and the
     * adapter notified on the calling thread, then the same two requests as in searchVideosPage
     * run on a worker without a page token.
     */
    public void searchVideos(final String query) {
        searchResults.clear();
        if (searchAdapter != null) {
            searchAdapter.notifyItemRangeChanged(0, searchResults.size());
        }

        try {
            Boolean bConnect = new ConnectivityChecker().execute().get();
            if (!bConnect) {
                Toast.makeText(appContext, MainActivity.getInstance().getString(R.string.e_internetfail), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){}

        // Cleared so the scroll listener does not page while the first page of the new query
        // loads.
        hasMore = false;

        new Thread() {
            public void run() {
                hasMore = false;
                byte[] b;
                String temp = "";
                int l = 0;
                ArrayList<VideoEntry> found = new ArrayList<VideoEntry>();

                try {
                    for(int i=0; i<query.length(); i++){
                        b = query.substring(i,i+1).getBytes();
                        if(b.length==1) {
                            if(query.substring(i,i+1).equals(" ")){
                                temp+="+";
                            }else {
                                temp += URLEncoder.encode(query.substring(i, i + 1), "UTF-8");
                            }
                        }else{
                            for(int c=0; c<b.length; c++) {
                                temp+= String.format("%%%X",b[c]);
                            }
                        }
                    }

                    URL url;
                    HttpURLConnection connection;
                    StringBuilder response = new StringBuilder();
                    // First page only: no pageToken is sent, and the same fields filter and
                    // ordering as in searchVideosPage apply.
                    url = new URL(AppSettings.youtubeApi() + "search?part=id&type=video&maxResults=50&key="
                            +MainActivity.apiKey + "&videoCategoryId=10&fields=pageInfo,nextPageToken,items(id(videoId))&order=viewCount&q="+temp);

                    connection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String readerline;
                    while ((readerline = reader.readLine()) != null) {
                        response.append(readerline);
                    }
                    connection.disconnect();

                    JSONObject rootJson = new JSONObject(response.toString());
                    // Kept for loadNextPage; an empty string here means the query has only this
                    // page.
                    nextPageToken = rootJson.optString("nextPageToken");
                    JSONArray items = rootJson.getJSONArray("items");

                    temp = "";
                    for (int i = 0; i < items.length(); i++) {
                        if (i != 0) temp += ",";

                        JSONObject item = items.getJSONObject(i);
                        JSONObject idObject = new JSONObject(item.getString("id"));
                        String id = idObject.getString("videoId");
                        temp += id;
                    }

                    StringBuilder response2 = new StringBuilder();
                    URL url2 = new URL(AppSettings.youtubeApi() + "videos?key="+
                            MainActivity.apiKey + "&fields=items(id,snippet(title,channelTitle),contentDetails(duration),statistics(viewCount))&part=snippet,contentDetails,statistics&id="+temp);
                    HttpURLConnection connection2 = (HttpURLConnection) url2.openConnection();
                    InputStream in2 = new BufferedInputStream(connection2.getInputStream());
                    BufferedReader reader2 = new BufferedReader(new InputStreamReader(in2));

                    String readerline2;
                    while ((readerline2 = reader2.readLine()) != null) {
                        response2.append(readerline2);
                    }
                    connection2.disconnect();

                    JSONObject rootJson2 = new JSONObject(response2.toString());
                    JSONArray items2 = rootJson2.getJSONArray("items");

                    for (int i = 0; i < items2.length(); i++) {
                        JSONObject item2 = items2.getJSONObject(i);

                        temp = item2.getString("id");
                        JSONObject snippetObject = new JSONObject(item2.getString("snippet"));
                        String title = snippetObject.getString("title");
                        String author = snippetObject.getString("channelTitle");
                        JSONObject contentDetailObject = new JSONObject(item2.getString("contentDetails"));
                        String duration = contentDetailObject.getString("duration");
                        JSONObject statisticsObject = new JSONObject(item2.getString("statistics"));
                        String viewCount = statisticsObject.getString("viewCount");

                        VideoEntry entry = new VideoEntry(temp, "", title, author, duration, viewCount);
                        Log.e("robin","Vid="+temp + " title="+title+ " author="+author+" duration="+duration+
                                " viewCount="+viewCount);
                        found.add(entry);
                    }
                    l = items2.length();
                } catch (Exception e) {
                }
                // arg1 1: 88 clears the list again, just before the new results are added.
                uiHandler.obtainMessage(88, 1, 0, found).sendToTarget();

                if (l == 50 && nextPageToken.length() > 0) {
                    uiHandler.sendEmptyMessage(89);
                }
            }
        }.start();
    }

    /**
     * One listener for the buttons of every page, picked by view id. onCreateView attaches it to
     * the five mode buttons, the two album buttons, the search button and the queue's save and
     * delete buttons.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Lists the albums of the area chosen in the area spinner, each labelled as
                // publish date, name and the artist in brackets, and loads the tracks of the album
                // picked.
                case R.id.NewAlbumsButton: {
                    newAlbumSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.NewSpinnerLocation);
                    final int location = newAlbumSpinner.getSelectedItemPosition();
                    // No area selected: there is nothing to list.
                    if(location<0) return;

                    String [] albumNames = null;
                    switch (location) {
                        case 0:
                            // The albums of this area are not loaded yet, so no dialog is shown.
                            if(chineseAlbums.size()==0) return;
                            albumNames = new String[chineseAlbums.size()];
                            for (int i = 0; i < chineseAlbums.size(); i++) {
                                albumNames[i] = (String)chineseAlbums.get(i).get("publish") + "  " + (String)chineseAlbums.get(i).get("name")+"  [" + (String)chineseAlbums.get(i).get("artist")+"]";
                            }
                            break;
                        case 1:
                            if(europeanAlbums.size()==0) return;
                            albumNames = new String[europeanAlbums.size()];
                            for (int i = 0; i < europeanAlbums.size(); i++) {
                                albumNames[i] = (String)europeanAlbums.get(i).get("publish") + "  " + (String)europeanAlbums.get(i).get("name")+"  [" + (String)europeanAlbums.get(i).get("artist")+"]";
                            }
                            break;
                        case 2:
                            if(japaneseAlbums.size()==0) return;
                            albumNames = new String[japaneseAlbums.size()];
                            for (int i = 0; i < japaneseAlbums.size(); i++) {
                                albumNames[i] = (String)japaneseAlbums.get(i).get("publish") + "  " + (String)japaneseAlbums.get(i).get("name")+"  [" + (String)japaneseAlbums.get(i).get("artist")+"]";
                            }
                            break;
                        case 3:
                            if(koreanAlbums.size()==0) return;
                            albumNames = new String[koreanAlbums.size()];
                            for (int i = 0; i < koreanAlbums.size(); i++) {
                                albumNames[i] = (String)koreanAlbums.get(i).get("publish") + "  " + (String)koreanAlbums.get(i).get("name")+"  [" + (String)koreanAlbums.get(i).get("artist")+"]";
                            }
                            break;
                    }

                    AlertDialog albumDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(getString(R.string.e_string_selectalbum))
                            .setItems(albumNames, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int which) {
                                    // Empties the track list and shows that at once, then loads
                                    // the chosen album on a worker, because fetchAlbumSongs makes
                                    // a network call.
                                    newAlbumSongs.clear();
                                    uiHandler.sendEmptyMessage(1205);
                                    TextView yearTitle = (TextView) MainActivity.chartPage.findViewById(R.id.year_title);
                                    switch(location){
                                        case 0:
                                            // Each lookup checks the size first, as the area list
                                            // may have changed since the dialog was built.
                                            if(chineseAlbums.size()>which)
                                                yearTitle.setText(getString(R.string.e_string_newalbum)+"-"+chineseAlbums.get(which).get("name"));
                                            break;
                                        case 1:
                                            if(europeanAlbums.size()>which)
                                                yearTitle.setText(getString(R.string.e_string_newalbum)+"-"+europeanAlbums.get(which).get("name"));
                                            break;
                                        case 2:
                                            if(japaneseAlbums.size()>which)
                                                yearTitle.setText(getString(R.string.e_string_newalbum)+"-"+japaneseAlbums.get(which).get("name"));
                                            break;
                                        case 3:
                                            if(koreanAlbums.size()>which)
                                                yearTitle.setText(getString(R.string.e_string_newalbum)+"-"+koreanAlbums.get(which).get("name"));
                                            break;
                                    }

                                    // location is the area at tap time, while fetchAlbumSongs
                                    // reads the spinner again for the artist, so both must still
                                    // name the same area when it runs.
                                    new Thread() {
                                        public void run() {
                                            switch(location){
                                                case 0:
                                                    if(chineseAlbums.size()>which)
                                                        fetchAlbumSongs((String)chineseAlbums.get(which).get("id"), which);
                                                    break;
                                                case 1:
                                                    if(europeanAlbums.size()>which)
                                                        fetchAlbumSongs((String)europeanAlbums.get(which).get("id"), which);
                                                    break;
                                                case 2:
                                                    if(japaneseAlbums.size()>which)
                                                        fetchAlbumSongs((String)japaneseAlbums.get(which).get("id"), which);
                                                    break;
                                                case 3:
                                                    if(koreanAlbums.size()>which)
                                                        fetchAlbumSongs((String)koreanAlbums.get(which).get("id"), which);
                                                    break;
                                            }

                                            // Sent with arg1 0, so the handler keeps the title set
                                            // above and only redraws the tracks and the album
                                            // count.
                                            uiHandler.sendEmptyMessage(1205);
                                            // Remembered so the next album dialog opens scrolled
                                            // to this album.
                                            newAlbumIndex = which;
                                        }
                                    }.start();
                                }
                            })
                            .create();

                    final ListView albumList = albumDialog.getListView();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            albumList.setSelection(newAlbumIndex);
                        }
                    };
                    // Posting the selection, even with no delay, makes it run after this click
                    // handler returns, by which time show() has set up the dialog's list.
                    albumList.postDelayed(runnable, 0);

                    albumDialog.show();
                }break;

                // Lists the chosen singer's albums as publish date and name, and loads the tracks
                // of the one picked.
                case R.id.SingerAlbumsButton: {
                    // No albums loaded for this singer: no dialog.
                    if(singerAlbums.size()==0) return;
                    String [] albumNames = new String [singerAlbums.size()];
                    for (int i = 0; i < singerAlbums.size(); i++) {
                        albumNames[i] = (String)singerAlbums.get(i).get("publish") + "  " + (String)singerAlbums.get(i).get("name");
                    }

                    AlertDialog albumDialog2 = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle(getString(R.string.e_string_selectalbum))
                            .setItems(albumNames, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int which) {
                                    singerSongs.clear();
                                    // 1203 without a list object skips the request check in the
                                    // handler and just shows the now empty list and the album
                                    // count.
                                    uiHandler.sendEmptyMessage(1203);
                                    TextView yearTitle = (TextView) MainActivity.chartPage.findViewById(R.id.year_title);
                                    yearTitle.setText(getString(R.string.e_string_alums)+"-"+singerAlbums.get(which).get("name"));
                                    new Thread() {
                                        public void run() {
                                            // Checked again on the worker because a new singer
                                            // selection can empty the album list in the meantime.
                                            if(singerAlbums.size()>0) {
                                                // fetchSingerAlbumSongs fills singerSongs itself
                                                // under that list's lock; message 1203 then only
                                                // redraws.
                                                fetchSingerAlbumSongs((String) singerAlbums.get(which).get("id"));
                                                singerAlbumIndex = which;
                                                uiHandler.sendEmptyMessage(1203);
                                            }
                                        }
                                    }.start();
                                }
                            })
                            .create();

                    final ListView albumList2 = albumDialog2.getListView();
                    Runnable runnable2 = new Runnable() {
                        public void run() {
                            albumList2.setSelection(singerAlbumIndex);
                        }
                    };
                    albumList2.postDelayed(runnable2, 0);

                    albumDialog2.show();
                }break;
                // Mode buttons map to modes as follows: album_change 3, new_change 4, and further
                // down singer_change 2, week_change 0, year_change 1.
                case R.id.album_change: setMode(3);break;
                case R.id.new_change: setMode(4);break;
                // Asks before deleting the whole queue; an empty queue does nothing.
                case R.id.recently_delete:
                    if (queueSongs.size()>0){
                        activeDialog = new AlertDialog.Builder(MainActivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(AppController.getInstance().getString(R.string.e_delete_all_song))
                                .setIcon(R.drawable.delete)
                                .setPositiveButton(AppController.getInstance().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Each queued song is removed from the database by
                                                // id while the list is still full; the list itself
                                                // is cleared only afterwards.
                                                for(int i=0; i<queueSongs.size(); i++) {
                                                    VideoEntry player = queueSongs.get(i);
                                                    MainActivity.songDatabase.removeSong(player.getId());
                                                    queueAdapter.notifyItemRemoved(0);
                                                }
                                                // Puts MainActivity's add/delete button back to the
                                                // add image.
                                                MainActivity.addDeleteButton.setImageResource(R.drawable.add);
                                                // The count is read before the clear below, so it
                                                // shows how many songs were removed.
                                                Toast.makeText(appContext, queueSongs.size()+" "+ MainActivity.getInstance().getString(R.string.e_songs)+" "+
                                                        MainActivity.getInstance().getString(R.string.e_removefrom_playQueue), Toast.LENGTH_SHORT).show();
                                                queueSongs.clear();
                                                if(queueAdapter != null) {
                                                    queueAdapter.notifyItemRangeChanged(0, queueSongs.size());
                                                }
                                            }
                                        })
                                .setNegativeButton(AppController.getInstance().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                .create();
                        activeDialog.show();
                    }
                    break;
                // Asks before saving the whole queue as a new playlist; an empty queue does
                // nothing.
                case R.id.recently_save:
                    if (queueSongs.size()>0){
                        activeDialog = new AlertDialog.Builder(MainActivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(AppController.getInstance().getString(R.string.e_save_song))
                                .setIcon(R.drawable.disk)
                                .setPositiveButton(AppController.getInstance().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // After saving, the playlist list scrolls to its top
                                                // and tab 3, the playlist page, is selected.
                                                addQueueToPlaylist();
                                                RecyclerView playlistRecycler = (RecyclerView) MainActivity.playlistPage.findViewById(R.id.recyclerview);
                                                playlistRecycler.scrollToPosition(0);
                                                MainActivity.tabLayout.getTabAt(3).select();
                                            }
                                        })
                                .setNegativeButton(AppController.getInstance().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                .create();
                        activeDialog.show();
                    }
                    break;
                // Reads the search box; an empty keyword is ignored. The keyword is stored so
                // later pages use the same query.
                case R.id.searchButton: {
                    String keyword = ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).getText().toString();
                    if (keyword.length() == 0) return;

                    OnlineBrowserFragment.this.searchQuery = keyword;
                    startSearch(OnlineBrowserFragment.this.searchQuery);
                }break;
                case R.id.singer_change: setMode(2);break;
                case R.id.week_change: setMode(0);break;
                case R.id.year_change: setMode(1);break;
            }
        }
    };

    /**
     * Handles each message on the looper of the thread that created the fragment, which must be
     * the UI thread since every branch touches views. Codes: 88 search results, 89 more pages
     * exist, 61 year list, 1200 year categories, 1201 singers, 1202 top songs, 1203 singer songs,
     * 1204 singer albums, 1205 new albums, 31 chart.
     */
    public Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 88) {
                // The worker's results join the shown list here, on the UI thread, as it is told.
                if (msg.arg1 == 1) searchResults.clear();
                // obj is the worker's own list; addAll copies its entries into the shared list
                // here, on the UI thread.
                searchResults.addAll((ArrayList<VideoEntry>) msg.obj);
                if (searchAdapter != null) {
                    searchAdapter.notifyItemRangeChanged(0, searchResults.size());
                }

                if (queueAdapter != null) {
                    queueAdapter.notifyItemRangeChanged(0, queueSongs.size());
                }

                // Closes the waiting dialog of startSearch or loadNextPage once the page is in.
                if (loadingDialog!=null) loadingDialog.dismiss();
            }else if (msg.what == 89) {
                // Lets the scroll listener ask for the next page.
                hasMore = true;
            }else if(msg.what==61){
                // 61 comes from loadYearItems: the rows are copied into the view list, then a new
                // adapter is bound over it.
                ListView listView = (ListView) MainActivity.chartPage.findViewById(R.id.yearView);
                refreshYearView();
                bindYearList(listView);

            }else if(msg.what==1200){
                // 1200 comes from loadYearMenu once the menu has been parsed.
                bindYearCategorySpinner();
            }else if(msg.what==1201){
                // A load's singers replace the list here; a cache hit has filled it already.
                if (msg.obj != null) {
                    singers.clear();
                    singers.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                }
                // The rebuilt name spinner's listener then loads songs or albums for the selected
                // name.
                bindSingerNameSpinner();
            }else if(msg.what==1202){
                // 1202 loads the chosen singer's top songs; it has to run on the UI thread because
                // fetchSingerTopSongs reads the spinner and clears the list.
                fetchSingerTopSongs();
            }else if(msg.what==1203){
                // A top-song load's songs replace the list only if no newer load has started.
                if (msg.obj != null) {
                    if (msg.arg1 != topSongsRequest) return;
                    singerSongs.clear();
                    singerSongs.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                }
                // Also reached with no list object, after album tracks load or after a clear, when
                // singerSongs already holds what to show.
                refreshSingerSongView();
                Button summary = (Button) MainActivity.chartPage.findViewById(R.id.SingerAlbumsButton);
                // The album button's label gets the album count in brackets, e.g. " (12)" after
                // the label for twelve albums.
                summary.setText(getString(R.string.e_string_alums) + " (" + singerAlbums.size() + ")");

            }else if(msg.what==1204){
                // 1204 comes from fetchSingerAlbums, which has already loaded the first album's
                // tracks, so the title names that album, or shows the plain label when no album
                // was found.
                TextView yearTitle = (TextView) MainActivity.chartPage.findViewById(R.id.year_title);
                if(singerAlbums.size()==0){
                    yearTitle.setText(getString(R.string.e_string_alums));
                }else{
                    yearTitle.setText(getString(R.string.e_string_alums)+"-"+singerAlbums.get(0).get("name"));
                }

                refreshSingerSongView();
                Button summary = (Button) MainActivity.chartPage.findViewById(R.id.SingerAlbumsButton);
                summary.setText(getString(R.string.e_string_alums) + " (" + singerAlbums.size() + ")");

            }else if(msg.what==1205){
                // 1205 redraws the new-album tracks and puts the album count of the area now
                // selected on the album button.
                TextView yearTitle = (TextView) MainActivity.chartPage.findViewById(R.id.year_title);
                refreshNewAlbumView();
                newAlbumSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.NewSpinnerLocation);
                int pos = newAlbumSpinner.getSelectedItemPosition();

                Button summary = (Button) MainActivity.chartPage.findViewById(R.id.NewAlbumsButton);
                String album = getString(R.string.e_string_alums);
                String albumHint = getString(R.string.e_string_newalbum);
                switch(pos){
                    case 0:
                        album +=" ("+chineseAlbums.size()+")";
                        break;
                    case 1:
                        album +=" ("+europeanAlbums.size()+")";
                        break;
                    case 2:
                        album +=" ("+japaneseAlbums.size()+")";
                        break;
                    case 3:
                        album +=" ("+koreanAlbums.size()+")";
                        break;
                }

                summary.setText(album);
                // arg1 1 comes only from loadNewAlbums, which loads the area's first album, so the
                // title names that album; with arg1 0 the title set by the album dialog stays.
                if(msg.arg1==1){
                    switch(pos){
                        case 0:
                            if(chineseAlbums.size()>0) albumHint = albumHint+"-"+chineseAlbums.get(0).get("name");
                            break;
                        case 1:
                            if(europeanAlbums.size()>0) albumHint = albumHint+"-"+europeanAlbums.get(0).get("name");
                            break;
                        case 2:
                            if(japaneseAlbums.size()>0) albumHint = albumHint+"-"+japaneseAlbums.get(0).get("name");
                            break;
                        case 3:
                            if(koreanAlbums.size()>0) albumHint = albumHint+"-"+koreanAlbums.get(0).get("name");
                            break;
                    }
                    yearTitle.setText(albumHint);
                }
            }else if(msg.what==31) {
                // 31 comes from loadChart and from a cache hit in refreshTop100; the rows are
                // copied for display and a new adapter is bound.
                ListView listView = (ListView) MainActivity.chartPage.findViewById(R.id.topView);
                refreshTop100View();
                bindTop100List(listView);
            }
        }
    };

    // builds the browser pages and returns the root view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set first: the adapters, dialogs and toasts created below and later read it.
        appContext = getContext();
        AppHelper.getInstance(appContext);
        Random rand = new Random();
        // Gives 0 to 5; e.g. a draw of 299 leaves 299 % 6 = 5.
        randomChartIndex = rand.nextInt(300)%6;
        int randomKindIndex = rand.nextInt(300)%3;

        // The page views used below are MainActivity fields that nothing here assigns; bindLists
        // and initBrowser look views up in them, so they must already hold inflated pages.
        MainActivity.rootView = LayoutInflater.from(appContext).inflate(R.layout.online_browser, null);

        // Adapters come first: initBrowser sends messages such as 1203 whose handling notifies
        // singerSongAdapter and the other list adapters created here.
        bindLists();
        initBrowser();

        MainActivity.pageViews = new ArrayList<View>();
        MainActivity.pageViews.clear();
        // Page order is fixed as 0 charts, 1 search, 2 queue, 3 playlist; tab indices used
        // elsewhere, such as getTabAt(1) for search and getTabAt(3) for the playlist, rely on it.
        MainActivity.pageViews.add(MainActivity.chartPage);
        MainActivity.pageViews.add(MainActivity.searchPage);
        MainActivity.pageViews.add(MainActivity.queuePage);
        MainActivity.pageViews.add(MainActivity.playlistPage);
        final String[] titles = {getResources().getString(R.string.e_top100),getResources().getString(R.string.e_search),
                getResources().getString(R.string.e_queue), getResources().getString(R.string.e_playlist)};
        MainActivity.viewPager = (ViewPager) MainActivity.rootView.findViewById(R.id.pager);
        // A limit of the page count minus one, here 3, keeps all four pages alive, so the views
        // reached through MainActivity's page fields stay in place.
        MainActivity.viewPager.setOffscreenPageLimit(MainActivity.pageViews.size()-1);
        MainActivity.viewPager.setAdapter(new MainPagerAdapter(MainActivity.pageViews, titles));

        MainActivity.tabLayout = (TabLayout) MainActivity.rootView.findViewById(R.id.sliding_tabs);
        MainActivity.tabLayout.setupWithViewPager(MainActivity.viewPager);
        MainActivity.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(MainActivity.tabLayout));

        // Replaces the tab listener that setupWithViewPager installed: selecting a tab moves the
        // pager and refreshes the list of the page now shown; the chart page, position 0, gets no
        // refresh.
        MainActivity.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MainActivity.viewPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 1:
                        if (searchAdapter != null) searchAdapter.notifyItemRangeChanged(0, searchResults.size());
                        break;
                    case 2:
                        if (queueAdapter != null) queueAdapter.notifyItemRangeChanged(0, queueSongs.size());
                        break;
                    case 3:
                        if (playlistAdapter != null) playlistAdapter.notifyItemRangeChanged(0, playlistSongs.size());
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // The search list is set up first; recyclerView is then reused for the queue and playlist
        // pages.
        searchAdapter = new RelateQueueAdapter((Activity) appContext, searchResults);
        recyclerView = (RecyclerView) MainActivity.searchPage.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        // No item animator, so range notifications redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(searchAdapter);
        // Loads the next search page when the last row comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // A dialog still showing means a page is still loading, so no new load starts.
                if (!loadingDialog.isShowing()) {
                    // The last visible position plus one reaching the item count means the end is
                    // on screen, e.g. 50 items with last visible position 49.
                    if ((totalItemCount <= (lastVisibleItem + 1)) && hasMore) {
                        // Caps paging at 300 results, six full pages of 50.
                        if (totalItemCount<300) {
                            Log.e("robin", "progressDialog.isShowing=" + loadingDialog.isShowing() + ",totalItemCount=" + totalItemCount
                                    + ",lastVisibleItem=" + lastVisibleItem + ",bMore=" + hasMore);
                            loadNextPage();
                        }
                    }
                }
            }
        });

        queueAdapter = new FavoriteQueueAdapter((Activity) appContext, queueSongs);
        recyclerView = (RecyclerView) MainActivity.queuePage.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(queueAdapter);
        // Rows can be dragged only by their item_move handle.
        DragItemHelper dragItemHelper = new DragItemHelper();
        dragItemHelper.setDragHandleId(R.id.item_move);
        dragItemHelper.setOnItemMoveListener(new DragItemHelper.OnItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                // Moves the entry, then gives the rows between the two positions consecutive order
                // values starting from the old value at the lower position, writing each to the
                // database. With index values 10, 11, 12, 13 and a move from 3 to 1, to_id is 11
                // and positions 1 to 3 get 11, 12, 13. Both values are read before the move.
                try {
                    int from_id = queueSongs.get(fromPosition).index;
                    int to_id = queueSongs.get(toPosition).index;
                    VideoEntry player = queueSongs.get(fromPosition);
                    queueSongs.remove(fromPosition);
                    queueSongs.add(toPosition, player);
                    if (fromPosition > toPosition) {
                        int index = to_id;
                        for (int i = toPosition; i <= fromPosition; i++) {
                            player = queueSongs.get(i);
                            player.index = index;
                            MainActivity.songDatabase.updateQueueOrder(player.getId(), index);
                            index++;
                        }
                    } else {
                        int index = from_id;
                        for (int i = fromPosition; i <= toPosition; i++) {
                            player = queueSongs.get(i);
                            player.index = index;
                            MainActivity.songDatabase.updateQueueOrder(player.getId(), index);
                            index++;
                        }
                    }
                }catch (Exception e){}
                // The adapter is told of the move even when the reorder above threw, and then
                // redraws every row.
                queueAdapter.notifyItemMoved(fromPosition, toPosition);
                queueAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.addItemDecoration(dragItemHelper);
        recyclerView.addOnItemTouchListener(dragItemHelper);
        recyclerView.addOnScrollListener(dragItemHelper.getScrollListener());

        // Playlist page: plain list with no drag support.
        playlistAdapter = new PlaylistAdapter((Activity) appContext, playlistSongs);
        recyclerView = (RecyclerView) MainActivity.playlistPage.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(playlistAdapter);

        // Mode and album buttons on the chart page, search on the search page, save and delete on
        // the queue page, all sent to clickListener.
        ImageButton weekButton = (ImageButton) MainActivity.chartPage.findViewById(R.id.week_change);
        weekButton.setOnClickListener(clickListener);
        ImageButton yearButton = (ImageButton) MainActivity.chartPage.findViewById(R.id.year_change);
        yearButton.setOnClickListener(clickListener);
        ImageButton singerButton = (ImageButton) MainActivity.chartPage.findViewById(R.id.singer_change);
        singerButton.setOnClickListener(clickListener);

        ImageButton albumButton = (ImageButton) MainActivity.chartPage.findViewById(R.id.album_change);
        albumButton.setOnClickListener(clickListener);

        ImageButton newButton = (ImageButton) MainActivity.chartPage.findViewById(R.id.new_change);
        newButton.setOnClickListener(clickListener);

        Button singerAlbumsButton = (Button) MainActivity.chartPage.findViewById(R.id.SingerAlbumsButton);
        singerAlbumsButton.setOnClickListener(clickListener);

        Button newAlbumsButton = (Button) MainActivity.chartPage.findViewById(R.id.NewAlbumsButton);
        newAlbumsButton.setOnClickListener(clickListener);

        ImageButton searchButton =(ImageButton) MainActivity.searchPage.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(clickListener);

        ImageButton saveButton = (ImageButton) MainActivity.queuePage.findViewById(R.id.recently_save);
        saveButton.setOnClickListener(clickListener);

        ImageButton deleteButton = (ImageButton) MainActivity.queuePage.findViewById(R.id.recently_delete);
        deleteButton.setOnClickListener(clickListener);

        return MainActivity.rootView;
    }

    /**
     * Reads a whole page by GET and returns it as text with some HTML entities decoded, or an
     * empty string on any error or on a reply other than 200. Redirects are followed by calling
     * itself with the Location header; only the connect timeout is set, at 5 seconds.
     */
    public static String fetchPage(String workingURL) {
        String responseString = "";
        try {
            URL url = new URL(workingURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.getRequestProperty("location");

            // Any 3xx code counts as a redirect, e.g. 302 / 100 = 3.
            if (connection.getResponseCode() / 100 == 3) {
                final String location2 = connection.getHeaderField("Location");
                // The redirect reply is opened and closed before the connection is dropped and the
                // new location is fetched.
                connection.connect();
                connection.getInputStream().close();
                connection.disconnect();
                return fetchPage(location2);

            } else {
                connection.connect();

                // Any other final status leaves the result empty.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                    int ch;
                    // Copied in chunks of up to 10240 bytes.
                    byte bt[] = new byte[10240];
                    while ((ch = in.read(bt)) != -1) {
                        bytestream.write(bt, 0, ch);
                    }
                    byte image[] = bytestream.toByteArray();
                    // Decoded with the platform default charset.
                    responseString = new String(image);
                    in.close();
                }
                connection.disconnect();
            }
        } catch (Exception e) {
        }

        // &amp; is replaced after the quote entities, so "&amp;quot;" comes out as "&quot;" rather
        // than as a quote mark.
        return responseString.replaceAll("&#34;", "\"").replaceAll("&#034;", "\"")
                .replaceAll("&#39;", "'").replaceAll("&#039;", "'").replaceAll("&quot;", "\"")
                .replaceAll("&amp;", "&").replaceAll("&nbsp;", " ").replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">");
    }

    /**
     * Reads the raw resource named by the chosen year entry, fills yearSongs on a worker thread
     * and posts 61. Each line "<item>title,artist</item>" gives one row: the title is cut at its
     * first "(", the artist at its first "&" and then at "feat". E.g. "Song (Remix),Artist feat.
     * Other" gives song "Song" and artist "Artist".
     */
    private void loadYearItems(int titleId) {
        yearCategorySpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerCheat);
        yearSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerYear);
        new Thread() {
            public void run() {
                // Both spinner positions are read on the worker thread when it runs.
                int selectedCategory = yearCategorySpinner.getSelectedItemPosition();
                String yearPage;
                int selectedYear = yearSpinner.getSelectedItemPosition();
                // Category position 0 is stored as "key1"; a menu not yet loaded gives null, and
                // the catch below handles it.
                ArrayList<HashMap<String, Object>>  yearMenu = yearMenuPages.get("key"+(selectedCategory+1));
                InputStream inputStream = null;

                try {
                    yearSongs.clear();
                    // getIdentifier takes a resource name without its file ending, so ".html" is
                    // removed.
                    yearPage = (String) yearMenu.get(selectedYear).get("page");
                    yearPage = yearPage.replace(".html","");
                    // An unknown name gives identifier 0, openRawResource then throws, and the
                    // list stays empty.
                    inputStream = getResources().openRawResource(getResources().getIdentifier(yearPage,
                            "raw", AppController.getInstance().getPackageName()));
                    InputStreamReader inputreader = new InputStreamReader(inputStream,"utf-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;

                    int n = 0;
                    while (( line = buffreader.readLine()) != null) {
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        int start = line.indexOf("<item>");
                        // Reading stops at the first line without <item>, so the rows must be the
                        // first lines of the file, one per line.
                        if (start==-1) break;
                        String xmlItem = line.substring(start + "<item>".length());
                        xmlItem = xmlItem.substring(0,xmlItem.indexOf("</item>"));
                        String name, artist;
                        // The first comma splits title from artist; a line with no comma makes
                        // substring throw and ends the reading in the catch.
                        int comma = xmlItem.indexOf(",");
                        name = xmlItem.substring(0,comma);
                        int bracket = name.indexOf("(");
                        if(bracket!=-1) {
                            name = name.substring(0, bracket);
                        }
                        name = name.trim();
                        artist = xmlItem.substring(comma+1);

                        int aa = artist.indexOf("&");
                        if(aa!=-1) {
                            artist = artist.substring(0, aa);
                        }

                        artist = artist.trim();
                        aa = artist.indexOf("feat");
                        if(aa!=-1) {
                            artist = artist.substring(0, aa);
                        }
                        artist = artist.trim();

                        item.put("song", name);
                        item.put("artist", artist);
                        // no counts from 1 in file order.
                        item.put("no",""+(n+1));
                        yearSongs.add(item);
                        n++;
                    }
                    buffreader.close();
                    inputreader.close();
                    inputStream.close();
                } catch (Exception e) {
                    // A failed line skips the closes above, so the stream is closed here.
                    try { if (inputStream != null) inputStream.close(); } catch (Exception e2) {}
                }
                // Posted after failures too, so the list is redrawn, empty if nothing was read.
                uiHandler.sendEmptyMessage(61);
            }
        }.start();
    }

    /**
     * Fills the year spinner with the entries of the category now chosen and installs a listener
     * that reloads the list for each year picked. It is called from the category listener inside
     * that listener's try.
     */
    private  void updateYearSpinnerView(){
        yearCategorySpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerCheat);
        int pos = yearCategorySpinner.getSelectedItemPosition();
        // Null until loadYearMenu has parsed the menu; size() then throws, which the caller's try
        // absorbs.
        ArrayList<HashMap<String, Object>>  yearMenu = yearMenuPages.get("key"+(pos+1));
        String [] playlist = new String[yearMenu.size()];
        for(int i=0; i<yearMenu.size(); i++){
            playlist[i] = (String) yearMenu.get(i).get("item");
        }
        yearSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerYear);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, playlist);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(dataAdapter);
        yearSpinner.setVisibility(View.VISIBLE);
        class YearSelectListener implements AdapterView.OnItemSelectedListener {
            public YearSelectListener() {}

            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                try {
                    // Rows are cleared and the empty list drawn before the load starts, so the old
                    // year's rows vanish at once.
                    yearSongs.clear();
                    OnlineBrowserFragment.this.refreshYearView();
                    OnlineBrowserFragment.this.loadSelectedYearSongs();
                } catch (Exception e) {}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        }
        yearSpinner.setOnItemSelectedListener(new YearSelectListener());
        yearSpinner.setVisibility(View.VISIBLE);

    }

    /**
     * Fills the category spinner from yearMenus after message 1200 and makes each category choice
     * rebuild the year spinner.
     */
    private void bindYearCategorySpinner() {
        String [] playlist = new String [yearMenus.size()];
        for(int i=0; i<yearMenus.size(); i++){
            try {
                playlist[i] = (String) yearMenus.get(i).get("item");
            } catch (Exception e) {}
        }

        yearCategorySpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerCheat);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, playlist);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearCategorySpinner.setAdapter(dataAdapter);
        yearCategorySpinner.setVisibility(View.VISIBLE);
        class CategorySelectListener implements AdapterView.OnItemSelectedListener {
            public CategorySelectListener() {
            }

            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                try {
                    updateYearSpinnerView();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        }
        yearCategorySpinner.setOnItemSelectedListener(new CategorySelectListener());
        yearCategorySpinner.setVisibility(View.VISIBLE);

    }

    /**
     * Parses the year menu text. Each <menu>label</menu> becomes a category, then for category c,
     * counted from 1, each <itemc>label,file</itemc> becomes one entry under "keyc". E.g.
     * "<menu>M</menu><item1>L,f.html</item1>" gives category M whose "key1" list holds label L
     * with page f.html.
     */
    private void parseYearMenu(String xml) {
        yearMenus.clear();
        yearMenuPages.clear();

        while(true) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            int start = xml.indexOf("<menu>");
            if (start == -1) break;
            // The text is consumed as it is scanned, so all <menu> tags must come before any item,
            // and each category's items must come after those of the category before it.
            xml = xml.substring(start + "<menu>".length());
            item.put("item", xml.substring(0, xml.indexOf("</menu>")));
            yearMenus.add(item);
        }

        for(int category=0; category<yearMenus.size(); category++) {
            ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
            menuItems.clear();
            while(true) {
                HashMap<String, Object> menuItem = new HashMap<String, Object>();
                String page = "<item" + (category + 1) + ">";
                int start = xml.indexOf(page);
                if (start == -1) break;
                xml = xml.substring(start + page.length());
                String entry = xml.substring(0, xml.indexOf("</item" + (category + 1) + ">"));
                int close = entry.indexOf(",");
                // An entry without a comma ends its category; later items of that category are
                // skipped.
                if (close == -1) break;

                String itemName = entry.substring(0,close);
                String filename = entry.substring(close+1);
                menuItem.put("item", itemName);
                menuItem.put("page", filename);
                menuItems.add(menuItem);
            }
            // Every category gets a list under its key, empty if no items were found.
            yearMenuPages.put("key" + (category + 1), menuItems);
        }
    }

    /**
     * Reads the whole year menu resource on a worker thread, parses it and posts 1200 so the
     * category spinner is filled on the UI thread. synchronized only covers starting the thread,
     * not the parse.
     */
    private synchronized void loadYearMenu(){
        new Thread() {
            public void run() {
                try {
                    InputStream inputStream = getResources().openRawResource(R.raw.yearmenu);
                    InputStreamReader inputreader = new InputStreamReader(inputStream,"utf-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line, xml="";

                    while(( line = buffreader.readLine()) != null) {
                        // Lines are joined without breaks; the parser works on tags, not lines.
                        xml+=line;
                    }
                    // An empty file skips parsing, but 1200 is still sent and shows an empty
                    // spinner.
                    if(xml.length()>0) parseYearMenu(xml);

                    buffreader.close();
                    inputreader.close();
                    inputStream.close();
                    uiHandler.sendEmptyMessage(1200);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Binds a new adapter over yearSongsView showing no, song and artist, and makes a tap offer
     * the song, the artist or both as a search keyword.
     */
    private void bindYearList(ListView listView){
        yearAdapter = new SimpleAdapter(getActivity(),
                yearSongsView,
                R.layout.cheats_list,
                new String[]{"no","song","artist"},
                new int[]{R.id.cheats_no,R.id.cheats_song,R.id.cheats_artist});
        listView.setAdapter(yearAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,  int position,  final long id) {
                // SimpleAdapter returns the position as the item id, so id indexes yearSongsView
                // directly.
                final HashMap<String, Object> map = yearSongsView.get((int)id);
                final String [] choice = new String [] {
                        (String)map.get("song"),
                        (String)map.get("artist"),
                        (String)map.get("song")+" "+(String)map.get("artist")
                };

                // A dialog still open from an earlier tap is closed first.
                if (activeDialog != null && activeDialog.isShowing()) activeDialog.dismiss();

                activeDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(R.string.e_actionbar_tab2))
                        .setItems(choice, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is looked up again when the choice is made.
                                HashMap<String, Object> map = yearSongsView.get((int) id);
                                String keyword = null;
                                switch (which) {
                                    case 0:
                                        keyword = (String) map.get("song");
                                        break;
                                    case 1:
                                        keyword = (String) map.get("artist");
                                        break;
                                    case 2:
                                        keyword = (String) map.get("song") + " " + (String) map.get("artist");
                                        break;
                                }
                                ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).setText(keyword);
                                // The keyword is put in the search box, stored for paging and
                                // searched, and then the search tab, position 1, is selected.
                                OnlineBrowserFragment.this.searchQuery = keyword;
                                startSearch(OnlineBrowserFragment.this.searchQuery);
                                MainActivity.tabLayout.getTabAt(1).select();
                            }
                        }).create();

                activeDialog.show();
            }
        });
    }
    /**
     * Copies each chart row into a new map under fixed keys; keys missing from the source are
     * stored with null. Only no, song and artist are shown. top100Adapter must exist, so
     * bindTop100List has to run first.
     */
    private void refreshTop100View() {
        top100View.clear();
        for(int i=0; i< top100Songs.size(); i++) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            HashMap<String, Object> item =  top100Songs.get(i);
            entry.put("song",item.get("song"));
            entry.put("artist",item.get("artist"));
            entry.put("doc",item.get("doc"));
            entry.put("info",item.get("info"));
            entry.put("url",item.get("url"));
            entry.put("format",item.get("format"));
            entry.put("icon",item.get("icon"));
            entry.put("size",item.get("size"));
            entry.put("sizeStr",item.get("sizeStr"));
            entry.put("downloadURL",item.get("downloadURL"));
            entry.put("song2",item.get("song2"));
            entry.put("no",item.get("no"));
            top100View.add(entry);
        }

        top100Adapter.notifyDataSetChanged();
    }

    /**
     * Same keyword dialog as the year list, over top100View.
     */
    private void bindTop100List(ListView listView){
        top100Adapter = new SimpleAdapter(getActivity(),
                top100View,
                R.layout.cheats_list,
                new String[]{"no","song","artist"},
                new int[]{R.id.cheats_no, R.id.cheats_song, R.id.cheats_artist});
        listView.setAdapter(top100Adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,  int position,  final long id) {
                final HashMap<String, Object> map = top100View.get((int)id);
                final String [] choice = new String [] {
                        (String)map.get("song"),
                        (String)map.get("artist"),
                        (String)map.get("song")+" "+(String)map.get("artist")
                };

                if (activeDialog!=null && activeDialog.isShowing()) activeDialog.dismiss();
                activeDialog =  new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(R.string.e_actionbar_tab2))
                        .setItems(choice, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, Object> map = top100View.get((int)id);
                                String keyword = null;
                                switch (which) {
                                    case 0:
                                        keyword = (String) map.get("song");
                                        break;
                                    case 1:
                                        keyword = (String) map.get("artist");
                                        break;
                                    case 2:
                                        keyword = (String) map.get("song") + " " + (String) map.get("artist");
                                        break;
                                }
                                ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).setText(keyword);
                                OnlineBrowserFragment.this.searchQuery = keyword;
                                startSearch(OnlineBrowserFragment.this.searchQuery);
                                MainActivity.tabLayout.getTabAt(1).select();
                            }
                        }).create();

                activeDialog.show();
            }
        });
    }

    /**
     * Same copy as refreshTop100View for the year rows, also carrying page, songno and songkey.
     */
    private void refreshYearView() {
        yearSongsView.clear();
        for(int i=0; i< yearSongs.size(); i++) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            HashMap<String, Object> item =  yearSongs.get(i);
            entry.put("song",item.get("song"));
            entry.put("artist",item.get("artist"));
            entry.put("doc",item.get("doc"));
            entry.put("info",item.get("info"));
            entry.put("url",item.get("url"));
            entry.put("format",item.get("format"));
            entry.put("icon",item.get("icon"));
            entry.put("size",item.get("size"));
            entry.put("sizeStr",item.get("sizeStr"));
            entry.put("downloadURL",item.get("downloadURL"));
            entry.put("song2",item.get("song2"));
            entry.put("no",item.get("no"));
            entry.put("page",item.get("page"));
            entry.put("songno",item.get("songno"));
            entry.put("songkey",item.get("songkey"));
            yearSongsView.add(entry);
        }
        yearAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the chosen singer's albums and the tracks of the first one. The lists are cleared on
     * the calling thread; a worker asks the music API for up to 200 albums, reads name, id and
     * publish time by text search rather than a JSON parse, and posts 1204 when done.
     */
    private synchronized void fetchSingerAlbums(){
        singerSongs.clear();
        singerAlbums.clear();
        singerNameSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerName);
        final int location = singerNameSpinner.getSelectedItemPosition();
        // No singer selected: the lists stay cleared and nothing loads.
        if(location<0) return;

        new Thread() {
            public void run() {
                StringBuilder response;
                String albumid = "";
                try {
                    // The singer's key is kept so that an "id" equal to it is never taken as an
                    // album id.
                    albumid = (String) singers.get(location).get("key");
                    response = new StringBuilder();
                    String webURL = AppSettings.musicApi() + "artist/albums/" + (String) singers.get(location).get("key") + "?offset=0&limit=200";

                    URL url = new URL(webURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // 3 seconds to connect and 12 to read; the other music requests in this class
                    // use the same values and headers.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(12000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "android");
                    connection.setRequestProperty("Cookie", "deviceId=YOUR_DEVICE_ID; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");

                    // Any reply but 200 leaves response empty, and the scan below then finds no
                    // albums.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        int ch;
                        byte bt[] = new byte[10240];
                        while ((ch = in.read(bt)) != -1) {
                            byteArrayOutputStream.write(bt, 0, ch);
                        }
                        byte image[] = byteArrayOutputStream.toByteArray();
                        response = new StringBuilder(new String(image));
                        in.close();
                    }
                    connection.disconnect();

                } catch (Exception e) {
                    response = new StringBuilder();
                }

                try {
                    String hot_albums = response.toString();
                    // Text before "hotAlbums" is dropped so the scan starts in the album list.
                    int start = hot_albums.indexOf("hotAlbums");
                    if(start!=-1) {
                        hot_albums = hot_albums.substring(start + "hotAlbums".length());
                    }
                    String name = "";
                    String publish="";
                    String id = "";
                    int n = 0;
                    while(true) {
                        // The scan ends when either marker is missing from the remaining text.
                        int name_st = hot_albums.indexOf(",\"name\":");
                        int date_st = hot_albums.indexOf(",\"publishTime\":");
                        if (name_st==-1 || date_st==-1) break;

                        // Whichever of name and publishTime comes first in the remaining text
                        // decides the order in which this album is read.
                        if (name_st<date_st) {
                            String temp = ",\"name\":\"";
                            int ss = hot_albums.indexOf(temp);
                            if(ss!=-1) {
                                hot_albums = hot_albums.substring(ss + temp.length());
                                // The name runs up to the next "," sequence, that is the closing
                                // quote of the value before the next key.
                                name = hot_albums.substring(0, hot_albums.indexOf("\",\""));
                                // Html.fromHtml decodes entities in the name.
                                name = Html.fromHtml(name).toString();
                                try {
                                    if (useSimplifiedChinese) {
                                        name = ZhConverterUtil.toSimple(name);
                                    } else {
                                        name = ZhConverterUtil.toTraditional(name);
                                    }
                                }catch (Exception e){}

                                // Text from the first "(" on is dropped, e.g. "Name (Live)"
                                // becomes "Name".
                                int brk = name.indexOf("(");
                                if(brk!=-1){
                                    name = name.substring(0,brk);
                                }
                                name = name.trim();

                                temp = "\"id\":";
                                ss = hot_albums.indexOf(temp);
                                if(ss!=-1) {
                                    hot_albums = hot_albums.substring(ss + temp.length());
                                    // The id ends at the first comma or closing brace, whichever
                                    // comes first: "123}," gives "123".
                                    int commaPos = hot_albums.indexOf(",");
                                    int bracePos = hot_albums.indexOf("}");
                                    if(bracePos!=-1) {
                                        if (commaPos >= bracePos) {
                                            commaPos = bracePos;
                                        }
                                    }
                                    id = hot_albums.substring(0, commaPos);
                                    if(id.equals(albumid)){
                                        // An id equal to the singer's key is not an album: the
                                        // scan goes on from this point without adding.
                                        continue;
                                    }

                                    temp = "\"publishTime\":";
                                    ss = hot_albums.indexOf(temp);
                                    if(ss!=-1) {
                                        hot_albums = hot_albums.substring(ss + temp.length());
                                        int comma = hot_albums.indexOf(",");
                                        // publishTime is milliseconds since the epoch, formatted
                                        // as yyyy.MM.dd in the device's default time zone.
                                        long date = Long.parseLong(hot_albums.substring(0, comma));
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                                        publish = format.format(new Date(date));
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }else{
                            // Here publishTime comes first, so it is read before the name.
                            String temp = "\"publishTime\":";
                            int ss = hot_albums.indexOf(temp);
                            if(ss!=-1) {
                                hot_albums = hot_albums.substring(ss + temp.length());
                                int comma = hot_albums.indexOf(",");
                                long date = Long.parseLong(hot_albums.substring(0, comma));
                                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                                publish = format.format(new Date(date));
                            }else{
                                break;
                            }

                            // Reads name and id pairs until one's id differs from the singer's
                            // key.
                            do {
                                temp = ",\"name\":\"";
                                ss = hot_albums.indexOf(temp);
                                if (ss != -1) {
                                    hot_albums = hot_albums.substring(ss + temp.length());
                                    name = hot_albums.substring(0, hot_albums.indexOf("\",\""));
                                    name = Html.fromHtml(name).toString();
                                    try {
                                        if (useSimplifiedChinese) {
                                            name = ZhConverterUtil.toSimple(name);
                                        } else {
                                            name = ZhConverterUtil.toTraditional(name);
                                        }
                                    }catch (Exception e){}

                                    int brk = name.indexOf("(");
                                    if(brk!=-1){
                                        name = name.substring(0,brk);
                                    }
                                    name = name.trim();
                                }else{
                                    break;
                                }

                                temp = "\"id\":";
                                ss = hot_albums.indexOf(temp);
                                if(ss!=-1) {
                                    hot_albums = hot_albums.substring(ss+temp.length());
                                    int commaPos = hot_albums.indexOf(",");
                                    int bracePos = hot_albums.indexOf("}");
                                    if(bracePos!=-1) {
                                        if (commaPos >= bracePos) {
                                            commaPos = bracePos;
                                        }
                                    }
                                    id = hot_albums.substring(0, commaPos);
                                } else {
                                    break;
                                }
                            } while(id.equals(albumid));
                        }

                        Log.e("robin", "id=" + id + " publish=" + publish + " name=" + name);
                        boolean bExist = false;
                        // An album id already in the list is skipped, so each album appears once.
                        for (int k=0; k<singerAlbums.size();k++) {
                            String keyword1 = (String) singerAlbums.get(k).get("id");
                            if (keyword1.equals(id)) {
                                bExist = true;
                                break;
                            }
                        }

                        if(bExist==false){
                            if(n== singerAlbums.size()) {
                                HashMap<String, Object> entry = new HashMap<String, Object>();
                                entry.put("name", name);
                                entry.put("id", id);
                                entry.put("publish", publish);
                                singerAlbums.add(entry);
                            }
                            n++;
                        }
                    }

                    // The first album's tracks load on this same worker before 1204 is posted.
                    if(singerAlbums.size()>0) {
                        fetchSingerAlbumSongs((String) singerAlbums.get(0).get("id"));
                    }

                } catch (Exception e) {
                }

                // The album dialog will open at the first album.
                singerAlbumIndex = 0;
                uiHandler.sendEmptyMessage(1204);
            }
        }.start();
    }

    /**
     * Rebuilds the shown singer rows from singerSongs and sorts them by no. Without padding "10"
     * would sort before "2"; padded, "010" comes after "002".
     */
    private void refreshSingerSongView() {
        singerSongView.clear();
        for(int i=0; i< singerSongs.size(); i++) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            HashMap<String, Object> item = singerSongs.get(i);
            entry.put("artist", (String)item.get("artist"));
            entry.put("song", (String)item.get("song"));
            entry.put("no", (String)item.get("no"));
            singerSongView.add(entry);
        }

        // "no" is zero-padded to three digits so it sorts numerically
        Collections.sort(singerSongView, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> map1, Map<String, Object> map2) {
                String no1 = (String) map1.get("no");
                String no2 = (String) map2.get("no");
                if (no1.length() == 1) no1 = "00" + no1;
                if (no2.length() == 1) no2 = "00" + no2;
                if (no1.length() == 2) no1 = "0" + no1;
                if (no2.length() == 2) no2 = "0" + no2;
                return no1.compareTo(no2);
            }
        });
        singerSongAdapter.notifyDataSetChanged();
    }

    /**
     * Same keyword dialog as the year list, over singerSongView.
     */
    private void bindSingerSongList(ListView listView){
        singerSongAdapter = new SimpleAdapter(getActivity(),
                singerSongView,
                R.layout.cheats_list,
                new String[]{"no","song","artist"},
                new int[]{R.id.cheats_no,R.id.cheats_song,R.id.cheats_artist});
        listView.setAdapter(singerSongAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,  int position,  final long id) {
                final HashMap<String, Object> map = singerSongView.get((int)id);
                final String [] choice = new String [] {
                        (String)map.get("song"),
                        (String)map.get("artist"),
                        (String)map.get("song")+" "+(String)map.get("artist")
                };

                if (activeDialog != null && activeDialog.isShowing()) activeDialog.dismiss();
                activeDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(R.string.e_actionbar_tab2))
                        .setItems(choice, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, Object> map = singerSongView.get((int) id);
                                String keyword = null;
                                switch (which) {
                                    case 0:
                                        keyword = (String) map.get("song");
                                        break;
                                    case 1:
                                        keyword = (String) map.get("artist");
                                        break;
                                    case 2:
                                        keyword = (String) map.get("song") + " " + (String) map.get("artist");
                                        break;
                                }
                                ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).setText(keyword);
                                OnlineBrowserFragment.this.searchQuery = keyword;
                                startSearch(OnlineBrowserFragment.this.searchQuery);
                                MainActivity.tabLayout.getTabAt(1).select();
                            }
                        }).create();

                activeDialog.show();
            }
        });
    }

    /**
     * Rebuilds the new-album rows and sorts them by padded no, as refreshSingerSongView does.
     */
    private void refreshNewAlbumView() {
        newAlbumView.clear();
        for(int i=0; i< newAlbumSongs.size(); i++) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            HashMap<String, Object> item = newAlbumSongs.get(i);
            entry.put("artist", (String)item.get("artist"));
            entry.put("song", (String)item.get("song"));
            entry.put("no", (String)item.get("no"));
            newAlbumView.add(entry);
        }

        // "no" is zero-padded to three digits so it sorts numerically
        Collections.sort(newAlbumView, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> map1, Map<String, Object> map2) {
                String no1 = (String) map1.get("no");
                String no2 = (String) map2.get("no");
                if (no1.length() == 1) no1 = "00" + no1;
                if (no2.length() == 1) no2 = "00" + no2;
                if (no1.length() == 2) no1 = "0" + no1;
                if (no2.length() == 2) no2 = "0" + no2;
                return no1.compareTo(no2);
            }
        });
        newAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Same keyword dialog as the year list, over newAlbumView.
     */
    private void bindNewAlbumList(ListView listView){
        newAlbumAdapter = new SimpleAdapter(getActivity(),
                newAlbumView,
                R.layout.cheats_list,
                new String[]{"no","song","artist"},
                new int[]{R.id.cheats_no,R.id.cheats_song,R.id.cheats_artist});
        listView.setAdapter(newAlbumAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,  int position,  final long id) {
                final HashMap<String, Object> map = newAlbumView.get((int)id);
                final String [] choice = new String [] {
                        (String)map.get("song"),
                        (String)map.get("artist"),
                        (String)map.get("song")+" "+(String)map.get("artist")
                };

                if (activeDialog != null && activeDialog.isShowing()) activeDialog.dismiss();

                activeDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(R.string.e_actionbar_tab2))
                        .setItems(choice, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, Object> map = newAlbumView.get((int) id);
                                String keyword = null;
                                switch (which) {
                                    case 0:
                                        keyword = (String) map.get("song");
                                        break;
                                    case 1:
                                        keyword = (String) map.get("artist");
                                        break;
                                    case 2:
                                        keyword = (String) map.get("song") + " " + (String) map.get("artist");
                                        break;
                                }
                                ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).setText(keyword);
                                OnlineBrowserFragment.this.searchQuery = keyword;
                                startSearch(OnlineBrowserFragment.this.searchQuery);
                                MainActivity.tabLayout.getTabAt(1).select();
                            }
                        }).create();

                activeDialog.show();
            }
        });
    }

    /**
     * Reloads the year list for both spinners' current positions. The argument is the category
     * position times 100 plus the year position plus 1, e.g. positions 1 and 3 give 104.
     */
    private synchronized void loadSelectedYearSongs(){
        yearCategorySpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerCheat);
        yearSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerYear);
        loadYearItems((yearCategorySpinner.getSelectedItemPosition()*100)+(yearSpinner.getSelectedItemPosition()+1));
    }

    /**
     * Loads up to 50 top songs of the chosen singer. The list is cleared and the request numbered
     * on the calling thread; the worker posts the songs in message 1203 tagged with that number.
     */
    private synchronized void fetchSingerTopSongs() {
        singerSongs.clear();
        singerNameSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerName);
        final int location = singerNameSpinner.getSelectedItemPosition();
        // No singer selected: the list stays empty and the counter does not move.
        if(location<0) return;
        // Each call takes a new number; after two quick selections numbered 1 and 2, a late reply
        // tagged 1 is dropped by the handler.
        final int request = ++topSongsRequest;

        new Thread() {
            public void run() {
                // Read into found, so that an older load never mixes its songs into a newer one's.
                ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
                StringBuilder response;
                try {
                    response = new StringBuilder();
                    // top=50 limits the reply to 50 hot songs.
                    String webURL = AppSettings.musicApi() + "artist/"+(String)singers.get(location).get("key")+"?top=50";

                    URL url = new URL(webURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(12000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "android");
                    connection.setRequestProperty("Cookie", "deviceId=YOUR_DEVICE_ID; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        int ch;
                        byte bt[] = new byte[10240];
                        while ((ch = in.read(bt)) != -1) {
                            byteArrayOutputStream.write(bt, 0, ch);
                        }
                        byte image[] = byteArrayOutputStream.toByteArray();
                        response = new StringBuilder(new String(image));
                        in.close();
                    }
                    connection.disconnect();

                } catch (Exception e) {
                    response = new StringBuilder();
                }

                try {
                    String hotSongs = response.toString();
                    // The reply must be JSON with a hotSongs array; an empty or failed reply
                    // throws here and an empty list is posted.
                    JSONObject rootJson = new JSONObject(hotSongs);
                    hotSongs = rootJson.getString("hotSongs");
                    JSONArray hotSongs2 = new JSONArray(hotSongs);
                    int n=0;
                    for (int i = 0; i < hotSongs2.length(); i++) {
                        JSONObject item = hotSongs2.getJSONObject(i);
                        String temp = item.getString("name");
                        // Each name is decoded, converted to the chosen Chinese script and cut at
                        // its first "(", e.g. "Song (Live)" becomes "Song".
                        temp = Html.fromHtml(temp).toString();
                        try {
                            if (useSimplifiedChinese) {
                                temp = ZhConverterUtil.toSimple(temp);
                            } else {
                                temp = ZhConverterUtil.toTraditional(temp);
                            }
                            int start = temp.indexOf("(");
                            if(start!=-1) temp = temp.substring(0,start);
                            temp = temp.trim();

                            // Every row gets the singer's own name as artist, read at the spinner
                            // position captured earlier.
                            String artist =  (String)singers.get(location).get("artist");
                            artist = Html.fromHtml(artist).toString();
                            if (useSimplifiedChinese) {
                                artist = ZhConverterUtil.toSimple(artist);
                            } else {
                                artist = ZhConverterUtil.toTraditional(artist);
                            }
                            artist = artist.trim();

                            if (n == found.size()) {
                                HashMap<String, Object> entry = new HashMap<String, Object>();
                                entry.put("song", temp);
                                // no counts from 1 in reply order.
                                entry.put("no", "" + (found.size() + 1));
                                entry.put("artist", artist);
                                found.add(entry);
                            }
                            n++;
                        } catch (Exception e) {}
                    }
                } catch (Exception e) {}

                // The request number lets the handler drop a reply that a newer selection has
                // overtaken.
                uiHandler.obtainMessage(1203, request, 0, found).sendToTarget();
            }
        }.start();
    }

    /**
     * Runs on the caller's thread, and every caller shown is a worker thread. It holds the lock of
     * newAlbumSongs for the whole request, so album loads run one at a time while the fragment's
     * synchronized methods, called from the UI thread, do not wait for it. index must be a valid
     * position in the album list of the area now selected in the spinner.
     */
    private void fetchAlbumSongs(final String albumid, final int index) {
        synchronized (newAlbumSongs) {
            newAlbumSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.NewSpinnerLocation);
            final int pos = newAlbumSpinner.getSelectedItemPosition();
            // No area selected: returns at once, releasing the lock, and the track list is left as
            // it was.
            if(pos<0) return;

            newAlbumSongs.clear();

            StringBuilder response;
            try {
                response = new StringBuilder();
                // One request per album id.
                String webURL = AppSettings.musicApi() + "album/"+albumid;

                URL url = new URL(webURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(12000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "android");
                connection.setRequestProperty("Cookie", "deviceId=YOUR_DEVICE_ID; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int ch;
                    byte bt[] = new byte[10240];
                    while ((ch = in.read(bt)) != -1) {
                        byteArrayOutputStream.write(bt, 0, ch);
                    }
                    byte image[] = byteArrayOutputStream.toByteArray();
                    response = new StringBuilder(new String(image));
                    in.close();
                }
                connection.disconnect();

            } catch (Exception e) {
                response = new StringBuilder();
            }

            try {
                String album = response.toString();
                JSONObject rootJson = new JSONObject(album);
                // Tracks are read from the songs array inside the album object; a missing part
                // throws and leaves the list empty.
                album = rootJson.getString("album");
                JSONObject rootJson2 = new JSONObject(album);
                album = rootJson2.getString("songs");
                JSONArray songs = new JSONArray(album);
                int n=0;
                for (int i = 0; i < songs.length(); i++) {
                    JSONObject item = songs.getJSONObject(i);
                    String temp = item.getString("name");
                    temp = Html.fromHtml(temp).toString();
                    try {
                        if (useSimplifiedChinese) {
                            temp = ZhConverterUtil.toSimple(temp);
                        } else {
                            temp = ZhConverterUtil.toTraditional(temp);
                        }
                    } catch (Exception e) {}
                    int start = temp.indexOf("(");
                    if(start!=-1) temp = temp.substring(0,start);
                    temp = temp.trim();

                    String artist = "";
                    // Every track gets the artist stored with the album entry at index in the
                    // chosen area's list.
                    switch(pos){
                        case 0:
                            artist = (String)chineseAlbums.get(index).get("artist");
                            break;
                        case 1:
                            artist = (String)europeanAlbums.get(index).get("artist");
                            break;
                        case 2:
                            artist = (String)japaneseAlbums.get(index).get("artist");
                            break;
                        case 3:
                            artist = (String)koreanAlbums.get(index).get("artist");
                            break;
                    }
                    try {
                        if (useSimplifiedChinese) {
                            artist = ZhConverterUtil.toSimple(artist);
                        } else {
                            artist = ZhConverterUtil.toTraditional(artist);
                        }
                    } catch (Exception e) {}
                    artist = artist.trim();

                    // no counts from 1 in reply order.
                    if (n == newAlbumSongs.size()) {
                        HashMap<String, Object> entry = new HashMap<String, Object>();
                        entry.put("song", temp);
                        entry.put("no", "" + (newAlbumSongs.size() + 1));
                        entry.put("artist", artist);
                        newAlbumSongs.add(entry);
                    }
                    n++;
                }
            } catch (Exception e) {}

            if(newAlbumSongs.size()==0){
                uiHandler.sendEmptyMessage(703);
            }
        }
    }

    /**
     * Called from worker threads and holds the lock of singerSongs during the request. It clears
     * singerSongs and reads the chosen album's track names. The artist on every row is the
     * selected singer.
     */
    private void fetchSingerAlbumSongs(final String albumid) {
        synchronized (singerSongs) {
            singerSongs.clear();
            singerNameSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerName);
            final int location = singerNameSpinner.getSelectedItemPosition();
            // No singer selected: the cleared list stays empty.
            if(location<0) return;

            StringBuilder response;
            try {
                response = new StringBuilder();
                String webURL = AppSettings.musicApi() + "album/"+albumid;

                URL url = new URL(webURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(12000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "android");
                connection.setRequestProperty("Cookie", "deviceId=YOUR_DEVICE_ID; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int ch;
                    byte bt[] = new byte[10240];
                    while ((ch = in.read(bt)) != -1) {
                        byteArrayOutputStream.write(bt, 0, ch);
                    }
                    byte image[] = byteArrayOutputStream.toByteArray();
                    response = new StringBuilder(new String(image));
                    in.close();
                }
                connection.disconnect();

            } catch (Exception e) {
                response = new StringBuilder();
            }

            try {
                String album = response.toString();
                JSONObject rootJson = new JSONObject(album);
                album = rootJson.getString("album");
                JSONObject rootJson2 = new JSONObject(album);
                album = rootJson2.getString("songs");
                JSONArray songs = new JSONArray(album);
                int n=0;
                for (int i = 0; i < songs.length(); i++) {
                    JSONObject item = songs.getJSONObject(i);
                    String temp = item.getString("name");
                    temp = Html.fromHtml(temp).toString();
                    try {
                        if (useSimplifiedChinese) {
                            temp = ZhConverterUtil.toSimple(temp);
                        } else {
                            temp = ZhConverterUtil.toTraditional(temp);
                        }
                    } catch (Exception e) {}
                    int start = temp.indexOf("(");
                    if(start!=-1) temp = temp.substring(0,start);
                    temp = temp.trim();

                    // The artist is the name at the singer spinner's current position, decoded and
                    // converted.
                    String artist = Html.fromHtml((String)singers.get(location).get("artist")).toString();
                    try {
                        if (useSimplifiedChinese) {
                            artist = ZhConverterUtil.toSimple(artist);
                        } else {
                            artist = ZhConverterUtil.toTraditional(artist);
                        }
                    } catch (Exception e) {}
                    artist = artist.trim();

                    if (n == singerSongs.size()) {
                        HashMap<String, Object> entry = new HashMap<String, Object>();
                        entry.put("song", temp);
                        entry.put("no", "" + (singerSongs.size() + 1));
                        entry.put("artist", artist);
                        singerSongs.add(entry);
                    }
                    n++;
                }
            } catch (Exception e) {}

            if(singerSongs.size()==0){
                uiHandler.sendEmptyMessage(703);
            }
        }
    }

    /**
     * Reads the singers for the chosen area and letter from a raw resource on a worker thread,
     * caches them under the key given and posts them in 1201. singers is cleared at once on the
     * calling thread.
     */
    private synchronized void loadSingersForKey(final int key) {
        singerLocationSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerLocation);
        singerPinyinSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerPinyin);
        final int locationPos = singerLocationSpinner.getSelectedItemPosition();
        final int pos = singerPinyinSpinner.getSelectedItemPosition();

        singers.clear();
        // Returns after the clear, so an unset spinner leaves the list empty.
        if(locationPos==-1 || pos==-1) return;

        new Thread() {
            public void run() {
                // raw file id: region group code * 100 + initial letter ('@' + pinyin position)
                int refreshed_key = 0;
                // Areas come in groups of three that share a group code, and the letter adds pos +
                // 64. E.g. with the flag true, area 4 and letter position 2 give (2001 + 1) * 100
                // + 66 = 200266, so the file "v200266".
                if(altKindOrder) {
                    switch (locationPos) {
                        case 0:
                        case 1:
                        case 2:
                            refreshed_key = (1001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            refreshed_key = (2001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            refreshed_key = (6001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            refreshed_key = (7001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                        case 12:
                        case 13:
                        case 14:
                            refreshed_key = (4001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                    }
                }else{
                    // Same codes with the first two groups swapped, matching the label order
                    // bindSingerSpinners uses when altKindOrder is false.
                    switch (locationPos) {
                        case 0:
                        case 1:
                        case 2:
                            refreshed_key = (2001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            refreshed_key = (1001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            refreshed_key = (6001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            refreshed_key = (7001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                        case 12:
                        case 13:
                        case 14:
                            refreshed_key = (4001 + locationPos % 3) * 100 + (pos + 64);
                            break;
                    }
                }

                // Read into found, which 1201 puts in singers on the UI thread, so two loads and
                // the clear above never mix their entries.
                ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
                try {
                    String page = "v"+refreshed_key;
                    // An unknown file name gives identifier 0 and openRawResource throws; nothing
                    // is posted then and the list stays empty.
                    InputStream inputStream = getResources().openRawResource(getResources().getIdentifier(page,
                            "raw", AppController.getInstance().getPackageName()));
                    InputStreamReader inputreader = new InputStreamReader(inputStream,"utf-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;

                    int n = 0;
                    while (( line = buffreader.readLine()) != null) {
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        int start = line.indexOf("<item>");
                        // Reading stops at the first line without <item>.
                        if (start==-1) break;
                        String xmlItem = line.substring(start + "<item>".length());
                        xmlItem = xmlItem.substring(0,xmlItem.indexOf("</item>"));
                        String name, artist;
                        int comma = xmlItem.indexOf(",");
                        // Each line is "<item>name,key</item>": the name becomes the artist and
                        // the text after the first comma the key.
                        name = xmlItem.substring(0,comma);
                        try {
                            if (useSimplifiedChinese) {
                                name = ZhConverterUtil.toSimple(name);
                            } else {
                                name = ZhConverterUtil.toTraditional(name);
                            }
                        }catch (Exception e){}

                        artist = name;

                        item.put("artist", artist);
                        item.put("key", xmlItem.substring(comma+1));
                        item.put("no",""+(n+1));

                        // A key already read is skipped, and n only counts added rows, so no stays
                        // consecutive.
                        boolean bExist = false;
                        for (int k=0; k<found.size();k++) {
                            String keyword = (String) found.get(k).get("key");
                            if (keyword.equals(xmlItem.substring(comma + 1))) {
                                bExist = true;
                                break;
                            }
                        }
                        if(bExist) continue;

                        found.add(item);
                        n++;
                    }
                    buffreader.close();
                    inputreader.close();
                    inputStream.close();
                    // A copy is cached under "key" plus the key from loadSingerList, so choosing
                    // the same area and letter again skips the file.
                    if(found.size()>0) {
                        ArrayList<HashMap<String, Object>> listCache = new ArrayList<HashMap<String, Object>>();
                        listCache.clear();
                        if (found.size() > 0) {
                            for (int i = 0; i < found.size(); i++) {
                                HashMap<String, Object> entry = new HashMap<String, Object>();
                                HashMap<String, Object> item = found.get(i);
                                entry.put("key", item.get("key"));
                                entry.put("artist", item.get("artist"));
                                entry.put("no", item.get("no"));
                                listCache.add(entry);
                            }

                            singerCache.put("key"+key,listCache);
                        }
                    }
                    // found is posted even when empty; the handler then replaces singers with it.
                    uiHandler.obtainMessage(1201, found).sendToTarget();
                } catch (Exception e) {}
            }
        }.start();
    }

    /**
     * Shows the singers for the chosen area and letter, from the cache when present and from a raw
     * file otherwise.
     */
    private synchronized void loadSingerList() {
        singerLocationSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerLocation);
        singerPinyinSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerPinyin);
        final int locationPos = singerLocationSpinner.getSelectedItemPosition();
        final int pos = singerPinyinSpinner.getSelectedItemPosition();

        if(locationPos<0 || pos<0) return;
        // Area position times 30 plus letter position; the letter list has 28 entries, so no two
        // choices share a key, e.g. area 4 and letter 2 give 122.
        int key = locationPos*30 + pos;
        // This local shadows the static field, which is reached through the class name below.
        ArrayList<HashMap<String, Object>> singers = null;
        singers = singerCache.get("key"+key);
        if(singers==null){
            loadSingersForKey(key);
        }else{
            // Cached entries are copied, so later clears of singers leave the cache intact.
            OnlineBrowserFragment.singers.clear();
            for(int i=0; i< singers.size(); i++) {
                HashMap<String, Object> entry = new HashMap<String, Object>();
                HashMap<String, Object> item = singers.get(i);
                entry.put("key",item.get("key"));
                entry.put("artist",item.get("artist"));
                entry.put("no",item.get("no"));
                OnlineBrowserFragment.singers.add(entry);
            }
            // Sent without a list, so the handler keeps the copy made here and only rebuilds the
            // name spinner.
            uiHandler.sendEmptyMessage(1201);
        }
    }

    /**
     * Builds the name spinner from singers, decoding each name. Selecting a name clears the song
     * rows and loads top songs in mode 2, or albums in any other mode.
     */
    private void bindSingerNameSpinner() {
        String [] singernames = null;
        try {
            singernames = new String [singers.size()];
            for (int i = 0; i < singers.size(); i++) {
                singernames[i] = Html.fromHtml((String)singers.get(i).get("artist")).toString();
            }
        }catch (Exception e){return;}

        singerNameSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerName);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, singernames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        singerNameSpinner.setAdapter(dataAdapter);
        class SingerNameListener implements AdapterView.OnItemSelectedListener {
            public SingerNameListener() {}

            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                try {
                    singerSongView.clear();
                    singerSongAdapter.notifyDataSetChanged();
                    if(currentMode==2){
                        fetchSingerTopSongs();
                    }else {
                        fetchSingerAlbums();
                    }
                } catch (Exception e) {}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        }
        singerNameSpinner.setOnItemSelectedListener(new SingerNameListener());
    }

    /**
     * Loads a chart on a worker thread: from the network when sourceMode is "1", and from the raw
     * resource "key" plus index otherwise or when that gave no rows. Rows found are cached under
     * the same key, and 31 is posted.
     */
    private void loadChart(final String source, final int index){
        new Thread() {
            public void run() {
                rawChartData = "";
                // top100Songs is cleared on the worker; the screen keeps its old rows until 31
                // copies the new ones.
                top100Songs.clear();

                if (sourceMode.equals("1")) {
                    // Chart 0 comes in variants picked by randomChartIndex: 0 reads key0.html, and
                    // n reads key0_n.html.
                    if (index == 0) {
                        switch (randomChartIndex) {
                            case 0:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key" + index + ".html");
                                break;
                            case 1:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_1.html");
                                break;
                            case 2:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_2.html");
                                break;
                            case 3:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_3.html");
                                break;
                            case 4:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_4.html");
                                break;
                            case 5:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_5.html");
                                break;
                            case 6:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_6.html");
                                break;
                            case 7:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_7.html");
                                break;
                            case 8:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_8.html");
                                break;
                            case 9:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_9.html");
                                break;
                            case 10:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_10.html");
                                break;
                            case 11:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_11.html");
                                break;
                            case 12:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_12.html");
                                break;
                            case 13:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_13.html");
                                break;
                            default:
                                rawChartData = fetchPage(AppSettings.chartsUrl() + "key0_14.html");
                                break;
                        }
                    } else if (index >= 50 && index < 175) {
                        // Other keys read "key" plus index, e.g. key85.html.
                        rawChartData = fetchPage(AppSettings.chartsUrl() + "key" + index + ".html");
                    } else {
                        rawChartData = fetchPage(AppSettings.chartsUrl() + "key" + index + ".html");
                    }
                    parseChartData();
                }

                // Falls back to the raw resource, e.g. "key85", when the network gave no text or
                // no rows; a missing resource throws and leaves the list empty.
                if (rawChartData.length() == 0 || top100Songs.size() == 0) {
                    try {
                        String page = "";
                        page = "key"+index;
                        InputStream inputStream = getResources().openRawResource(getResources().getIdentifier(page,
                                    "raw", AppController.getInstance().getPackageName()));
                        InputStreamReader inputreader = new InputStreamReader(inputStream,"utf-8");
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line;
                        while (( line = buffreader.readLine()) != null) {
                            // Lines are joined without breaks; parseChartData works on tags, not
                            // lines.
                            rawChartData += line;
                        }

                        buffreader.close();
                        inputreader.close();
                        inputStream.close();
                        parseChartData();
                    } catch (Exception e) {
                    }
                }

                // Only a non-empty result is cached, so an empty chart is tried again next time.
                if((top100Songs.size()>0)){
                    ArrayList<HashMap<String, Object>> listCache = new ArrayList<HashMap<String, Object>>();
                    listCache.clear();
                    if (top100Songs.size() > 0) {
                        for (int i = 0; i < top100Songs.size(); i++) {
                            HashMap<String, Object> entry = new HashMap<String, Object>();
                            HashMap<String, Object> item = top100Songs.get(i);
                            entry.put("song",item.get("song"));
                            entry.put("artist",item.get("artist"));
                            entry.put("doc",item.get("doc"));
                            entry.put("info",item.get("info"));
                            entry.put("url",item.get("url"));
                            entry.put("format",item.get("format"));
                            entry.put("icon",item.get("icon"));
                            entry.put("size",item.get("size"));
                            entry.put("sizeStr",item.get("sizeStr"));
                            entry.put("downloadURL",item.get("downloadURL"));
                            entry.put("song2",item.get("song2"));
                            entry.put("no",item.get("no"));
                            listCache.add(entry);
                        }

                        top100Cache.put("key"+index,listCache);
                    }
                }

                // Sent whether or not rows were found, so the list is redrawn either way.
                uiHandler.sendEmptyMessage(31);
            }
        }.start();
    }

    /**
     * Turns rawChartData into top100Songs rows. Each "<item>song,artist</item>" gives one row: the
     * song up to the first comma, the artist as the rest up to </item>, and no counting from 1.
     * E.g. "<item>S1,A1</item><item>S2,A2</item>" gives rows 1 S1 A1 and 2 S2 A2.
     */
    private void parseChartData() {
        // Empty text leaves the list untouched, so loadChart's fallback can still fill it.
        if(rawChartData.length()==0) return;

        top100Songs.clear();
        int n=1;
        int start = 0;
        String xml = rawChartData;
        String name = "";
        String artist = "";
        while(true) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            start = xml.indexOf("<item>");
            if (start==-1) break;
            xml = xml.substring(start + "<item>".length());
            name = xml.substring(0,xml.indexOf(","));
            entry.put("song",name);
            Log.e("robin","song"+n+"="+name);
            start = xml.indexOf(",");
            if (start == -1) break;
            xml = xml.substring(start+",".length());

            artist = xml.substring(0, xml.indexOf("</item>"));
            entry.put("artist",artist);
            Log.e("robin","artist"+n+"="+artist);

            entry.put("no",""+n);
            n++;
            top100Songs.add(entry);
        }
    }

    @Override
    public void onStart() {
        // Redraws the three recycler lists each time the fragment starts, since their data may
        // have changed while it was stopped.
        super.onStart();
        if(searchAdapter != null) {
            searchAdapter.notifyItemRangeChanged(0, searchResults.size());
        }
        if(queueAdapter != null) {
            queueAdapter.notifyItemRangeChanged(0, queueSongs.size());
        }
        if(playlistAdapter != null) {
            playlistAdapter.notifyItemRangeChanged(0, playlistSongs.size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Disables MainActivity's controlView while this fragment is resumed.
        MainActivity.controlView.setEnabled(false);
    }

    /**
     * Saves the whole queue as a new playlist named by AppSettings.newPlaylistName. The playlist
     * row is added with the song count as text, playlistSongs is reloaded from the database, then
     * each queued song is added with its position. It is static but reads appContext for the
     * toast, so onCreateView must have run.
     */
    public static void addQueueToPlaylist() {
        String playlistName = AppSettings.newPlaylistName();
        MainActivity.songDatabase.addPlaylist(playlistName, "" + queueSongs.size(), "playlist");
        // Reloaded before the songs are added; the new playlist already carries its count from the
        // row added just above.
        MainActivity.songDatabase.loadPlaylists(playlistSongs);

        for(int i=0; i< queueSongs.size(); i++){
            VideoEntry entry = queueSongs.get(i);
            // The video id fills two argument places, and positions count from 1.
            MainActivity.songDatabase.addPlaylistSong(playlistName, entry.getId(), entry.getTitle(), entry.getAuthor(),
                    entry.getDuration(), entry.getId(), entry.getViews(), entry.getThumbnail(), i+1);
        }
        if (playlistAdapter != null) {
            playlistAdapter.notifyItemRangeChanged(0, playlistSongs.size());
        }
        Toast.makeText(appContext, playlistName + " " +
                MainActivity.getInstance().getString(R.string.e_addto_playlist), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The suggestion's "title" is the keyword: it is searched, copied into the search box, and
        // the search tab is selected.
        HashMap<String, Object> item = searchSuggestions.get(position);

        loadingDialog = new ProgressDialog(appContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        searchQuery = (String) item.get("title");
        startSearch(searchQuery);
        ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).setText((String) item.get("title"));
        MainActivity.tabLayout.getTabAt(1).select();
    }

    /**
     * Empties the chart, year, singer and new-album lists and binds a new adapter to each, so a
     * new view starts without rows of the last one.
     */
    private void bindLists() {
        ListView topList = (ListView) MainActivity.chartPage.findViewById(R.id.topView);
        top100View.clear();
        top100Songs.clear();
        bindTop100List(topList);

        ListView yearView = (ListView) MainActivity.chartPage.findViewById(R.id.yearView);
        yearSongsView.clear();
        yearSongs.clear();
        bindYearList(yearView);

        ListView singerView = (ListView) MainActivity.chartPage.findViewById(R.id.Singer50View);
        singerSongView.clear();
        singerSongs.clear();
        bindSingerSongList(singerView);

        ListView newAlbumList = (ListView) MainActivity.chartPage.findViewById(R.id.NewView);
        newAlbumSongs.clear();
        newAlbumView.clear();
        bindNewAlbumList(newAlbumList);
    }

    /**
     * Resets the caches and sets up every chart-page control: the chart and country spinners, the
     * current mode, the year menu load, the singer spinners and the new-album area spinner.
     */
    private void initBrowser() {
        Iterator it = yearMenuPages.keySet().iterator();
        while(it.hasNext()) {
            String key=(String) it.next();
            ArrayList<HashMap<String, Object>> item = yearMenuPages.get(key);
            // Inner maps and lists are cleared as well as the outer map.
            for(int i=0; i<item.size(); i++) item.get(i).clear();
            item.clear();
        }

        yearMenuPages.clear();

        it = singerCache.keySet().iterator();
        while(it.hasNext()) {
            String key=(String)it.next();
            ArrayList<HashMap<String, Object>> item = singerCache.get(key);
            for(int i=0; i<item.size(); i++) item.get(i).clear();
            item.clear();
        }

        singerCache.clear();

        ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).setHint(getString(R.string.e_search_hint));

        // Positions here form the chart key in refreshTop100: 0 and 1 are single charts, 2 to 6
        // are per country, 7 and on are fixed lists.
        String [] playlist = new String[28];
        playlist[0] = "United Kingdom Top 100";
        playlist[1] = "American Top 100";
        playlist[2] = "Countries Top 100 Charts";
        playlist[3] = "Countries Top 100 Easy Listening";
        playlist[4] = "Countries Top 100 Pop";
        playlist[5] = "Countries Top 100 R&B";
        playlist[6] = "Countries Top 100 Rock";
        playlist[7] = getString(R.string.e_string_top_menu1);
        playlist[8] = getString(R.string.e_string_top_menu2);
        playlist[9] = getString(R.string.e_string_top_menu3);
        playlist[10] = getString(R.string.e_string_top_menu4);
        playlist[11] = getString(R.string.e_string_top_menu5);
        playlist[12] = getString(R.string.e_string_top_menu6);
        playlist[13] = getString(R.string.e_string_top_menu7);
        playlist[14] = getString(R.string.e_string_top_menu8);
        playlist[15] = getString(R.string.e_string_top_menu9);
        playlist[16] = getString(R.string.e_string_top_menu10);
        playlist[17] = getString(R.string.e_string_top_menu11);
        playlist[18] = getString(R.string.e_string_top_menu12);
        playlist[19] = getString(R.string.e_string_top_menu13);
        playlist[20] = getString(R.string.e_string_top_menu14);
        playlist[21] = getString(R.string.e_string_top_menu15);
        playlist[22] = getString(R.string.e_string_top_menu16);
        playlist[23] = getString(R.string.e_string_top_menu17);
        playlist[24] = getString(R.string.e_string_top_menu18);
        playlist[25] = getString(R.string.e_string_top_menu19);
        playlist[26] = "Korean Top 100";
        playlist[27] = "Japan Top 50";

        // Positions 0 to 24 are added to the chart key for chart positions 2 to 6.
        String [] country = new String [25];
        country[0] = "USA";
        country[1] = "United Kingdom";
        country[2] = "Australia";
        country[3] = "Austria";
        country[4] = "Belgium";
        country[5] = "Brazil";
        country[6] = "Canada";
        country[7] = "Denmark";
        country[8] = "Finland";
        country[9] = "France";
        country[10] = "Germany";
        country[11] = "Greece";
        country[12] = "India";
        country[13] = "Ireland";
        country[14] = "Italy";
        country[15] = "Netherlands";
        country[16] = "New Zealand";
        country[17] = "Norway";
        country[18] = "Poland";
        country[19] = "Spain";
        country[20] = "Sweden";
        country[21] = "Switzerland";
        country[22] = "Russia";
        country[23] = "South Africa";
        country[24] = "Turkey";

        websiteSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SpinnerWebSite);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, playlist);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        websiteSpinner.setAdapter(dataAdapter);

        class WebSiteListener implements AdapterView.OnItemSelectedListener {
            public WebSiteListener() {}

            /**
             * A new chart choice clears the shown rows before the load or the cache copy.
             */
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                try {
                    top100Songs.clear();
                    refreshTop100View();
                    refreshTop100();
                } catch (Exception e) {}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        }
        websiteSpinner.setOnItemSelectedListener(new WebSiteListener());
        websiteSpinner.setVisibility(View.VISIBLE);

        countrySpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SpinnerCoutry);
        dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, country);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(dataAdapter);
        countrySpinner.setVisibility(View.INVISIBLE);

        class CountryListener implements AdapterView.OnItemSelectedListener {
            public CountryListener() {}

            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Charts 0 and 1 ignore the country, so changing it there reloads nothing.
                if(websiteSpinner.getSelectedItemPosition() >=2) {
                    try {
                        top100Songs.clear();
                        refreshTop100View();
                        refreshTop100();
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        }
        countrySpinner.setOnItemSelectedListener(new CountryListener());
        countrySpinner.setVisibility(View.VISIBLE);
        // Restores the mode kept in the static currentMode.
        setMode(currentMode);
        loadYearMenu();
        bindSingerSpinners();
        bindNewAlbumSpinner();
    }

    /**
     * Works out the chart key, shows the country spinner only for chart positions 2 to 6, and
     * either loads the chart or copies it from the cache and posts 31.
     */
    private synchronized void refreshTop100() {
        websiteSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SpinnerWebSite);
        countrySpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SpinnerCoutry);
        int site = websiteSpinner.getSelectedItemPosition();
        int country = countrySpinner.getSelectedItemPosition();
        // only the per-country charts (entries 2..6) depend on the country
        int key = site * 25 + ((site < 2 || site > 6) ? 0 : country);
        // E.g. chart 3 with country 10 gives 3 * 25 + 10 = 85; chart 8 gives 200 with any country;
        // per-country keys run from 50 to 174.
        ArrayList<HashMap<String, Object>> cached = top100Cache.get("key" + key);

        if (websiteSpinner.getSelectedItemPosition() < 2) {
            countrySpinner.setVisibility(View.INVISIBLE);
        } else if (websiteSpinner.getSelectedItemPosition() <= 6) {
            countrySpinner.setVisibility(View.VISIBLE);
        } else {
            countrySpinner.setVisibility(View.INVISIBLE);
        }

        // A miss loads on a worker; a hit is copied here and drawn through 31.
        if (cached == null) {
            loadChart("", key);
        } else {
            top100Songs.clear();
            for (int i = 0; i < cached.size(); i++) {
                HashMap<String, Object> entry = new HashMap<String, Object>();
                HashMap<String, Object> item = cached.get(i);
                entry.put("song",item.get("song"));
                entry.put("artist",item.get("artist"));
                entry.put("doc",item.get("doc"));
                entry.put("info",item.get("info"));
                entry.put("url",item.get("url"));
                entry.put("format",item.get("format"));
                entry.put("icon",item.get("icon"));
                entry.put("size",item.get("size"));
                entry.put("sizeStr",item.get("sizeStr"));
                entry.put("downloadURL",item.get("downloadURL"));
                entry.put("song2",item.get("song2"));
                entry.put("no",item.get("no"));
                top100Songs.add(entry);
            }
            uiHandler.sendEmptyMessage(31);
        }
    }

    /**
     * Clears the album list and posts 1203 so the album count reads 0, then fills the area spinner
     * with 15 labels and the letter spinner with 28, each with a listener that reloads the
     * singers.
     */
    private void bindSingerSpinners() {
        singerAlbums.clear();
        uiHandler.sendEmptyMessage(1203);

        String [] typelist = new String[15];
        // The flag sets which labels fill positions 0 to 5, the same swap that loadSingersForKey
        // makes in the file codes.
        if(altKindOrder){
            typelist[0] =  getString(R.string.e_string_kind1);
            typelist[1] =  getString(R.string.e_string_kind2);
            typelist[2] =  getString(R.string.e_string_kind3);

            typelist[3] =  getString(R.string.e_string_kind4);
            typelist[4] =  getString(R.string.e_string_kind5);
            typelist[5] =  getString(R.string.e_string_kind6);

            typelist[6] =  getString(R.string.e_string_kind7);
            typelist[7] =  getString(R.string.e_string_kind8);
            typelist[8] =  getString(R.string.e_string_kind9);
            typelist[9] =  getString(R.string.e_string_kind10);

            typelist[10] = getString(R.string.e_string_kind11);
            typelist[11] = getString(R.string.e_string_kind12);
            typelist[12] = getString(R.string.e_string_kind13);

            typelist[13] = getString(R.string.e_string_kind14);
            typelist[14] = getString(R.string.e_string_kind15);

        }else {
            typelist[3] =  getString(R.string.e_string_kind1);
            typelist[4] =  getString(R.string.e_string_kind2);
            typelist[5] =  getString(R.string.e_string_kind3);

            typelist[0] =  getString(R.string.e_string_kind4);
            typelist[1] =  getString(R.string.e_string_kind5);
            typelist[2] =  getString(R.string.e_string_kind6);

            typelist[6] =  getString(R.string.e_string_kind7);
            typelist[7] =  getString(R.string.e_string_kind8);
            typelist[8] =  getString(R.string.e_string_kind9);
            typelist[9] =  getString(R.string.e_string_kind10);

            typelist[10] = getString(R.string.e_string_kind11);
            typelist[11] = getString(R.string.e_string_kind12);
            typelist[12] = getString(R.string.e_string_kind13);

            typelist[13] = getString(R.string.e_string_kind14);
            typelist[14] = getString(R.string.e_string_kind15);

        }

        singerLocationSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerLocation);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, typelist);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        singerLocationSpinner.setAdapter(dataAdapter);

        class SingerLocationListener implements AdapterView.OnItemSelectedListener {
            public SingerLocationListener() {}

            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                try {
                    singerPinyinSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerPinyin);
                    // Letter and name go back to their first entry before the singers reload.
                    if(singerPinyinSpinner.getCount()>0) singerPinyinSpinner.setSelection(0);

                    singerNameSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerName);
                    if(singerNameSpinner.getCount()>0) singerNameSpinner.setSelection(0);

                    loadSingerList();
                } catch (Exception e) {}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        }
        singerLocationSpinner.setOnItemSelectedListener(new SingerLocationListener());

        // Position p stands for character code 64 + p in the file name: "I" at position 9 is 73,
        // "U" at 21 is 85, "V" at 22 is 86, and position 0 gives 64.
        String [] pinyinlist = {
                getString(R.string.e_string_hot_menu),
                getString(R.string.e_string_pinyin21),
                getString(R.string.e_string_pinyin1),
                getString(R.string.e_string_pinyin16),
                getString(R.string.e_string_pinyin5),
                getString(R.string.e_string_pinyin22),
                getString(R.string.e_string_pinyin4),
                getString(R.string.e_string_pinyin9),
                getString(R.string.e_string_pinyin11),
                "I",
                getString(R.string.e_string_pinyin12),
                getString(R.string.e_string_pinyin10),
                getString(R.string.e_string_pinyin8),
                getString(R.string.e_string_pinyin3),
                getString(R.string.e_string_pinyin7),
                getString(R.string.e_string_pinyin23),
                getString(R.string.e_string_pinyin2),
                getString(R.string.e_string_pinyin13),
                getString(R.string.e_string_pinyin18),
                getString(R.string.e_string_pinyin17),
                getString(R.string.e_string_pinyin6),
                "U",
                "V",
                getString(R.string.e_string_pinyin20),
                getString(R.string.e_string_pinyin14),
                getString(R.string.e_string_pinyin19),
                getString(R.string.e_string_pinyin15),
                getString(R.string.e_string_singer_other),
        };

        singerPinyinSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerPinyin);
        dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, pinyinlist);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        singerPinyinSpinner.setAdapter(dataAdapter);

        class SingerPinyinListener implements AdapterView.OnItemSelectedListener {
            public SingerPinyinListener() {}

            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                try {
                    singerNameSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerName);
                    // The name goes back to its first entry before the singers reload.
                    if(singerNameSpinner.getCount()>0) singerNameSpinner.setSelection(0);

                    loadSingerList();
                } catch (Exception e) {}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        }
        singerPinyinSpinner.setOnItemSelectedListener(new SingerPinyinListener());
    }

    /**
     * Empties all four area album lists so each area is fetched again, fills the area spinner, and
     * reloads the albums whenever an area is picked.
     */
    private void bindNewAlbumSpinner() {
        chineseAlbums.clear();
        europeanAlbums.clear();
        japaneseAlbums.clear();
        koreanAlbums.clear();

        String [] albumswithname = new String[4];
        albumswithname[0] = getString(R.string.e_string_chinesealbum);
        albumswithname[1] = getString(R.string.e_string_euroalbum);
        albumswithname[2] = getString(R.string.e_string_japenalbum);
        albumswithname[3] = getString(R.string.e_string_koreanalbum);

        newAlbumSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.NewSpinnerLocation);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner, albumswithname);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newAlbumSpinner.setAdapter(dataAdapter);

        class NewAlbumLocationListener implements AdapterView.OnItemSelectedListener {
            public NewAlbumLocationListener() {}

            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                try {
                    // A new area starts at its first album, with an empty track list drawn before
                    // the load.
                    newAlbumIndex = 0;
                    newAlbumSongs.clear();
                    uiHandler.sendEmptyMessage(1205);
                    loadNewAlbums();  //load albums
                } catch (Exception e) {}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        }
        newAlbumSpinner.setOnItemSelectedListener(new NewAlbumLocationListener());
    }

    /**
     * Loads the albums of the chosen area on a worker thread unless that area's list already has
     * entries, then loads the first album's tracks and posts 1205 with arg1 1.
     */
    private synchronized void loadNewAlbums() {
        newAlbumSpinner = (Spinner) MainActivity.chartPage.findViewById(R.id.NewSpinnerLocation);
        final int pos = newAlbumSpinner.getSelectedItemPosition();
        if(pos<0) return;

        new Thread() {
            public void run() {
                String name = "";
                ArrayList<HashMap<String, Object>> albums = null;
                // albums is the shared list of the area, so found albums are added to it in place.
                switch(pos){
                    case 0:
                        albums = chineseAlbums;
                        break;
                    case 1:
                        albums = europeanAlbums;
                        break;
                    case 2:
                        albums = japaneseAlbums;
                        break;
                    case 3:
                        albums = koreanAlbums;
                        break;
                }
                // albums of this area are already loaded: just show the first one
                if(albums!=null && albums.size()>0){
                    // Runs on this worker thread, which holds the lock of newAlbumSongs for the
                    // whole album request.
                    fetchAlbumSongs((String)albums.get(0).get("id"), 0);
                    Message msg = new Message();
                    msg.what = 1205;
                    msg.arg1 = 1;
                    uiHandler.sendMessage(msg);
                    return;
                }

                StringBuilder response;
                try {
                    response = new StringBuilder();
                    String webURL;
                    switch(pos){
                        case 1:
                            // Area codes follow spinner positions: 1 EA, 2 JP, 3 KR, and ZH for 0
                            // or any other position; up to 500 albums each.
                            webURL = AppSettings.musicApi() + "album/new?area=EA&offset=0&limit=500&total=true";
                            break;
                        case 2:
                            webURL = AppSettings.musicApi() + "album/new?area=JP&offset=0&limit=500&total=true";
                            break;
                        case 3:
                            webURL = AppSettings.musicApi() + "album/new?area=KR&offset=0&limit=500&total=true";
                            break;
                        default:
                            webURL = AppSettings.musicApi() + "album/new?area=ZH&offset=0&limit=500&total=true";
                            break;
                    }

                    URL url = new URL(webURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(12000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "android");
                    connection.setRequestProperty("Cookie", "deviceId=YOUR_DEVICE_ID; appver=1.7.2; os=android; osver=4.2.2; mobilename=Desire S; resolution=800x480; channel=netease");

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        int ch;
                        byte bt[] = new byte[10240];
                        while ((ch = in.read(bt)) != -1) {
                            byteArrayOutputStream.write(bt, 0, ch);
                        }
                        byte image[] = byteArrayOutputStream.toByteArray();
                        response = new StringBuilder(new String(image));
                        in.close();
                    }
                    connection.disconnect();

                } catch (Exception e) {
                    response = new StringBuilder();
                }

                String hot_albums = response.toString();
                Log.e("robin", "str=" + hot_albums);
                try {
                    int start = hot_albums.indexOf("hotAlbums");
                    if(start!=-1) {
                        hot_albums = hot_albums.substring(start + "hotAlbums".length());
                    }
                    String id = "";
                    int n = 0;
                    while(true) {
                        // the album id is taken from its comment thread id
                        String temp = "commentThreadId\":\"R_AL_3_";
                        // A reply with no further thread id ends the scan.
                        int ss = hot_albums.indexOf(temp);
                        if(ss==-1) break;
                        String threadPart = hot_albums.substring(ss + temp.length());
                        // The album id runs up to the next "," sequence.
                        String albumId = threadPart.substring(0, threadPart.indexOf("\","));

                        temp = "\"publishTime\":";
                        // Searched from the same point as the thread id, so it is the first
                        // publishTime from here.
                        ss = hot_albums.indexOf(temp);
                        if(ss==-1) break;
                        String datePart = hot_albums.substring(ss + temp.length());
                        // Milliseconds since the epoch, formatted as yyyy.MM.dd.
                        long date = Long.parseLong(datePart.substring(0, datePart.indexOf(",")));
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                        String publish = format.format(new Date(date));

                        temp = "\"name\":\"";
                        // The first name after this point is taken as the album's artist.
                        ss = hot_albums.indexOf(temp);
                        if(ss==-1) break;
                        hot_albums = hot_albums.substring(ss + temp.length());
                        String artist = hot_albums.substring(0, hot_albums.indexOf("\",\""));
                        try {
                            if (useSimplifiedChinese) {
                                artist = ZhConverterUtil.toSimple(artist);
                            } else {
                                artist = ZhConverterUtil.toTraditional(artist);
                            }
                        }catch (Exception e){}
                        artist = artist.trim();

                        // Names are then read with the id after each, until an id equals the
                        // thread id; that name, cut at "(" and trimmed, becomes the album name.
                        do {
                            temp = "\"name\":\"";
                            ss = hot_albums.indexOf(temp);
                            if(ss==-1) break;
                            hot_albums = hot_albums.substring(ss + temp.length());
                            String albumName = Html.fromHtml(hot_albums.substring(0, hot_albums.indexOf("\",\""))).toString();
                            try {
                                if (useSimplifiedChinese) {
                                    albumName = ZhConverterUtil.toSimple(albumName);
                                } else {
                                    albumName = ZhConverterUtil.toTraditional(albumName);
                                }
                            }catch (Exception e){}
                            int brk = albumName.indexOf("(");
                            if(brk!=-1){
                                albumName = albumName.substring(0,brk);
                            }
                            name = albumName.trim();

                            temp = "\"id\":";
                            ss = hot_albums.indexOf(temp);
                            if(ss==-1) break;
                            hot_albums = hot_albums.substring(ss + temp.length());
                            int commaPos = hot_albums.indexOf(",");
                            int bracePos = hot_albums.indexOf("}");
                            // The id ends at the first comma or closing brace: "77,..." gives
                            // "77"; with no brace the comma is used.
                            if(bracePos==-1 || commaPos<bracePos) {
                                bracePos = commaPos;
                            }
                            id = hot_albums.substring(0, bracePos);
                        } while(!id.equals(albumId));

                        Log.e("robin", "id=" + id + " publish=" + publish + " name=" + name + " artist=" + artist);
                        // albums is null only for an area position outside 0 to 3; rows then go to
                        // the list of position 0.
                        ArrayList<HashMap<String, Object>> target = albums != null ? albums : chineseAlbums;
                        if(n == target.size()) {
                            HashMap<String, Object> entry = new HashMap<String, Object>();
                            entry.put("name", name);
                            entry.put("id", id);
                            entry.put("artist", artist);
                            entry.put("publish", publish);
                            target.add(entry);
                        }
                        n++;
                    }

                    // The first album's tracks load before the redraw below.
                    if(albums!=null && albums.size()>0) {
                        fetchAlbumSongs((String)albums.get(0).get("id"), 0);
                    }
                } catch (Exception e) {}

                Message msg = new Message();
                msg.what = 1205;
                msg.arg1 = 1;
                uiHandler.sendMessage(msg);
                // The album dialog will open at the first album.
                newAlbumIndex = 0;
            }
        }.start();
    }

    /**
     * Sets the title and shows the one layout of the mode. Modes 2 and 3 share the singer layout
     * and differ only in showing the album button; moving between them reloads the songs. E.g. 2,
     * then 0, then 3 still reloads, since only modes 2 and 3 change previousMode.
     */
    public void setMode(int mode) {
        TextView yearTitle = (TextView) MainActivity.chartPage.findViewById(R.id.year_title);
        currentMode = mode;
        switch (currentMode) {
            case 0:
                yearTitle.setText(getString(R.string.e_string_weekend));
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Top100Layout)).setVisibility(View.VISIBLE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Year100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Singer50Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.NewLayout)).setVisibility(View.GONE);
                break;
            case 1:
                yearTitle.setText(getString(R.string.e_string_yearend));
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Top100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Year100Layout)).setVisibility(View.VISIBLE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Singer50Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.NewLayout)).setVisibility(View.GONE);
                break;
            case 2:
                yearTitle.setText(getString(R.string.e_string_listsinger) + " " + getString(R.string.e_string_hot_menu) + " 50");
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Top100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Year100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Singer50Layout)).setVisibility(View.VISIBLE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.NewLayout)).setVisibility(View.GONE);
                ((Button) MainActivity.chartPage.findViewById(R.id.SingerAlbumsButton)).setVisibility(View.GONE);
                if (previousMode == 3) {
                    singerSongs.clear();
                    uiHandler.sendEmptyMessage(1203);
                    fetchSingerTopSongs();
                }
                previousMode = 2;
                break;
            case 3:
                yearTitle.setText(getString(R.string.e_string_alums));
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Top100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Year100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Singer50Layout)).setVisibility(View.VISIBLE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.NewLayout)).setVisibility(View.GONE);
                ((Button) MainActivity.chartPage.findViewById(R.id.SingerAlbumsButton)).setVisibility(View.VISIBLE);
                if (previousMode == 2) {
                    singerSongs.clear();
                    uiHandler.sendEmptyMessage(1203);
                    fetchSingerAlbums();
                }
                previousMode = 3;
                break;
            // Mode 4 loads nothing here; the area spinner's listener does.
            case 4:
                yearTitle.setText(getString(R.string.e_string_newalbum));
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Top100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Year100Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.Singer50Layout)).setVisibility(View.GONE);
                ((LinearLayout) MainActivity.chartPage.findViewById(R.id.NewLayout)).setVisibility(View.VISIBLE);
                break;
        }
    }
}
