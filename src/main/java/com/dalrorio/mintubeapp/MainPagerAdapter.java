package com.dalrorio.mintubeapp;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of a pager and their tab titles.
 */
public class MainPagerAdapter extends PagerAdapter {
    private final List<View> pages;
    private final String[] titles;

    public MainPagerAdapter(List<View> pages, String[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /** The page leaves the pager it was in before, since a view has only one parent. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
        container.addView(page);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
