/*
 * Stand-in for the support library's TabLayout: a row of tabs, one for each page of a ViewPager,
 * under ProGuard's renamed names (g Tab, d_2 OnTabSelectedListener, h the pager's listener).
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    /** OnTabSelectedListener: a selected, b unselected, c reselected. */
    public interface d_2 {
        void a(g tab);

        void b(g tab);

        void c(g tab);
    }

    /** Tab */
    public class g {
        private final int position;
        private final TextView view;

        g(int position, TextView view) {
            this.position = position;
            this.view = view;
        }

        /** getPosition */
        public int c() {
            return position;
        }

        /** select */
        public void g() {
            selectTab(this);
        }
    }

    /** TabLayoutOnPageChangeListener: selects the tab of the page shown. */
    public static class h implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public h(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageSelected(int position) {
            tabLayout.b(position).g();
        }
    }

    private final List<g> tabs = new ArrayList<g>();
    private g selected;
    private d_2 listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager pager) {
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView view = new TextView(getContext());
            view.setText(adapter.getPageTitle(i));
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 24, 0, 24);
            final g tab = new g(i, view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab.g();
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        selected = null;
        markSelected(b(pager.getCurrentItem()));
    }

    public void setOnTabSelectedListener(d_2 listener) {
        this.listener = listener;
    }

    /** getTabAt */
    public g b(int index) {
        return tabs.get(index);
    }

    private void selectTab(g tab) {
        g old = selected;
        if (old == tab) {
            if (listener != null) listener.c(tab);
            return;
        }
        markSelected(tab);
        if (listener != null) {
            if (old != null) listener.b(old);
            listener.a(tab);
        }
    }

    private void markSelected(g tab) {
        selected = tab;
        for (g each : tabs) {
            each.view.setTextColor(each == tab ? Color.WHITE : Color.GRAY);
            each.view.setBackgroundColor(each == tab ? Color.rgb(0, 121, 107) : Color.TRANSPARENT);
        }
    }
}
