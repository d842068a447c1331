package com.dalrorio.mintubeapp.e;

/**
 * A saved playlist: its name and how many songs it holds.
 */
public class PlaylistEntry {
    private final String name;
    private final String songCount;

    public PlaylistEntry(String name, String songCount) {
        this.name = name;
        this.songCount = songCount;
    }

    public String getName() {
        return name;
    }

    public String getSongCount() {
        return songCount;
    }
}
