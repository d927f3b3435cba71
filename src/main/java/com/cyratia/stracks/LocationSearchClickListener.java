/*
 * Opens a location-search dialog whose address and city fields carry the activity's labels and
 * prefilled sample text. The Search button passes both fields and a new Geocoder to
 * GeocodeClickListener, which gets the field objects and so sees the user's edits; Cancel has no
 * listener.
 */
package com.cyratia.stracks;

import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

class LocationSearchClickListener implements View.OnClickListener
{
  final sTracksLayout activity;


  LocationSearchClickListener(sTracksLayout activity)
  {
    this.activity = activity;
  }


  @Override
  public void onClick(View view)
  {
    CustomDialogFragment dialog = new CustomDialogFragment(activity, activity.dialogTitle);

    View contentView = dialog.inflateContentView(R.layout.location_search);

    TextView labelView = (TextView)contentView.findViewById(R.id.location_address);
    labelView.setText(activity.locationLabel);

    EditText addressField = (EditText)contentView.findViewById(R.id.location_address_edit);
    addressField.setText("Stilfser Joch");
    // Index 13 is the length of "Stilfser Joch", so the cursor sits at the end of the text; if the
    // default text changes, this index must change too, or it may fall past the end.
    addressField.setSelection(13);

    labelView = (TextView)contentView.findViewById(R.id.location_city);
    labelView.setText(activity.cityLabel);

    EditText cityField = (EditText)contentView.findViewById(R.id.location_city_edit);
    cityField.setText("Stilfs, Italy");
    // Index 13 is also the length of "Stilfs, Italy".
    cityField.setSelection(13);

    Geocoder geocoder = new Geocoder(activity);

    dialog.setRightButton (activity.searchText, new GeocodeClickListener(activity, addressField, cityField, geocoder));
    dialog.setLeftButton (activity.cancelText, null);

    dialog.show();
  }
}
