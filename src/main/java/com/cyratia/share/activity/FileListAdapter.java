/*
 * Adapter that shows an array of names as one text row per entry, reusing row views the list
 * recycles and colouring text by the activity's theme number.
 */
package com.cyratia.share.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class FileListAdapter extends BaseAdapter
{
    final FileExplorerActivity activity;
    final String[] names;

    FileListAdapter(FileExplorerActivity activity, String[] names)
    {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public int getCount()
    {
        return names.length;
    }

    @Override
    public Object getItem(int position)
    {
        return names[position];
    }

    @Override
    public long getItemId(int position)
    {
        // The position itself serves as the id, so ids are stable only while the names array stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view was already styled when it was created, so only new views get size,
        // padding and colour below.
        TextView textView = (TextView)convertView;
        if (textView == null)
        {
            textView = new TextView(activity);
            textView.setTextSize(20);
            int pad = activity.padding;
            // Padding is seven times the activity's padding unit on every side; with a unit of 3
            // that gives 21 pixels.
            textView.setPadding(7*pad, 7*pad, 7*pad, 7*pad);
            int theme = activity.theme;
            // Themes 2 and 4 use dark grey text; every other theme number uses light grey.
            if (theme == 2 || theme == 4)
            {
                textView.setTextColor(0xFF555555);
            }
            else
            {
                textView.setTextColor(Color.LTGRAY);
            }
        }
        // Text is set on every call, recycled view or not, so no row shows a stale name.
        textView.setText(names[position]);
        return textView;
    }
}
