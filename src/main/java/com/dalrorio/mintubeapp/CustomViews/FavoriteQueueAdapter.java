/*
 * Shows the favorite list kept in the static OnlineBrowserFragment.queueSongs as RecyclerView rows
 * and colours the song now playing green, judged against MainActivity.queueSongs at
 * MainActivity.currentIndex. Tapping a row copies the whole list into MainActivity.queueSongs as
 * QueueEntry objects and moves the web player view into the full-screen container. It then starts
 * playback at the tapped position. The remove button deletes the song from both the list and
 * MainActivity.songDatabase, then refreshes the search and queue adapters. Both adapters read and
 * write the same static fields of MainActivity and OnlineBrowserFragment, so a change made here is
 * seen by them on their next bind.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrorio.mintubeapp.AppSettings;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.MiniPlayerView;
import com.dalrorio.mintubeapp.e.QueueEntry;
import com.dalrorio.mintubeapp.e.VideoEntry;
import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import popular.tube.chi.song.player.R;

/**
 * The constructor keeps only the Activity, which is used for Toasts; rows are always read from
 * OnlineBrowserFragment.queueSongs.
 */
public class FavoriteQueueAdapter extends RecyclerView.Adapter implements QueueAdapterMarker {
    private Activity activity;

    public FavoriteQueueAdapter(Activity a, List<VideoEntry> songs) {
        activity = a;

    }

    /**
     * Fills one row from OnlineBrowserFragment.queueSongs at the given position; the number shown
     * is 1-based, so position 0 shows "1".
     */
    public void bindItem(FavoriteViewHolder holder, int position) {
        VideoEntry song = OnlineBrowserFragment.queueSongs .get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getThumbnail());
        holder.numberView.setText((position + 1) + "");
        holder.subtitleView.setText(song.getThumbnail());
        holder.durationView.setText(song.getDuration());
        String imageUrl = "";

        // The thumbnail URL is AppSettings.thumbnailUrl() followed by the video id and
        // "/mqdefault.jpg"; any exception here is swallowed, and the row is bound without a new
        // image.
        try{
            imageUrl = AppSettings.thumbnailUrl() + song.getId() + "/mqdefault.jpg";
            ImageLoader.getInstance().displayImage(imageUrl, holder.thumbnailView);
        }
        catch (Exception e){

        }

