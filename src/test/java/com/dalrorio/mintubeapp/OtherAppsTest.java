/*
 * Checks the other-apps page and the parsing behind it. The list is fetched from the web and kept
 * in default shared preferences under "mintube". It can also come from that cache or from a
 * bundled file. Its rows and its rate and share buttons start activities. Parsing item text also
 * chooses the recommendation that the player shows and taps.
 */
package com.dalrorio.mintubeapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dalrorio.mintubeapp.onlinebrowser.RecommendFragment;

import org.junit.Test;


import popular.tube.chi.song.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherAppsTest extends AppTest {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Each call takes the next intent the activity started from the shadow's queue, so the calls
     * must follow the clicks in the same order.
     */
    private String openedUri() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void listComesFromTheWebIsCachedAndOpensShares() {
        // Menu item 3 opens the other-apps page; idle lets the fragment attach before its list
        // view is looked up.
        shadowOf(activity).clickMenuItem(3);
        idle();
        ListView list = (ListView) RecommendFragment.recommendView.findViewById(R.id.listview_recommend);
        waitFor(() -> list.getCount() == 2);
        assertEquals("Other apps", activity.getActionBar().getTitle().toString());
        // After a successful fetch, the fetched list text is found in the preference, so later
        // loads can read it from there.
        assertTrue(prefs().getString("mintube", "").contains("Video Player"));
        shadowOf(list).performItemClick(1);
        assertEquals("market://details?id=com.example.album", openedUri());
        RecommendFragment.recommendView.findViewById(R.id.rateButton).performClick();
        assertEquals(MainActivity.marketUri, openedUri());
        RecommendFragment.recommendView.findViewById(R.id.shareButton).performClick();
        // Share starts a chooser, so the text is read from the intent that the chooser wraps.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(MainActivity.shareUrl));
    }

    @Test
    public void listComesFromTheCacheOrTheBundledFile() {
        // The cache holds one item. After listData is emptied, loadData gives a list of one, which
        // shows that the cached text was read.
        prefs().edit().putString("mintube", "<item>A,B,market://details?id=a,p,</item>").commit();
        RecommendFragment.listData = "";
        RecommendFragment.loadData(false);
        waitFor(() -> RecommendFragment.items.size() == 1);
        // No page for this banner: a 404 is not cached, and the bundled list is read.
        prefs().edit().clear().commit();
        MainActivity.bannerIndex = 1;
        RecommendFragment.listData = "";
        RecommendFragment.loadData(false);
        waitFor(() -> RecommendFragment.items.size() == 3);
        assertEquals(false, prefs().contains("mintube"));
    }

    @Test
    public void recommendationPrefersAppsNotInstalledAndOpensOnATap() {
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.example.musicplayer"));
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.example.lyrics"));
        MainActivity.recommendText = "";
        // Of four entries, the one without commas is dropped, leaving three. The only entry whose
        // link matches no installed package is the one recommended, and its two names, joined by a
        // space, become recommendText.
        RecommendFragment.parseItems("<item>音樂,Music,market://details?id=com.example.musicplayer,m.png,banner.png</item>"
                + "<item>歌詞,Lyrics,market://details?id=com.example.lyrics,l.png,banner.png</item>"
                + "<item>電台,Radio,https://radio.example/,r.png,banner.png</item>"
                + "<item>no commas</item>");
        assertEquals(3, RecommendFragment.items.size());
        assertEquals("1", RecommendFragment.items.get(0).get("install"));
        assertEquals("電台 Radio", MainActivity.recommendText);
        // AppTest nulls collapsedBitmap before each test, so a value here was set during this
        // parse.
        assertNotNull(MainActivity.collapsedBitmap);
        // A pause and resume runs the activity's resume step with the new recommendation in place
        // before its view is tapped.
        controller.pause().resume();
        activity.findViewById(R.id.recommend).performClick();
        assertEquals("https://radio.example/", openedUri());
    }

    @Test
    public void entriesCutShortAreDropped() {
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.example.musicplayer"));
        MainActivity.recommendText = "";
        // The last entry lacks the comma after its picture, then its closing tag.
        RecommendFragment.parseItems("<item>音樂,Music,market://details?id=com.example.musicplayer,m.png,banner.png</item>"
                + "<item>電台,Radio,https://radio.example/,r.png</item>");
        // The radio entry has only four fields and is dropped, so the installed app's entry, the
        // only one left, becomes the recommendation.
        assertEquals("音樂 Music", MainActivity.recommendText);
        // An entry that ends with a comma after its picture is kept, and text cut off inside an
        // item is dropped, leaving one item.
        RecommendFragment.parseItems("<item>電台,Radio,https://radio.example/,r.png,</item><item>歌詞,Lyr");
        assertEquals(1, RecommendFragment.items.size());
    }

    /**
     * Only the package name is filled in; the tests use these records just to mark packages as
     * installed.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }
}
