/*
 * Binds a list of queue entries to rows that show a 1-based number, title, author, duration and a
 * thumbnail fetched by a URL built from the video id. The remove control is hidden in every
 * created row, and subclasses choose through showsHandle whether the drag handle shows. The
 * adapter reads the list it was given, so changes to that list appear only after a notify call.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrorio.mintubeapp.AppSettings;
import com.dalrorio.mintubeapp.e.QueueEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import popular.tube.chi.song.player.R;

/**
 * Rows of the library's hot list: number, title, author, duration and thumbnail.
 */
public class HotVideoAdapter extends RecyclerView.Adapter<HotVideoAdapter.VideoViewHolder> {
    private final ArrayList<QueueEntry> videos;

    public HotVideoAdapter(Activity activity, ArrayList<QueueEntry> videos) {
        // The list is held, not copied, and the activity argument is not kept.
        this.videos = videos;
    }

    /** Whether rows show their drag handle. */
    protected boolean showsHandle() {
        return false;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_queue2, null);
        v.findViewById(R.id.item_remove).setVisibility(View.GONE);
        // The handle is decided once per created row, because it depends only on the class and not
        // on the position.
        v.findViewById(R.id.item_move).setVisibility(showsHandle() ? View.VISIBLE : View.GONE);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        QueueEntry video = videos.get(position);
        // Numbers start at 1: position 0 shows "1", position 4 shows "5".
        holder.numberView.setText((position + 1) + "");
        holder.titleView.setText(video.getTitle());
        holder.artistView.setText(video.getAuthor());
        holder.durationView.setText(video.duration);
        // The address is the base URL, then the video id, then a fixed file name: id abc gives the
        // base followed by "abc/mqdefault.jpg".
        ImageLoader.getInstance().displayImage(AppSettings.thumbnailUrl() + video.getVideoId() + "/mqdefault.jpg", holder.thumbnailView);
    }

    /**
     * Looks up the row's views once, so binding does not search the layout every time.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        final TextView numberView, titleView, artistView, durationView;
        final ImageView thumbnailView;

        VideoViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.item_number);
            titleView = (TextView) itemView.findViewById(R.id.song_title);
            artistView = (TextView) itemView.findViewById(R.id.song_artist);
            durationView = (TextView) itemView.findViewById(R.id.song_duration);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
