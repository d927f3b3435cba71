/*
 * Applies one UI update, chosen by the constructor, on whatever thread runs it. Type 0 sets a
 * progress dialog message, type 1 redraws the Strava account section, type 2 shows a geocoded
 * address, and type 3 adds a disabled, checked checkbox to a tile count container. The target and
 * data fields are cast according to the type, so each constructor's pairing must be kept.
 */
package com.cyratia.stracks;

import android.location.Address;
import android.view.View;
import android.widget.CheckBox;

import java.text.SimpleDateFormat;

class UiUpdateRunnable implements Runnable {
    public final int type;
    final Object target;
    /**
     * Holds a String, a String array or an Address, matching the type.
     */
    final Object data;

    public UiUpdateRunnable(ProgressHolder targetRef, String message) {
        type = 0;
        this.target = targetRef;
        this.data = message;
    }

    public UiUpdateRunnable(TileCountTask owner, String str) {
        type = 3;
        this.target = owner;
        data = str;
    }

    public UiUpdateRunnable(ConfigOwner owner, String[] strArr) {
        this.type = 1;
        this.target = owner;
        this.data = strArr;
    }

    public UiUpdateRunnable(GeocodeTask geocodeTask, Address address) {
        this.type = 2;
        this.target = geocodeTask;
        this.data = address;
    }

    public void run() {
        switch (type) {
            case 0:
                ((ProgressHolder) target).dialog.setMessage(((String) data));
                break;
            case 1:
                ((ConfigOwner) target).outer.stravaRefreshButton.setEnabled(true);
                // An empty first element means no logged-in user, which shows the login text in
                // opaque ARGB 0xFF008020, a hidden refresh button and invisible expiry text.
                // Otherwise the logout text appears in 0xFFA00000, and elements {"A", "B"} show as
                // "A B".
                if (((String[]) data)[0].equals("")) {
                    ((ConfigOwner) target).outer.stravaStatusView.setText(((ConfigOwner) target).outer.notLoggedInText);
                    ((ConfigOwner) target).outer.stravaUserView.setText("");
                    ((ConfigOwner) target).outer.stravaLoginButton.setText(((ConfigOwner) target).outer.loginText);
                    ((ConfigOwner) target).outer.stravaLoginButton.setTextColor(-16744416);
                    ((ConfigOwner) target).outer.stravaExpiryView.setVisibility(View.INVISIBLE);
                    ((ConfigOwner) target).outer.stravaRefreshButton.setVisibility(View.GONE);
                    break;
                } else {
                    // the expiry is stored in seconds
                    long expires = ((ConfigOwner) target).outer.stravaExpiresAt * 1000L;
                    // The stored expiry is scaled from seconds to milliseconds first. Example:
                    // expiresAt 0 gives 0, which is already past, so the expiry text keeps
                    // whatever it held, such as the "bis" set by SyncClickListener. The status
                    // reads loggedInText in both branches.
                    if (System.currentTimeMillis() > expires) {
                        ((ConfigOwner) target).outer.stravaStatusView.setText(((ConfigOwner) target).outer.loggedInText);
                    } else {

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                        ((ConfigOwner) target).outer.stravaExpiryView.setText("bis  " + dateFormat.format(expires));
                    }
                    ((ConfigOwner) target).outer.stravaStatusView.setText(((ConfigOwner) target).outer.loggedInText);
                    ((ConfigOwner) target).outer.stravaUserView.setText(((String[]) data)[0] + " " + ((String[]) data)[1]);
                    ((ConfigOwner) target).outer.stravaLoginButton.setText(((ConfigOwner) target).outer.logoutText);
                    ((ConfigOwner) target).outer.stravaLoginButton.setTextColor(-6291456);
                    ((ConfigOwner) target).outer.stravaExpiryView.setVisibility(View.VISIBLE);
                    ((ConfigOwner) target).outer.stravaRefreshButton.setVisibility(View.VISIBLE);
                    break;
                }


            case 2:
                Address addr = (Address) data;
                // getMaxAddressLineIndex returns -1 when there are no lines, which gives 0 here
                // and an empty text from the loop below.
                int line_num = addr.getMaxAddressLineIndex() + 1;
                String addrStr = "";
                // A single line is split at commas and each part trimmed, so "A, B ,C" becomes the
                // three lines "A", "B" and "C".
                if (line_num == 1) {
                    String[] split = addr.getAddressLine(0).split(",");
                    for (int i = 0; i < split.length; i++) {
                        if (i > 0) addrStr += "\n";
                        addrStr += split[i].trim();
                    }
                    ((GeocodeTask) target).view.setText(addrStr);
                } else {
                    // Multiple lines are joined with newlines exactly as delivered, without
                    // trimming.
                    for (int i = 0; i < line_num; i++) {
                        if (i > 0) addrStr = addrStr + "\n";

                        addrStr = addrStr + addr.getAddressLine(i);
                    }
                    ((GeocodeTask) target).view.setText(addrStr);
                }
                break;

            case 3:
                CheckBox checkbox = ((TileCountTask) target).dialog.createCheckBox();
                checkbox.setText(" " + (String) data);
                checkbox.setTypeface(((TileCountTask) target).typeface);
                checkbox.setTextSize(17.0f);
                // Unlike the checkbox DialogUiRunnable adds, this one is disabled, checked and has
                // no change listener.
                checkbox.setEnabled(false);
                checkbox.setChecked(true);
                ((TileCountTask) target).container.addView(checkbox);
                break;
        }
    }
}
