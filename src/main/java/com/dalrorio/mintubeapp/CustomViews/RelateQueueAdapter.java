/*
 * Lists the search results held in OnlineBrowserFragment.searchResults. Each result can be toggled
 * into or out of the favorite list OnlineBrowserFragment.queueSongs, which is also saved through
 * MainActivity.songDatabase. Binding shows the delete icon when a result's id is already in the
 * favorites, and colours the row green when it is the song now playing. Tapping a row replaces
 * MainActivity.queueSongs with that one song, moves the web player into the full-screen container
 * and plays it. The ad timer is checked on the first play and every third play after it. After
 * each toggle, both the search adapter and the queue adapter are refreshed over their full ranges
 * so icons and numbers stay in step.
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
 * Rows are always read from the static searchResults list; the stored Activity is used only for
 * Toasts.
 */
public class RelateQueueAdapter extends RecyclerView.Adapter {
    private Activity activity;

    public RelateQueueAdapter(Activity a, List<VideoEntry> songs) {
        activity = a;
    }

    /**
     * Fills one row from searchResults at the given position; the number shown is 1-based.
     */
    public void bindItem(RelateViewHolder holder, int position) {
        VideoEntry song = OnlineBrowserFragment.searchResults.get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getThumbnail());
        holder.viewCountView.setText(song.getViews());
        holder.numberView.setText((position + 1) + "");
        holder.durationView.setText(song.getDuration());
        String imageUrl = "";

        // The thumbnail is built and loaded as in the favorites adapter, and any exception is
        // swallowed.
        try{
            imageUrl = AppSettings.thumbnailUrl() + song.getId() + "/mqdefault.jpg";
            ImageLoader.getInstance().displayImage(imageUrl, holder.thumbnailView);
        }
        catch (Exception e){

        }
        // A linear scan of the favorites by id that stops at the first match; it runs on every
        // bind, so its cost grows with the favorite list.
        boolean disableMore = false;
        for(int i=0; i < OnlineBrowserFragment.queueSongs.size(); i++){

            if(OnlineBrowserFragment.queueSongs.get(i).getId().equals(song.getId())){
                disableMore = true;

                break;
            }
        }


        // Songs already in the play queue show the delete icon
        if(!disableMore) {

            holder.moreButton.setBackgroundResource(R.drawable.add);
        }
        else{
            holder.moreButton.setBackgroundResource(R.drawable.delete);

        }




        try{
            // The row turns green only when it matches the play-queue entry at currentIndex. Any
            // exception, such as an empty queue or currentIndex -1, paints the row white, so
            // recycled rows reset.
            if(MainActivity.queueSongs.get(MainActivity.currentIndex).getVideoId().equals(song.getId())){
                holder.titleView.setTextColor(Color.rgb(0, 230, 118));
                holder.artistView.setTextColor(Color.rgb(0, 230, 118));
                holder.viewCountView.setTextColor(Color.rgb(0, 230, 118));
            }
            else {
                holder.titleView.setTextColor(Color.rgb(255, 255, 255));
                holder.artistView.setTextColor(Color.rgb(255, 255, 255));
                holder.viewCountView.setTextColor(Color.rgb(255, 255, 255));
            }
        }
        catch (Exception e){
            holder.titleView.setTextColor(Color.rgb(255, 255, 255));
            holder.artistView.setTextColor(Color.rgb(255, 255, 255));
            holder.viewCountView.setTextColor(Color.rgb(255, 255, 255));
        }
        refreshItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while searchResults is null.
        if (OnlineBrowserFragment.searchResults != null) {
            return OnlineBrowserFragment.searchResults.size();
        }

