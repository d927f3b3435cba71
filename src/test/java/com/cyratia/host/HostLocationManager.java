package com.cyratia.host;

import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's test providers, for the app host and the tests: Robolectric's LocationManager
 * leaves them to the framework, which has no location service here; this hands a test provider's
 * location to the listeners as Android does for the app chosen as mock-location app.
 */
@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {
    @Implementation
    protected void addTestProvider(String provider, ProviderProperties properties, Set<String> tags) {
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        simulateLocation(provider, location);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
    }
}
