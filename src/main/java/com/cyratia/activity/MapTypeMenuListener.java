package com.cyratia.activity;

import android.view.View;

import chart.MapView;

/**
 * Builds the map provider popup from MapView's provider names.
 */
class MapTypeMenuListener implements View.OnClickListener {
    final WayPointMapActivity activity;

    MapTypeMenuListener(WayPointMapActivity this_activity) {
        activity = this_activity;
    }

    @Override
    public void onClick(View view) {
        LocationMenu popup_menu = new LocationMenu(this, activity.context);
        popup_menu.setAnchorView(activity.popupAnchor);
        popup_menu.setWidth(activity.menuWidth / 2);
        popup_menu.setModal(false);
        int count = MapView.mapProviderNames.length;
        for (int i = 0; i < count; i++) {
            String menu_item = MapView.mapProviderNames[i];
            // A suppressed name is skipped; the names after it keep their places.
            if (!activity.mapProvider.equals("") && menu_item.startsWith("GMap")) continue; // suppress Google
            if (activity.mapProvider.equals("") && menu_item.startsWith("HERE")) continue;   // suppress HERE
            popup_menu.addItem(menu_item, 0, i);
        }
        popup_menu.setLayout(R.layout.scrolllist_layout);
        popup_menu.showAt(1, -10, 0);
    }
}
