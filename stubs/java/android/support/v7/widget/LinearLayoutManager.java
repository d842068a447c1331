/*
 * Stand-in for the support library's LinearLayoutManager: the vertical list of its RecyclerView,
 * under ProGuard's renamed names.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    /** getItemCount */
    public int j() {
        return recyclerView.getCount();
    }

    /** findLastVisibleItemPosition */
    public int H() {
        return recyclerView.getLastVisiblePosition();
    }
}
