/*
 * Builds the library screen, a two-tab pager of hot videos and favorites, inside views that
 * MainActivity creates and holds statically. It returns MainActivity.onlineBrowserView as its own
 * root. The lists, adapters and recyclers are static, so other code can fill hotVideos and
 * favoriteVideos and refresh the adapters; onStart and tab selection repeat that refresh.
 * Favorites can be reordered by dragging, and each move rewrites the order values of the shifted
 * entries both in memory and in MainActivity.songDatabase.
 */
package com.dalrorio.mintubeapp.onlinebrowser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrorio.mintubeapp.CustomViews.AppHelper;
import com.dalrorio.mintubeapp.CustomViews.DragItemHelper;
import com.dalrorio.mintubeapp.CustomViews.FavoriteVideoAdapter;
import com.dalrorio.mintubeapp.CustomViews.HotVideoAdapter;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.MainPagerAdapter;
import com.dalrorio.mintubeapp.e.QueueEntry;

import java.util.ArrayList;

import popular.tube.chi.song.player.R;

public class LibraryFragment extends Fragment {

    public static HotVideoAdapter hotAdapter;
    public static FavoriteVideoAdapter favoriteAdapter;
    public static Context context;
    public static RecyclerView hotRecycler;
    public static RecyclerView favoriteRecycler;

    public static ArrayList<QueueEntry> hotVideos = new ArrayList<>();
    public static ArrayList<QueueEntry> favoriteVideos = new ArrayList<>();

    public LibraryFragment() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:break;
                }
            }

        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds every row of both lists, so edits made to the shared lists while the fragment
        // was stopped appear when it starts again.
        if (hotAdapter != null) hotAdapter.notifyItemRangeChanged(0, hotVideos.size());
        if (favoriteAdapter != null) favoriteAdapter.notifyItemRangeChanged(0, favoriteVideos.size());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-to-refresh is switched off whenever this screen resumes.
        MainActivity.swipeRefresh.setEnabled(false);
    }

    public static void onSleepTimerUpdated() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Writes the static field, so each new view overwrites the context that both adapters
        // receive cast to Activity.
        this.context = getContext();
        AppHelper.getInstance(context);

        //init tabview
        MainActivity.viewList = new ArrayList<>();
        MainActivity.viewList.clear();
        // This page order fixes the tab positions: 0 is hot and 1 is favorites, matching the
        // titles array and the switch in onTabSelected.
        MainActivity.viewList.add(MainActivity.hotLayoutView);
        MainActivity.viewList.add(MainActivity.playingRecommendView);
        String[] mainTitles = new String[]{getResources().getString(R.string.e_hot), getResources().getString(R.string.e_myfavorite)};
        MainActivity.mainViewPager = (ViewPager) MainActivity.onlineBrowserView.findViewById(R.id.pager);
        // A limit of size minus one, here 1, keeps both pages attached while switching tabs.
        MainActivity.mainViewPager.setOffscreenPageLimit(MainActivity.viewList.size() - 1);
        MainActivity.mainViewPager.setAdapter(new MainPagerAdapter(MainActivity.viewList, mainTitles));
        MainActivity.secondaryTabLayout = (TabLayout) MainActivity.onlineBrowserView.findViewById(R.id.sliding_tabs);
        MainActivity.secondaryTabLayout.setupWithViewPager(MainActivity.mainViewPager);

        // The two listeners keep pager and tabs in step both ways: swipes move the tab indicator,
        // and a tapped tab refreshes its list and moves the pager.
        MainActivity.mainViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(MainActivity.secondaryTabLayout));
        MainActivity.secondaryTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:if (hotAdapter != null) hotAdapter.notifyItemRangeChanged(0, hotVideos.size()); break;
                    case 1:if (favoriteAdapter != null) favoriteAdapter.notifyItemRangeChanged(0, favoriteVideos.size()); break;
                }
                MainActivity.mainViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        //Init Favorites
        favoriteAdapter = new FavoriteVideoAdapter((Activity) context,favoriteVideos);
        favoriteRecycler = (RecyclerView) MainActivity.playingRecommendView.findViewById(R.id.recyclerview);
        favoriteRecycler.setLayoutManager(new LinearLayoutManager(context));
        // With no item animator, the full notifications in this class redraw rows without change
        // animations.
        favoriteRecycler.setItemAnimator(null);
        favoriteRecycler.setAdapter(favoriteAdapter);

        //Init Dragable Queue
        DragItemHelper itemMoveHelper = new DragItemHelper();
        itemMoveHelper.setDragHandleId(R.id.item_move);
        itemMoveHelper.setOnItemMoveListener(new DragItemHelper.OnItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                try {
                    // Example: orders 10, 11, 12, 13 at positions 0 to 3, moving 3 to 1. maxOrder
                    // is 11, the list becomes A, D, B, C, and positions 1 to 3 get 11, 12 and 13
                    // while A keeps 10. Moving 0 to 2 takes stOrder 10 and renumbers positions 0
                    // to 2 as 10, 11 and 12. Either way the range starts from the order held at
                    // its lower position and counts up by one.
                    int stOrder = favoriteVideos.get(fromPosition).order;
                    int maxOrder = favoriteVideos.get(toPosition).order;
                    QueueEntry item=favoriteVideos.get(fromPosition);
                    favoriteVideos.remove(fromPosition);
                    favoriteVideos.add(toPosition,item);
                    if(fromPosition>toPosition) {
                        //Move last to first, then reorder index from first to last
                        for(int j=toPosition;j<=fromPosition;j++,maxOrder++) {
                            QueueEntry it=favoriteVideos.get(j);
                            it.order=maxOrder;
                            // Each renumbered entry is saved by video id, so the stored order
                            // follows the list after every single move.
                            MainActivity.songDatabase.updateOrder(it.getVideoId(), maxOrder);
                        }
                    }
                    else {
                        for(int j=fromPosition;j<=toPosition;j++,stOrder++) {
                            QueueEntry it=favoriteVideos.get(j);
                            it.order=stOrder;
                            MainActivity.songDatabase.updateOrder(it.getVideoId(), stOrder);
                        }
                    }
                }
                catch (Exception e) {
                }
                // Runs even when the block above threw, for example on an out-of-range position,
                // so the list is redrawn either way.
                favoriteAdapter.notifyItemMoved(fromPosition, toPosition);
                favoriteAdapter.notifyDataSetChanged();
                onSleepTimerUpdated();
            }

        });
        favoriteRecycler.addItemDecoration(itemMoveHelper);
        favoriteRecycler.addOnItemTouchListener(itemMoveHelper);
        favoriteRecycler.addOnScrollListener(itemMoveHelper.getScrollListener());

        //Init Hot
        hotAdapter = new HotVideoAdapter((Activity) context,hotVideos);
        hotRecycler = (RecyclerView) MainActivity.hotLayoutView.findViewById(R.id.recyclerview);
        hotRecycler.setLayoutManager(new LinearLayoutManager(context));
        hotRecycler.setItemAnimator(null);
        hotRecycler.setAdapter(hotAdapter);

        // A view can have only one parent, so the shared root is detached from its previous
        // container before being returned again. Without this, recreating the fragment would fail
        // when the framework adds the view.
        if (MainActivity.onlineBrowserView.getParent() != null)
            ((ViewGroup) MainActivity.onlineBrowserView.getParent()).removeView(MainActivity.onlineBrowserView);
        return MainActivity.onlineBrowserView;
    }


}