        return 0;
    }

    @Override
    public RelateViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // Each row is inflated from item_relate_queue.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_relate_queue, null);

        RelateViewHolder holder = new RelateViewHolder(v);

        return holder;
    }

    private void refreshItem(RelateViewHolder holder, int position) {
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RelateViewHolder holder = (RelateViewHolder) viewHolder;

        bindItem(holder, position);
    }

    /**
     * Caches the row views. The more button toggles favorite membership, and a tap on the row
     * plays the song.
     */
    public class RelateViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected TextView numberView;
        protected TextView durationView;
        protected TextView viewCountView;
        protected ImageView thumbnailView;
        protected ImageView moreButton;

        public RelateViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.song_title);
            artistView = (TextView) itemView.findViewById(R.id.song_artist);
            numberView = (TextView) itemView.findViewById(R.id.item_number);
            durationView = (TextView) itemView.findViewById(R.id.song_duration);
            viewCountView = (TextView) itemView.findViewById(R.id.song_viewcount);

            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);

            moreButton = (ImageView) itemView.findViewById(R.id.item_more);

            // Toggles the song in or out of the play queue
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int pos = getAdapterPosition();


                    VideoEntry song = OnlineBrowserFragment.searchResults.get(pos);

                    // foundIndex stays -1 when the result's id is not in the favorites; that
                    // selects the add branch, and any other value is the index to remove.
                    int foundIndex = -1;
                    for(int i=0; i < OnlineBrowserFragment.queueSongs.size(); i++){

                        if(OnlineBrowserFragment.queueSongs.get(i).getId().equals(song.getId())){

                            foundIndex = i;
                            break;
                        }
                    }

                    if(foundIndex==-1){

                        // The favorite is a new VideoEntry, so giving it an index leaves the
                        // search result object unchanged.
                        VideoEntry searchSong = new VideoEntry(song.getId(), song.getAuthor(), song.getTitle(), song.getThumbnail(), song.getDuration(), song.getViews());
                        // Pre-increment: with queueCount 7 the new entry gets 8 and the
                        // counter stays at 8, the last value used. That index is also stored in
                        // the database.
                        searchSong.index = ++MainActivity.queueCount;
                        // The new favorite goes to the end of the list and into the database with
                        // the same index value.
                        OnlineBrowserFragment.queueSongs.add(searchSong);

                        MainActivity.songDatabase.addSong(searchSong.getId(),searchSong.getAuthor(),searchSong.getTitle(),searchSong.getThumbnail(),searchSong.getId(),searchSong.getDuration(), searchSong.getViews(), searchSong.index);

                        // If the added song is the one now playing, addDeleteButton shows the
                        // delete icon to match.
                        if(MainActivity.currentIndex >= 0) {
                            QueueEntry currentSong = MainActivity.queueSongs.get(MainActivity.currentIndex);
                            if(song.getId().equals(currentSong.getVideoId())){
                                MainActivity.addDeleteButton.setImageResource(R.drawable.delete);
                            }
                        }


                        // The queue page's list scrolls to its last row, the new entry; with 4
                        // favorites after the add, it scrolls to position 3.
                        RecyclerView r = (RecyclerView) MainActivity.queuePage.findViewById(R.id.recyclerview);
                        r.scrollToPosition(OnlineBrowserFragment.queueSongs.size() - 1);

                        Toast.makeText(activity, OnlineBrowserFragment.searchResults.get(pos).getTitle() + " " + MainActivity.getInstance().getString(R.string.e_addto_playQueue), Toast.LENGTH_SHORT)
                                .show();
                    }
                    else{


                        // If the song being removed is now playing, addDeleteButton goes back to
                        // the add icon.
                        if(MainActivity.currentIndex >= 0) {
                            QueueEntry currentSong = MainActivity.queueSongs.get(MainActivity.currentIndex);
                            if(song.getId().equals(currentSong.getVideoId())){
                                MainActivity.addDeleteButton.setImageResource(R.drawable.add);
                            }
                        }
                        // The list entry is removed before notifyItemRemoved(foundIndex), so the
                        // adapter sees the shortened list. The database row is then removed by id.
                        OnlineBrowserFragment.queueSongs.remove(foundIndex);
                        OnlineBrowserFragment.queueAdapter.notifyItemRemoved(foundIndex);

                        MainActivity.songDatabase.removeSong(song.getId());

                        Toast.makeText(activity, OnlineBrowserFragment.searchResults.get(pos).getTitle() + " " + MainActivity.getInstance().getString(R.string.e_removefrom_playQueue), Toast.LENGTH_SHORT)
                                .show();
                    }

                    // After either branch, every search row is rebound so its icon reflects the
                    // new membership, and every queue row is renumbered.
                    if (OnlineBrowserFragment.searchAdapter != null) {
                        OnlineBrowserFragment.searchAdapter.notifyItemRangeChanged(0, OnlineBrowserFragment.searchResults.size());
                    }
                    if(OnlineBrowserFragment.queueAdapter != null) {
                        OnlineBrowserFragment.queueAdapter.notifyItemRangeChanged(0, OnlineBrowserFragment.queueSongs.size());
                    }
                }
            });

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Taps on a position past the end of the results are ignored.
            int pos = getAdapterPosition();
            if (pos >= OnlineBrowserFragment.searchResults.size()) {
                return;
            }

            VideoEntry song = OnlineBrowserFragment.searchResults.get(pos);

            // The play queue is replaced by this single song, which is why currentIndex is set to
            // 0.
            MainActivity.queueSongs.clear();

            QueueEntry queueSong=new QueueEntry(song.getId(), song.getAuthor(), song.getTitle(), song.getThumbnail(), song.getId(), song.getId(),"0");
            queueSong.duration = song.getDuration();

            MainActivity.queueSongs.add(queueSong);

            MainActivity.currentIndex = 0;


            // The player view is detached from its current parent before screenWebview takes it,
            // since a view can have only one parent.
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
                    // A finger lift on the player expands the sliding panel unless it is already
                    // expanded. Returning true consumes the touch.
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


            // Long presses on the player are consumed with no action.
            MainActivity.webPlayer.getPlayerView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            MainActivity.screenWebview.addView(MainActivity.webPlayer.getPlayerView(), MainActivity.webLayoutParams);

            MainActivity.playSong(queueSong);
            MainActivity.getInstance().showSongDetails(queueSong, false);
            // The count is raised before the test, so the ad timer is checked on plays 1, 4, 7 and
            // so on; for example, a count of 3 becomes 4, and 4 % 3 == 1.
            MainActivity.playCount++;
            if(MainActivity.playCount % 3 == 1) {
                MainActivity.getInstance().checkAdTimer();
            }

            // The queue page's list scrolls back to its first row.
            RecyclerView r = (RecyclerView) MainActivity.queuePage.findViewById(R.id.recyclerview);
            r.scrollToPosition(0);

        }
    }

}
