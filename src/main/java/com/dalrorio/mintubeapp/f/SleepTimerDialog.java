/*
 * Turns the keypad time picker into a sleep timer limited to hours and minutes. On OK the entered
 * delay becomes a clock time. setSleepAlarm schedules a wake-up broadcast for that time, records
 * it in AppController.sleepTime and has MainActivity refresh its sleep menu title. Passing null
 * cancels the alarm instead.
 */
package com.dalrorio.mintubeapp.f;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.onlinebrowser.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import popular.tube.chi.song.player.R;

public class SleepTimerDialog extends TimePickerDialog {

    protected static long oneDayMillis = 24 * 60 * 60 * 1000; //One day Millis

    public static void setSleepAlarm(Calendar calendar) {
        AlarmManager alarmManager = (AlarmManager) AppController.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("momo.ez.songs.popular.SleepIntent");
        // Request code 0, the fixed action and FLAG_UPDATE_CURRENT make every call match the same
        // PendingIntent. A new set therefore replaces the earlier alarm, and cancel finds it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (calendar != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
        AppController.sleepTime = calendar;
        MainActivity.getInstance().refreshSleepMenuTitle();
    }

    public static SleepTimerDialog newInstance(int theme) {

        SleepTimerDialog dialog = new SleepTimerDialog();
        Bundle args = new Bundle();
        args.putInt("theme", theme);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Set after super.onCreateView, so the keypad accepts only hhmm and appendDigit never
        // fills seconds.
        maxDigits = 4;

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
    }

    @Override
    protected void onTimeConfirmed() {
        // Example: 1 hour and 30 minutes gives 3600000000 + 1800000000 = 5400000000, which divided
        // by 1000 is 5400000 ms, or 90 minutes.
        long millis = (hoursText.equals("") ? 0 : Long.parseLong(hoursText) * hourUnit) + (minutesText.equals("") ? 0 : Long.parseLong(minutesText) * minuteUnit);
        millis = millis/secondUnit; //Scale the units back to milliseconds
        // A delay of zero or of a full day or more schedules nothing, such as 99 hours, yet the
        // dialog still closes below.
        if(millis < oneDayMillis && millis > 0) {
            Calendar sleepTime = Calendar.getInstance();
            sleepTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + millis);
            // Seconds are zeroed, so the alarm fires at the start of the target minute, up to just
            // under a minute before now plus the delay.
            sleepTime.set(Calendar.SECOND, 0);
            setSleepAlarm(sleepTime);
            Toast.makeText(MainActivity.getInstance(),
                    MainActivity.getInstance().getString(R.string.sleep_title)+ " " +
                            new SimpleDateFormat("HH:mm")
                                    .format(AppController.sleepTime.getTime()), Toast.LENGTH_LONG).show();
        }
        dismiss();
    }

    @Override
    protected int getTitleResId() {
        return R.string.sleep_title;
    }
}
