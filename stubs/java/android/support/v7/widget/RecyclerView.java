/*
 * Stand-in for the support library's RecyclerView, over the framework ListView. The first commit
 * calls it both under ProGuard's renamed names (g adapter, d0 view holder, t scroll listener,
 * n item decoration, s item touch listener, j scrollToPosition) and under the plain ones
 * (Adapter, ViewHolder, getItemCount...); Adapter and ViewHolder are the renamed classes again.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ListView {

    /** ViewHolder: f() is the adapter position of the row it holds. */
    public static class d0 {
        public final View itemView;
        int position = -1;

        public d0(View itemView) {
            this.itemView = itemView;
        }

        /** getAdapterPosition */
        public final int f() {
            return position;
        }
    }

    public static class ViewHolder extends d0 {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter: a() count, b(ViewGroup, int) create, b(VH, int) bind. As in the support library, the
     * rows shown change only when the adapter is set or notified, not while its data is being filled.
     */
    public static abstract class g<VH extends d0> {
        int count;
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                VH holder = convertView == null ? b(parent, 0) : (VH) convertView.getTag();
                holder.itemView.setTag(holder);
                holder.position = position;
                b(holder, position);
                return holder.itemView;
            }
        };

        public abstract int a();

        public abstract VH b(ViewGroup parent, int viewType);

        public abstract void b(VH holder, int position);

        /** notifyDataSetChanged */
        public final void c() {
            count = a();
            rows.notifyDataSetChanged();
        }

        /** notifyItemRangeChanged */
        public final void a(int start, int count) {
            c();
        }

        /** notifyItemMoved */
        public final void b(int from, int to) {
            c();
        }

        /** notifyItemRemoved */
        public final void c(int position) {
            c();
        }
    }

    /** The same adapter under the plain names. */
    public static abstract class Adapter<VH extends ViewHolder> extends g<VH> {
        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public final int a() {
            return getItemCount();
        }

        @Override
        public final VH b(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        public final void b(VH holder, int position) {
            onBindViewHolder(holder, position);
        }
    }

    /** OnScrollListener: a(recyclerView, dx, dy) after a scroll or a change of the rows shown. */
    public static abstract class t {
        public void a(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** ItemDecoration: drawn over the rows. */
    public static abstract class n {
        public void onDrawOver(Canvas canvas, RecyclerView parent) {
        }
    }

    /** OnItemTouchListener */
    public interface s {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent event);
    }

    private LinearLayoutManager layoutManager;
    private final List<t> scrollListeners = new ArrayList<t>();
    private final List<n> decorations = new ArrayList<n>();
    private final List<s> touchListeners = new ArrayList<s>();
    private s touchTarget;
    private int shownFirst, shownCount, shownTotal;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
                if (first == shownFirst && count == shownCount && total == shownTotal) return;
                int dy = first - shownFirst;
                shownFirst = first;
                shownCount = count;
                shownTotal = total;
                for (t listener : new ArrayList<t>(scrollListeners)) {
                    listener.a(RecyclerView.this, 0, dy);
                }
            }
        });
    }

    public void setAdapter(g<?> adapter) {
        adapter.count = adapter.a();
        setAdapter(adapter.rows);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Rows are redrawn in place; there is no animation to turn off. */
    public void setItemAnimator(Object animator) {
    }

    /** scrollToPosition */
    public void j(int position) {
        setSelection(position);
    }

    /** addOnScrollListener */
    public void a(t listener) {
        scrollListeners.add(listener);
    }

    /** addItemDecoration */
    public void a(n decoration) {
        decorations.add(decoration);
    }

    /** addOnItemTouchListener */
    public void a(s listener) {
        touchListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        for (s listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, event)) {
                touchTarget = listener;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchTarget != null) {
            touchTarget.onTouchEvent(this, event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touchTarget = null;
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (n decoration : decorations) {
            decoration.onDrawOver(canvas, this);
        }
    }
}
