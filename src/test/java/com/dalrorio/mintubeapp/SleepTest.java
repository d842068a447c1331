/*
 * Tests the sleep timer. Menu item 4 opens a keypad dialog, and its keys build a time that is
 * shown in the dialog's time view. OK schedules an AlarmManager alarm at AppController.sleepTime
 * and puts the clock time in the menu title. Firing that alarm finishes the activity, clears
 * sleepTime and loads about:blank into the mini player's view. The alarm is read through
 * Robolectric's ShadowAlarmManager and the keypad through ShadowDialog.getLatestDialog().
 */
package com.dalrorio.mintubeapp;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dalrorio.mintubeapp.CustomVolley.AppController;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import popular.tube.chi.song.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SleepTest extends AppTest {

    /**
     * Looked up on each call, so every read sees the activity's alarm service as it is at that
     * moment.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Filled only by activity.onCreateOptionsMenu; menuTitle() needs that call first, and the last
     * test does without it because it never reads the title.
     */
    private final RoboMenu menu = new RoboMenu();

    private String menuTitle() {
        return menu.findItem(4).getTitle().toString();
    }

    private void open() {
        shadowOf(activity).clickMenuItem(4);
        idle();
    }

    /** Presses keys of the keypad, returning what it shows. */
    private String press(int... keys) {
        // Acts on the newest dialog, so open() must come first; keys are clicked in the order
        // given, then the time view is read back.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int key : keys) dialog.findViewById(key).performClick();
        return ((TextView) dialog.findViewById(R.id.tim_pic_timetojump)).getText().toString();
    }

    @Test
    public void keypadSetsTheTimerWhichStopsAndClosesTheApp() throws Exception {
        activity.onCreateOptionsMenu(menu);
        open();
        // Digits fill from the right: 1, 3, 0 make 130, shown as 1h 30m. Delete drops the last
        // digit, leaving 13, shown as 13m.
        assertEquals("1h 30m ", press(R.id.tim_pic_1, R.id.tim_pic_3, R.id.tim_pic_0));
        assertEquals("13m ", press(R.id.tim_pic_delete));
        // A two-digit key that would pass the four digits is ignored.
        assertEquals("1h 32m ", press(R.id.tim_pic_2, R.id.tim_pic_00));
        assertEquals("13m ", press(R.id.tim_pic_delete));
        // 13 plus the two digits of the 30 key make 1330; the 9 would be a fifth digit, so it is
        // dropped and 13h 30m stays.
        assertEquals("13h 30m ", press(R.id.tim_pic_30, R.id.tim_pic_9));
        long before = System.currentTimeMillis();
        press(R.id.tim_pic_ok);
        long after = System.currentTimeMillis();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        long at = alarms().peekNextScheduledAlarm().triggerAtTime;
        assertEquals(AppController.sleepTime.getTimeInMillis(), at);
        // The trigger must fall within 13h 30m of the press, but it may be up to a minute earlier
        // than that, so the scheduled time can be cut to the minute.
        assertTrue(at <= after + 13 * 3600000L + 30 * 60000L && at > before + 13 * 3600000L + 29 * 60000L);
        assertEquals("Sleep timer " + new SimpleDateFormat("HH:mm").format(AppController.sleepTime.getTime()), menuTitle());

        // Sends the alarm's PendingIntent by hand, as the alarm going off would.
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(AppController.sleepTime);
        assertEquals("about:blank", shadowOf(MiniPlayerView.getPlayerView()).getLastLoadedUrl());
    }

    @Test
    public void menuCancelsASetTimer() {
        activity.onCreateOptionsMenu(menu);
        open();
        press(R.id.tim_pic_5, R.id.tim_pic_ok);
        assertEquals(1, alarms().getScheduledAlarms().size());
        // While a timer is set, the same menu item cancels it instead of opening the keypad, and
        // the title loses its clock time.
        shadowOf(activity).clickMenuItem(4);
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals("Sleep timer", menuTitle());
    }

    @Test
    public void noTimerForNothingOrADayOrMore() {
        open();
        // OK with no digits entered schedules nothing; the asserts at the end cover this and the
        // next two attempts.
        press(R.id.tim_pic_ok);
        open();
        // 2, 4 and 00 make 2400, shown as 24h 00m; the 1 would be a fifth digit and is ignored. A
        // whole day is refused on OK.
        assertEquals("24h 00m ", press(R.id.tim_pic_2, R.id.tim_pic_4, R.id.tim_pic_00, R.id.tim_pic_1));
        press(R.id.tim_pic_ok);
        open();
        // Cancel closes the dialog even though 3m is entered.
        assertEquals("3m ", press(R.id.tim_pic_3, R.id.tim_pic_cancel));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppController.sleepTime);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
