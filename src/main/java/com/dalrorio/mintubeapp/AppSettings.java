package com.dalrorio.mintubeapp;

import com.dalrorio.mintubeapp.e.PlaylistEntry;
import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;

/**
 * The app's settings. Each server address defaults to the real service and can be pointed
 * elsewhere with the system property of the same name; the video API key has no default.
 */
public final class AppSettings {

    public static String youtubeApi() {
        return System.getProperty("youtubeApi", "https://www.googleapis.com/youtube/v3/");
    }

    public static String musicApi() {
        return System.getProperty("musicApi", "http://music.163.com/api/");
    }

    public static String chartsUrl() {
        return System.getProperty("chartsUrl", "http://charts.example/MyWeb/Top101/");
    }

    public static String catalogUrl() {
        return System.getProperty("catalogUrl", "https://catalog.example/MyWeb/");
    }

    public static String thumbnailUrl() {
        return System.getProperty("thumbnailUrl", "https://i.ytimg.com/vi/");
    }

    public static String apiKey() {
        return System.getProperty("apiKey", "");
    }

    /**
     * "Playlist 1", "Playlist 2", ...: the first such name that no saved playlist has.
     */
    public static String newPlaylistName() {
        for (int n = 1; ; n++) {
            String name = "Playlist " + n;
            boolean used = false;
            for (PlaylistEntry playlist : OnlineBrowserFragment.playlistSongs) {
                used |= playlist.getName().equals(name);
            }
            if (!used) return name;
        }
    }
}
