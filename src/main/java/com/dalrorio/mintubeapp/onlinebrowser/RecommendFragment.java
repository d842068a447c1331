/*
 * Shows a list of recommended links, each with a share and a rate button, built from a catalog
 * text that is loaded on a background thread. loadData takes the text from a preferences cache
 * under the catalogPage key, then from the network, and falls back to the bundled raw "moreapp"
 * resource. It hands the text to parseItems either directly or through message 1300 on the
 * handler. The handler path also refreshes the adapter and hides the progress bar. parseItems
 * fills the shared static items list and may choose one entry as MainActivity's recommendation.
 * The inflated view, list, adapter and data are static, so they outlive a single fragment instance
 * and are reused on each onCreateView.
 */
package com.dalrorio.mintubeapp.onlinebrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalrorio.mintubeapp.CustomViews.FButton;
import com.dalrorio.mintubeapp.CustomViews.RecommendAdapter;
import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.AppSettings;
import com.dalrorio.mintubeapp.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import popular.tube.chi.song.player.R;

public class RecommendFragment extends Fragment {

    public static RecommendFragment instance = null;
    private FButton shareButton;
    private FButton rateButton;

    /**
     * Creates the single instance on first call and starts a load with useHandler false, so unless
     * an adapter already exists the text is parsed on the loader thread without touching any view.
     */
    public static RecommendFragment getInstance()
    {
        if (instance == null)
        {
            instance = new RecommendFragment();
            loadData(false);
        }

        return instance;
    }

    /**
     * Positions in items of entries whose package is not installed or whose address is not a
     * market link. Capacity is 256, and notInstalledCount is reset at the start of each parse.
     */
    static final int notInstalledIndexes[] = new int[256];
    static int notInstalledCount = 0;

    /**
     * Kept static so onCreateView can return the same inflated view on later calls instead of
     * inflating and loading again.
     */
    public static View recommendView = null;
    public static ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    public static ListView listView;
    public static RecommendAdapter adapter;

    /**
     * Raw catalog text, where an empty string means nothing has been loaded yet; it is not cleared
     * between loads.
     */
    public static String listData = "";

    public static String thumbnailName;

