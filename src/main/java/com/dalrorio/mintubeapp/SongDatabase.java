/*
 * Keeps the app's lists in a SQLite file with four tables. The queue is keyed by video id with an
 * index for play order, playlists are keyed by name, playlist songs carry their playlist's name
 * and a position, and the favourite table holds each favourite's position. Each load method clears
 * the list it is given and refills it from one query. Write methods get the writable database on
 * each call. deletePlaylist and deletePlaylistSongs each clear one table, so both are needed to
 * remove a playlist with its songs.
 */
package com.dalrorio.mintubeapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrorio.mintubeapp.e.PlaylistEntry;
import com.dalrorio.mintubeapp.e.VideoEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the play queue, the saved playlists with their songs, and the order of the favourites.
 */
public class SongDatabase extends SQLiteOpenHelper {

    public SongDatabase(Context context) {
        // Version 1; onCreate builds the tables only when the file is first created.
        super(context, "songs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // video_id is the primary key, so the queue holds each video once; idx gives its order.
        db.execSQL("CREATE TABLE queue (video_id TEXT PRIMARY KEY, author TEXT, title TEXT, thumbnail TEXT, url TEXT, duration TEXT, views TEXT, idx INTEGER)");
        db.execSQL("CREATE TABLE playlist (name TEXT PRIMARY KEY, count TEXT, type TEXT)");
        // This table has no key, so adding the same song twice to a playlist stores two rows.
        db.execSQL("CREATE TABLE playlist_song (playlist TEXT, video_id TEXT, title TEXT, author TEXT, duration TEXT, url TEXT, views TEXT, thumbnail TEXT, ord INTEGER)");
        db.execSQL("CREATE TABLE favorite (video_id TEXT PRIMARY KEY, ord INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds a song to the queue, or replaces the one with the same id. */
    public void addSong(String videoId, String author, String title, String thumbnail, String url, String duration, String views, int index) {
        ContentValues values = new ContentValues();
        values.put("video_id", videoId);
        values.put("author", author);
        values.put("title", title);
        values.put("thumbnail", thumbnail);
        values.put("url", url);
        values.put("duration", duration);
        values.put("views", views);
        values.put("idx", index);
        // CONFLICT_REPLACE removes the row with the same id and inserts this one, so re-adding a
        // queued song updates its fields and index.
        getWritableDatabase().insertWithOnConflict("queue", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeSong(String videoId) {
        // Deleting an id that is not in the queue changes nothing.
        getWritableDatabase().delete("queue", "video_id = ?", new String[]{videoId});
    }

    public void updateQueueOrder(String videoId, int index) {
        ContentValues values = new ContentValues();
        values.put("idx", index);
        // Only an existing row changes; an unknown id updates nothing.
        getWritableDatabase().update("queue", values, "video_id = ?", new String[]{videoId});
    }

    /** Fills songs with the queue in its order and returns the last index used, 0 when empty. */
    public int loadQueue(ArrayList<VideoEntry> songs) {
        songs.clear();
        int last = 0;
        // Rows come in ascending idx, so the list's order is the play order.
        Cursor c = getReadableDatabase().rawQuery("SELECT video_id, author, title, thumbnail, duration, views, idx FROM queue ORDER BY idx", null);
        while (c.moveToNext()) {
            VideoEntry entry = new VideoEntry(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5));
            entry.index = c.getInt(6);
            // The highest idx seen is returned so that new songs can be numbered after it: indexes
            // 3, 5 and 9 return 9.
            last = Math.max(last, entry.index);
            songs.add(entry);
        }
        c.close();
        return last;
    }

    public void updateOrder(String videoId, int order) {
        ContentValues values = new ContentValues();
        values.put("video_id", videoId);
        values.put("ord", order);
        // Insert-or-replace: the first call for a video adds its row, and later calls overwrite
        // its position.
        getWritableDatabase().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The saved order of each favourite, by video id. */
    public HashMap<String, Integer> loadOrders() {
        HashMap<String, Integer> orders = new HashMap<String, Integer>();
        Cursor c = getReadableDatabase().rawQuery("SELECT video_id, ord FROM favorite", null);
        while (c.moveToNext()) {
            // A video with no row gets no key, so a lookup for it returns null.
            orders.put(c.getString(0), c.getInt(1));
        }
        c.close();
        return orders;
    }

    public void addPlaylist(String name, String count, String type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("count", count);
        values.put("type", type);
        // Saving under an existing name deletes the old row and inserts a new one, so the playlist
        // gets new count and type values and a new rowid that sorts it as newest.
        getWritableDatabase().insertWithOnConflict("playlist", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Fills playlists with the saved playlists, newest first. */
    public void loadPlaylists(ArrayList<PlaylistEntry> playlists) {
        playlists.clear();
        // Descending rowid lists the most recently inserted playlist first.
        Cursor c = getReadableDatabase().rawQuery("SELECT name, count FROM playlist ORDER BY rowid DESC", null);
        while (c.moveToNext()) {
            playlists.add(new PlaylistEntry(c.getString(0), c.getString(1)));
        }
        c.close();
    }

    public void deletePlaylist(String name) {
        getWritableDatabase().delete("playlist", "name = ?", new String[]{name});
    }

    public void addPlaylistSong(String playlist, String videoId, String title, String author, String duration, String url, String views, String thumbnail, int order) {
        ContentValues values = new ContentValues();
        values.put("playlist", playlist);
        values.put("video_id", videoId);
        values.put("title", title);
        values.put("author", author);
        values.put("duration", duration);
        values.put("url", url);
        values.put("views", views);
        values.put("thumbnail", thumbnail);
        values.put("ord", order);
        // A plain insert with no conflict handling, since the table has no key.
        getWritableDatabase().insert("playlist_song", null, values);
    }

    /** Replaces the entries of songs with the songs of the playlist, in their order. */
    public void loadPlaylistSongs(String playlist, ArrayList<VideoEntry> songs) {
        songs.clear();
        // The playlist name is bound as an argument, and rows sort by ord within that playlist.
        Cursor c = getReadableDatabase().rawQuery("SELECT video_id, author, title, thumbnail, duration, views FROM playlist_song WHERE playlist = ? ORDER BY ord", new String[]{playlist});
        while (c.moveToNext()) {
            songs.add(new VideoEntry(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        }
        c.close();
    }

    public void deletePlaylistSongs(String playlist) {
        // Removes every song row stored under that playlist name.
        getWritableDatabase().delete("playlist_song", "playlist = ?", new String[]{playlist});
    }
}
