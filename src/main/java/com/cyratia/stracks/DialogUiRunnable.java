/*
 * Runs one of two UI jobs, chosen by the constructor used: type 0 adds a styled checkbox with a
 * change listener to a TileCountTask's container, and type 1 opens WebViewActivity for a
 * BookmarkFetchTask. The fields box and text mean different things for each type, so every read
 * has to match the type.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.widget.CheckBox;

import com.cyratia.activity.WebViewActivity;

class DialogUiRunnable implements Runnable {
public final int type;
final Object owner;
/**
 * Holds a CheckBox for type 0 and the bookmarks string for type 1.
 */
final Object box;
final String text;

public DialogUiRunnable(TileCountTask parent, CheckBox checkBox, String string) {
    this.type = 0;
    this.owner = parent;
    this.box = checkBox;
    this.text = string;
}

public DialogUiRunnable(BookmarkFetchTask parent, String actualUrl, String bookmarks) {
    this.type = 1;
    this.owner = parent;
    this.text = actualUrl;
    this.box = bookmarks;
}

public void run() {
    switch (type)
    {
        case 0:
            CheckBox box = (CheckBox)this.box;
            box.setText(" " + this.text);
            box.setTypeface(((TileCountTask)owner).typeface);
            box.setTextSize(17.0F);
            box.setOnCheckedChangeListener(new CheckedChangeListener(this));
            ((TileCountTask)owner).container.addView(box);
            break;
        default:
            // A non-empty user name is appended directly to the URL, so text "…/u/" with user
            // "abc" gives "…/u/abc"; an empty name leaves the URL unchanged.
            String url = text;
            if (!((BookmarkFetchTask)owner).outer.userName.equals("")) {
                url = url + ((BookmarkFetchTask)owner).outer.userName;
            }
            ((BookmarkFetchTask)owner).outer.log("WebView: url = " + url);
            Intent intent = new Intent(((BookmarkFetchTask)owner).outer.context, WebViewActivity.class);
            intent.putExtra("url", url);
            // Once both extras are set, the fetch dialog is closed before the activity starts, so
            // it is not left open beneath the new screen.
            intent.putExtra("bookmarks", (String)this.box);
            ((BookmarkFetchTask)owner).dialog.close();
            ((BookmarkFetchTask)owner).outer.startActivity(intent);
            break;
    }
}
}
