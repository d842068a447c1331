/*
 * Checks the singer views of the chart page. It covers a singer's top songs, shown in simplified
 * names and chosen by initial and region. It also covers a singer's albums and the album picker.
 * Last come new albums by area, including a change of area while an album request gets no reply.
 */
package com.dalrorio.mintubeapp;

import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import popular.tube.chi.song.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SingerTest extends AppTest {
    /**
     * The song list shared by the top-song and album modes; new albums use their own list.
     */
    private ListView songs;
    private Spinner names;

    @Before
    public void findViews() {
        songs = (ListView) MainActivity.chartPage.findViewById(R.id.Singer50View);
        names = (Spinner) MainActivity.chartPage.findViewById(R.id.SingerSpinnerName);
    }

    private String title() {
        return ((TextView) MainActivity.chartPage.findViewById(R.id.year_title)).getText().toString();
    }

    @Test
    public void singerTopSongsInSimplifiedNames() {
        MainActivity.chartPage.findViewById(R.id.singer_change).performClick();
        waitFor(() -> songs.getCount() == 6);
        // The bundled list names a singer twice and in traditional characters.
        assertEquals(3, names.getCount());
        assertEquals("陈奕迅", names.getAdapter().getItem(1));
        assertEquals("七里香", cell(songs, 0, "song"));
        assertEquals("周杰伦", cell(songs, 0, "artist"));
        assertEquals("东风破", cell(songs, 5, "song"));
        // setSelection is made without idling; the waitFor below runs the main looper for the
        // change.
        names.setSelection(2);
        waitFor(() -> songs.getCount() == 2);
        assertEquals("林俊杰", cell(songs, 0, "artist"));
        // An initial reads its own list for the region, and its singers' top songs load.
        select(R.id.SingerSpinnerPinyin, 3);
        waitFor(() -> names.getCount() == 2 && "蔡依林".equals(names.getAdapter().getItem(1)));
        waitFor(() -> "十年".equals(cell(songs, 0, "song")));
        names.setSelection(1);
        waitFor(() -> "说爱你".equals(cell(songs, 1, "song")));
        // Another region reads another bundled list; one with no list keeps the names shown.
        select(R.id.SingerSpinnerLocation, 3);
        waitFor(() -> "Ed Sheeran".equals(names.getAdapter().getItem(0)));
        waitFor(() -> "Shape of You".equals(cell(songs, 0, "song")));
        // Initial position 1 has no list in this region: the singers list empties, yet the spinner
        // keeps its three names.
        select(R.id.SingerSpinnerPinyin, 1);
        waitFor(() -> OnlineBrowserFragment.singers.isEmpty());
        assertEquals(3, names.getCount());
    }

    @Test
    public void singerAlbumsAndTheAlbumPicker() {
        // Album dates are taken from publish times, so the default zone is fixed to UTC to give
        // the same day on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        MainActivity.chartPage.findViewById(R.id.album_change).performClick();
        Button albums = (Button) MainActivity.chartPage.findViewById(R.id.SingerAlbumsButton);
        // The title names the first album, so waiting on it and the count ensures the album list
        // and its songs have both loaded.
        waitFor(() -> songs.getCount() == 3 && title().equals("Albums-七里香"));
        // The button label carries the number of albums the singer has.
        assertEquals("Albums (2)", albums.getText().toString());
        albums.performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Album dates are the publish times' days.
        assertEquals("2004.08.03  七里香", dialog.getItems()[0]);
        assertEquals(2, dialog.getItems().length);
        // Picking the second album changes the title at once, then loads that album's songs.
        dialog.clickOnItem(1);
        assertEquals("Albums-叶惠美", title());
        waitFor(() -> "以父之名".equals(cell(songs, 0, "song")));
        // Back to top songs and to albums: each reloads its own list.
        MainActivity.chartPage.findViewById(R.id.singer_change).performClick();
        waitFor(() -> songs.getCount() == 6);
        MainActivity.chartPage.findViewById(R.id.album_change).performClick();
        waitFor(() -> songs.getCount() == 3 && "七里香".equals(cell(songs, 0, "song")));
    }

    @Test
    public void newAlbumsByAreaAndTheAlbumPicker() throws Exception {
        MainActivity.chartPage.findViewById(R.id.new_change).performClick();
        ListView newSongs = (ListView) MainActivity.chartPage.findViewById(R.id.NewView);
        Button albums = (Button) MainActivity.chartPage.findViewById(R.id.NewAlbumsButton);
        waitFor(() -> newSongs.getCount() == 2 && title().equals("New albums-编号89757"));
        assertEquals("Albums (5)", albums.getText().toString());
        assertEquals("林俊杰", cell(newSongs, 0, "artist"));
        albums.performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picker items end with the album name and then its artist in brackets, each after two
        // spaces.
        assertEquals(true, dialog.getItems()[1].toString().endsWith("  七里香  [周杰伦]"));
        dialog.clickOnItem(1);
        assertEquals("New albums-七里香", title());
        waitFor(() -> newSongs.getCount() == 3 && "搁浅".equals(cell(newSongs, 2, "song")));
        select(R.id.NewSpinnerLocation, 1);
        waitFor(() -> title().equals("New albums-÷"));
        waitFor(() -> newSongs.getCount() == 3 && "Shape of You".equals(cell(newSongs, 0, "song")));
        assertEquals("Albums (3)", albums.getText().toString());
        // Another area is chosen at once while an album's songs are still loading.
        String musicApi = System.getProperty("musicApi");
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(5000);
            System.setProperty("musicApi", "http://localhost:" + silent.getLocalPort() + "/api/");
            albums.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // accept blocks, up to the 5 second timeout, until the app connects, so the request is
            // in flight before the area changes.
            Socket request = silent.accept();
            System.setProperty("musicApi", musicApi);
            long start = System.currentTimeMillis();
            // The area change must return within 3 seconds, even though the earlier request is
            // still open.
            select(R.id.NewSpinnerLocation, 0);
            assertTrue(System.currentTimeMillis() - start < 3000);
            // Closing the socket ends the open request, and the wait below checks that the first
            // area's list is shown again.
            request.close();
        }
        waitFor(() -> title().equals("New albums-编号89757") && newSongs.getCount() == 2);
    }
}
