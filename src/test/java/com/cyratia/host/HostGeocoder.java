package com.cyratia.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder, for the app host only: it answers from the places listed in
 * stubs/places.txt ("NAME;ADDRESS;LAT;LON" a line), by name or address and by nearest position.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    static final File PLACES = new File("stubs/places.txt");

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The listed places nearest first, up to max. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) throws java.io.IOException {
        List<Address> all = places();
        float[] a = new float[1], b = new float[1];
        all.sort((p, q) -> {
            Location.distanceBetween(latitude, longitude, p.getLatitude(), p.getLongitude(), a);
            Location.distanceBetween(latitude, longitude, q.getLatitude(), q.getLongitude(), b);
            return Float.compare(a[0], b[0]);
        });
        return all.subList(0, Math.min(max, all.size()));
    }

    /** The places whose name and address hold every comma-separated part of the query. */
    @Implementation
    protected List<Address> getFromLocationName(String query, int max) throws java.io.IOException {
        List<Address> found = new ArrayList<>();
        for (Address place : places()) {
            String text = (place.getFeatureName() + " " + place.getAddressLine(0)).toLowerCase(Locale.ROOT);
            boolean all = !query.trim().isEmpty();
            for (String part : query.toLowerCase(Locale.ROOT).split(",")) all &= text.contains(part.trim());
            if (all && found.size() < max) found.add(place);
        }
        return found;
    }

    static List<Address> places() throws java.io.IOException {
        List<Address> places = new ArrayList<>();
        for (String line : Files.readAllLines(PLACES.toPath())) {
            String[] w = line.split(";");
            if (w.length < 4) continue;
            Address place = new Address(Locale.getDefault());
            place.setFeatureName(w[0]);
            place.setAddressLine(0, w[1]);
            place.setLatitude(Double.parseDouble(w[2]));
            place.setLongitude(Double.parseDouble(w[3]));
            places.add(place);
        }
        return places;
    }
}
