/*
 * Holds the app's settings in fields and moves them between those fields, the app-private
 * preferences file and the screen. loadSettings copies stored values into the fields. saveSettings
 * writes them back and, when asked, sends the data service an update_config command built from
 * fields and chosen stored keys. applySettings then puts stored button actions, field counts and
 * brightness onto the screen. The generic settings page writes its inputs straight into the file,
 * then runs load, apply and save-with-notify in that order. The ANT+ status page is refreshed per
 * sensor kind through updateAntStatus, which finds its text views by resource name.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.dialog.CustomDialogFragment;

/**
 * The settings: their values, reading and storing them (sTracksPrefsFile), the settings pages and
 * the ANT+ status page.
 */
public abstract class sTracksConfig extends sTracksAccount
{
    CustomDialogFragment activeDialog;
    /** 1 until the service reports the ANT+ adapter or its plug-ins missing. */
    int antAvailable = 1;
    /**
     * Each ANT+ kind (cadence, heart rate, power, temperature) has the same group of fields: a
     * battery text, a connected text, a device name, a device list, a state and a status text. The
     * device lists feed showDeviceSelection, and the names are stored under ant_*_connect_name.
     */
    String antCadBattery = "";
    String antCadConnected = "";
    String antCadDeviceName = "";
    ArrayList<String> antCadDevices = new ArrayList<>();
    /**
     * State values as updateAntStatus reads them: 2 shows connected, 1 searching, any other value
     * off.
     */
    int antCadState;
    String antCadStatus = "";
    String antHalVersion = "";
    String antHrBattery = "";
    String antHrConnected = "";
    String antHrDeviceName = "";
    ArrayList<String> antHrDevices = new ArrayList<>();
    int antHrState;
    String antHrStatus = "";
    ImageView antLogoIcon;
    String antPluginsVersion = "";
    String antPwrBattery = "";
    String antPwrConnected = "";
    String antPwrDeviceName = "";
    ArrayList<String> antPwrDevices = new ArrayList<>();
    int antPwrState;
    String antPwrStatus = "";
    String antRadioVersion = "";
    View antStatusView;
    String antTempBattery = "";
    String antTempConnected = "";
    String antTempDeviceName = "";
    ArrayList<String> antTempDevices = new ArrayList<>();
    int antTempState;
    String antTempStatus = "";
    String antUsbVersion = "";
    boolean autoMode;
    boolean autoStart;
    int barChartMax = 40;
    long breakThresholdMs = 10000;
    /**
     * Screen brightness in percent; 0 leaves brightness to the system (see applyBrightness).
     * Stored under brightness.
     */
    int brightness = 0;
    ImageView btBatteryIcon;
    String btCadAddress = "";
    String btCadName = "";
    int btCadState;
    String btHrAddress = "";
    String btHrLastName = "";
    String btHrName = "";
    int btHrState;
    ImageView btIcon;
    ImageView btPowerIcon;
    String btPwrAddress = "";
    String btPwrLastName = "";
    String btPwrName = "";
    int btPwrState;
    ImageView btSignalIcon;
    String btTempAddress = "";
    String btTempName = "";
    int btTempState;
    int courseWidth = 6;
    String customSpeech = "";
    int dataFieldBorder;
    /**
     * Data field count per page; nine slots exist, but only pages 0 to 2 are saved, read back and
     * drawn.
     */
    int[] dataFieldCount = new int[9];
    int dataFieldMargin;
    int dataFieldRadius;
    int defaultDataFieldBorder = 2;
    String defaultSound = "";
    int delayMillis = 0;
    String develUpdateUrl = "";
    /**
     * Index 0 to 4 in the order of showStyleSettings' list; handed to the track list as
     * extra_dialog_style.
     */
    int dialogStyle = 3;
    long displayTimeout;
    String[] eventKeys;
    /**
     * field1Value is stored under distance_notify_interval and field2Value under
     * ascent_notify_interval; both keys are among those passed on to the service.
     */
    int field1Value = 100;
    int field2Value = 100;
    boolean homeEnabled = true;
    Location homeLocation;
    /**
     * 1 selects miles and feet in fieldText; any other value keeps kilometres and metres.
     */
    int imperialUnits;
    String interactionMode = "";
    int interactionTimeout;
    String kilometerSpeech = "";
    int labelColor = 0xff000000;
    /**
     * Stored under lap_auto_mode and sent to the service together with lapMinutes and
     * lapKilometers.
     */
    int lapMode = 0;
    String meterSpeech = "";
    double minAccuracy = 50;
    int newAntDevices;
    float noiseScale = 1.0f;
    int pointColor = 0xff0000ff;
    boolean quietMode;
    int row0Value = 80;
    int selectedIndex;
    long selectedTime;
    boolean showAccuracy = true;
    boolean showCompass = true;
    boolean showHelp = true;
    boolean showReleaseNotes;
    boolean showScale = true;
    int themeIndex = 3;
    /**
     * Three ascent limits, stored as ascent_limit0 to ascent_limit2 and sent together as
     * ascent_limits.
     */
    int[] thresholdValues = {1000, 1500, 2000};
    int trackLineWidth = 6;
    int trackPointLimit = 10000;
    String updateMessage = "";
    String updateUrl = "";
    /**
     * useSrtm3 and useBaro decide the altitude source in selectHeightSource; both are also sent to
     * the service.
     */
    boolean useBaro = true;
    boolean useExternalMaps;
    boolean useHtmlConfig;
    boolean useSrtm3 = true;

