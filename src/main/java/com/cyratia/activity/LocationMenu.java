package com.cyratia.activity;

import android.content.Context;

import app.dialog.ClickableListAdapter;

/**
 * Popup list adapter for the map type menu; the owner is not stored.
 */
class LocationMenu extends ClickableListAdapter {
    LocationMenu(MapTypeMenuListener this_owner, Context menu_context) {
        super(menu_context);
    }
}
