package com.cyratia.activity;

import android.content.Context;

import android.view.View;

import app.dialog.ClickableListAdapter;
import chart.MapView;

/**
 * Popup list adapter for the map type menu; a chosen row switches the map to that provider.
 */
class LocationMenu extends ClickableListAdapter {
    final MapTypeMenuListener owner;

    LocationMenu(MapTypeMenuListener this_owner, Context menu_context) {
        super(menu_context);
        owner = this_owner;
    }

    @Override
    public void onItemSelected(View anchor, int position, int action) {
        owner.activity.mapView.setMapSource(MapView.mapProviderNames[action]);
        dismiss();
    }
}
