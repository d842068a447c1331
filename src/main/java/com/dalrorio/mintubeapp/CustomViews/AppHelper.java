/*
 * Stores the app's lyric and position settings as key-value pairs in the default
 * SharedPreferences, each setter writing one key with apply() and each getter reading it back with
 * a fixed default. All instances share one static prefs handle; getInstance() is the usual way in
 * and reuses the first instance it built.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppHelper
{

    /**
     * Static, so each AppHelper constructed replaces the prefs every instance reads and writes.
     */
    private static SharedPreferences        prefs;
    private static AppHelper                instance;
    
    public AppHelper(Context context) 
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final AppHelper getInstance(Context context) 
    {
        if (instance == null) {
            // Uses the application context, so the cached instance does not hold an activity.
            instance = new AppHelper(context.getApplicationContext());
        }

        return instance;
    }


    public void setLyricSpeed(String string, int value) 
    {
        SharedPreferences.Editor editor = prefs.edit();
        // One key per caller string: "abc" is stored under "lyric_speed_abc" and reads back 0
        // until set.
        editor.putInt("lyric_speed_" + string, value);
        editor.apply();
    }
    
    public final int getLyricSpeed(String string) 
    {
        return (prefs.getInt("lyric_speed_" + string, 0));
    }


    public void setLyricFontSize(int value) 
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lyric_font_size", value);
        editor.apply();
    }
    
    public final int getLyricFontSize() 
    {
        // Returns 20 until a font size has been saved.
        return (prefs.getInt("lyric_font_size", 20));
    }
    
    public void setPositionX(int value) 
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("position_x", value);
        editor.apply();
    }
    
    public final int getPositionX() 
    {
        return (prefs.getInt("position_x", 0));
    }
    
    public void setPositionY(int value) 
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("positon_y", value);
        editor.apply();
    }
    
    public final int getPositionY() 
    {
        return (prefs.getInt("positon_y", 0));
    }
    
    public void setInstallDate(String string) 
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("strInstallDate", string);
        editor.apply();
    }
    
    public final String getInstallDate() {
        return (prefs.getString("strInstallDate", ""));
    }
}
