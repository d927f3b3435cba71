/*
 * Maps full 128-bit GATT service UUIDs to names, built like CharacteristicNames by joining "0000",
 * a 16-bit id and CharacteristicNames.BASE. lookup lower-cases the UUID and returns the fallback
 * when no name is stored.
 */
package app.bluetooth.scan;

import java.util.HashMap;

/**
 * Bluetooth SIG names of the GATT services, by full 128-bit UUID.
 */
public class GattServiceNames {
    static final HashMap<String, String> names = new HashMap<>();

    static {
        String[][] table = {
                {"1800", "Generic Access"}, {"1801", "Generic Attribute"}, {"1809", "Health Thermometer"},
                {"180a", "Device Information"}, {"180d", "Heart Rate"}, {"180f", "Battery Service"},
                {"1816", "Cycling Speed and Cadence"}, {"1818", "Cycling Power"}, {"181a", "Environmental Sensing"},
                {"1826", "Fitness Machine"},
        };
        for (String[] entry : table) names.put("0000" + entry[0] + CharacteristicNames.BASE, entry[1]);
    }

    /**
     * A null uuid throws NullPointerException.
     */
    public static String lookup(String uuid, String fallback) {
        String name = names.get(uuid.toLowerCase());
        return name == null ? fallback : name;
    }
}
