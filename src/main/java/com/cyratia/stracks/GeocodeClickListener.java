/*
 * Dialog button handler that turns the typed address and city into a map position. It joins the
 * two fields as "address,city" and asks the Geocoder for at most one match on a new thread. A
 * Location is built from the first result. The map update is then posted to the UI thread:
 * following stops, the overlay moves to the point with its flag set to true, and the map
 * refreshes. An empty result leaves the map unchanged, and any exception is only printed.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.EditText;

import java.util.List;

class GeocodeClickListener implements DialogInterface.OnClickListener {

    final sTracksDialog dialog;
    final EditText cityText;
    final EditText addressText;
    final Geocoder geocoder;

    GeocodeClickListener(sTracksDialog dialog,EditText addressText,EditText cityText,Geocoder geocoder) {
        this.dialog = dialog;
        this.addressText = addressText;
        this.cityText = cityText;
        this.geocoder = geocoder;
    }
    @Override
    public void onClick(DialogInterface v,int j) {
        // The string is built on the UI thread before the worker starts, so the worker never
        // touches the text fields.
        final String addressString = addressText.getText().toString()+","+cityText.getText().toString();
        // The lookup may wait on the network, so it runs off the UI thread; the map moves on it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(addressString,1);
                    if(addresses.size()>0) {
                        Address address;
                        address = addresses.get(0);
                        double latitude = address.getLatitude();
                        double longitude = address.getLongitude();
                        // Only latitude and longitude are copied into the new Location. "gps" is
                        // just its provider name.
                        final Location location = new Location("gps");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        dialog.runOnUiThread(new Runnable() {
                            public void run() {
                                dialog.stopFollowing();
                                dialog.mapOverlay.setPosition(location, true);
                                dialog.refreshMap();
                            }
                        });
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