    /**
     * Message 1300 needs adapter and recommendView already set; onCreateView assigns both before
     * it calls loadData(true).
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1300)
            {
                parseItems(listData);
                adapter.notifyDataSetChanged();
                ProgressBar progressBarLoading;

                progressBarLoading = (ProgressBar) recommendView.findViewById(R.id.progressLoading);
                progressBarLoading.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void bindAdapter(ListView lv) {
        adapter = new RecommendAdapter(getActivity(), items, 3);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long tag) {
                // The row id passed in is used directly as the index into items.
                HashMap<String, Object> itemData = items.get((int) tag);
                String data = (String) itemData.get("address");

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                startActivity(browserIntent);
            }
        });
    }

    // Each <item> entry holds "c_name,e_name,address,pic,pic1".
    public static void parseItems(String s)
    {
        // items is the same list the adapter displays, so it is emptied and refilled in place.
        items.clear();

        int idx, pos=0;
        // i - 1 always equals the index the current entry will take in items, which is what
        // notInstalledIndexes records.
        int i = 1;

        notInstalledCount = 0;

        while (true)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();

            idx = s.indexOf("<item>");
            // No further <item> ends parsing; a missing </item> or a missing comma in any field
            // also stops parsing, and that entry is dropped.
            if (idx == -1) break;
            s = s.substring(idx+6);
            idx = s.indexOf("</item>");
            if (idx == -1) break;
            String data = s.substring(0, idx);

            idx = data.indexOf(",");
            if (idx == -1) break;
            String c_name = data.substring(0, idx);
            data = data.substring(idx+1);
            map.put("c_name", c_name);

            idx = data.indexOf(",");
            if (idx == -1) break;
            String e_name = data.substring(0, idx);
            data = data.substring(idx+1);
            map.put("e_name", e_name);

            idx = data.indexOf(",");
            if (idx == -1) break;
            String address = data.substring(0, idx);
            data = data.substring(idx+1);
            map.put("address", address);

            // pic is read before the entry is counted below, so a dropped entry is never counted.
            idx = data.indexOf(",");
            if (idx == -1) break;
            String pic = data.substring(0, idx);
            data = data.substring(idx+1);
            map.put("pic", pic);

            pos = address.indexOf("market://details?id=");
            if (pos != -1)
            {
                pos += 20;
                String packageName = address.substring(pos);

                if (MainActivity.isPackageInstalled(packageName))
                    map.put("install", "1");
                else
                {
                    map.put("install", "0");
                    notInstalledIndexes[notInstalledCount] = i-1;
                    notInstalledCount++;
                }
            }
            else
            {
                map.put("install", "0");
                notInstalledIndexes[notInstalledCount] = i-1;
                notInstalledCount++;
            }

            // Whatever follows the fourth comma becomes pic1, including any further commas.
            String pic1 = data;
            map.put("pic1", pic1);

            i++;
            items.add(map);
        }

        if (items.size() > 0)
        {
            // A recommendation is picked only while MainActivity.recommendText is empty, so once
            // it is set, later parses leave it alone.
            if (MainActivity.recommendText.length() == 0)
            {
                Random rndInstance = new Random();
                int index;
                if (notInstalledCount > 0)
                {
                    // Not-installed entries are preferred. For example, with notInstalledCount 3
                    // and entries 0, 2 and 5 recorded, a draw of 1 selects item 2. Only when every
                    // entry is installed is any item drawn.
                    index = rndInstance.nextInt(notInstalledCount);
                    index = notInstalledIndexes[index];
                }
                else
                    index = rndInstance.nextInt(items.size());

                thumbnailName = (String) items.get(index).get("pic1");

                String text = (String) items.get(index).get("c_name");
                text += " ";
                text += (String) items.get(index).get("e_name");

                MainActivity.recommendText = text;

                MainActivity.recommendUrl = (String) items.get(index).get("address");

                if ((MainActivity.collapsedBitmap == null) && (thumbnailName.length() > 0))
                {
                    try
                    {
                        // The image is looked up as a raw resource named after pic1 without
                        // ".png", so "q.png" becomes "q". If the lookup or decode fails,
                        // collapsedBitmap stays null and the same load is tried again on a later
                        // parse.
                        String resourceName = thumbnailName.replace(".png", "");
                        int id = AppController.getInstance().getResources().getIdentifier(resourceName, "raw", AppController.getInstance().getPackageName());
                        InputStream is = AppController.getInstance().getResources().openRawResource(id);
                        MainActivity.collapsedBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    }
                    catch (Exception e)
                    {
                        MainActivity.collapsedBitmap = null;
                    }
                }
            }
        }
    }

    /**
     * With useHandler, or once the list is shown, parsing and the list refresh go through message
     * 1300; otherwise parsing runs on the loader thread and nothing is refreshed.
     */
    public static void loadData(final boolean useHandler)
    {
        // The loader thread runs the cache, network and fallback steps in order and stops at the
        // first that yields text.
        Thread t = new Thread() {
            public void run() {
                // One load at a time: a load started while another runs waits for it, so the
                // two never build listData together.
                synchronized (RecommendFragment.class) {
                    try
                    {
                        // An empty catalogPage skips both cache and network, so whatever listData
                        // already holds is used, or the raw fallback runs if it is empty.
                        if (MainActivity.catalogPage.length() > 0)
                        {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());

                            // Downloaded data is cached under the catalogPage key, so the network is
                            // used only when no cached copy exists.
                            String s = pref.getString(MainActivity.catalogPage, "");
                            if (s.length() > 0)
                                listData = s;
                            else
                            {
                                String adsUrl = "";

                                // bannerIndex 0 to 4 selects folders TopMusic1 to TopMusic5, and
                                // any other value selects TopMusic6. For example, index 2 with
                                // page "p" gives catalogUrl() + "TopMusic3/p.html".
                                if (MainActivity.bannerIndex == 0)
                                    adsUrl = AppSettings.catalogUrl() + "TopMusic1/" + MainActivity.catalogPage + ".html";
                                else if (MainActivity.bannerIndex == 1)
                                    adsUrl = AppSettings.catalogUrl() + "TopMusic2/" + MainActivity.catalogPage + ".html";
                                else if (MainActivity.bannerIndex == 2)
                                    adsUrl = AppSettings.catalogUrl() + "TopMusic3/" + MainActivity.catalogPage + ".html";
                                else if (MainActivity.bannerIndex == 3)
                                    adsUrl = AppSettings.catalogUrl() + "TopMusic4/" + MainActivity.catalogPage + ".html";
                                else if (MainActivity.bannerIndex == 4)
                                    adsUrl = AppSettings.catalogUrl() + "TopMusic5/" + MainActivity.catalogPage + ".html";
                                else
                                    adsUrl = AppSettings.catalogUrl() + "TopMusic6/" + MainActivity.catalogPage + ".html";


                                listData = OnlineBrowserFragment.fetchPage(adsUrl);
                                // A reply that starts with "404" is treated as no data, so it is
                                // neither cached nor parsed.
                                if (listData.indexOf("404") == 0)
                                    listData = "";

                                if (listData.length() > 0)
                                {
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(MainActivity.catalogPage, listData);
                                    editor.commit();
                                }
                            }
                        }

                        if (listData.length() == 0)
                        {
                            try
                            {
                                // The lines are joined with no separator, which parseItems
                                // tolerates because it splits only on item tags and commas. A
                                // missing resource or read error is swallowed and leaves listData
                                // empty.
                                int id = AppController.getInstance().getResources().getIdentifier("moreapp", "raw", AppController.getInstance().getPackageName());
                                InputStream inputStream = AppController.getInstance().getResources().openRawResource(id);
                                InputStreamReader inputreader = new InputStreamReader(inputStream, "utf-8");
                                BufferedReader buffreader = new BufferedReader(inputreader);
                                String line;
                                while (true)
                                {
                                    line = buffreader.readLine();
                                    if (line == null) break;
                                    listData += line;
                                }
                                buffreader.close();
                                inputreader.close();
                                inputStream.close();
                            }
                            catch (Exception ex)
                            {
                            }
                        }

                        if (listData.length() > 0)
                        {
                            // Refreshing the list needs the handler, so the refresh path is taken
                            // whenever an adapter exists, even if useHandler is false.
                            if (useHandler || adapter != null)
                                handler.sendEmptyMessage(1300);
                            else
                                parseItems(listData);
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        };
        t.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the action bar title each time the fragment resumes, and only when the activity is
        // an AppCompatActivity that has a support action bar.
        android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
        if(activity != null) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(getString(R.string.e_otherapp));
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // First creation wires the buttons, binds an empty list to a new adapter, and starts a
        // load whose result is delivered through the handler.
        if (recommendView == null)
        {
            recommendView = inflater.inflate(R.layout.audio_recommend, container, false);

            shareButton = (FButton) recommendView.findViewById(R.id.shareButton);
            rateButton = (FButton) recommendView.findViewById(R.id.rateButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "The Best App " + getResources().getString(R.string.e_actionbar_caption) + " for Android" + "\n" + MainActivity.shareUrl);
                    MainActivity.getInstance().startActivity(Intent.createChooser(intent, getResources().getString(R.string.e_string_Share)));
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.marketUri)));
                }
            });
            shareButton.setText(getResources().getString(R.string.e_string_Share));
            rateButton.setText(getResources().getString(R.string.e_string_fivestar));

            listView = (ListView) recommendView.findViewById(R.id.listview_recommend);
            items.clear();
            bindAdapter(listView);
            loadData(true);
        }
        else
        {
            // On later creations data that is already loaded is only reparsed and redisplayed
            // through message 1300; otherwise a new load starts.
            if ((listData != null) && (listData.length() > 0))
            {
                handler.sendEmptyMessage(1300);
            }
            else
                loadData(true);
        }

        // The reused view may still belong to the previous container. Android refuses to add a
        // view that already has a parent, so it is detached first.
        if (recommendView.getParent() != null)
        {
            ((ViewGroup)recommendView.getParent()).removeView(recommendView);
        }

        return recommendView;
    }
}
