package com.dalrorio.mintubeapp.e;

/**
 * A song of the play queue or of the library's hot list; order is a favourite's place in its
 * list. Of the raw hot list's keyword, hit and rest fields nothing is read, so none is kept.
 */
public class QueueEntry {
    private final String videoId;
    private final String author;
    private final String title;
    private final String thumbnail;
    private boolean favorite;

    public String duration = "";
    public int order;

    public QueueEntry(String videoId, String author, String title, String thumbnail, String keyword, String hit, String rest) {
        this.videoId = videoId;
        this.author = author;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
