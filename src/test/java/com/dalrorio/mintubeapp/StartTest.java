package com.dalrorio.mintubeapp;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import popular.tube.chi.song.player.R;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void opensOnTheChartsTab() {
        assertEquals(4, MainActivity.tabLayout.getChildCount());
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        assertEquals("Weekly charts", ((TextView) MainActivity.chartPage.findViewById(R.id.year_title)).getText().toString());
        assertEquals(View.VISIBLE, MainActivity.chartPage.findViewById(R.id.Top100Layout).getVisibility());
        ListView top = (ListView) MainActivity.chartPage.findViewById(R.id.topView);
        waitFor(() -> top.getCount() == 5);
    }
}
