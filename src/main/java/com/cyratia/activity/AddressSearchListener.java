/*
 * Geocodes the address and city typed into the search form and moves the waypoint marker there.
 * The two fields are combined into one query string, the geocoder is asked for at most one match,
 * and that match becomes the overlay position. Its elevation comes from the activity's elevation
 * source when one exists. The map is then redrawn and the address label refreshed.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import strings.StringJoiner;
import text.TextUtil;

import java.util.List;

class AddressSearchListener implements DialogInterface.OnClickListener {
    final WayPointMapActivity activity;
    final EditText addressField;
    final EditText cityField;
    final Geocoder geocoder;

    AddressSearchListener(WayPointMapActivity this_activity,
                          EditText this_address,
                          EditText this_city,
                          Geocoder this_geocoder) {
        activity = this_activity;
        addressField = this_address;
        cityField = this_city;
        geocoder = this_geocoder;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtil.newBuilder(StringJoiner.join(addressField.getText().toString(), ",")));
        sb.append(cityField.getText().toString());
        String location = sb.toString();

        try {
            // An empty result list leaves the map, the marker and the label unchanged.
            List<Address> geocodeMatches = geocoder.getFromLocationName(location, 1);
            if (geocodeMatches.size() > 0) {
                Address match = geocodeMatches.get(0);
                double latitude = match.getLatitude();
                double longitude = match.getLongitude();

                // set center position
                activity.wayPointOverlay.setPosition(latitude, longitude, true);

                // get matching elevation
                double elevation = 0;
                // Without an elevation source the elevation stays 0.
                if (activity.elevationSource != null) elevation = activity.elevationSource.getElevation(latitude, longitude);
                activity.wayPointOverlay.elevation = elevation;

                // update map
                activity.mapView.postInvalidate();
                activity.addressLabel.setText(activity.lastAddress);
            }
        }
        catch (Exception any_exception) {
            // Geocoder failures, such as an IOException when the service can't be reached, are
            // printed and the click ends without moving the map.
            any_exception.printStackTrace();
        }
    }
}
