/*
 * Holds the main screen's visible texts as fields with English values; setLanguage overwrites part
 * of them with German ones. Dialogs and labels read these fields when they are built, so a change
 * shows in what is built after setLanguage runs.
 */
package com.cyratia.stracks;

/**
 * The main screen's texts, English unless setLanguage chooses German.
 */
public abstract class sTracksLanguage extends sTracksTrack
{
    /**
     * Each field starts with its English text. Which ones change for German is decided only by the
     * assignments in setLanguage.
     */
    String acousticSignalsTitle = "Acoustic Signals";
    String advancedLabel = "Advanced";
    String altitudeLabel = "Altitude";
    String antLabel = "ANT+";
    String antVersionText = "ANT+ Versions";
    String autoDistanceQuestion = "You are moving. Start recording automatically";
    String autoStartHint = "Starts recording after moving 100 m.";
    String barChartTitle = "Heart Rate Zones";
    String bluetoothInfoText = "Bluetooth LE sensors (heart rate, power, cadence, temperature) are supported in the sTracks full version.";
    String bluetoothSettingsLabel = "Bluetooth Settings";
    String breakLabel = "Break";
    String brightnessLabel = "Brightness";
    String buttonsLabel = "Buttons";
    String cadenceLabel = "Cadence";
    String calibrationMessage = "Altitude for the barometer calibration:";
    String calibrationTitle = "Barometer Calibration";
    String cancelText = "Cancel";
    String cityLabel = "City";
    String commentLabel = "Comment";
    String dataFieldsLabel = "Data Fields";
    String delayLabel = "Delay";
    String dialogTitle = "Search Location";
    String discardTrackTitle = "Discard Track?";
    String displayLabel = "Display";
    String distanceLabel = "Distance";
    String distanceLapText = "Lap every";
    String distanceTitle = "Distance";
    String exitMessage = "Exit sTracks?";
    String exitTitle = "Exit";
    /**
     * field1Label and field2Label name the distance and ascent announcement intervals kept in
     * field1Value and field2Value.
     */
    String field1Label = "Distance announcement";
    String field2Label = "Ascent announcement";
    String finishPausedMessage = "The recording is paused.";
    String finishRecordingMessage = "A track is being recorded.";
    String finishStoppedMessage = "The recording is stopped.";
    String finishTitle = "Finish Track";
    String generalLabel = "General";
    /**
     * The four sensor labels also head the ANT+ status lines in sTracksConfig.
     */
    String heartrateLabel = "Heart Rate";
    String heightLabel = "Altitude";
    String homeCheckboxText = "Use as home position";
    String infoLabel = "Info";
    String locatingNote = "GPS is on. Stop locating?";
    String locationLabel = "Address";
    String loggedInText = "logged in";
    String loginText = "Login";
    String logoutText = "Logout";
    String manualDistanceQuestion = "You are moving. Start recording";
    String mapLabel = "Map";
    String movedMessage = "You are moving.";
    String noCalibrationMessage = "No GPS position yet to calibrate with.";
    String notLoggedInText = "not logged in";
    String offText = "off";
    /**
     * okText and cancelText label the right and left buttons of the settings pages.
     */
    String okText = "OK";
    String powerLabel = "Power";
    String recordingLabel = "Recording";
    String recordingNote = "A track is being recorded.";
    String recordingTitle = "Recording";
    String row0Label = "Signal";
    String saveTrackTitle = "Save Track";
    String searchText = "Search";
    String serverLabel = "Server";
    String settingsTitle = "Settings";
    String silentText = "silent";
    String soundLabel = "Sounds";
    String speechText = "Speech";
    String speedLabel = "Speed";
    String storeWaypointLabel = "Store as waypoint";
    String temperatureLabel = "Temperature";
    String thresholdLabel = "Threshold";
    String tileDownloadTitle = "Offline Map Download";
    String timeLapText = "Lap every";
    String trackNameLabel = "Track Name";
    String voiceLabel = "Voice";
    String volumeText = "Volume";
    String wayPointsLabel = "WayPoints";

    /** Fills the texts for "Deutsch"; any other language keeps English. */
    void setLanguage(String language)
    {
        // language must not be null, since equals is called on it below.
        this.language = language;
        // The notice START shows while no fix has come yet (startTimer).
        gpsWaitTitle = "GPS";
        gpsWaitMessage = "Waiting for the GPS position ...";
        // Any value other than exactly Deutsch, including one in a different case, returns here
        // with the English texts. A later call with another language resets only the GPS notice
        // above; German texts already set stay.
        if (!language.equals("Deutsch")) return;
        // Texts not assigned below, such as acousticSignalsTitle or the finish messages, stay
        // English even for Deutsch.
        gpsWaitMessage = "Warte auf die GPS-Position ...";
        okText = "OK";
        cancelText = "Abbrechen";
        settingsTitle = "Einstellungen";
        heightLabel = "Höhe";
        speedLabel = "Geschwindigkeit";
        heartrateLabel = "Herzfrequenz";
        powerLabel = "Leistung";
        cadenceLabel = "Trittfrequenz";
        temperatureLabel = "Temperatur";
        distanceLabel = "Distanz";
        breakLabel = "Pause";
        exitTitle = "Beenden";
        exitMessage = "sTracks beenden?";
        saveTrackTitle = "Track speichern";
        finishTitle = "Track beenden";
        discardTrackTitle = "Track verwerfen?";
        searchText = "Suchen";
        loginText = "Anmelden";
        logoutText = "Abmelden";
        loggedInText = "angemeldet";
        notLoggedInText = "nicht angemeldet";
        infoLabel = "Info";
        wayPointsLabel = "Wegpunkte";
        voiceLabel = "Sprache";
        generalLabel = "Allgemein";
        mapLabel = "Karte";
        displayLabel = "Anzeige";
        soundLabel = "Töne";
        recordingLabel = "Aufzeichnung";
    }
}
