/*
 * Stand-in for the support library's ViewPager: a ViewAnimator that shows one page of its
 * PagerAdapter at a time and tells its page-change listeners which page is shown.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewAnimator {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private PagerAdapter adapter;
    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.instantiateItem(this, i);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Every page is kept, so the limit has nothing to change. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void setCurrentItem(int item) {
        setDisplayedChild(item);
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return getDisplayedChild();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }
}