    /** An entry of the settings list; execute opens its page. */
    class BaseTask
    {
        final String label;

        BaseTask(String label)
        {
            this.label = label;
        }

        /**
         * Does nothing here, so an entry opens a page only where this is overridden.
         */
        public void execute()
        {
        }

        /**
         * An ArrayAdapter shows each item's toString, so a list of tasks displays their labels.
         */
        @Override
        public String toString()
        {
            return label;
        }
    }

    /** Spinner rows of names (with their keys) in the dialog theme's text colour. */
    class ConfigSpinnerAdapter extends ArrayAdapter<String>
    {
        /**
         * Parallel to the names: keys[i] belongs to names[i]. The two-argument constructor uses
         * the names themselves as keys.
         */
        final String[] keys;
        int itemColor = 0xffffffff;
        int textSize = 18;
        int selectedItem = 0;
        int changeCount = 0;

        ConfigSpinnerAdapter(sTracksConfig config, String[] names)
        {
            this(config, names, names);
        }

        ConfigSpinnerAdapter(sTracksConfig config, String[] names, String[] keys)
        {
            // simple_spinner_item lays out the closed spinner's row; the dropdown rows use the
            // layout set on the next line.
            super(config, android.R.layout.simple_spinner_item, names);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.keys = keys;
        }

        /** A dialog theme (light themes 2 and 4 get black text); any other value is a colour. */
        void setItemColor(int themeOrColor)
        {
            // A colour equal to one of these four theme values is taken as that theme, not as a
            // colour.
            if (themeOrColor == CustomDialogFragment.themes[2] || themeOrColor == CustomDialogFragment.themes[4])
                itemColor = 0xff000000;
            else if (themeOrColor == CustomDialogFragment.themes[1] || themeOrColor == CustomDialogFragment.themes[3])
                itemColor = 0xffffffff;
            else itemColor = themeOrColor;
        }

        void setSelectedItem(int position)
        {
            selectedItem = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Only the closed spinner's view is recoloured and resized. getDropDownView is not
            // overridden, so the dropdown rows keep the layout's own style.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTextColor(itemColor);
            // The one-argument setTextSize takes scaled pixels, so 18 follows the user's font
            // scale.
            view.setTextSize(textSize);
            return view;
        }
    }

    SharedPreferences prefs()
    {
        // Each call looks the file up again. Android returns the same instance for the same name,
        // so edits made through one call are seen by the next.
        return getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
    }

