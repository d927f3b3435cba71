/*
 * Holds up to 32 Location objects with a fill count, and an altitude that starts at -9999.
 */
package com.cyratia.service;

import android.location.Location;

public class LocationBuffer {
    Location[] locations = new Location[32];
    int count = 0;
    float altitude = -9999.0f;
}
