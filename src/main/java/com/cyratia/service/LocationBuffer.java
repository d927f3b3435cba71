package com.cyratia.service;

import android.location.Location;

public class LocationBuffer {
    /**
     * Fixed capacity of 32 locations; count tracks how many are in use.
     */
    Location[] points = new Location[32];
    int count = 0;
    float defaultValue = -9999.0f;
}
