/*
 * Shows the saved playlists held in OnlineBrowserFragment.playlistSongs as RecyclerView rows, each
 * with a name and a song count. Tapping a row's remove icon asks for confirmation, then deletes
 * the playlist and its songs from MainActivity.songDatabase and drops the row. Tapping the row
 * itself asks for confirmation, then replaces the play queue with that playlist's songs. Both
 * actions read and change static lists and views on OnlineBrowserFragment and MainActivity rather
 * than state held by the adapter.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.onlinebrowser.OnlineBrowserFragment;
import com.dalrorio.mintubeapp.e.PlaylistEntry;
import com.dalrorio.mintubeapp.e.VideoEntry;

import java.util.List;

import popular.tube.chi.song.player.R;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>
{
    /**
     * Holds the last dialog built; each tap replaces it.
     */
    private AlertDialog   dialog;
    private Activity activity;
    public PlaylistAdapter(Activity activity, List<PlaylistEntry> playlists) {
        this.activity = activity;
    }


    /**
     * The count follows the static list and is 0 while that list is null.
     */
    @Override
    public int getItemCount() {
        if (OnlineBrowserFragment.playlistSongs != null)
            return (OnlineBrowserFragment.playlistSongs.size());

        return 0;
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, final int position) {

        // Indexes the same static list that getItemCount() sizes.
        PlaylistEntry videoEntry = OnlineBrowserFragment.playlistSongs.get(position);
        holder.titleView.setText(videoEntry.getName());
        // Shows the count, a space, then the e_songs string.
        holder.counterView.setText(videoEntry.getSongCount() + " " + MainActivity.getInstance().getResources().getString(R.string.e_songs));

    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With no parent passed, the row is inflated without the RecyclerView's layout params.
        View viewParent = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist2, null);
        return new PlaylistViewHolder(viewParent);
    }


    /**
     * Inner class, so its listeners can set the adapter's dialog field and use its activity.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView  titleView;
        protected TextView  counterView;
        protected ImageView removeView;
        public PlaylistViewHolder(View itemView) {

            super(itemView);
            this.titleView   = (TextView) itemView.findViewById(R.id.item_title);
            this.counterView = (TextView) itemView.findViewById(R.id.item_counter);
            this.removeView  = (ImageView) itemView.findViewById(R.id.item_remove);

            // Handle remove button event..
            this.removeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {

                    // Read at tap time, so the position reflects rows removed since this holder
                    // was bound.
                    final int position = PlaylistViewHolder.this.getAdapterPosition();

                    // Ignores taps on a position past the list's current end, e.g. position 3 once
                    // the list holds 3 entries.
                    if (OnlineBrowserFragment.playlistSongs.size() <= position)
                        return;

                    dialog = new AlertDialog.Builder(MainActivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(AppController.getInstance().getString(R.string.e_sure_delete))
                            .setIcon(R.drawable.delete)
                            .setPositiveButton(AppController.getInstance().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {


                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            // The name is read before removal because it keys both
                                            // deletes and the toast; songs are deleted before the
                                            // playlist.
                                            String strPlaylist = OnlineBrowserFragment.playlistSongs.get(position).getName();
                                            MainActivity.songDatabase.deletePlaylistSongs(strPlaylist);
                                            MainActivity.songDatabase.deletePlaylist(strPlaylist);
                                            // The entry leaves the list before the adapter is
                                            // notified, so the item count already matches.
                                            OnlineBrowserFragment.playlistSongs.remove(position);
                                            OnlineBrowserFragment.playlistAdapter.notifyItemRemoved(position);

                                            // Rebinds the remaining rows so their positions are
                                            // current, e.g. after removing one of 4 playlists,
                                            // rows 0 to 2 are rebound.
                                            if (OnlineBrowserFragment.playlistAdapter != null)
                                                OnlineBrowserFragment.playlistAdapter.notifyItemRangeChanged( 0, OnlineBrowserFragment.playlistSongs.size() );

                                            Toast.makeText(activity, strPlaylist + " " + MainActivity.getInstance().getString(R.string.e_removefrom_playlist), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            )
                            .setNegativeButton(AppController.getInstance().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        // Does nothing beyond the button's dismissal of the
                                        // dialog.
                                        public void onClick(DialogInterface dialog, int whichButton){
                                            return;
                                        }
                                    }
                            ).create();

                    dialog.show();

                }
            });

            // Taps anywhere else on the row go to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Captured now and used when OK is pressed, so the playlist chosen is the one tapped.
            final int position = getAdapterPosition();
            if (position >= OnlineBrowserFragment.playlistSongs.size())
                return;

            if ((OnlineBrowserFragment.playlistSongs.size() <= 0))
                return;

            // Import all playlist songs to play queue ....
            dialog = new AlertDialog.Builder(MainActivity.getInstance(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(AppController.getInstance().getString(R.string.e_import_song))
                    .setIcon(R.drawable.export)

                    .setPositiveButton(AppController.getInstance().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Looked up only once OK is pressed.
                                    PlaylistEntry videoEntry = OnlineBrowserFragment.playlistSongs.get(position);
                                    // Removes every song of the current queue from the database
                                    // while queueSongs still holds the old queue.
                                    for (int i = 0; i < OnlineBrowserFragment.queueSongs.size(); i++) {
                                        VideoEntry entry = OnlineBrowserFragment.queueSongs.get(i);
                                        MainActivity.songDatabase.removeSong(entry.getId());
                                    }

                                    // Then the playlist's songs are read into queueSongs by
                                    // playlist name.
                                    MainActivity.songDatabase.loadPlaylistSongs( videoEntry.getName(), OnlineBrowserFragment.queueSongs );

                                    // Resets the counter so indexes restart at 1: three loaded
                                    // songs get indexes 1, 2 and 3, and queueCount ends at 3.
                                    MainActivity.queueCount = 0;
                                    // Starts as the add icon and turns to the delete icon only if
                                    // a loaded song matches the current queue entry.
                                    MainActivity.addDeleteButton.setImageResource(R.drawable.add);

                                    for (int i = 0; i < OnlineBrowserFragment.queueSongs.size(); i++) {
                                        VideoEntry entry = OnlineBrowserFragment.queueSongs.get(i);
                                        MainActivity.queueCount++;
                                        entry.index = MainActivity.queueCount;

                                        // Re-adds each song with its new index, passing its id as
                                        // both the first and the fifth argument.
                                        MainActivity.songDatabase.addSong( entry.getId(), entry.getAuthor(), entry.getTitle(), entry.getThumbnail(), entry.getId(), entry.getDuration(), entry.getViews(), entry.index);
                                        // The match is checked only when currentIndex is
                                        // non-negative.
                                        if (MainActivity.currentIndex >= 0) {
                                            if (MainActivity.queueSongs.get(MainActivity.currentIndex).getVideoId().equals(entry.getId())) {
                                                MainActivity.addDeleteButton.setImageResource(R.drawable.delete);
                                            }
                                        }
                                    }

                                    // Reports how many songs are now in the queue.
                                    Toast.makeText(activity, OnlineBrowserFragment.queueSongs.size() + " " + MainActivity.getInstance().getString(R.string.e_songs) + " " + MainActivity.getInstance().getString(R.string.e_addto_playQueue), Toast.LENGTH_SHORT).show();

                                    // Rebinds every queue row so the new songs and indexes show.
                                    if (OnlineBrowserFragment.queueAdapter != null)
                                        OnlineBrowserFragment.queueAdapter.notifyItemRangeChanged(0, OnlineBrowserFragment.queueSongs.size() );

                                    // Switches to the tab at index 2.
                                    MainActivity.tabLayout.getTabAt(2).select();
                                }
                            }
                    )
                    .setNegativeButton(AppController.getInstance().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    return;
                                }
                            }
                    ).create();

            dialog.show();

        }
    }
}
