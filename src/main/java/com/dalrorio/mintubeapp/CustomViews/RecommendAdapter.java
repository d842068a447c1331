package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the other-apps list: each app's two names. A row's id is its position in items.
 */
public class RecommendAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, Object>> items;

    /** type is kept as given: every type shows the same rows. */
    public RecommendAdapter(Context context, ArrayList<HashMap<String, Object>> items, int type) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText((String) items.get(position).get("c_name"));
        ((TextView) row.findViewById(android.R.id.text2)).setText((String) items.get(position).get("e_name"));
        return row;
    }
}
