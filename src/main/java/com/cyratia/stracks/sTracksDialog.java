/*
 * Builds and shows the activity's dialogs and toasts: sensor setup, barometer calibration, saving
 * or discarding a track, exit and finish prompts, bookmark and map tile downloads, lap summaries,
 * the location disclosure and a developer menu. Most methods create a CustomDialogFragment, fill
 * it from the activity's shared fields, and attach button listeners that change that state,
 * persist it with saveSettings, or send commands to the service through sendServiceCommand.
 * postDialog, showMessage, showToast and showInfoToast post their work to handler, so they can be
 * called from worker threads. Network fetches and tile counting run in background tasks that hand
 * their results back through handler.post or runOnUiThread.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bluetooth.scan.SensorScanDialog;
import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import app.dialog.StyledToast;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import text.TextUtil;

public abstract class sTracksDialog extends sTracksLanguage {

    // Default dialog timeout (no automatic dismiss).
    //
    public static final int defaultValue = 0;

    /**
     * Lets the user pick one of the stored labels ("@" separated) for the given field.
     */
    static void showLabelChooser(sTracksDialog dialog, EditText text, int labelType) {

        // Any labelType other than 1 reads the second history. For example, "Road@Gravel" becomes
        // two items; an empty history splits to a single empty item.
        String[] labels = (labelType == 1 ? dialog.firstLabelHistory : dialog.secondLabelHistory).split("@");

        CustomDialogFragment chooser = new CustomDialogFragment(dialog, "Label " + labelType);
        // The listener gets the same labels array, so the index of the clicked item maps straight
        // back to a label.
        chooser.setItems(labels, new DialogItemTextListener(dialog, text, labels));
        chooser.setOnShowListener(new LabelListShowListener(dialog, chooser, labels, labelType));
        chooser.show();
    }

    /**
     * Shows the sensor scan dialog for the given sensor type.
     */
    public void configureSensor(String code, boolean autoConnect) {

        // The anonymous subclass writes back into this activity's per-sensor fields ("hrt", "pwr",
        // "cad", "tmp"), so changes made in the scan dialog survive after it closes.
        final SensorScanDialog dialog = new SensorScanDialog(this) {

            @Override
            public void onConnect(String report, boolean autoConnect) {
                //
                if (report.equals("hrt")) {
                    hrtAutoConnect = autoConnect;
                }
                if (report.equals("pwr")) {
                    pwrAutoConnect = autoConnect;
                }
                if (report.equals("cad")) {
                    cadAutoConnect = autoConnect;
                }
                if (report.equals("tmp")) {
                    tmpAutoConnect = autoConnect;
                }
                // Each callback ends with saveSettings(true), so the flag is persisted as soon as
                // it changes.
                saveSettings(true);  // persist autoconnect option
            }

            @Override
            public void onFilterSelected(String filter) {

                log(filter);
            }

            @Override
            public void onDeviceSelected(String report, String address) {
                // Disconnect sensor info
                //
                sendServiceCommand("bt_disconnect", address, "");

                // The scan dialog hands its sensor filter ("hrt", "pwr", ...) in as address, so
                // the fields of that kind are cleared.
                if (address.equals("hrt")) {
                    // Clear current heart rate sensor data.
                    hrtDeviceInfo = "";
                    hrtDeviceName = "";
                    hrtDeviceId = "";
                    hrtSignalLevel = 0;
                }
                if (address.equals("pwr")) {
                    // Clear current power sensor data.
                    pwrDeviceInfo = "";
                    pwrDeviceName = "";
                    pwrDeviceId = "";
                    pwrSignalLevel = 0;
                }
                if (address.equals("cad")) {
                    // Clear current cadence sensor data.
                    cadDeviceInfo = "";
                    cadDeviceName = "";
                    cadSignalLevel = 0;
                }
                if (address.equals("tmp")) {
                    // Clear current temperature sensor data.
                    tmpDeviceInfo = "";
                    tmpDeviceName = "";
                    tmpSignalLevel = 0;
                }
                // Persists the cleared fields, so a removed sensor is also gone after a restart.
                saveSettings(true);
            }

            @Override
            public void onDeviceFound(String report, String address, String name) {

                // A null address means no device to connect to; in that case nothing is sent and
                // no toast is shown.
                if (address != null) {
                    //
                    showToast("Connecting");

                    // Connect sensor info
                    //
                    sendServiceCommand("bt_connect", name, address);
                }
            }

            @Override
            public void showMessage(String text) {

                showToast(text);
            }
        };

        //
        dialog.setSensorFilter(code);
        // Only codes "hrt", "pwr", "cad" and "tmp" seed the dialog from stored state; any other
        // code, including "all", leaves the dialog's own defaults for name, info and signal level.
        dialog.setReconnect(autoConnect);

        if (code.equals("hrt")) {

            dialog.setAutoConnect(hrtAutoConnect);
            dialog.setDeviceName(hrtDeviceName);
            dialog.setDeviceInfo(hrtDeviceInfo);

            dialog.setSignalLevel(hrtSignalLevel);
        }

        if (code.equals("pwr")) {

            dialog.setAutoConnect(pwrAutoConnect);
            dialog.setDeviceInfo(pwrDeviceInfo);
            dialog.setDeviceName(pwrDeviceName);

            dialog.setSignalLevel(pwrSignalLevel);
        }
        if (code.equals("cad")) {

            dialog.setAutoConnect(cadAutoConnect);
            dialog.setDeviceName(cadDeviceName);
            dialog.setDeviceInfo(cadDeviceInfo);

            dialog.setSignalLevel(cadSignalLevel);
        }
        if (code.equals("tmp")) {

            dialog.setAutoConnect(tmpAutoConnect);
            dialog.setDeviceName(tmpDeviceName);
            dialog.setDeviceInfo(tmpDeviceInfo);

            dialog.setSignalLevel(tmpSignalLevel);
        }

        //
        if (code.equals("all")) {
            //
            dialog.setFilterChecked(false);
            dialog.setShowFilter(false);

            dialog.setAutoConnect(false);
            dialog.setShowAutoConnect(true);

        } else {  // (code.equals("hrt") || code.equals("pwr") || code.equals("cad") || code.equals("tmp"))

            dialog.setFilterChecked(true);
            dialog.setShowFilter(true);

            dialog.setShowAutoConnect(true);
        }

        // Language is applied after all values are set and before showing, so the labels match the
        // current UI language.
        dialog.applyLanguage(language);

        dialog.setActionIconId(R.drawable.calibrate_icon);
        dialog.setActionTitleId(dpToPx(6f));

        dialog.showDialog();
    }

    /**
     * Informs the user that ANT+ is not available.
     */
    public void showAntNotAvailable() {

        String message = "" + "Please check whether ANT+ is supported by your phone. "
                + "Visit the ANT+ connection guide at " + "thisisant.com for additional information." + "\n";

        CustomDialogFragment dialog = new CustomDialogFragment(this, "ANT+ not available");
        dialog.setMessage(message);
        dialog.setRightButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int whichButton) {
            }
        });
        dialog.show();
    }


    /**
     * Barometer calibration: sets the altitude of the current location.
     */
    public void showBaroCalibration() {

        // Calibration needs a position to attach the altitude to, so without a fix only an
        // explanatory dialog is posted, with timeout 0 so it waits for OK.
        if (lastLocation == null) {
            postDialog("No Calibration", noCalibrationMessage, 0);
            return;
        }

        CustomDialogFragment dialog = new CustomDialogFragment(this, calibrationTitle);

        dialog.setMessage(calibrationMessage);

        dialog.setAnimation(R.style.calibration_dialog_animation);
        //
        dialog.setCancelable(false);

        // Add link to help html
        addLinkButton(dialog, "calibration.html");

        View view = dialog.inflateContentView(R.layout.calibration_dialog);

        // Field
        double altitude = altitudeValues[0];

        TextView filterTextView = (TextView) view.findViewById(R.id.XYMinTextView);
        filterTextView.setText(altitudeLabel);

        final EditText xyFilterField = (EditText) view.findViewById(R.id.BaroAltitude);
        // For example, 512.4 is shown as "512"; the cursor is then placed at the end of the text.
        String altitudeString = (altitude != -9999) ? format("%.0f", altitude) : "---";
        xyFilterField.setText(altitudeString);
        xyFilterField.setSelection(altitudeString.length());

        final EditText nameField = (EditText) view.findViewById(R.id.CalibName);
        // Proposes the next waypoint number, e.g. "Waypoint 4" when waypointCount is 3.
        String name = "Waypoint " + (waypointCount + 1);
        nameField.setText(name);
        nameField.setSelection(name.length());

        final CheckBox checkBox = dialog.findCheckBox(R.id.StoreWaypoint);
        checkBox.setText("  " + storeWaypointLabel);
        //
        dialog.setRightButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String altitudeString = xyFilterField.getText().toString();
                // Unparsable text falls back to -9999, the same value the check below treats as
                // invalid.
                double altitude = parseDouble(altitudeString, -9999.0F);

                // Returning here skips dismiss, so the dialog stays open for the user to correct
                // the value.
                if (altitude == -9999) return;  // invalid input

                String name = nameField.getText().toString();

                // Set Altitude
                lastLocation.setAltitude(altitude);

                boolean showWpt = checkBox.isChecked();

                if (showWpt) {
                    //
                    // Stores the new waypoint
                    Date time = new GregorianCalendar().getTime();
                    track.Waypoint wpt = new track.Waypoint(name, //
                            util.DateFormatter.format("yyyy-MM-dd", time),
                            util.DateFormatter.format("HH:mm:ss", time),
                            lastLocation.getLongitude(), lastLocation.getLatitude(), //
                            altitude); // height

                    //
                    waypoints.add(wpt);
                    // The counter is raised before saving, so the next proposed name continues the
                    // sequence; the file is named after the possibly edited name field, e.g.
                    // "Waypoint 4.wpt" in waypointDir.
                    waypointCount++;
                    wpt.save(new File(waypointDir, name + ".wpt"));
                }

                // The service receives the altitude with one decimal, e.g. 512.34 becomes "512.3".
                sendServiceCommand("baro_calibrate", format("%.1f", altitude), null);

                dialog.dismiss();
            }
        });
        //
        dialog.setLeftButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        //
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        //
        dialog.show();
    }


    /**
     * Shows a message dialog with optional auto-dismiss: timeout 0 gives an OK button and no
     * timer; a positive timeout gives an OK button and closes after that many milliseconds; a
     * negative timeout gives no button and closes after its absolute value, e.g. -5000 closes
     * after 5000 ms.
     */
    public void showDialog(String text, String title, long timeout) {

        CustomDialogFragment dialog = new CustomDialogFragment(this, title);

        dialog.setMessage(text);

        // Negative or zero timeout shows an ok button
        if (timeout >= 0) {
            dialog.setRightButton("OK", null);
        }

        dialog.show();

        // Timeout of zero, no automatic dismiss
        if (timeout != 0)  {

            // A fresh Timer per dialog; it cancels itself after the one dismiss, so its thread
            // does not linger.
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    dialog.dismiss();
                    t.cancel();
                }
            }, Math.abs(timeout));
        }
    }

    @Override
    public void showToast(String message) {

        // When suppressToasts is set, the message is dropped instead of being queued.
        if (suppressToasts) return;

        // Posting to handler lets callers on any thread show a toast, since the toast is built and
        // shown on the handler's thread.
        handler.post(new Runnable() {
            public void run() {
                // The info icon is used here with black text; showInfoToast below uses the warn
                // icon and the toast's default text color.
                StyledToast toast = new StyledToast(context, message, R.drawable.toast_info);
                toast.setTextColor(Color.BLACK);
                toast.show();
            }
        });
    }

    public void showInfoToast(String message) {

        if (suppressToasts) return;

        handler.post(new Runnable() {
            public void run() {
                StyledToast toast = new StyledToast(context, message, R.drawable.toast_warn);
                toast.show();
            }
        });
    }

    @Override
    public void showMessageDialog(String title, String message) {
        postDialog(title, message, defaultValue);
    }

    @Override
    public void postDialog(String title, String text, long timeout) {

        // Even a caller on a worker thread gets the dialog built on the handler's thread, with the
        // same timeout rules as showDialog.
        handler.post(new Runnable() {
            public void run() {
                showDialog(text, title, timeout);
            }
        });
    }

    @Override
    public void showMessage(String message) {

        // Same effect as postDialog with a null title and defaultValue, but through a named
        // Runnable.
        handler.post(new ShowDialogTask(this, message));
    }

    /**
     * Finishes the current track, offering labels, a comment and uploads.
     */
    @Override
    public void showSaveTrackDialog() {

        // The location is moved into a local and the field cleared; only the short-track Cancel
        // button below puts it back.
        timerRunning = true;
        final Location location = lastTrackLocation;
        lastTrackLocation = null;

        // Too few track points: offer to discard the track
        if (pointCount < 10) {

            CustomDialogFragment dialog = new CustomDialogFragment(this, saveTrackTitle);
            dialog.setMessage(trackName);
            dialog.setRightButton(okText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int whichButton) {
                    finishTrack(0, null, null);
                    trackWriter.getFile().delete();
                }
            });
            dialog.setLeftButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int whichButton) {
                    lastTrackLocation = location;
                }
            });
            dialog.show();
            return;
        }

        final CustomDialogFragment dialog = new CustomDialogFragment(this, saveTrackTitle);
        View view = dialog.inflateContentView(R.layout.course_save);

        ((TextView) view.findViewById(R.id.course_name_label)).setText(trackNameLabel);
        final EditText nameField = (EditText) view.findViewById(R.id.name_field);
        nameField.setText(trackName);

        ((TextView) view.findViewById(R.id.description_label)).setText(commentLabel);
        final EditText commentField = (EditText) view.findViewById(R.id.description_field);
        commentField.requestFocus();

        // Most recent first label
        final EditText firstLabelField = (EditText) view.findViewById(R.id.label1_field);
        // The history lists labels newest first, separated by "@": "Road@Gravel" proposes "Road",
        // a history without "@" is proposed whole, and an empty history proposes "".
        int index = firstLabelHistory.indexOf("@");
        int end = (index == -1) ? firstLabelHistory.length() : index;
        String firstLabel = firstLabelHistory.substring(0, end);
        firstLabelField.setText(firstLabel);
        firstLabelField.setSelection(firstLabel.length());
        ((ImageButton) view.findViewById(R.id.label1_choice)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLabelChooser(sTracksDialog.this, firstLabelField, 1);
            }
        });

        final EditText secondLabelField = (EditText) view.findViewById(R.id.label2_field);
        // Unlike the first label, the second starts empty every time; earlier second labels are
        // only offered through the chooser button.
        secondLabelField.setText("");
        secondLabelField.setSelection(0);
        ((ImageButton) view.findViewById(R.id.label2_choice)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLabelChooser(sTracksDialog.this, secondLabelField, 2);
            }
        });

        final CheckBox syncBox = dialog.findCheckBox(R.id.sync_check);
        syncBox.setText("  sTracks (" + userName + ")");
        syncBox.setChecked(false);

        final CheckBox stravaBox = dialog.findCheckBox(R.id.strava_check);
        // An empty Strava user name still gives a plain "Strava" label; whether the box is shown
        // depends on the access token below.
        if (stravaUserName.equals("")) {
            stravaBox.setText("  Strava");
        } else {
            stravaBox.setText("  Strava  (" + stravaUserName + ")");
        }
        stravaBox.setChecked(false);

        // Without a user name the sTracks box is hidden, without a token the Strava box.
        if (userName.equals("")) {
            syncBox.setVisibility(View.GONE);
        }
        if (stravaAccessToken.equals("")) {
            stravaBox.setVisibility(View.GONE);
        }

        dialog.setRightButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int whichButton) {

                // 1: sTracks, 2: Strava
                int uploadFlags = syncBox.isChecked() ? 1 : 0;
                if (stravaBox.isChecked()) {
                    // Both boxes checked gives flags 3.
                    uploadFlags += 2;
                }

                // Move the used label to the front of its history
                String labels = firstLabelField.getText().toString().trim();
                // A label already first in the history is left alone; otherwise its entry is
                // removed and it is put in front.
                if (!labels.equals("") && !(firstLabelHistory + "@").startsWith(labels + "@")) {
                    firstLabelHistory = TextUtil.removeItem(firstLabelHistory, labels);
                    // When removing the entry left the history empty, the label becomes the only
                    // entry, so no stray "@" is stored.
                    if (firstLabelHistory.equals("")) {
                        firstLabelHistory = labels;
                    } else {
                        firstLabelHistory = labels + "@" + firstLabelHistory;
                    }
                }
                // The text "null" is dropped from the uploaded labels, though it has already been
                // added to the history above.
                if (labels.equals("null")) {
                    labels = "";
                }

                String secondLabel = secondLabelField.getText().toString().trim();
                if (!secondLabel.equals("") && !(secondLabelHistory + "@").startsWith(secondLabel + "@")) {
                    secondLabelHistory = TextUtil.removeItem(secondLabelHistory, secondLabel);
                    if (secondLabelHistory.equals("")) {
                        secondLabelHistory = secondLabel;
                    } else {
                        secondLabelHistory = secondLabel + "@" + secondLabelHistory;
                    }
                }
                if (secondLabel.equals("null")) {
                    secondLabel = "";
                }

                // Both labels travel as one "@"-joined string, e.g. "Road@Race"; only the second,
                // or only the first, is sent alone.
                if (!secondLabel.equals("")) {
                    if (labels.equals("")) {
                        labels = secondLabel;
                    } else {
                        labels = labels + "@" + secondLabel;
                    }
                }

                // Name and comment are sent joined by ":", e.g. "Evening ride:windy"; both are
                // trimmed, and an empty comment still leaves the colon.
                String description = nameField.getText().toString().trim() + ":"
                        + commentField.getText().toString().trim();
                finishTrack(uploadFlags, labels, description);
                // Saves settings after finishTrack, so the updated label histories are persisted
                // too.
                saveSettings(true);
                di.dismiss();
            }
        });
        dialog.setLeftButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int whichButton) {
                // Cancel does not discard directly: it opens a second confirmation whose buttons
                // are handled by the discard listeners, and the save dialog is closed.
                CustomDialogFragment confirm = new CustomDialogFragment(sTracksDialog.this, discardTrackTitle);
                confirm.setMessage(trackName);
                confirm.setRightButton(okText, new DiscardConfirmListener(sTracksDialog.this));
                confirm.setLeftButton(cancelText, new DiscardCancelListener(sTracksDialog.this));
                confirm.show();
                di.dismiss();
            }
        });
        // Shown with the keyboard because the comment field already has focus.
        dialog.showWithKeyboard();
    }

    /**
     * Asks for confirmation before leaving the app.
     */
    public void showExitConfirm() {

        CustomDialogFragment dialog = new CustomDialogFragment(this, exitTitle);
        dialog.setMessage(exitMessage);
        //
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            //
            public void onClick(DialogInterface dialog, int whichButton) {
                // Leaving ends the current track without any upload and resets startScreen before
                // settings are saved with false.
                finishTrack(0, null, null);
                dialog.dismiss();

                startScreen = 0;
                saveSettings(false);

                storeState();

                setResult(RESULT_OK);
                //
                exitRequested = true;
                finish();
            }
        };
        //
        dialog.setRightButton(okText, positiveListener);
        dialog.setLeftButton(cancelText, null);
        //
        dialog.show();
    }

    /**
     * Asks for confirmation before finishing the app.
     */
    public void showFinishDialog() {

        CustomDialogFragment dialog = new CustomDialogFragment(this, finishTitle);
        //
        if (trackActive) {

            // Three cases select the message: a paused active track, a running active track, or no
            // active track.
            if (!timerRunning) dialog.setMessage(finishPausedMessage);
            else dialog.setMessage(finishRecordingMessage);

        } else {
            dialog.setMessage(finishStoppedMessage);
        }
        //
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            //
            public void onClick(DialogInterface dialog, int whichButton) {

                // State is stored only for a track that is still recording; paused or stopped
                // tracks finish without it.
                if (trackActive && timerRunning) {
                    storeState();
                }
                setResult(RESULT_OK);

                //
                exitRequested = true;
                finish();
            }
        };
        //
        dialog.setRightButton(okText, positiveListener);
        dialog.setLeftButton(cancelText, null);
        //
        dialog.show();
    }

    /**
     * Bookmark download, www page
     */
    public void showBookmarkDownload() {

        log("www_dialog");

        final ProgressDialog progress = new ProgressDialog(sTracksDialog.this);
        progress.setProgressStyle(0);
        progress.setMessage("Download Bookmarks");
        progress.show();

        //
        new BookmarkFetchTask(this, progress) {

            public void doWork() {

                String wwwRootUrl = webUrl + "/biking/";
                String[] defaultURLs = new String[0];
                String[] bookmarkURLs = new String[0];

                // Without a user name neither list is fetched, so only the overview entry is
                // built.
                if (!userName.equals("")) {
                    // -> Default sync users
                    defaultURLs = fetchLines(wwwRootUrl + "users.cgi");
                    // -> User specific bookmarks
                    bookmarkURLs = fetchLines(wwwRootUrl + userName + "/" + "bookmarks.cgi");
                }

                log("");
                log("bookmarks");

                // One slot for the overview map plus every fetched line, e.g. 2 default users and
                // 3 bookmarks give n = 6.
                int n = 1 + defaultURLs.length + bookmarkURLs.length;
                int i = 0;

                String[] names = new String[n];

                //
                names[i] = "Overview Map   url=" + wwwRootUrl + "index.html;";
                log(names[i]);
                i++;

                //
                for (int j = 0; j < defaultURLs.length; j++, i++) {
                    // Default users are turned into the "name url=address;" form under the root
                    // URL; bookmark lines below are taken as they come and are expected to be in
                    // that form already.
                    names[i] = defaultURLs[j] + " url=" + wwwRootUrl + defaultURLs[j] + ";";
                    log(names[i]);
                }

                //
                for (int j = 0; j < bookmarkURLs.length; j++, i++) {
                    names[i] = bookmarkURLs[j];
                }

                //
                String pointString = "";
                // All entries are joined without a separator; each one ends with ";" as the
                // boundary.
                for (int j = 0; j < n; j++) {
                    pointString = pointString + names[j];
                }

                // Split entries of the form "name url=address;"
                CharSequence[] items = new CharSequence[n];
                String[] urls = new String[n];

                for (int j = 0; j < n; j++) {

                    String element = names[j];
                    //
                    int urlIndex = element.indexOf("url=");
                    int lastIndex = element.indexOf(";");
                    //
                    if (urlIndex == -1) items[j] = "";
                    else items[j] = element.substring(0, urlIndex).trim();
                    //
                    if (urlIndex == -1) urls[j] = "";
                    else if (lastIndex == -1) urls[j] = element.substring(urlIndex + "url=".length()).trim();
                    else urls[j] = element.substring(urlIndex + "url=".length(), lastIndex).trim();
                }
                //
                final String urlString = wwwRootUrl;
                // Final copies are needed because the Runnable posted to the UI thread captures
                // these values.
                final String urlList = pointString;
                //
                handler.post(new DialogUiRunnable(this, urlString, urlList));
            }
        }.start();
    }

    /**
     * Lets the user choose the zoom levels of the map tiles to download.
     */
    public void showTileDownloadDialog() {

        //
        final CustomDialogFragment dialog = new CustomDialogFragment(this, tileDownloadTitle);
        //
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(5, 5, 5, 5);
        //
        TextView nLevelsTextView = dialog.createTextView();
        nLevelsTextView.setPadding(10, 5, 10, 5);
        nLevelsTextView.setTextSize(19f);
        nLevelsTextView.setText("Download Tiles: " + " " + 0);
        linearLayout.addView(nLevelsTextView);
        dialog.setContentView(linearLayout);
        //
        final CheckBox[] boxes = new CheckBox[19];
        final long[] n = new long[19];
        //
        DialogInterface.OnClickListener positiveListener = new TileDownloadOkListener(this, boxes, n) {

            //
            public void onClick(DialogInterface di, int whichButton) {

                long totalTiles = 0;

                // Sums the missing tiles of the checked levels, e.g. 4000 at level 12 and 16000 at
                // level 13 give 20000.
                for (int i = 0; i <= 18; i++) {
                    if (boxes[i] != null) {
                        if (boxes[i].isChecked())
                            totalTiles += n[i];
                    }
                }

                // Nothing selected, no download
                if (totalTiles == 0) return;


                //
                downloadProgress = new ProgressDialog(sTracksDialog.this);
                downloadProgress.setProgressStyle(1);
                downloadProgress.setTitle(mapView.getMapName());
                downloadProgress.setMessage("Zoom Level");
                //
                downloadProgress.setProgressFormat("%d / %d Tiles");
                downloadProgress.setProgress(0);
                // The progress cannot be cancelled by back or outside touch; the Cancel button is
                // the only way out.
                downloadProgress.setProgressCancelable(false);
                //
                downloadProgress.setLeftButton(cancelText, new DialogOkListener(this));

                //
                new BackgroundTask(this).start();
                dialog.dismiss();
            }
        };
        //
        dialog.setRightButton(okText, positiveListener);
        //
        dialog.setLeftButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                cancelTileDownload();
                dialog.dismiss();
            }
        });
        //
        double[] lat = new double[2];
        double[] lng = new double[2];
        // getBounds fills both two-element arrays, index 0 and 1 being the two edges of the
        // visible map.
        mapView.getBounds(lat, lng);

        String msg = String.format("Lat: %8.6f -- %8.6f\n", lat[0], lat[1])
                + String.format("Lng: %8.6f -- %8.6f", lng[0], lng[1]);

        // Preparation runs before the counting task starts, while the progress dialog shows the
        // bounds.
        prepareTileDownload();

        final ProgressDialog progressDialog = new ProgressDialog(sTracksDialog.this);
        progressDialog.setProgressStyle(0);
        progressDialog.setTitle("Preparing Download");

        progressDialog.setMessage(msg);

        // Shows the dialog
        progressDialog.show();
        //
        final Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

        new TileCountTask(this, dialog, progressDialog, linearLayout, font, boxes, n, nLevelsTextView) {

            //
            public void doWork() {

                // Skip the zoom levels that are completely stored
                int firstZoom = 0;
                // Counts are cumulative from level 0, so the loop stops at the first level where
                // anything below or at it is missing; if all are stored, firstZoom ends at 19 and
                // no level is offered.
                while (firstZoom <= 18) {
                    if (mapView.countTiles(0, firstZoom)
                            != mapView.countCachedTiles(0, firstZoom))
                        break;
                    //
                    firstZoom++;
                }

                // Completed some levels
                if (firstZoom > 0) {

                    //
                    final String message = String.format("Zoom 0-%d: complete", (firstZoom - 1));
                    //
                    runOnUiThread(new UiUpdateRunnable(this, message));
                }

                // Setup the tiles ...
                for (int i = firstZoom; i <= 18; i++) {

                    //
                    long totalTiles = mapView.countTiles(i, i);
                    long cachedTiles = mapView.countCachedTiles(i, i);
                    //
                    n[i] = totalTiles - cachedTiles;

                    //
                    final String message = String.format("Zoom  %s%2d: %d", (firstZoom <= 10) ? "" : " ", i, n[i]);
                    //
                    final CheckBox checkBox = dialog.createCheckBox();
                    boxes[i] = checkBox;
                    //
                    runOnUiThread(new DialogUiRunnable(this, checkBox, message));
                }

                //
                try {
                    // An interruption only shortens the pause; the final UI step still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                //
                runOnUiThread(new TaskRunnable(this));
            }

        }.start();
    }

    /**
     * Shows time, distance and speed of the finished lap.
     */
    public void showLapSummary(int i) {

        // Time measures in milliseconds of track time, as newLap takes the lap start
        //
        long timeDiff = totalTime - lapStartTime;
        //
        double dist = trackDistance - lapStartDistance;
        double timeInHours = (timeDiff) / 1000.0 / 60 / 60;
        // 15000 m in 1,800,000 ms gives 0.5 h and 30 km/h; a zero lap time gives 0 instead of a
        // division by zero.
        double speedValue = (timeInHours > 0) ? (dist / 1000 / timeInHours) : 0;

        //
        updateLapTime();
        updateLapDistance();
        storeLap(i);

        String message = "";
        // Under a minute shows seconds, e.g. 45,000 ms as "45 sec"; under an hour uses
        // formatMinutes, otherwise formatHours.
        message += (timeDiff < 1 * 60 * 1000) ? ("Zeit           " + format("%d sec", timeDiff / 1000))
                : (timeDiff < 60 * 60 * 1000) ? ("Zeit           " + formatMinutes(timeDiff))
                : ("Zeit           " + formatHours(timeDiff));
        message += "\n";
        message += format("Distanz    %.1f km", (dist / 1000));
        message += "\n";
        message += format("Speed      %.1f km/h", speedValue);

        //
        postDialog(format("Lap %d", lapCount), message, -5000);
    }

    /**
     * Explains the background location access before requesting permissions.
     */
    public void showPermissionDisclosure(boolean mandatory) {

        log("Missing Permissions: show disclosure");

        CustomDialogFragment dialog = new CustomDialogFragment(this);

        dialog.setTitleTextSize(24);
        dialog.setMessageTextSize(17);
        dialog.setButtonTextSize(18);

        String titleString, messageString;
        // Only "Deutsch" gets German text; every other language falls back to English.
        if (language.equals("Deutsch")) {

            titleString = "Standortdaten";
            messageString = "sTracks erfasst Standortdaten zur Aufzeichnung und Aus- " +
                    "wertung von Fahrradtouren. Die wesentliche Funktion der App ist die " +
                    "pr\u00E4zise Aufzeichnung der Touren (GPS Tracking) \u00FCber lange " +
                    "Zeitr\u00E4ume.\n\nDie Erfassung der Daten erfolgt zu diesem Zweck im " +
                    "Hintergrund, auch wenn die eigentliche App geschlossen ist.\n\nBeim " +
                    "Beenden der laufenden Aufzeichnung und dem endg\u00FCltigen Schlie\u00dfen " +
                    "der App wird auch die Erfassung der Standortdaten beendet.";
        } else {

            titleString = "Location Access";
            messageString = "sTracks collects location data for the recording and " +
                    "evaluation of bike tours. The core function of the app is the precise " +
                    "capturing of these tours (gps tracking) over long periods of time.\n\nTo this " +
                    "purpose the capturing of location data continues in the background even when " +
                    "the main app has been closed. After the app is finally finished the recording " +
                    "of location data will be stopped as well.\n";
        }

        dialog.setTitle(titleString);

        TextView messageView = dialog.createTextView();
        int margin = dpToPx(10f);
        messageView.setPadding(margin, margin, margin, margin);
        messageView.setTextSize(17f);
        //
        messageView.setText(messageString);
        dialog.setContentView(messageView);

        //
        dialog.setRightButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Continue and cancel both lead to the permission request, so the disclosure only
                // delays it.
                permissionManager.requestPermissions();
            }
        });
        //
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                //
                permissionManager.requestPermissions();
            }
        });

        // The disclosure appears only while disclosureState is 0 or when mandatory is true;
        // otherwise permissions are requested at once.
        if (disclosureState == 0 || mandatory) dialog.show();
        else permissionManager.requestPermissions();
    }

    /**
     * Developer tools menu.
     */
    public void showDeveloperMenu() {

        CustomDialogFragment dialog = new CustomDialogFragment(this, "Developer");

        dialog.setItems(new String[]{
                        "Server Settings",
                        "Style Settings",
                        "Expert Settings",
                        "Splash Screen",
                        "Crash",
                        "Crash Report",
                        "Activity Log",
                        "Service Log",
                        "Permissions",
                        "Update"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //
                        switch (which) {

                            case 0:  // Server Settings
                                showServerSettings();
                                break;
                            case 1:  // Style Settings
                                showStyleSettings();
                                break;
                            case 2:  // Expert Settings
                                showExpertSettings();
                                break;
                            case 3:  // Splash Screen
                                showSplashScreen(2000, null);
                                dialog.dismiss();
                                break;
                            case 4:  // Crash
                                final ProgressDialog progressDialog = new ProgressDialog(sTracksDialog.this);
                                progressDialog.setProgressStyle(0);
                                progressDialog.setIcon(getIconDrawable(R.drawable.download_icon));
                                progressDialog.setMessage("Program Crash ...");
                                // Shows the dialog
                                progressDialog.show();

                                new CrashReportTask(
                                        sTracksDialog.this, progressDialog)
                                        .start();
                                break;

                            case 5:  // Crash Report
                                showLogFile(crashLogFile, true);
                                break;
                            case 6:  // Activity Log
                                showLogFile(activityLogFile, true);
                                break;
                            case 7:  // Service Log
                                showLogFile(serviceLogFile, true);
                                break;
                            case 8:  // Permissions
                                showPermissionDisclosure(true);
                                break;
                            case 9:  // Update
                                // The version check runs on a background task; a negative value
                                // signals failure and is reported with a timeout 0 dialog posted
                                // through handler.
                                new BackgroundTask() {
                                    public void run() {
                                        float remote = updater.getRemoteVersion();
                                        if (remote < 0) postDialog("Update", "The update check failed.", 0);
                                        else updater.showUpdate(true, remote);
                                    }
                                }.start();
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
        //
        dialog.show();

    }


    /**
     * Adds a button that opens the given help page.
     */
    public void addLinkButton(CustomDialogFragment dialog, final String localUrl) {

        // With help disabled no icon is added, and the dialog has no help entry at all.
        if (!helpEnabled) return;

        //
        final String url = localUrl;

        //
        dialog.setRightIcon(R.drawable.help_icon,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        showHelpPage(url);
                    }
                });
    }

    /** Resets the recorded track's statistics after the user confirmed it. */
    class TrackResetListener implements DialogInterface.OnClickListener {
        final sTracksDialog outer = sTracksDialog.this;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The reset runs on a background task, not in the click callback itself.
            new BackgroundTask(this).start();
        }
    }

    /** The statistics of the track being recorded, as the reset clears them. */
    class TrackData {
        /**
         * Zeroes distance, time, break time, point count and maximum speed, but leaves lap values
         * untouched.
         */
        void clear() {
            trackDistance = 0;
            totalTime = 0;
            totalBreakTime = 0;
            pointCount = 0;
            maxSpeed = 0;
        }

        void update(boolean notify, float value) {
            // The refresh is posted to handler so updateDisplay runs on the handler's thread
            // whatever thread calls update.
            handler.post(new Runnable() {
                public void run() {
                    updateDisplay();
                }
            });
        }
    }

    final TrackData trackData = new TrackData();

    /** Ends the recording and deletes its file. */
    void discardTrack() {
        finishTrack(0, null, null);
        // Unlike the short-track path in showSaveTrackDialog, both the writer and its file are
        // checked for null before deleting.
        if (trackWriter != null && trackWriter.getFile() != null) trackWriter.getFile().delete();
    }
}
