/*
 * Opens the address search form with starting text in the address and city fields. OK is wired to
 * an AddressSearchListener, which geocodes the two fields, and Cancel to a CancelSearchListener. A
 * new Geocoder is created for each dialog.
 */
package com.cyratia.activity;

import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

class SearchClickListener implements View.OnClickListener {
    final WayPointMapActivity activity;

    SearchClickListener(WayPointMapActivity this_activity) {
        activity = this_activity;
    }

    @Override
    public void onClick(View view) {
        CustomDialogFragment form_dialog = new CustomDialogFragment(activity, activity.dialogStyle);
        View config_view = form_dialog.inflateContentView(R.layout.search_view);

        // Address
        TextView column1 = (TextView) config_view.findViewById(R.id.column1);
        column1.setText(activity.addressTitle);
        EditText address = (EditText) config_view.findViewById(R.id.address);
        address.setText("Stilfser Joch");
        // 13 is the length of both preset texts, which puts the cursor at their end. setSelection
        // past the text length throws, so this index must change whenever the text does.
        address.setSelection(13);

        // City
        TextView column2 = (TextView) config_view.findViewById(R.id.column2);
        column2.setText(activity.cityTitle);
        EditText city = (EditText) config_view.findViewById(R.id.city);
        city.setText("Stilfs, Italy");
        city.setSelection(13);

        Geocoder geocoder = new Geocoder(activity);
        form_dialog.setRightButton(activity.okText, new AddressSearchListener(activity, address, city, geocoder));
        form_dialog.setLeftButton(activity.cancelText, new CancelSearchListener(activity));
        form_dialog.show();
    }
}
