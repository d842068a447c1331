package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;

import com.dalrorio.mintubeapp.e.QueueEntry;

import java.util.ArrayList;

/**
 * Rows of the library's favourites, each with the handle that drags it to another place.
 */
public class FavoriteVideoAdapter extends HotVideoAdapter {

    public FavoriteVideoAdapter(Activity activity, ArrayList<QueueEntry> videos) {
        super(activity, videos);
    }

    @Override
    protected boolean showsHandle() {
        return true;
    }
}
