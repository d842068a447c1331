/*
 * Checks two pieces of app logic without starting the activity. One is how VideoEntry turns an ISO
 * 8601 duration and a view count into display text. The other is that AppHelper returns one
 * instance and keeps each setting under its own key, with its defaults.
 */
package com.dalrorio.mintubeapp;

import com.dalrorio.mintubeapp.CustomViews.AppHelper;
import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.e.VideoEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static VideoEntry video(String duration, String views) {
        return new VideoEntry("id", "", "title", "channel", duration, views);
    }

    @Test
    public void videoEntryFormatsDurationAndViews() {
        // Minutes and seconds are padded to two digits, and hours appear only when present,
        // unpadded. Text that is not in PT form is kept as given.
        assertEquals("04:24", video("PT4M24S", "0").getDuration());
        assertEquals("1:02:05", video("PT1H2M5S", "0").getDuration());
        assertEquals("03:00", video("PT3M", "0").getDuration());
        assertEquals("00:45", video("PT45S", "0").getDuration());
        assertEquals("3:45", video("3:45", "0").getDuration());
        // 2500000 shows as 2M, so millions are cut, not rounded; a count that is already text, or
        // is not a number, is kept unchanged.
        assertEquals("2M views", video("PT1S", "2500000").getViews());
        assertEquals("4K views", video("PT1S", "5000").getViews());
        assertEquals("900 views", video("PT1S", "900").getViews());
        assertEquals("1.2M views", video("PT1S", "1.2M views").getViews());
        assertEquals("many", video("PT1S", "many").getViews());
    }

    @Test
    public void appHelperKeepsEachSettingUnderItsKey() {
        AppHelper helper = AppHelper.getInstance(AppController.getInstance());
        assertSame(helper, AppHelper.getInstance(AppController.getInstance()));
        // Defaults before anything is set: speed 0 for any key, font size 20 and an empty install
        // date.
        assertEquals(0, helper.getLyricSpeed("abc"));
        assertEquals(20, helper.getLyricFontSize());
        assertEquals("", helper.getInstallDate());
        helper.setLyricSpeed("abc", 5);
        helper.setLyricFontSize(24);
        helper.setPositionX(3);
        helper.setPositionY(7);
        helper.setInstallDate("2026-12-16");
        assertEquals(5, helper.getLyricSpeed("abc"));
        // Speeds are stored per key, so setting one for "abc" leaves "xyz" at its default of 0.
        assertEquals(0, helper.getLyricSpeed("xyz"));
        assertEquals(24, helper.getLyricFontSize());
        assertEquals(3, helper.getPositionX());
        assertEquals(7, helper.getPositionY());
        assertEquals("2026-12-16", helper.getInstallDate());
    }
}
