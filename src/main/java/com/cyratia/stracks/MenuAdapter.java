/*
 * Serves the items list to a list view, one TextView row per string. The list starts empty and is
 * filled by its owner; positions double as ids.
 */
package com.cyratia.stracks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * The data tile types to choose from; an item starting with "." is a group header.
 */
class MenuAdapter extends BaseAdapter {
    final TrackMenuListener menu;
    final sTracksRoot root;
    final ArrayList<String> items = new ArrayList<>();

    MenuAdapter(TrackMenuListener menu, sTracksRoot root) {
        this.menu = menu;
        this.root = root;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so they cannot be picked.
        return !items.get(position).startsWith(".");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused; anything else gets a new one.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        String item = items.get(position);
        // 10 dp in pixels: at density 2.0 pad is 20, giving a left padding of 40.
        int pad = (int) (parent.getResources().getDisplayMetrics().density * 10);
        text.setPadding(2 * pad, pad, pad, pad);
        // A header drops its leading dot, so ".Speed" shows as Speed, blue and larger.
        if (item.startsWith(".")) {
            text.setText(item.substring(1));
            text.setTextColor(0xff0077cc);
            text.setTextSize(20);
        } else {
            // Both branches set text, colour and size, since a recycled row may still carry header
            // styling.
            text.setText(item);
            text.setTextColor(0xffffffff);
            text.setTextSize(18);
        }
        return text;
    }
}