    /** Reads the settings. */
    @Override
    void loadSettings()
    {
        SharedPreferences p = prefs();
        // A language already set in memory is the fallback; English is used only while none is
        // set.
        language = p.getString("language", language == null ? "English" : language);
        serverHost = p.getString("server_host", serverHost);
        webUrl = p.getString("web_url", webUrl);
        updateUrl = p.getString("update_url", updateUrl);
        develUpdateUrl = p.getString("devel_update_url", develUpdateUrl);
        // The Strava client's base address is a static field, so loading it here changes it for
        // every user of that class.
        strava.StravaClient.baseUrl = p.getString("strava_url", strava.StravaClient.baseUrl);
        // Account name and password fall back to empty, not to the values in memory, so a cleared
        // file also clears them.
        userName = p.getString("user", "");
        password = p.getString("password", "");
        liveTracking = p.getBoolean("live_tracking", false);
        useSrtm3 = p.getBoolean("use_srtm3_altitude", true);
        useBaro = p.getBoolean("use_barometer_altitude", true);
        lapMode = p.getInt("lap_auto_mode", 0);
        lapMinutes = p.getInt("lap_auto_time", 0);
        lapKilometers = p.getInt("lap_auto_dist", 0);
        autoStart = p.getBoolean("auto_start", false);
        signalVolume = p.getInt("acoustic_signals_volume", 80);
        field1Value = p.getInt("distance_notify_interval", 100);
        field2Value = p.getInt("ascent_notify_interval", 100);
        // Defaults are i * 500 + 1000: 1000, 1500 and 2000 for i = 0, 1, 2.
        for (int i = 0; i < 3; i++) thresholdValues[i] = p.getInt("ascent_limit" + i, i * 500 + 1000);
        hrtAutoConnect = p.getBoolean("bt_hrate_auto_connect", true);
        pwrAutoConnect = p.getBoolean("bt_power_auto_connect", true);
        cadAutoConnect = p.getBoolean("bt_cadence_auto_connect", true);
        tmpAutoConnect = p.getBoolean("bt_temperature_auto_connect", true);
        antHrDeviceName = p.getString("ant_hrate_connect_name", "");
        antPwrDeviceName = p.getString("ant_power_connect_name", "");
        antCadDeviceName = p.getString("ant_cadence_connect_name", "");
        antTempDeviceName = p.getString("ant_temp_connect_name", "");
        firstLabelHistory = p.getString("track_labels1", "");
        secondLabelHistory = p.getString("track_labels2", "");
        stravaAccessToken = p.getString("strava_access_token", "");
        stravaRefreshToken = p.getString("strava_refresh_token", "");
        stravaExpiresAt = p.getLong("strava_expires_at", 0);
        stravaUserName = p.getString("strava_user", "");
        imperialUnits = p.getInt("imperial_units", 0);
        brightness = p.getInt("brightness", 0);
        homeEnabled = p.getBoolean("home_enabled", true);
        // A home exists only once home_lat was stored; longitude and altitude default to 0 if
        // their keys alone are missing. Without home_lat, homeLocation keeps whatever it held.
        if (p.contains("home_lat"))
        {
            homeLocation = new Location("home");
            homeLocation.setLatitude(p.getFloat("home_lat", 0));
            homeLocation.setLongitude(p.getFloat("home_lon", 0));
            homeLocation.setAltitude(p.getFloat("home_alt", 0));
        }
        // With soundKeys null no sound is read. A stored sound_uri<i> replaces the key at i; a
        // missing one keeps it.
        for (int i = 0; soundKeys != null && i < soundKeys.length; i++)
            soundKeys[i] = p.getString("sound_uri" + i, soundKeys[i]);
    }

