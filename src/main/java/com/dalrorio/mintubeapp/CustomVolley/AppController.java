/*
 * Holds app-wide state and sets up shared services when the process starts. onCreate stores the
 * Application for the static getInstance accessor, configures the global image loader and then
 * passes the application to AppHelper. loadItemsFromRaw reads a bundled raw text resource of
 * <item> records into a caller's list of QueueEntry objects. It skips keywords listed in
 * MainActivity and registers each added entry's author there. sleepTime is written by
 * SleepTimerDialog.setSleepAlarm and read when that dialog shows the chosen time.
 */
package com.dalrorio.mintubeapp.CustomVolley;

import android.app.Application;

import com.dalrorio.mintubeapp.CustomViews.AppHelper;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.e.QueueEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import popular.tube.chi.song.player.R;

public class AppController extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null to any caller that runs earlier.
     */
    private static AppController instance;

    public static int loadCount=0;
    public static int maxLoad;
    /**
     * Holds the pending sleep alarm time, or null once the alarm has been cancelled through a null
     * setSleepAlarm call.
     */
    public static Calendar sleepTime;


    public static synchronized AppController getInstance() {
        return instance;
    }


    /**
     * Returns true when reading finishes, even if a record lacks one of its seven commas; that
     * only stops parsing and keeps the entries added so far. Returns false on any exception. An
     * unknown resource name causes one, because getIdentifier gives 0 and openRawResource throws.
     * An <item> with no </item> also causes one, because substring then gets -1.
     */
    public static boolean loadItemsFromRaw(ArrayList<QueueEntry> list, String srcName) {
        InputStream is = null;
        String temp = "";
        Boolean appendItem = false;
        try
        {
            is = getInstance().getResources().openRawResource(
                    getInstance().getResources().getIdentifier(srcName, "raw", getInstance().getPackageName()));
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String newLine;
            //parse items
            while ((newLine = br.readLine()) != null ) {
                temp += newLine;
                if(!newLine.contains("<item>")) continue;
                // The list is cleared only when the first record appears, so a resource with no
                // records leaves the caller's list as it was.
                if(appendItem == false) {
                    list.clear();
                    appendItem = true;
                }
                int iStart = temp.indexOf("<item>");
                if(iStart == -1) break;
                // Example: <item>1,abc,My Song,Singer,thumb.jpg,pop,42,extra</item> gives favorite
                // 1, id abc, title My Song, author Singer, thumbnail thumb.jpg, keyword pop and
                // hit 42, with extra passed last to QueueEntry. Each field ends at the next comma,
                // so a comma inside a title shifts every later field.
                String videoEntryStr = temp.substring(iStart + "<item>".length());
                videoEntryStr = videoEntryStr.substring(0,videoEntryStr.indexOf("</item>"));
                //get Favorite
                int tmpIndex = videoEntryStr.indexOf(",");
                if(tmpIndex == -1) break;
                String favorite = videoEntryStr.substring(0,tmpIndex);
                videoEntryStr = videoEntryStr.substring(tmpIndex + ",".length());
                //get id
                tmpIndex = videoEntryStr.indexOf(",");
                if(tmpIndex == -1) break;
                String id = videoEntryStr.substring(0,tmpIndex);
                videoEntryStr = videoEntryStr.substring(tmpIndex + ",".length());
                //get Title
                tmpIndex = videoEntryStr.indexOf(",");
                if(tmpIndex == -1) break;
                String title = videoEntryStr.substring(0,tmpIndex);
                videoEntryStr = videoEntryStr.substring(tmpIndex + ",".length());
                //get Author
                tmpIndex = videoEntryStr.indexOf(",");
                if(tmpIndex == -1) break;
                String author = videoEntryStr.substring(0,tmpIndex);
                videoEntryStr = videoEntryStr.substring(tmpIndex + ",".length());
                //get Thumbnail
                tmpIndex = videoEntryStr.indexOf(",");
                if(tmpIndex == -1) break;
                String thumbnail = videoEntryStr.substring(0,tmpIndex);
                videoEntryStr = videoEntryStr.substring(tmpIndex + ",".length());
                //get Keyword
                tmpIndex = videoEntryStr.indexOf(",");
                if(tmpIndex == -1) break;
                String keyword = videoEntryStr.substring(0,tmpIndex);
                videoEntryStr = videoEntryStr.substring(tmpIndex + ",".length());
                //get hit
                tmpIndex = videoEntryStr.indexOf(",");
                if(tmpIndex == -1) break;
                String hit = videoEntryStr.substring(0,tmpIndex);
                videoEntryStr = videoEntryStr.substring(tmpIndex + ",".length());
                // Records whose keyword is found in MainActivity.keywordResult are parsed but not
                // added.
                if(MainActivity.keywordResult.indexOf(keyword)==-1) {
                    QueueEntry it = new QueueEntry(id,author,title,thumbnail,keyword, hit, videoEntryStr);
                    // Only the exact text 1 marks a favorite; any other value clears the flag.
                    if(favorite.equals("1")) it.setFavorite(true);
                    else it.setFavorite(false);
                    list.add(it);
                    MainActivity.addArtistOnce(author);
                }
                temp = "";
            }
            br.close();
            isr.close();
            is.close();
            return true;
        } catch (Exception e) {
            // A failed entry skips the closes above, so the stream is closed here.
            try { if (is != null) is.close(); } catch (Exception e2) {}
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for AppHelper.getInstance and every later caller.
        instance = this;
        // Images are cached in memory but not on disk, and the thumbnail drawable shows while each
        // image loads. ImageLoader.init configures the library-wide singleton, so later display
        // calls use these defaults.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheOnDisk(false);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.showImageOnLoading(R.drawable.thumbnail);
        configBuilder.defaultDisplayImageOptions(optionsBuilder.build());
        ImageLoader.getInstance().init(configBuilder.build());
        AppHelper.getInstance(instance);
    }
}