        // Highlight the song that is currently playing
        try{
            // A row is green (0, 230, 118) only when its id equals the video id of the play-queue
            // entry at currentIndex. An empty queue or a currentIndex of -1 throws into the catch,
            // which paints the row white, so a recycled row never keeps a stale green.
            if(MainActivity.queueSongs.get(MainActivity.currentIndex).getVideoId().equals(song.getId())){
                holder.titleView.setTextColor(Color.rgb(0, 230, 118));
                holder.artistView.setTextColor(Color.rgb(0, 230, 118));
            }
            else {
                holder.titleView.setTextColor(Color.rgb(255, 255, 255));
                holder.artistView.setTextColor(Color.rgb(255, 255, 255));
            }
        }
        catch (Exception e){
            holder.titleView.setTextColor(Color.rgb(255, 255, 255));
            holder.artistView.setTextColor(Color.rgb(255, 255, 255));
        }
        refreshItem(holder, position);
    }

    @Override
    public int getItemCount() {
        if (OnlineBrowserFragment.queueSongs != null) {
            return OnlineBrowserFragment.queueSongs.size();
        }

        return 0;
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // Each row is inflated from item_favorite_queue2 and wrapped in a FavoriteViewHolder that
        // looks up its child views once.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_favorite_queue2, null);

        FavoriteViewHolder holder = new FavoriteViewHolder(v);

        return holder;
    }

    private void refreshItem(FavoriteViewHolder holder, int position) {

    }

    public void onItemMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FavoriteViewHolder holder = (FavoriteViewHolder) viewHolder;

        bindItem(holder, position);
    }

    /**
     * Caches the row views and handles taps. artistView and subtitleView are both looked up by
     * R.id.song_artist, so they hold the same TextView.
     */
    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected TextView numberView;
        protected TextView subtitleView;
        protected TextView durationView;
        protected ImageView thumbnailView, removeButton;
        public FavoriteViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.song_title);
            artistView = (TextView) itemView.findViewById(R.id.song_artist);
            numberView = (TextView) itemView.findViewById(R.id.item_number);
            subtitleView = (TextView) itemView.findViewById(R.id.song_artist);
            durationView = (TextView) itemView.findViewById(R.id.song_duration);;
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);

            removeButton = (ImageView) itemView.findViewById(R.id.item_remove);
            // The current adapter position is passed on; removeItem ignores any position outside
            // the list, including -1 for a row being laid out or removed.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    removeItem(getAdapterPosition());
                }
            });

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on a position past the end of the list are ignored.
            int pos = getAdapterPosition();
            if (pos >= OnlineBrowserFragment.queueSongs.size()) {
                return;
            }

            VideoEntry song = OnlineBrowserFragment.queueSongs.get(pos);
            // The tapped song is wrapped as a QueueEntry. The duration is not a constructor
            // argument, so it is copied in afterwards.
            QueueEntry queueSong=new QueueEntry(song.getId(), song.getAuthor(), song.getTitle(), song.getThumbnail(), song.getId(), song.getId(),"0");
            queueSong.duration = song.getDuration();

            // The whole favorite queue becomes the play queue
            MainActivity.queueSongs.clear();
            // Every favorite becomes a QueueEntry in the same order, so index pos in the favorites
            // is also index pos in the play queue; this is what lets currentIndex be set to pos.
            for(int i=0; i < OnlineBrowserFragment.queueSongs.size(); i++){
                VideoEntry song2 = OnlineBrowserFragment.queueSongs.get(i);
                QueueEntry queueSong2=new QueueEntry(song2.getId(), song2.getAuthor(), song2.getTitle(), song2.getThumbnail(), song2.getId(), song2.getId(),"0");
                queueSong2.duration = song2.getDuration();
                MainActivity.queueSongs.add(queueSong2);
            }

            MainActivity.currentIndex = pos;

            // The player view is taken off its current parent before being added to screenWebview
            // below, because Android allows a view only one parent and addView would throw
            // otherwise.
            if(MainActivity.webPlayer != null){

                ViewGroup vg1 = (ViewGroup)(MiniPlayerView.getPlayerView().getParent());
                if(vg1 != null) {

                    vg1.removeView(MiniPlayerView.getPlayerView());
                }
            }

            MainActivity.screenWebview.setVisibility(View.GONE);
            MainActivity.smallWebview.setVisibility(View.INVISIBLE);
            // Tapping the player expands the sliding panel
            MainActivity.webPlayer.getPlayerView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // ACTION_DOWN only reads the panel state. ACTION_UP expands the panel unless
                    // it is already expanded. Returning true consumes every touch, so the player
                    // view does not receive any touch itself.
                    switch(motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            SlidingUpPanelLayout.PanelState panelState = MainActivity.slidingPanel.getPanelState();
                            break;
                        case MotionEvent.ACTION_UP:
                            panelState = MainActivity.slidingPanel.getPanelState();
                            if(panelState != SlidingUpPanelLayout.PanelState.EXPANDED){
                                MainActivity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                            }
                            break;
                    }
                    return true;

                }
            });


            // Long presses on the player are consumed and do nothing.
            MainActivity.webPlayer.getPlayerView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            MainActivity.screenWebview.addView(MainActivity.webPlayer.getPlayerView(), MainActivity.webLayoutParams);


            // Playback starts first, then the detail view is filled for the same entry and the ad
            // timer is checked.
            MainActivity.playSong(queueSong);
            MainActivity.getInstance().showSongDetails(queueSong, false);
            MainActivity.getInstance().checkAdTimer();
        }
    }

    /**
     * Removes the favorite at a position after a bounds check. If that song is the one now
     * playing, addDeleteButton switches back to the add icon.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < OnlineBrowserFragment.queueSongs.size()) {
            Toast.makeText(activity, OnlineBrowserFragment.queueSongs.get(position).getTitle() + " " + MainActivity.getInstance().getString(R.string.e_removefrom_playQueue), Toast.LENGTH_SHORT)
                    .show();
            if (MainActivity.currentIndex >= 0) {
                QueueEntry currentSong = MainActivity.queueSongs.get(MainActivity.currentIndex);
                if(OnlineBrowserFragment.queueSongs.get(position).getId().equals(currentSong.getVideoId())){
                    MainActivity.addDeleteButton.setImageResource(R.drawable.add);
                }
            }

            // The database row is removed by id while the entry is still in the list, because the
            // id is read from it.
            MainActivity.songDatabase.removeSong(OnlineBrowserFragment.queueSongs.get(position).getId());
            // The list is changed before notifyItemRemoved(position) so the adapter sees the new
            // contents.
            OnlineBrowserFragment.queueSongs.remove(position);
            notifyItemRemoved(position);

            // Both adapters are refreshed over their full range. Search rows re-run their
            // membership check, so the add/delete icon flips. Queue rows renumber: removing row 2
            // of 5 leaves rows showing 1 to 4.
            if (OnlineBrowserFragment.searchAdapter != null) {
                OnlineBrowserFragment.searchAdapter.notifyItemRangeChanged(0, OnlineBrowserFragment.searchResults.size());
            }
            if(OnlineBrowserFragment.queueAdapter != null) {
                OnlineBrowserFragment.queueAdapter.notifyItemRangeChanged(0, OnlineBrowserFragment.queueSongs.size());
            }
        }
    }

}