    /** Stores the settings; notify also hands them to the data service. */
    @Override
    void saveSettings(boolean notify)
    {
        SharedPreferences.Editor e = prefs().edit();
        e.putString("language", language);
        e.putString("server_host", serverHost);
        e.putString("web_url", webUrl);
        e.putString("update_url", updateUrl);
        e.putString("devel_update_url", develUpdateUrl);
        e.putString("strava_url", strava.StravaClient.baseUrl);
        // tile_server has no field here: it is written back as currently stored, with tileServer
        // only as the default for a file that has none.
        e.putString("tile_server", prefs().getString("tile_server", tileServer));
        e.putString("user", userName);
        e.putString("password", password);
        e.putBoolean("live_tracking", liveTracking);
        e.putBoolean("use_srtm3_altitude", useSrtm3);
        e.putBoolean("use_barometer_altitude", useBaro);
        e.putInt("lap_auto_mode", lapMode);
        e.putInt("lap_auto_time", lapMinutes);
        e.putInt("lap_auto_dist", lapKilometers);
        e.putBoolean("auto_start", autoStart);
        e.putInt("acoustic_signals_volume", signalVolume);
        e.putInt("distance_notify_interval", field1Value);
        e.putInt("ascent_notify_interval", field2Value);
        for (int i = 0; i < 3; i++) e.putInt("ascent_limit" + i, thresholdValues[i]);
        e.putBoolean("bt_hrate_auto_connect", hrtAutoConnect);
        e.putBoolean("bt_power_auto_connect", pwrAutoConnect);
        e.putBoolean("bt_cadence_auto_connect", cadAutoConnect);
        e.putBoolean("bt_temperature_auto_connect", tmpAutoConnect);
        e.putString("ant_hrate_connect_name", antHrDeviceName);
        e.putString("ant_power_connect_name", antPwrDeviceName);
        e.putString("ant_cadence_connect_name", antCadDeviceName);
        e.putString("ant_temp_connect_name", antTempDeviceName);
        e.putString("track_labels1", firstLabelHistory);
        e.putString("track_labels2", secondLabelHistory);
        e.putString("strava_access_token", stravaAccessToken);
        e.putString("strava_refresh_token", stravaRefreshToken);
        e.putLong("strava_expires_at", stravaExpiresAt);
        e.putString("strava_user", stravaUserName);
        e.putInt("imperial_units", imperialUnits);
        e.putInt("brightness", brightness);
        e.putBoolean("home_enabled", homeEnabled);
        // Only the first three pages' counts are written, the same three keys applySettings reads
        // back.
        for (int page = 0; page < 3; page++) e.putInt("data_fields_" + page, dataFieldCount[page]);
        for (int key = 0; key < keyActions.length; key++) e.putInt("button_action_" + key, keyActions[key]);
        // With no home position the old home keys stay in the file, so loadSettings finds the
        // earlier home again.
        if (homeLocation != null)
        {
            e.putFloat("home_lat", (float) homeLocation.getLatitude());
            e.putFloat("home_lon", (float) homeLocation.getLongitude());
            e.putFloat("home_alt", (float) homeLocation.getAltitude());
        }
        for (int i = 0; soundKeys != null && i < soundKeys.length; i++) e.putString("sound_uri" + i, soundKeys[i]);
        // commit writes synchronously, so the prefs().getAll() below already sees the values just
        // put.
        e.commit();
        if (notify)
        {
            // Everything the service reads from the settings at its start, so it runs on what was set.
            StringBuilder config = new StringBuilder(format("user=%s;live_tracking=%b;use_srtm3_altitude=%b;use_barometer_altitude=%b;"
                    + "lap_auto_mode=%d;lap_auto_time=%d;lap_auto_dist=%d;language=%s;ascent_limits=%d %d %d", userName, liveTracking,
                    useSrtm3, useBaro, lapMode, lapMinutes, lapKilometers, language, thresholdValues[0], thresholdValues[1], thresholdValues[2]));
            // Stored keys add values that have no field in this class, such as those set on
            // showExpertSettings' page.
            java.util.Map<String, ?> all = prefs().getAll();
            for (String key : all.keySet())
            {
                // String.matches needs the whole key to match. So bt_hrate_auto_connect passes via
                // bt_.*_auto_connect and sound_uri12 via sound_uri\d+, while a key such as
                // server_host2 does not.
                if (key.matches("server_host|srtm3_url|acoustic_signals_volume|distance_notify_interval|ascent_notify_interval|bt_.*_auto_connect"
                        + "|sound_uri\\d+|accuracy_filter|ascent_eps|srtm3_calibration_dist|point_mindist|user_hrate_limit"))
                    config.append(';').append(key).append('=').append(all.get(key));
            }
            // The pairs are key=value, joined by ';'; stored values appear as getAll returns them,
            // so booleans read true or false.
            sendServiceCommand("update_config", config.toString(), null);
        }
    }

    void resetSettings()
    {
        // Empties the whole file, account and Strava tokens included. Fields in memory keep their
        // values until loadSettings runs.
        prefs().edit().clear().commit();
    }

    /** Applies the settings just read (the buttons' actions and data lines too) to the screen; the caller saves them. */
    void applySettings()
    {
        SharedPreferences p = prefs();
        for (int key = 0; key < keyActions.length; key++)
        {
            // -1 marks a key with no stored action. Only actions 0 to 16 are taken, so an
            // out-of-range value leaves the current action in place.
            int action = p.getInt("button_action_" + key, -1);
            if (action >= 0 && action < 17) keyActions[key] = action;
        }
        // A missing count keeps the page's current count. The counts must be set before
        // updateFields rebuilds the pages from them.
        for (int page = 0; page < 3; page++) dataFieldCount[page] = p.getInt("data_fields_" + page, dataFieldCount[page]);
        setScreenBrightness(brightness);
        updateFields();
        updateLayout();
    }

    void applyBrightness(Window window, int percent)
    {
        WindowManager.LayoutParams lp = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE gives brightness back to the system. Any other percent becomes
        // the fraction the window expects: 40 gives 0.4f.
        lp.screenBrightness = percent == 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : percent / 100f;
        // Changes to the attributes take effect only once they are set back on the window.
        window.setAttributes(lp);
    }

