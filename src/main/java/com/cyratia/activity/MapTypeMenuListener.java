package com.cyratia.activity;

import android.view.View;

import chart.ChartRenderer;

/**
 * Builds the map provider popup from ChartRenderer's provider names.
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
        int count = ChartRenderer.mapProviderNames.length;
        for (int i = 0; i < count; i++) {
            String menu_item = ChartRenderer.mapProviderNames[i];
            // The loop breaks rather than skips, so all names after the first suppressed one are
            // left out; order of the names matters.
            if (!activity.mapProvider.equals("") && menu_item.startsWith("GMap")) break; // suppress Google
            if (activity.mapProvider.equals("") && menu_item.startsWith("HERE")) break;   // suppress HERE
            popup_menu.addItem(menu_item, 0, i);
        }
        popup_menu.setLayout(R.layout.scrolllist_layout);
        popup_menu.showAt(1, -10, 0);
    }
}
