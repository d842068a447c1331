/*
 * Drags a row by its handle. A down event that lands inside the handle's bounds is intercepted,
 * each move shifts the row vertically by the finger's travel, and on lift the start position and
 * the position under the finger go to the listener. dragView is the shared state: only an accepted
 * down sets it, and lift, cancel or any scroll clears it. While it is null every touch event is
 * ignored. The handle id and the listener need to be set before touches arrive, or no handle is
 * found and drops report to no one.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Lets a row be dragged by its handle view: the row follows the finger, and dropping it on
 * another row tells the listener the two positions.
 */
public class DragItemHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }

    /**
     * Id of the view inside each row that starts a drag; it is 0 until setDragHandleId is called.
     */
    private int handleId;
    private OnItemMoveListener listener;
    /**
     * The row being dragged, or null when no drag is under way; onTouchEvent acts only while it is
     * set.
     */
    private View dragView;
    private int fromPosition;
    /**
     * Y of the down event, so a move sets the row's offset to the finger's travel: a down at 200
     * and a move to 260 shift the row 60 pixels down.
     */
    private float downY;

    public void setDragHandleId(int handleId) {
        this.handleId = handleId;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        this.listener = listener;
    }

    /** A scroll moves the rows under a drag, so it ends the drag without a move. */
    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                endDrag();
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        int position = recyclerView.pointToPosition((int) event.getX(), (int) event.getY());
        if (position == AdapterView.INVALID_POSITION) return false;
        // Children are indexed from the first visible row, so the adapter position is shifted:
        // position 12 with row 10 at the top is child 2.
        View row = recyclerView.getChildAt(position - recyclerView.getFirstVisiblePosition());
        View handle = row.findViewById(handleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
        // The handle's own bounds are moved into the list's coordinates, the space the event's x
        // and y are in, before the hit test.
        Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        recyclerView.offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains((int) event.getX(), (int) event.getY())) return false;
        dragView = row;
        fromPosition = position;
        downY = event.getY();
        // Returning true sends the rest of this gesture to onTouchEvent instead of letting the
        // list scroll.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (dragView == null) return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationY(event.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                // The offset is cleared before the drop position is read, so the row is back in
                // its own place. A lift on the start row or outside any row moves nothing.
                endDrag();
                int toPosition = recyclerView.pointToPosition((int) event.getX(), (int) event.getY());
                if (toPosition != AdapterView.INVALID_POSITION && toPosition != fromPosition && listener != null) {
                    listener.onItemMove(fromPosition, toPosition);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
    }

    private void endDrag() {
        if (dragView != null) dragView.setTranslationY(0);
        dragView = null;
    }
}