    void setScreenBrightness(int percent)
    {
        // Kept in the field so that saveSettings stores it under brightness.
        brightness = percent;
        applyBrightness(getWindow(), percent);
    }

    /** Plays a sound key (or "tts:text") at a volume through the data service. */
    void playSound(String sound, int volume)
    {
        // The volume travels as text in the command's second argument.
        sendServiceCommand("sound", sound, "" + volume);
    }

    void initAudio()
    {
        android.media.AudioManager audio = (android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        if (audio != null) setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
    }

    void selectEntry(int index)
    {
        // Remembers which entry was chosen and when, in milliseconds since the epoch.
        selectedIndex = index;
        selectedTime = System.currentTimeMillis();
    }

    /** A settings page of the list. */
    void openConfigItem()
    {
        showSettingsPage();
    }

    /**
     * Each subclass decides which page the list opens.
     */
    abstract void showSettingsPage();

    /**
     * A settings page: one row a preference, written "key:type:label" with type b (check box),
     * i (whole number), f (number) or s (text), and ":value" the value in use while none is stored.
     * OK stores them and they take effect at once; a field left empty keeps the app's default.
     */
    void showSettingsPage(String title, String... rows)
    {
        // The page shows the values in use, so they are stored first.
        saveSettings(false);
        final SharedPreferences p = prefs();
        final CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        // One input per row at the row's own index, so the OK handler reads row i from inputs[i].
        final View[] inputs = new View[rows.length];
        // The texts in the dialog's style, as its message is.
        int textColor = dialog.getTextColor();
        for (int i = 0; i < rows.length; i++)
        {
            // Splitting at most four ways keeps any ':' inside the default value. Every row needs
            // key, type and label, since row[1] and row[2] are read unchecked.
            String[] row = rows[i].split(":", 4);
            if (row[1].equals("b"))
            {
                android.widget.CheckBox box = dialog.createCheckBox();
                box.setTextColor(textColor);
                box.setText("  " + row[2]);
                // A boolean with nothing stored shows unchecked, whatever default the app uses.
                box.setChecked(p.getBoolean(row[0], false));
                inputs[i] = box;
            }
            else
            {
                TextView label = dialog.createTextView();
                label.setTextColor(textColor);
                label.setText(row[2]);
                layout.addView(label);
                android.widget.EditText field = dialog.createEditText();
                field.setTextColor(textColor);
                // A stored value of any type is shown through its toString. Otherwise the row's
                // fourth part is shown (50.0 for accuracy_filter), or nothing.
                field.setText(p.contains(row[0]) ? String.valueOf(p.getAll().get(row[0])) : row.length > 3 ? row[3] : "");
                // Type s keeps the default text input.
                if (row[1].equals("i")) field.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                if (row[1].equals("f")) field.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                inputs[i] = field;
            }
            layout.addView(inputs[i]);
        }
        android.widget.ScrollView scroll = new android.widget.ScrollView(this);
        scroll.addView(layout);
        dialog.setContentView(scroll);
        dialog.setRightButton(okText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d, int which)
            {
                SharedPreferences.Editor e = p.edit();
                for (int i = 0; i < rows.length; i++)
                {
                    // Three parts are enough here, as only key and type are read.
                    String[] row = rows[i].split(":", 3);
                    if (row[1].equals("b")) e.putBoolean(row[0], ((android.widget.CheckBox) inputs[i]).isChecked());
                    else
                    {
                        String text = ((TextView) inputs[i]).getText().toString().trim();
                        // Text is stored when the key already has a value, so clearing a field
                        // stores empty, or when it is not empty. An empty field with nothing
                        // stored stays absent, and the default stays in force.
                        if (row[1].equals("s") && (p.contains(row[0]) || !text.isEmpty())) e.putString(row[0], text);
                        else if (row[1].equals("i") && text.matches("\\d+")) e.putInt(row[0], Integer.parseInt(text));
                        else if (row[1].equals("f") && text.matches("\\d+(\\.\\d+)?")) e.putFloat(row[0], Float.parseFloat(text));
                    }
                }
                e.commit();
                // The order matters. saveSettings writes the fields back, so they must first hold
                // the new values through loadSettings and reach the screen through applySettings.
                // The final save with notify passes the changed keys to the service.
                loadSettings();
                applySettings();
                saveSettings(true);
            }
        });
        dialog.setLeftButton(cancelText, null);
        dialog.show();
    }

    void showServerSettings()
    {
        final CustomDialogFragment dialog = new CustomDialogFragment(this, serverLabel);
        dialog.setItems(sTracksRoot.hostsAll, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d, int which)
            {
                serverHost = sTracksRoot.hostsAll[which];
                // server_host is among the keys sent on notify, so the service learns the new host
                // at once.
                saveSettings(true);
                dialog.close();
            }
        });
        dialog.show();
    }

    void showStyleSettings()
    {
        final CustomDialogFragment dialog = new CustomDialogFragment(this, "Style");
        dialog.setItems(new String[]{"Default", "Holo", "Holo Light", "Material", "Material Light"},
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface d, int which)
                    {
                        // One choice sets the dialog style, the theme index and the dialog class's
                        // default theme alike; saveSettings stores none of them.
                        dialogStyle = which;
                        themeIndex = which;
                        CustomDialogFragment.defaultTheme = which;
                        dialog.close();
                    }
                });
        dialog.show();
    }

    /** The service's finer settings that no other page holds, and the developer builds' address. */
    void showExpertSettings()
    {
        // Until a value is stored the service uses its own (DataService's settings), given last.
        showSettingsPage("Expert Settings", "accuracy_filter:f:GPS accuracy filter (m):50.0", "point_mindist:f:Minimum point distance (m):5.0",
                "ascent_eps:f:Ascent threshold (m):5.0", "srtm3_calibration_dist:f:SRTM3 calibration distance:1.0",
                "user_hrate_limit:i:Heart rate alarm (bpm):170", "devel_update_url:s:Developer update address");
    }

    void showVoiceDialog()
    {
        new SoundDialogTask(this, soundLabel).execute();
    }

    /** The ANT+ devices found for a kind; the one chosen is connected. */
    void showDeviceSelection(final String kind, final TextView label, final ArrayList<String> devices)
    {
        // The dialog's title is the kind string itself.
        final CustomDialogFragment dialog = new CustomDialogFragment(this, kind);
        dialog.setItems(devices.toArray(new String[0]), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d, int which)
            {
                String id = devices.get(which);
                label.setText(id);
                // Kinds other than hrate, power, cadence and temp store no name but are still sent
                // to the service.
                if (kind.equals("hrate")) antHrDeviceName = id;
                if (kind.equals("power")) antPwrDeviceName = id;
                if (kind.equals("cadence")) antCadDeviceName = id;
                if (kind.equals("temp")) antTempDeviceName = id;
                // The name is stored first so it is read again at the next start. notify is false
                // because the ant_connect command below tells the service.
                saveSettings(false);
                sendServiceCommand("ant_connect", kind, id);
                dialog.close();
            }
        });
        dialog.show();
    }

    /** A kind's lines on the ANT+ page: its label with the sensor's state, the device, the search, the battery. */
    void updateAntStatus(String prefix, String status, String name, int state, String battery)
    {
        // setText uses antStatusView without a check and relies on this early return.
        if (antStatusView == null) return;
        // Views are looked up by prefix plus suffix, e.g. hr_status, hr_name, hr_signal and
        // hr_battery for heart rate.
        setText(prefix + "_status", status);
        setText(prefix + "_name", name);
        setText(prefix + "_signal", state == 2 ? "connected" : state == 1 ? "searching" : "off");
        setText(prefix + "_battery", battery);
        // The kind's button, off since its click, takes the next one once the service has answered.
        View button = antStatusView.findViewById(getResources().getIdentifier("button_" + prefix + "_power", "id", getPackageName()));
        if (button != null)
        {
            button.setEnabled(true);
            button.setClickable(true);
        }
    }

    void setText(String idName, String text)
    {
        // getIdentifier returns 0 for a name with no resource. Such ids, and views that are not
        // TextViews, are skipped.
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        View view = id == 0 ? null : antStatusView.findViewById(id);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    void updateAntHeartrateStatus()
    {
        // The label joins the translated kind name and the service's status with two spaces.
        updateAntStatus("hr", heartrateLabel + "  " + antHrStatus, antHrDeviceName, antHrState, antHrBattery);
    }

    void updateAntPowerStatus()
    {
        updateAntStatus("pwr", powerLabel + "  " + antPwrStatus, antPwrDeviceName, antPwrState, antPwrBattery);
    }

    void updateAntCadenceStatus()
    {
        updateAntStatus("cad", cadenceLabel + "  " + antCadStatus, antCadDeviceName, antCadState, antCadBattery);
    }

    void updateAntTemperatureStatus()
    {
        updateAntStatus("temp", temperatureLabel + "  " + antTempStatus, antTempDeviceName, antTempState, antTempBattery);
    }
}
