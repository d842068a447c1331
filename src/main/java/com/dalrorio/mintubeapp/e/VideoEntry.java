/*
 * Holds one video's display data. The constructor converts two of its inputs: an ISO 8601 duration
 * becomes clock text, and a raw view count becomes a short count followed by the localized views
 * word. The other fields are stored as given.
 */
package com.dalrorio.mintubeapp.e;

import com.dalrorio.mintubeapp.CustomVolley.AppController;

import popular.tube.chi.song.player.R;

public class VideoEntry {
    private String id;
    private String author;
    private String title;
    private String thumbnail;
    private String duration;
    private String views;

    public int index;

    public VideoEntry(String id,String author, String title, String thumbnail, String duration, String views) {
        this.id = id;
        this.author = author;
        this.title = title;
        this.thumbnail=thumbnail;
        //Rebuild ISO 8601 duration (PT#H#M#S) to h:mm:ss
        if(duration.indexOf("PT")!=-1) { // if ISO 8601 duration
            // Example: PT1H2M5S loses PT and S to give 1H2M5, then yields hour 1:, minute 02:
            // after padding and second 05, so 1:02:05. PT45S becomes 00:45 and PT3M becomes 03:00.
            // Text without PT is stored unchanged.
            duration = duration.replaceAll("PT", "");
            duration = duration.replaceAll("S", "");
            String text = "";
            String hour = "";
            String min = "";
            String sec;
            int pos = duration.indexOf("H");
            if (pos == -1)
                hour="";
            else {
                hour=duration.substring(0, pos);
                hour+=":";
                duration = duration.substring(pos + 1);
            }
            pos = duration.indexOf("M");
            if (pos == -1)
                min="00:";
            else {
                min=duration.substring(0, pos);
                min+=":";
                duration = duration.substring(pos + 1);
                if(min.length()==2) min="0" + min;
            }
            sec = duration;
            if(sec.length()==1) sec= "0" + sec;
            if(sec.length()==0) sec="00" + sec;
            if(hour.length()==0) hour=min;
            else hour+=min;
            text =hour+sec;
            duration = text;
        }
        this.duration = duration;

        try {
            // Text that already contains the views word is kept. Otherwise it must parse as a
            // long, or the caught exception leaves it as given.
            if(views.indexOf(AppController.getInstance().getString(R.string.e_views)) == -1) {
                long v = Long.valueOf(views);
                // Divides by 1048576 and 1024, so 2500000 gives 2M and 5000 gives 4K, while counts
                // under 1024 stay as they are.
                long m = v / 1048576;
                long k = v / 1024;
                if(m != 0) { views = m + "M"; }
                else if(k != 0) { views = k + "K"; }
                else views = v + "";
                views += " " + AppController.getInstance().getString(R.string.e_views);
            }
        } catch (Exception e) {

        }
        this.views = views;
        this.index = 0;
    }

    public String getThumbnail() { return thumbnail; }

    public String getDuration() {  return duration;    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getViews() { return views; }
}
