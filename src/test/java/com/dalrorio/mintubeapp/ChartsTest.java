/*
 * Checks the chart page against the fixed data the test server serves: the weekly chart per site
 * and country, the web source with its cache and its bundled fallback, the year-end charts, and
 * the search a chart row starts. Most tests first wait for the starting chart to reach its full
 * five rows, because AppTest only waits until it is non-empty and a selection made earlier would
 * race that load.
 */
package com.dalrorio.mintubeapp;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import popular.tube.chi.song.player.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChartsTest extends AppTest {
    private ListView top;

    @Before
    public void findChart() {
        top = (ListView) MainActivity.chartPage.findViewById(R.id.topView);
    }

    @Test
    public void weeklyChartFollowsSiteAndCountry() {
        waitFor(() -> top.getCount() == 5);
        assertEquals("Human", cell(top, 1, "song"));
        // Site position 1 gives a three-row chart that has no country choice, so the country
        // spinner is made invisible; site position 2 shows it again.
        select(R.id.SpinnerWebSite, 1);
        waitFor(() -> top.getCount() == 3);
        assertEquals("That's What I Like", cell(top, 0, "song"));
        assertEquals(View.INVISIBLE, MainActivity.chartPage.findViewById(R.id.SpinnerCoutry).getVisibility());
        select(R.id.SpinnerWebSite, 2);
        // The wait needs both the count and the first song, so it ends only once the site 2 chart
        // has replaced the one shown before.
        waitFor(() -> top.getCount() == 2 && "Despacito".equals(cell(top, 0, "song")));
        assertEquals(View.VISIBLE, MainActivity.chartPage.findViewById(R.id.SpinnerCoutry).getVisibility());
        select(R.id.SpinnerCoutry, 1);
        waitFor(() -> "Human".equals(cell(top, 0, "song")));
        assertEquals("Rag'n'Bone Man", cell(top, 0, "artist"));
    }

    @Test
    public void webChartIsFetchedCachedAndFallsBackToTheBundledOne() {
        waitFor(() -> top.getCount() == 5);
        // sourceMode is static and AppTest resets it to "0" before each test; setting "1" here
        // applies to the next selection.
        OnlineBrowserFragment.sourceMode = "1";
        select(R.id.SpinnerWebSite, 1);
        waitFor(() -> "Bad and Boujee".equals(cell(top, 0, "song")));
        // The web has no chart for site 2, so the bundled one shows.
        select(R.id.SpinnerWebSite, 2);
        waitFor(() -> "Despacito".equals(cell(top, 0, "song")));
        // Site 1 comes from the cache, even from bundled mode.
        OnlineBrowserFragment.sourceMode = "0";
        select(R.id.SpinnerWebSite, 1);
        waitFor(() -> "Bad and Boujee".equals(cell(top, 0, "song")));
    }

    @Test
    public void yearEndChartsByCategoryAndYear() {
        // Year-end mode uses its own list and spinners; the category spinner was already filled
        // while the app started.
        MainActivity.chartPage.findViewById(R.id.year_change).performClick();
        ListView year = (ListView) MainActivity.chartPage.findViewById(R.id.yearView);
        Spinner years = (Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerYear);
        assertEquals("Year-end charts", ((TextView) MainActivity.chartPage.findViewById(R.id.year_title)).getText().toString());
        waitFor(() -> year.getCount() == 5);
        // The category and year menus come from the server's year data; position 1 of the year
        // spinner is 2016, the year selected further on.
        assertEquals(2, ((Spinner) MainActivity.chartPage.findViewById(R.id.YearSpinnerCheat)).getCount());
        assertEquals("2016", years.getAdapter().getItem(1));
        // A song is cut at "(", an artist at "&" and at "feat".
        assertEquals("Despacito", cell(year, 1, "song"));
        assertEquals("Luis Fonsi", cell(year, 1, "artist"));
        // Each selection reloads the year list, which the row counts trace: 5 at the start, 4 for
        // the second year, 3 for the second category.
        select(R.id.YearSpinnerYear, 1);
        waitFor(() -> year.getCount() == 4);
        assertEquals("Drake", cell(year, 2, "artist"));
        select(R.id.YearSpinnerCheat, 1);
        waitFor(() -> year.getCount() == 3);
        assertEquals("Castle on the Hill", cell(year, 1, "song"));
    }

    @Test
    public void chartRowSearchesItsSongArtistOrBoth() {
        waitFor(() -> top.getCount() == 5);
        // A tap on a row opens a chooser: item 1 is the artist, and item 2 joins song and artist
        // with a space, moves the pager to page 1 and runs that search.
        top.performItemClick(null, 0, 0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Ed Sheeran", dialog.getItems()[1]);
        dialog.clickOnItem(2);
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertEquals("Shape of You Ed Sheeran", ((EditText) MainActivity.searchPage.findViewById(R.id.editSearch)).getText().toString());
        waitFor(() -> OnlineBrowserFragment.searchResults.size() == 1);
        assertEquals("ShapeOfYou1", OnlineBrowserFragment.searchResults.get(0).getId());
    }
}
