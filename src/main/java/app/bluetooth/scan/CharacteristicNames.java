/*
 * Maps full 128-bit GATT characteristic UUID strings to readable names. A static block expands
 * each 16-bit id in a table to "0000" + id + BASE and stores it in a shared map. The public
 * constants use the same scheme. lookup lower-cases the UUID before the map query, so upper- or
 * mixed-case input matches, and returns the caller's fallback for any UUID not in the table.
 */
package app.bluetooth.scan;

import java.util.HashMap;

/**
 * Bluetooth SIG names of the GATT characteristics the app knows, by full 128-bit UUID.
 */
public class CharacteristicNames {
    /**
     * Common tail of every full UUID here. Each constant and each table key is an 8-hex-digit
     * prefix joined to it, e.g. "00002a19" + BASE.
     */
    static final String BASE = "-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_LEVEL = "00002a19" + BASE;
    public static final String TEMPERATURE_MEASUREMENT = "00002a1c" + BASE;
    public static final String HEART_RATE_MEASUREMENT = "00002a37" + BASE;
    public static final String CYCLING_POWER_MEASUREMENT = "00002a63" + BASE;
    public static final String CSC_MEASUREMENT = "00002a5b" + BASE;
    /** Only logged when it changes: the fitness machine's data. */
    public static final String LOGGED = "00002ad2" + BASE;

    static final HashMap<String, String> names = new HashMap<>();

    static {
        String[][] table = {
                {"2a00", "Device Name"}, {"2a01", "Appearance"}, {"2a04", "Peripheral Preferred Connection Parameters"},
                {"2a05", "Service Changed"}, {"2a19", "Battery Level"}, {"2a1c", "Temperature Measurement"},
                {"2a1d", "Temperature Type"}, {"2a24", "Model Number String"}, {"2a25", "Serial Number String"},
                {"2a26", "Firmware Revision String"}, {"2a27", "Hardware Revision String"},
                {"2a28", "Software Revision String"}, {"2a29", "Manufacturer Name String"},
                {"2a37", "Heart Rate Measurement"}, {"2a38", "Body Sensor Location"}, {"2a39", "Heart Rate Control Point"},
                {"2a5b", "CSC Measurement"}, {"2a5c", "CSC Feature"}, {"2a5d", "Sensor Location"},
                {"2a55", "SC Control Point"}, {"2a63", "Cycling Power Measurement"}, {"2a65", "Cycling Power Feature"},
                {"2a66", "Cycling Power Control Point"}, {"2a6e", "Temperature"}, {"2acc", "Fitness Machine Feature"},
                {"2ad2", "Indoor Bike Data"}, {"2ad9", "Fitness Machine Control Point"}, {"2ada", "Fitness Machine Status"},
        };
        // The short id "2a19" becomes "00002a19-0000-1000-8000-00805f9b34fb". Keys are stored
        // lower-case, which is why lookup lower-cases its input.
        for (String[] entry : table) names.put("0000" + entry[0] + BASE, entry[1]);
    }

    /**
     * uuid must not be null, since toLowerCase is called on it. An unlisted UUID yields fallback,
     * which may itself be null.
     */
    public static String lookup(String uuid, String fallback) {
        String name = names.get(uuid.toLowerCase());
        return name == null ? fallback : name;
    }
}
