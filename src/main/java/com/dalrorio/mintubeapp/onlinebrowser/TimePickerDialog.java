/*
 * Provides an abstract keypad dialog for entering a duration. Each key press appends to a digit
 * string. appendDigit splits that string from the right into seconds, minutes and hours, stores
 * them in secondsText, minutesText and hoursText, and shows them in timeView. Subclasses supply
 * the title and onTimeConfirmed, which runs on OK and reads those three strings. maxDigits, which
 * a subclass may change after onCreateView, decides whether seconds are used.
 */
package com.dalrorio.mintubeapp.onlinebrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import popular.tube.chi.song.player.R;

public abstract class TimePickerDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener,
        View.OnFocusChangeListener {

    // Units are scaled by 1000; dividing a product by secondUnit gives milliseconds
    protected static long secondUnit = 1000;
    /**
     * The values are secondUnit 1000, kiloSecondUnit 1000000, minuteUnit 60000000 and hourUnit
     * 3600000000. hourUnit is above the int maximum of 2147483647, so these must stay long.
     */
    protected static long kiloSecondUnit = 1000 * secondUnit;
    protected static long minuteUnit = 60 * kiloSecondUnit;
    protected static long hourUnit = 60 * minuteUnit;

    /**
     * Hold the latest split as strings of up to two characters; an empty string means that part
     * has no digits.
     */
    protected String hoursText = "";
    protected String minutesText = "";
    protected String secondsText = "";
    /**
     * Raw digits in entry order, never longer than maxDigits.
     */
    protected String digits = "";
    protected String displayText;
    protected int maxDigits = 6; //Number of digits: 6 for hh:mm:ss, 4 for hh:mm
    protected TextView timeView;
    /**
     * Captured in onCreateView so onFocusChange can restore it when a key loses focus.
     */
    protected int defaultTextColor;

    protected abstract void onTimeConfirmed();

    protected abstract int getTitleResId();

    /**
     * Returns the rightmost two characters: 1234 gives 34, 7 gives 7, and empty gives empty.
     */
    private String lastTwoDigits(String s) {

        if (s.length() == 0)
            return "";

        if (s.length() == 1)
            return s;
        else
            return s.substring(s.length() - 2);

    }

    /**
     * Returns all but the rightmost two characters: 1234 gives 12, and any string of two or fewer
     * characters gives empty.
     */
    private String dropLastTwoDigits(String s) {

        if (s.length() <= 1)
            return "";
        else
            return s.substring(0, s.length() - 2);

    }

    /**
     * Input that would take digits past maxDigits is ignored, so a two-digit key needs room for
     * both digits. Example with maxDigits 6: digits 13005 split into 05 seconds, 30 minutes and 1
     * hour, shown as "1h 30m 05s". With maxDigits 4, 130 shows as "1h 30m ".
     */
    private void appendDigit(String digit) {

        if (digits.length() + digit.length() > maxDigits)
            return;

        digits = digits.concat(digit);
        String temp = digits;

        //Split the digits from the right into seconds, minutes and hours
        displayText = "";
        // In hh:mm mode this block is skipped, so seconds stay empty and the last two digits
        // become minutes.
        if (maxDigits > 4) {
            secondsText = lastTwoDigits(temp);
            // These reference comparisons detect an empty part only because lastTwoDigits returns
            // the empty literal for empty input, and a non-empty result is never that literal.
            if (secondsText != "") {
                displayText = secondsText + "s";
            }
            temp = dropLastTwoDigits(temp);
        } else secondsText = "";

        minutesText = lastTwoDigits(temp);
        if (minutesText != "") {
            displayText = minutesText + "m " + displayText;
        }

        // Hours are the digits left of the minutes, at most two as maxDigits allows no more.
        hoursText = lastTwoDigits(dropLastTwoDigits(temp));
        if (hoursText != "") {
            displayText = hoursText + "h " + displayText;
        }

        timeView.setText(displayText);
    }


    /**
     * Drops one character, then calls appendDigit with an empty string, which adds nothing and
     * passes the length check, only to recompute the parts and redraw. With maxDigits 4, 130
     * becomes 13 and shows 13m. The 00 and 30 keys add two digits, but this removes one.
     */
    private void deleteLastDigit() {
        String temp = digits;
        if (!temp.isEmpty()) {
            digits = digits.substring(0, digits.length() - 1);
            appendDigit("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_time_picker, container);
        timeView = (TextView) rootView.findViewById(R.id.tim_pic_timetojump);

        TextView tv = (TextView) rootView.findViewById(R.id.tim_pic_title);
        tv.setText(getTitleResId());

        // Each keypad view gets this dialog as its click and focus listener, so onClick and
        // onFocusChange dispatch on the view id.
        rootView.findViewById(R.id.tim_pic_1).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_1).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_2).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_2).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_3).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_3).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_4).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_4).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_5).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_5).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_6).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_6).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_7).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_7).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_8).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_8).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_9).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_9).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_0).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_0).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_00).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_00).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_30).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_30).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_cancel).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_delete).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_delete).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_ok).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_ok).setOnFocusChangeListener(this);

        defaultTextColor = timeView.getCurrentTextColor();

        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        if (getDialog() != null) {
            // Width comes from a dimension resource and height wraps the content.
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.dialog_time_picker_width);
            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tim_pic_0:
                appendDigit("0");
                break;
            // 00 and 30 add two digits at once and are refused whole when fewer than two places
            // remain. With 123 entered and maxDigits 4, 30 is ignored while 0 is accepted.
            case R.id.tim_pic_00:
                appendDigit("00");
                break;
            case R.id.tim_pic_1:
                appendDigit("1");
                break;
            case R.id.tim_pic_2:
                appendDigit("2");
                break;
            case R.id.tim_pic_3:
                appendDigit("3");
                break;
            case R.id.tim_pic_4:
                appendDigit("4");
                break;
            case R.id.tim_pic_5:
                appendDigit("5");
                break;
            case R.id.tim_pic_6:
                appendDigit("6");
                break;
            case R.id.tim_pic_7:
                appendDigit("7");
                break;
            case R.id.tim_pic_8:
                appendDigit("8");
                break;
            case R.id.tim_pic_9:
                appendDigit("9");
                break;
            case R.id.tim_pic_30:
                appendDigit("30");
                break;
            case R.id.tim_pic_cancel:
                // Closes without calling onTimeConfirmed.
                dismiss();
                break;
            case R.id.tim_pic_delete:
                deleteLastDigit();
                break;
            case R.id.tim_pic_ok:
                // Closing is left to the subclass; SleepTimerDialog calls dismiss itself.
                onTimeConfirmed();
                break;
            default:
                break;
        }
    }

    /**
     * Every view registered in onCreateView must be a TextView or a subclass such as Button, or
     * this cast throws ClassCastException.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((TextView) v).setTextColor(hasFocus ? getResources().getColor(R.color.orange500) :
                defaultTextColor);
    }
}
