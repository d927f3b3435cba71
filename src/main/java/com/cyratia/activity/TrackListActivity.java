/*
 * Lists recorded tracks, or courses when the track folder is named Courses, under four tabs: the
 * local track folder, a track server, Strava and a trash folder. reloadTracks fills three
 * index-aligned structures, files, labels and trackStatus, which TrackAdapter draws as colored
 * rows. For the local tab it merges comparison entries for server and Strava items into one sorted
 * list, so matching names land next to each other and can be marked as already uploaded. Tab
 * touches, list clicks and menu choices open dialogs whose buttons start upload, download, export,
 * import, edit, move or delete work, usually in a BackgroundTask that posts UI changes through
 * handler and ends with reloadTracks. onCreate must run before anything else, since it creates
 * handler, prefs, the folders, the lists and the server client that every other method uses.
 * Results go back to the calling activity through setResult extras.
 */
package com.cyratia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.stracks.sTracksRoot;
import com.cyratia.widgets.IntegerPicker;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import client.ServerClient;
import strava.ResultHelper;
import strava.StravaClient;
import task.BackgroundTask;
import track.FitImportTask;
import track.FitWriter;
import track.GpxImportWriter;
import track.GpxReader;
import track.GpxWriter;
import track.TrackFile;
import client.TransferListener;
import util.HtmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all state in package-access fields. Several helper objects are built with the activity
 * itself (refresh task, filter, export, upload and dialog listeners), so they may read or change
 * these fields, and a change to a field's meaning has to hold for them too.
 */
public class TrackListActivity extends FragmentActivity
{
    // Menu items

    String[] mainMenu = { "Upload", "Load Course", "Load Track",
            "Details", "Edit", "Export", "Delete" };
    /**
     * Swapped in for mainMenu when language is Deutsch, so it must keep the same length and order
     * as the English array.
     */
    String[] mainMenuDe = { "Hochladen", "Route laden", "Track laden",
            "Details", "Bearbeiten", "Exportieren", "Löschen" };

    /**
     * In course mode showTrackMenu adds 10 to the chosen index, so these entries arrive as 10 to
     * 14 and an appended Open File as 15. The switch maps them to the same actions as the main
     * menu.
     */
    String[] courseMenu   = { "Load Course", "Details", "Edit", "Export", "Delete" };
    String[] courseMenuDe = { "Route laden", "Details", "Bearbeiten", "Exportieren", "Löschen" };

    /**
     * Menu for the trash folder itself as a list entry; its choices are handled in the
     * trash-directory branch of showTrackMenu.
     */
    String[] trashMenu   = { "Restore All", "Empty Trash" };
    String[] trashMenuDe = { "Alle wiederherstellen", "Papierkorb leeren" };

    /**
     * Indices 0, 1 and 2 open details, move the file back to the track folder and delete it
     * permanently.
     */
    String[] trashItemMenu   = { "Details", "Restore Track", "Delete Permanently" };
    String[] trashItemMenuDe = { "Details", "Wiederherstellen", "Permanent löschen" };

    /**
     * For entries shown on the server tab: details first download the entry into the tmp folder,
     * download stores it in the track folder, delete asks for confirmation.
     */
    String[] serverItemMenu   = { "Details", "Download", "Delete" };
    String[] serverItemMenuDe = { "Details", "Herunterladen", "Löschen" };

    /**
     * Same order as the server menu; delete for Strava only shows a message pointing to the Strava
     * web page.
     */
    String[] stravaItemMenu   = { "Details", "Download", "Delete" };
    String[] stravaItemMenuDe = { "Details", "Herunterladen", "Löschen" };

    /**
     * Action-button captions; openFolder puts them on actionButton1 to 3, whose touches map to ids
     * 5, 6 and 7 in the touch listener.
     */
    String syncLabel     = "Sync";
    String filterLabel   = "Filter";
    String importLabel         = "Import";
    String importCourseLabel   = "Import Course";
    String importTrackLabel    = "Import Track";
    String courseWord     = "Course";
    String coursesWord    = "Courses";
    String exportLabel    = "Export";

    String refreshLabel  = "Refresh";
    String restoreLabel  = "Restore";
    String reverseLabel  = "reverse";
    String deleteLabel   = "Delete";
    String deleteTrackLabel   = "Delete Track";

    /**
     * Pieces of the filter dialog text: the action label followed by ifSuffix, then each picker's
     * label such as shorter than with its value and unit.
     */
    String ifSuffix = "  if";
    String smallerThanLabel = " smaller than";
    String shorterThanLabel = " shorter than";
    String olderThanLabel = " older than";
    String removeAllLabel = " remove all";

    String  okLabel        = "OK";
    String  cancelLabel    = "Cancel";
    String  continueLabel  = "Continue";
    String  editLabel      = "Edit";
    String  downloadLabel  = "Download";

    String uploadLabel   = "Upload";
    String uploadedLabel = "uploaded";

    String filterTracksTitle    = "Filter Tracks";
    String moveToTrashLabel     = "Move to Trash";
    String moveAllToTrashText   = "Move all tracks to Trash";

    String deletePermanentlyLabel  = "Delete permanently";
    String deleteAllPermanentlyText  = "Delete all tracks permanently";

    String emptyTrashLabel    = "Empty Trash";
    String restoreAllText     = "Restore all tracks.";
    String nothingToDoText    = "Nothing to do.";

    String ascentLabel        = "Ascent";
    String descriptionLabel   = "Description";
    String distanceLabel      = "Distance";
    String loadTrackText      = "load track";

    String loadCourseLabel    = "Load Course";
    String loadCourseAsText   = "load Course as";

    String loginRequiredText  = "Login required";
    String loginNowLabel      = "Login now";
    String loadingTextDefault = "Loading data ... ";
    String activeRecordingText = "Active Recording";

    String shareLabel    = "Share";
    String storeLabel    = "Store";
    String fullVersionText = "only available in sTracks full version.";

    // Parameters:

    int       serverTimeoutDefault = 10000;

    /**
     * Set in onCreate to the app version code times 0.001 and handed to the ServerClient
     * constructor.
     */
    float     textScale = 0.0f;
    /**
     * Cap on listed local tracks while sTracksRoot.gpsEnabled is false: the listing loop stops
     * once this many files are collected and shows a message.
     */
    int       maxTrackCount = 10;

    /**
     * Opened in onCreate; holds the server credentials, the Strava tokens and the three label
     * histories.
     */
    SharedPreferences prefs;

    /**
     * An empty user name means no server account: the server tab is hidden, sync skips the server
     * and the upload dialog leaves out its checkbox.
     */
    String stracksUser = "";
    /**
     * Only assigned in onCreate; ensureSTracksLogin calls equals on it, so nothing may use it
     * before onCreate.
     */
    String password;
    /**
     * Taken from extra_import_path; importFile is set only when the path names an existing file,
     * which is then imported at the end of onCreate by its extension.
     */
    String importPath = null;
    File   importFile = null;

    String stravaUser = "";
    /**
     * A non-empty access token is what counts as being logged in to Strava; onCreate clears it in
     * course mode, which hides the Strava tab there.
     */
    String stravaToken = "";
    String stravaRefreshToken = "";
    /**
     * Expiry in seconds since the epoch; onTokenRefresh multiplies it by 1000 before formatting
     * it.
     */
    long   stravaExpiresAt = 0;

    /**
     * With summaryCount and stravaTotalAscent, used by updateSummary on the Strava tab in place of
     * the list size and the totals summed by reloadTracks.
     */
    float  cachedDistance = 0.0f;
    int    summaryCount = 0;

    float  stravaTotalAscent = 0.0f;
    /**
     * File name of the track being recorded by the caller; its row gets currentTrackColor and
     * shows only its size, and the menu and details refuse to act on it.
     */
    String currentTrackName = "";
    String language = "English";

    /**
     * 0 selects km, m and km/h in trackListLabel; any other value selects miles, feet and mph.
     */
    int unitSystem = 0;
    /**
     * Copied to CustomDialogFragment.defaultTheme in onCreate; also picks the text colors of the
     * track menu entries.
     */
    int dialogStyle = 2;

    boolean showHelp = true;
    /**
     * Set in onCreate when the track folder is named Courses. It changes sort order, row labels,
     * display names, menus, the summary and the server download call, and switches Strava off.
     */
    boolean courseMode = false;

    /**
     * Display density over 160 dpi, rounded: 480 dpi gives 3.5, cast to 3. Used to scale paddings
     * and border widths.
     */
    int     densityScale = 1;

    /**
     * Summed by reloadTracks from the distance and ascent tokens of each row label, so they are in
     * whatever unit the labels show.
     */
    float totalDistance = 0.0f;
    float totalAscent = 0.0f;
    /**
     * A local file to mark with status 4 on the next reload; reloadTracks clears it when it ends
     * without starting the refresh task.
     */
    File  selectedTrack;

    /**
     * From extra_file_path; uploadFile is set only for an existing file, which onCreate then
     * uploads according to uploadMask.
     */
    String  uploadPath;
    File    uploadFile;

    /**
     * From extra_upload_mask: 1 uploads to the server and finishes, 2 uploads to Strava and
     * finishes, 3 uploads to the server and then to Strava. The extra also makes the upload panel
     * visible.
     */
    int     uploadMask;
    String  uploadName = "";
    String  uploadDescription = "";

    /**
     * Source file that onActivityResult copies into the destination URI returned for request code
     * 2.
     */
    File    pendingExportFile = null;

    /**
     * Histories of used label values, one per label slot, joined with @ and ordered most recent
     * first. editTrackInfo persists them as track_labels1 to 3 and showLabelChoices offers them.
     */
    String  labels1 = "", labels2 = "", labels3 = "";

    String appPackage;

    ListView listView;

    /**
     * Cleared before the refresh task starts; while false the touch listener ignores tabs and
     * action buttons.
     */
    boolean tabsEnabled = true;

    /**
     * Reset by exportFit before writing.
     */
    int      exportedCount = 0;
    TextView summaryView;

    TextView helpButton;
    View     uploadPanel;

    File rootFolder;
    /**
     * The same list object is given to TrackAdapter, so clearing and refilling it changes the rows
     * directly; entry i lines up with labels[i] and trackStatus[i].
     */
    ArrayList<File> files;

    /**
     * serverLabels and stravaLabels run parallel to serverFiles and stravaFiles. A Strava label
     * starts with the activity's name, carries id= as its last field and may contain manual=true.
     */
    ArrayList<String> labels, serverLabels, stravaLabels;

    /**
     * Remote entries kept as File objects that are used only for their names; they are not files
     * on disk.
     */
    ArrayList<File> serverFiles, stravaFiles;

    TextView headerView;
    ProgressBar progressBar;

    TextView localTab, sTracksTab, stravaTab, trashTab;

    TrackAdapter adapter;

    Drawable uploadIcon, downloadIcon;

    /**
     * Their meaning depends on the open folder: sync, filter or refresh, and exit or empty trash.
     */
    TextView actionButton1, actionButton2, actionButton3;

    /**
     * Shared progress dialog. downloadTracks replaces it with a fresh instance each time, and
     * uploads and exports write into whichever instance is current.
     */
    ProgressDialog progressDialog;
    ResultHelper   resultHelper;

    /**
     * Created in onCreate on the activity's thread; every UI change made from dialog callbacks,
     * background work or the timer is posted through it.
     */
    Handler  handler;
    /** Refreshes the recording's row while the list is open; stopped in onDestroy. */
    Timer    labelTimer;
    /**
     * Null when the log file could not be opened, in which case writeLog only writes to the
     * Android log.
     */
    BufferedWriter logWriter;
    Display  display;

    Context appContext;

    /**
     * Go by onCreate: nameAscOrder compares the second name against the first and so sorts names
     * descending, case-insensitively, while nameDescOrder sorts them ascending.
     */
    Comparator<File> nameAscOrder, nameDescOrder;

    /**
     * Background for inactive tabs; openFolder paints the open tab black.
     */
    int tabBgColor        = 0xFF606060;
    int localTabTextColor = 0xFF88FFA8;

    int sTracksTabColor  = 0xFFA0B0FF;
    int stravaTabColor   = 0xFFFFB080;
    int trashTabColor    = 0xFFE0E0E0;

    int disabledTabColor = 0xFF909090;

    /**
     * Row colors for status 0, an entry found only in the open list.
     */
    int localNewColor  = 0xFFEEEEEE;
    int serverNewColor = 0xFFEEEEEE;
    int stravaNewColor = 0xFFEEEEEE;

    int trashColor = 0xFFEEEEEE;

    /**
     * Row colors for status 1: on the local tab a track also on the server, on a remote tab an
     * entry also present locally.
     */
    int localOkColor  = 0xFFA0B0FF;
    int status2Color  = 0xFFFFB080;
    int status3Color  = 0xFFFFFFA7;
    int serverOkColor = 0xFF88FFA8;
    int stravaOkColor = 0xFF88FFA8;

    int currentTrackColor = 0xFFC080F0;
    int status4Color      = 0xFFC080F0;

    /**
     * Compared by reference with the folder fields, so it must always hold one of those exact
     * objects, never a new File with the same path.
     */
    File currentFolder;

    // per track: 0 = local only, +1 = on sTracks server, +2 = on Strava,
    // 4 = selected track, 5 = not yet compared
    int[] trackStatus;

    /**
     * The smaller of the two sets the header and row text sizes.
     */
    int screenWidth;
    int screenHeight;

    // extra folders

    File     trackFolder;
    /**
     * Subfolders of the track folder; the Strava and server folders also serve as parents of
     * comparison entries and as tab identity.
     */
    File     trashFolder, stravaFolder, serverFolder;
    /**
     * Sibling of the track folder; only used to count existing courses when proposing a new course
     * name.
     */
    File     courseFolder;

    /**
     * Siblings of the track folder under its parent: export target, temporary download and
     * conversion files, and the log file.
     */
    File     exportFolder;
    File     tmpFolder;
    File     logFolder;

    // Communication

    ServerClient serverClient;
    /**
     * Built in the constructor so it exists before onCreate loads the stored tokens into it.
     */
    StravaClient   stravaClient;

    /**
     * From the intent extras; handed to serverClient in onCreate.
     */
    String serverHost;
    int serverPort;

    /**
     * Installs the Strava callbacks. They use handler and prefs, which are only created in
     * onCreate, so no callback may arrive before onCreate has run.
     */
    public TrackListActivity() {
        stravaClient = new StravaClient() {
            @Override
            public void onMessage(String message) {
                // The toast is posted through handler, so the callback may come from any thread.
                handler.post(new ToastRunnable(TrackListActivity.this, message));
            }

            @Override
            public void onTokenRefresh(String accessToken, String refreshToken, long expiresAt, boolean flag) {
                // Keeps the fields and the stored preferences in step, so the next start reads the
                // refreshed tokens; commit writes synchronously.
                stravaToken = accessToken;
                stravaRefreshToken = refreshToken;
                stravaExpiresAt = expiresAt;
                // expiresAt is in seconds, hence the factor 1000 for date formatting.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                handler.post(new ShowMessageRunnable(TrackListActivity.this, "Strava Token Refresh\n" + sdf.format(expiresAt * 1000)));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("strava_access_token",  stravaToken);
                editor.putString("strava_refresh_token", stravaRefreshToken);
                editor.putLong  ("strava_expires_at",    stravaExpiresAt);
                editor.commit();
            }
        };
    }

    /**
     * A null to_dir means delete the file permanently instead of moving it. Both buttons reload,
     * so the list matches the folders afterwards.
     */
    public void confirmMoveTrack(final File file, final File to_dir, String title) {
        CustomDialogFragment dialog = new CustomDialogFragment(this, title);

        dialog.setMessage(trackDisplayName(file));
        dialog.setRightButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (to_dir == null)
                    file.delete();
                else
                    moveFile(file, to_dir);
                reloadTracks(0, false);
            }
        });
        dialog.setLeftButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reloadTracks(0, false);
            }
        });
        dialog.show();
    }

    /**
     * Moves by renaming into the target folder under the same name. The renameTo result is not
     * checked, so a move that does not happen leaves the file in place without a message.
     */
    void moveFile(File source_file, File move_to_dir) {
        File dest_file = new File(move_to_dir, source_file.getName());
        source_file.renameTo(dest_file);
    }

    /**
     * A single file goes to the one-file dialog. Otherwise all display names are joined one per
     * line and the title gets the count, e.g. three files add (3 Tracks). Cancel here does not
     * reload.
     */
    public void confirmMoveTracks(final ArrayList<File> files, final File to_dir, String title) {
        int sz = files.size();

        if (sz == 1) {
            confirmMoveTrack(files.get(0), to_dir, title);
            return;
        }

        String[] fileNames = new String[sz];

        String names = "";

        for (int i = 0; i < sz; i++) {
            File file = files.get(i);
            fileNames[i] = trackDisplayName(file);

            if (i > 0)
                names = names + "\n";
            names = names + fileNames[i];
        }

        if (sz > 1)
            title += formatText("  (%d Tracks)", sz);

        final int    count = sz;
        CustomDialogFragment dialog = new CustomDialogFragment(this, title);

        dialog.setMessage(names);
        dialog.setRightButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each file is deleted or moved on its own; one that stays behind does not stop
                // the others.
                for (int i = 0; i < count; i++) {
                    File file = files.get(i);

                    if (to_dir == null) {
                        file.delete();
                        continue;
                    }
                    moveFile(file, to_dir);
                }
                reloadTracks(0, false);
            }
        });
        dialog.setLeftButton(cancelLabel, null);
        dialog.show();
    }

    /**
     * Opens the file in FileViewerActivity, passing its path and an update_interval of 0.
     */
    void openTextViewer(File file) {
        Bundle bundle = new Bundle();

        bundle.putString("file_name", file.getPath());
        bundle.putInt("update_interval", 0);

        Intent intent_fileview = new Intent(this, FileViewerActivity.class);
        intent_fileview.putExtras(bundle);

        startActivity(intent_fileview);
    }

    /**
     * Builds the summary line: the row count from the list belonging to the open tab, then,
     * outside course mode, distance and ascent totals. E.g. 3 rows with 123.4 and 1500 give 3
     * Tracks followed by 123 km and 1500 ↑m, the arrow later enlarged by setSummaryText.
     */
    void updateSummary() {
        int sz = 0;

        if (currentFolder == trackFolder)
            sz = files.size();
        else if (currentFolder == trashFolder)
            sz = files.size();
        else if (currentFolder == serverFolder)
            sz = serverFiles.size();
        else if (currentFolder == stravaFolder) {
            // The Strava tab takes count and totals from the cached fields instead of the values
            // reloadTracks summed.
            sz = summaryCount;
            totalDistance = cachedDistance;
            totalAscent = stravaTotalAscent;
        }

        String title;

        if (courseMode) {
            if (sz == 1)
                title = formatText("%d  ", sz) + courseWord;
            else
                title = formatText("%d  ", sz) + coursesWord;
        } else {
            // Without totals the singular is kept for exactly one row (1 Track); with totals the
            // plural is always used.
            if ((totalDistance == 0) && (totalAscent == 0)) {
                title = formatText("%d Track", sz);

                if (sz != 1)
                    title += "s";
            } else {
                title = formatText("%d Tracks", sz);
            }

            if (totalDistance > 0) {
                title += formatText("  %6.0f km", totalDistance);
            }
            if (totalAscent > 0) {
                title += formatText("  %7.0f ↑m", totalAscent);
            }
        }

        // On the three track tabs every row index must also index trackStatus, since TrackAdapter
        // reads trackStatus[position]; sizes are logged first when they differ.
        if ((currentFolder == trackFolder) ||
                (currentFolder == serverFolder) ||
                (currentFolder == stravaFolder)) {
            if (files.size() != trackStatus.length) {
                writeLog("file_list: size  = " + files.size());
                writeLog("track_status: sz = " + trackStatus.length);
            }

            for (int i = 0; i < files.size(); i++) {
                boolean check = (i < trackStatus.length);

                if (!check)
                    writeLog("Assertion failed: i < track_status.length");

                // a failed assertion aborts with a division by zero
                int assertion = 1 / (check ? 1 : 0);
            }
        }
        setSummaryText(title);
    }

    /**
     * Rebuilds files, labels and trackStatus on the handler's thread. mode above 0 starts
     * TrackListRefreshTask with the progress bar (1 is used after server work, 2 after Strava
     * work, 3 at start). current_group true keeps the existing labels and overwrites them by index
     * instead of appending.
     */
    void reloadTracks(final int mode, final boolean current_group) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int i;
                // Totals restart at zero because they are summed again from the new labels below.
                files.clear();

                totalDistance = 0;
                totalAscent = 0;

                // Labels are kept only when refreshing the local tab in place; every other case
                // rebuilds them from empty.
                if ((currentFolder != trackFolder) || !current_group)
                    labels.clear();

                // The trash tab lists only visible regular files of the trash folder, each with
                // status 1, and skips the comparison logic.
                if (currentFolder == trashFolder) {
                    File[] file_array = currentFolder.listFiles();
                    // A trash folder not made yet lists as empty.
                    if (file_array == null)
                        file_array = new File[0];

                    if (courseMode)
                        Arrays.sort(file_array, nameDescOrder);
                    else
                        Arrays.sort(file_array, nameAscOrder);

                    // Sized from the raw listing, which can be longer than the kept files when
                    // hidden files or folders are skipped.
                    trackStatus = new int[file_array.length];

                    int j = 0;

                    for (File candidate : file_array) {
                        if (candidate.isHidden())
                            continue;

                        if (candidate.isDirectory())
                            continue;

                        files.add(candidate);
                        labels.add(trackListLabel(candidate, true));

                        trackStatus[j] = 1;
                        j++;
                    }
                    adapter.notifyDataSetChanged();
                    updateSummary();
                    return;
                }

                // Local .trk files are always read, even for a remote tab, because remote rows are
                // compared with them.
                ArrayList<File> file_list = new ArrayList<File>();

                File[] file_array = trackFolder.listFiles();
                Arrays.sort(file_array, nameAscOrder);

                for (File candidate : file_array) {
                    if (candidate.isHidden())
                        continue;

                    if (candidate.isDirectory())
                        continue;
                    file_list.add(candidate);

                    // With gpsEnabled there is no cap. Otherwise the file that reaches
                    // maxTrackCount is kept and the loop stops, so with the default of 10 exactly
                    // ten files are listed.
                    if (sTracksRoot.gpsEnabled)
                        continue;

                    if (file_list.size() >= maxTrackCount) {
                        String message = "Max Track Number: " + maxTrackCount;
                        handler.post(new ShowMessageRunnable(TrackListActivity.this, message));
                        break;
                    }
                }

                // trackStatus gets one slot per row the open tab will show, preset to 5 until a
                // comparison sets it.
                int sz1 = file_list.size();

                if (currentFolder == serverFolder) {
                    sz1 = serverFiles.size();
                }

                if (currentFolder == stravaFolder) {
                    sz1 = stravaFiles.size();
                }

                trackStatus = new int[sz1];

                for (i = 0; i < sz1; i++) {
                    trackStatus[i] = 5;
                }

                // For the local tab each remote entry is added as a comparison entry named after
                // it plus .stracks or .strava, so after sorting it sits right next to the local
                // .trk of the same name.
                if (currentFolder == trackFolder) {
                    for (i = 0; i < serverFiles.size(); i++) {
                        File candidate = serverFiles.get(i);
                        String candidate_name = candidate.getName();

                        // add local duplicates for comparison

                        String name = candidate_name + ".stracks";
                        file_list.add(new File(serverFolder, name));
                    }

                    for (i = 0; i < stravaFiles.size(); i++) {
                        File candidate = stravaFiles.get(i);
                        String candidate_name = candidate.getName();

                        // add local duplicates for comparison

                        String name = candidate_name + ".strava";
                        file_list.add(new File(stravaFolder, name));
                    }
                }

                // For a remote tab the remote entries themselves join the local files.
                if (currentFolder == serverFolder) {
                    file_list.addAll(serverFiles);
                }

                if (currentFolder == stravaFolder) {
                    file_list.addAll(stravaFiles);
                }

                // As the comparators read, outside course mode a local X.trk is followed by
                // X.strava and X.stracks on the local tab, and a remote X is preceded by X.trk;
                // the neighbour checks below depend on that order.
                if (courseMode)
                    Collections.sort(file_list, nameDescOrder);
                else
                    Collections.sort(file_list, nameAscOrder);

                i = 0;

                // i counts kept rows and indexes files, labels, trackStatus and the remote label
                // lists, while m walks the merged list including comparison entries and the
                // entries of the other kind.
                for (int m = 0; m < file_list.size(); m++) {
                    File candidate = file_list.get(m);
                    String candidate_name = candidate.getName();

                    boolean cond;

                    // The local tab keeps .trk entries; a remote tab keeps everything else, so
                    // local files there only serve as comparison neighbours.
                    if (currentFolder == trackFolder)
                        cond = candidate_name.endsWith(".trk");
                    else
                        cond = !candidate_name.endsWith(".trk");

                    if (cond) {
                        files.add(candidate);
                    } else {
                        continue;
                    }

                    String label;

                    if (currentFolder == trackFolder) {
                        label = trackListLabel(candidate, current_group);

                        // An in-place refresh expects labels to hold an entry for this index from
                        // the previous build.
                        if (current_group)
                            labels.set(i, label);
                        else
                            labels.add(label);
                    } else if (currentFolder == serverFolder) {
                        // Takes the label by row index, so serverLabels and stravaLabels must be
                        // in the same order as the sorted remote rows.
                        label = serverLabels.get(i);
                        labels.add(label);
                    } else {
                        label = stravaLabels.get(i);
                        labels.add(label);
                    }

                    if (!courseMode) {
                        // Splitting on whitespace puts distance at token 2 and ascent at token 6:
                        // YYYY-MM-DD hh:mm 12.3 km 1:05 h 450 m 18.2 km/h gives 12.3 and 450.
                        // Labels without these tokens throw and land in the empty catch.
                        String[] info_list = label.split("\\s+");

                        try {
                            totalDistance += Float.parseFloat(info_list[2]);
                            totalAscent += Float.parseFloat(info_list[6]);
                        } catch (Exception e) {
                        }
                    }

                    trackStatus[i] = 0;

                    // Local status is 4 for the selected track; otherwise it sums 1 for a matching
                    // server entry and 2 for a matching Strava entry among the following entries,
                    // so a track found on both gets 3.
                    if (currentFolder == trackFolder) {
                        if ((selectedTrack != null) && selectedTrack.getName().equals(candidate_name)) {
                            trackStatus[i] = 4; // selected track
                        } else {
                            int step = 1;
                            if (courseMode)
                                step = -1;

                            // With step 1 the loop looks at m+1 and m+2, the two places where
                            // comparison entries of the same name can sit after sorting.
                            for (int n = step; n <= (2 * step); n += step) {
                                int candidate_index = m + n;

                                if ((candidate_index < 0) || (candidate_index >= file_list.size()))
                                    continue;

                                File candidate_0 = file_list.get(candidate_index);
                                String candidate_name_0 = candidate_0.getName();

                                if (sameTrackName(candidate_name, candidate_name_0)) {
                                    if (candidate_name_0.endsWith(".stracks"))
                                        trackStatus[i]++;
                                    if (candidate_name_0.endsWith(".strava"))
                                        trackStatus[i] += 2;
                                }
                            }
                        }
                    } else {
                        // A remote row gets status 1 when its neighbour, the entry before it
                        // outside course mode and the one after it in course mode, has the same
                        // base name, meaning the track also exists locally.
                        int m1 = m + 1;
                        if (!courseMode)
                            m1 = m - 1;

                        if ((m1 >= 0) && (m1 < file_list.size())) {
                            File candidate1 = file_list.get(m1);
                            String candidate1_name = candidate1.getName();

                            if (sameTrackName(candidate_name, candidate1_name)) {
                                trackStatus[i] = 1;
                            }
                        }
                    }
                    i++;
                }
                adapter.notifyDataSetChanged();

                // The condition reads mode > 0 or (local tab and not an in-place refresh). In that
                // case tabs are locked and the refresh task takes over, and this run skips the
                // summary and leaves selectedTrack set.
                if ((mode > 0) || (currentFolder == trackFolder) && !current_group) {
                    tabsEnabled = false;
                    if (mode > 0) {
                        showProgress(true);
                    }
                    new TrackListRefreshTask(TrackListActivity.this, mode).start();
                    return;
                }
                updateSummary();
                selectedTrack = null;
            }
        });
    }

    /**
     * After confirmation moves every visible regular file of dir back into the track folder. An
     * unreadable or empty folder yields nothing to move, and the list is reloaded either way.
     */
    public void restoreFolderTracks(final File dir) {
        CustomDialogFragment dialog = new CustomDialogFragment(this);

        dialog.setTitle(dir.getName());
        dialog.setMessage(restoreAllText);
        dialog.setRightButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File[] dir_files = dir.listFiles();

                if ((dir_files != null) && (dir_files.length != 0)) {
                    for (File file : dir_files) {
                        if (file.isFile() && !file.isHidden())
                            moveFile(file, trackFolder);
                    }
                }
                reloadTracks(0, false);
            }
        });
        dialog.setLeftButton(cancelLabel, null);
        dialog.show();
    }

    /**
     * Offers the stored history for label slot 1, 2 or 3; an empty history still splits into one
     * empty choice. Choosing writes the value into field, reloads the list and closes the dialog.
     */
    void showLabelChoices(String title, final EditText field, int index) {
        String choices = "";

        switch (index) {
            case 1:
                choices = labels1;
                break;
            case 2:
                choices = labels2;
                break;
            case 3:
                choices = labels3;
                break;
        }

        final String[] labels = choices.split("@");

        final CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        dialog.setTitle(title);

        dialog.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface ddialog, int which) {
                field.setText(labels[which]);
                reloadTracks(0, false);
                dialog.dismiss();
            }
        });
        // The long-click listener is attached in onShow, after the dialog has built its list.
        dialog.setOnShowListener(new LabelItemListener(labels, index, dialog) {
            @Override
            public void onShow(DialogInterface ddialog) {
                dialog.getListView().setOnItemLongClickListener(new LabelLongClickListener(this));
            }
        });
        dialog.show();
    }

    /**
     * Strava entries are not deleted here; the user only gets a message pointing to the Strava web
     * page. Other entries get a confirmation whose OK starts TrackSyncTask and whose Cancel
     * reloads.
     */
    public void confirmDeleteTrack(final File file, final String format) {
        String title = deleteTrackLabel;

        if (format.equals("Strava")) {
            String message = "Activities can only be delete on Strava web page.";

            if (language.equals("Deutsch")) {
                message = "Activities können nur auf der Strava Webseite gelöscht werden.";
            }

            showMessage(title, message);

            return;
        }

        final String track_name = trackDisplayName(file);

        CustomDialogFragment dialog = new CustomDialogFragment(this, title);

        dialog.setMessage(track_name);
        dialog.setRightButton(okLabel, new RemoteDeleteListener(track_name) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (format.equals("Strava")) {
                    if (!ensureStravaLogin(true)) {
                        return;
                    }
                    showProgress(true);

                    String id = findStravaId(track_name);

                    if (id != null) {
                        new StravaDeleteTask(TrackListActivity.this, id).start();
                    }
                    return;
                }

                new TrackSyncTask(this).start();
            }
        });
        dialog.setLeftButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reloadTracks(0, false);
            }
        });
        dialog.show();
    }

    /**
     * Sets currentFolder first, then requires a login for the server or Strava tab. Tab colors and
     * button captions are posted to the UI thread, and reload queues reloadTracks behind that
     * post.
     */
    void openFolder(final File dir, boolean reload) {
        currentFolder = dir;

        // On a failed login check the method returns before the tabs and the list are updated.
        if ((currentFolder == serverFolder) && !ensureSTracksLogin(true))
            return;

        if ((currentFolder == stravaFolder) && !ensureStravaLogin(true))
            return;

        handler.post(new Runnable() {
            public void run() {
                // All tabs are reset to the inactive color before the open one is painted black.
                localTab.setBackgroundColor(tabBgColor);
                sTracksTab.setBackgroundColor(tabBgColor);
                stravaTab.setBackgroundColor(tabBgColor);
                trashTab.setBackgroundColor(tabBgColor);

                if (dir == trackFolder) {
                    localTab.setBackgroundColor(0xFF000000);

                    actionButton1.setText(syncLabel);
                    actionButton2.setText(filterLabel);
                    actionButton3.setText("Exit");

                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton3.setVisibility(View.VISIBLE);
                }

                if (dir == serverFolder) {
                    sTracksTab.setBackgroundColor(0xFF000000);

                    actionButton1.setText(syncLabel);
                    actionButton2.setText(refreshLabel);
                    actionButton3.setText("Exit");

                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton3.setVisibility(View.VISIBLE);
                }

                if (dir == stravaFolder) {
                    stravaTab.setBackgroundColor(0xFF000000);

                    actionButton1.setText(syncLabel);
                    actionButton2.setText(refreshLabel);
                    actionButton3.setText("Exit");

                    actionButton1.setVisibility(View.VISIBLE);
                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton3.setVisibility(View.VISIBLE);
                }

                // The trash tab offers only the third button, relabelled to empty the trash, which
                // the touch listener routes to clearFolder.
                if (dir == trashFolder) {
                    trashTab.setBackgroundColor(0xFF000000);

                    actionButton1.setVisibility(View.GONE);
                    actionButton2.setVisibility(View.GONE);
                    actionButton3.setVisibility(View.VISIBLE);
                    actionButton3.setText(emptyTrashLabel);
                }
            }
        });
        if (reload) {
            reloadTracks(0, false);
        }
    }

    /**
     * Enlarges the ↑ sign that updateSummary puts before m by a factor of 1.4; the text is
     * prepared here and set on the UI thread.
     */
    void setSummaryText(String message) {
        final SpannableString spannable = new SpannableString(message);

        int index = message.indexOf("↑");

        if (index != -1) {
            spannable.setSpan(new RelativeSizeSpan(1.4f), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                summaryView.setText(spannable);
            }
        });
    }

    /**
     * Also refreshes the list, so row colors follow the latest trackStatus whenever the progress
     * bar appears or goes.
     */
    void showProgress(final boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();

                if (visible)
                    progressBar.setVisibility(View.VISIBLE);
                else
                    progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Shows message as a toast, callable from any thread.
     */
    void postLog(String message) {
        handler.post(new ToastRunnable(this, message));
    }

    /**
     * Downloads one track or, in course mode, one course from the server into file. With a
     * progress dialog, byte counts from the client are shown in kilobytes; returns false without
     * downloading when the client reports a nonzero status.
     */
    public boolean downloadFromServer(File file, String name, String format, ProgressDialog progressDialog0) {
        writeLog("stracks_download: file = " + file);
        writeLog("stracts_download: name = " + name);
        writeLog("stracks_download: format = " + format);
        writeLog("");

        TransferListener  options0 = new TransferListener();

        final ProgressDialog dialog = progressDialog0;

        if (dialog != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgressFormat("%d / %d kb");
                    dialog.setProgress(0);
                }
            });

            // Posts only when the whole-kilobyte count changes: 5000 bytes is 4 kb, and further
            // callbacks stay silent until 5120 bytes make it 5. The field is named percent but
            // holds kilobytes.
            options0 = new TransferProgressListener(dialog) {
                int lastPercent = 0;

                @Override
                public void onProgress(int progress, int total) {
                    int percent = progress / 1024;
                    if (percent == lastPercent)
                        return;

                    handler.post(new TrackListProgressRunnable(this, percent, 1));
                    lastPercent = percent;
                }

                @Override
                public void onStart(int total) {
                    // Sets the total once, in kilobytes, as the progress maximum.
                    int percent = total / 1024;
                    writeLog("total bytes: " + total);

                    handler.post(new TrackListProgressRunnable(this, percent, 0));
                }
            };
        }

        // The listener is replaced on every call, so without a dialog the plain TransferListener is
        // installed.
        serverClient.setListener(options0);

        if (serverClient.getStatus() != 0) {
            writeLog(serverClient.getError());
            return false;
        }
        if (courseMode)
            return serverClient.downloadCourse(file, name);

        return serverClient.downloadTrack(file, name);
    }

    /**
     * Returns true only when both user name and password are stored. Otherwise it may show a
     * dialog and returns false at once; the Login now button, offered only when gpsEnabled,
     * returns extra_login 1 to the caller and finishes.
     */
    boolean ensureSTracksLogin(boolean showDialog) {
        if (!stracksUser.equals("") && !password.equals(""))
            return true;

        if (showDialog) {
            CustomDialogFragment dialog = new CustomDialogFragment(this, "sTracks");
            dialog.setMessage(loginRequiredText + ":\nMENU  --->  Accounts");
            if (sTracksRoot.gpsEnabled) {
                dialog.setRightButton(loginNowLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_login", 1);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            dialog.setLeftButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
        return false;
    }

    /**
     * Wraps one file in a list for uploadToServer.
     */
    public void uploadSingleTrack(File file, boolean save, boolean save_and_finish) {
        ArrayList<File> source = new ArrayList<File>();

        source.add(file);
        uploadToServer(source, save, save_and_finish);
    }

    /**
     * Uploads the given files to the server under the shared progress dialog, which must already
     * exist. After a short pause the dialog is closed; then either the activity finishes
     * (save_and_finish) or the list reloads with mode 1 and, if save is set, the first file also
     * goes to Strava.
     */
    public void uploadToServer(ArrayList<File> source, final boolean save, final boolean save_and_finish) {
        final File[] files = new File[source.size()];

        int m = 0;

        // m ends equal to source.size(); a single file shows its display name, several show a
        // count such as 5 Tracks.
        for (int n = 0; n < source.size(); n++) {
            files[m] = source.get(n);
            m++;
        }

        String message = formatText("%d Tracks", m);

        if (m == 1)
            message = trackDisplayName(files[0]);

        // dialog and progressDialog refer to the same object here.
        ProgressDialog dialog = progressDialog;

        dialog.setProgressStyle(1);
        progressDialog.setTitle("sTracks Upload");
        progressDialog.setMessage(message);
        progressDialog.setProgressCancelable(false);
        progressDialog.setIcon(uploadIcon);

        progressDialog.show();

        new BackgroundTask() {
            @Override
            public void doWork() {
                int n = files.length;

                if (n != 0) {
                    writeLog("stracks_upload: format = trk");

                    // The login and client status checks come before any transfer; on failure only
                    // the log records it, while the dialog still closes and the list still
                    // reloads.
                    if (ensureSTracksLogin(true)) {
                        TransferListener options = new TrackListDownloadCallback(TrackListActivity.this, progressDialog);

                        serverClient.setListener(options);

                        if (serverClient.getStatus() != 0) {
                            writeLog(serverClient.getError());
                        } else {
                            serverClient.uploadTracks(files);
                        }
                    }
                }

                // Keeps the final progress visible for 2.5 s before closing.
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                }
                dismissDialogSafely(progressDialog);

                // Waits one more second after posting the dismiss before finishing.
                if (save_and_finish) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    finish();
                } else {
                    // save triggers uploadFitFile with finish true, so the activity closes after
                    // the Strava upload.
                    reloadTracks(1, false);
                    if (save)
                        uploadFitFile(files[0], true);
                }
            }
        }.start();
    }

    /**
     * Downloads the Strava activity whose label starts with name1 into file. It needs a token and
     * gpsEnabled, finds the id, refuses activities flagged manual=true, and returns false with a
     * message on any failure, true when the client reports no error.
     */
    boolean downloadFromStrava(String name1, File file) {
        if (!ensureStravaLogin(true)) {
            return false;
        }

        if (!requireFullVersion("Download")) {
            return false;
        }

        String id = findStravaId(name1);

        if (id == null) {
            String message = "Track " + name1 + " not found.";
            showMessage("Strava", message);
            return false;
        }

        String info = null;

        // Uses the same first-prefix match as findStravaId, which has already found one, so info
        // ends on that activity's label.
        for (int i = 0; i < stravaLabels.size(); i++) {
            info = stravaLabels.get(i);

            if (info.startsWith(name1))
                break;
        }

        boolean manual = false;

        if (info != null) {
            manual = (info.indexOf("manual=true") != -1);
        }

        if (manual) {
            showMessage("Strava", "Manual Activity.");
            return false;
        }

        // Success is judged by an empty error string after the call.
        stravaClient.downloadActivity(id, file);

        if (!stravaClient.getError().equals("")) {
            showMessage("Strava Error", stravaClient.getError());
            return false;
        }
        return true;
    }

    /**
     * Shows the full-version message titled Strava plus name1 and returns false when gpsEnabled is
     * off.
     */
    boolean requireFullVersion(String name1) {
        if (!sTracksRoot.gpsEnabled) {
            showMessage("Strava " + name1, fullVersionText);
            return false;
        }
        return true;
    }

    /**
     * Returns true when an access token is stored. Otherwise, with b set and the full version
     * available, it shows a dialog whose Login now button returns extra_login 2 to the caller and
     * finishes; the result is false in every such case.
     */
    boolean ensureStravaLogin(boolean b) {
        if (!stravaToken.equals(""))
            return true;

        if (b) {
            if (!requireFullVersion("Login")) {
                return false;
            }

            CustomDialogFragment dialog = new CustomDialogFragment(this, "Strava");
            dialog.setMessage(loginRequiredText + ":\nMENU  --->  Accounts");
            dialog.setRightButton(loginNowLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_login", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            dialog.setLeftButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
        return false;
    }

    /**
     * Looks up the first Strava label starting with n and returns the text after its id=, which
     * must therefore be the label's last field; a label ending in id=42 yields 42. No match, or a
     * match without id=, gives null and a message.
     */
    String findStravaId(String n) {
        String id = null;

        for (int i = 0; i < stravaLabels.size(); i++) {
            String info = stravaLabels.get(i);

            if (!info.startsWith(n))
                continue;

            // only the first matching entry is considered
            int index = info.indexOf("id=");

            // Only the matched label is examined; the loop ends whether or not it carries an id.
            if (index != -1)
                id = info.substring(index + 3);
            break;
        }

        if (id == null)
            showMessage(n, "Cannot find Strava-Id.");

        return id;
    }

    /**
     * Fetches a list of Strava activities, passing both arguments unchanged to listActivities.
     * Each entry is appended as a File named from its label and as a label, the rows are refreshed
     * in place, and the number of new entries is returned.
     */
    int importStravaList(int contents_length, int count) {
        ArrayList<String> locations = stravaClient.listActivities(contents_length, count);

        for (int i = 0; i < locations.size(); i++) {
            String info = locations.get(i);

            String name = info;

            // The file name is the label's first 16 characters with colons and spaces turned into
            // dashes: YYYY-MM-DD hh:mm becomes YYYY-MM-DD-hh-mm, the pattern trackDisplayName
            // accepts.
            if (name.length() > 16)
                name = name.substring(0, 16);

            name = name.replaceAll(":", "-").replaceAll(" ", "-");

            File file = new File(trackFolder, name);
            stravaFiles.add(file);
            stravaLabels.add(info);
        }

        // Labels already shown are overwritten by index rather than appended.
        reloadTracks(0, true);
        return locations.size();
    }

    /**
     * Uploads one local track to Strava: converts it to a temporary strava.fit or strava.gpx,
     * uploads it, then polls the upload status up to ten times and reports each answer in the
     * shared progress dialog. With save set the activity finishes afterwards.
     */
    public void uploadToStrava(final File file, final String name, final String description, final String format, final boolean save) {
        if (!requireFullVersion("Upload"))
            return;

        // Missing or unreadable files stop here with a message, before any dialog is opened.
        if (!file.isFile() || !file.canRead()) {
            showMessage("Cannot Open File", file.getName());
            return;
        }

        new StravaUploadTask() {
            @Override
            public void doWork() {
                String heading = trackDisplayName(file);
                String message = "Creating " + format + "-File";
                handler.post(new TrackListStatusDialogRunnable(this, heading, message));
                File tmp_file;

                // Only fit produces a FIT file; any other format is written as GPX, and formats
                // other than gpx and fit are rejected below after that conversion.
                if (format.equals("fit")) {
                    tmp_file = new File(tmpFolder, "strava.fit");
                    exportFit(file, tmp_file, progressDialog, "Strava Upload Status ...");
                } else {
                    tmp_file = new File(tmpFolder, "strava.gpx");
                    exportGpx(file, tmp_file, progressDialog, "Strava Upload Status ...");
                }

                // An id of 0 means there is no upload to poll; every failure path below leaves or
                // resets it to 0.
                String id = "0";

                if (!format.equals("gpx") && !format.equals("fit")) {
                    showMessage("Strava Upload", "Unsupported Format: " + format);
                } else if (ensureStravaLogin(true)) {
                    stravaClient.uploadActivity(name, tmp_file, format, "ride", description);
                    String reply = stravaClient.getReply();

                    if (reply == null) {
                        showMessage("Strava Error", stravaClient.getError());
                    } else {
                        // The reply is read by plain string search, taking the text after each key
                        // up to the next comma with quotes removed; for
                        // {"id":123,"error":null,...} id becomes 123 and error becomes null.
                        int index = reply.indexOf("\"id\":");

                        if (index != -1) {
                            int end = reply.indexOf(",", index + 5);
                            id = reply.substring(index + 5, end).replace("\"", "").trim();
                        }

                        // error starts empty, so a reply without an error field also counts as
                        // failed; only the literal null accepts the upload.
                        String error = "";
                        index = reply.indexOf("\"error\":");
                        if (index != -1) {
                            int end = reply.indexOf(",", index + 8);
                            error = reply.substring(index + 8, end).replace("\"", "").trim();
                        }

                        index = reply.indexOf("\"status\":");
                        if (index != -1) {
                            int end = reply.indexOf(",", index + 9);
                            String status = reply.substring(index + 9, end).replace("\"", "");
                        }

                        if (!error.equals("null")) {
                            showMessage(name, reply);
                            id = "0";
                        }
                    }
                }
                if (id.equals("0")) {
                    dismissDialogSafely(progressDialog);
                    return;
                }
                handler.post(new StravaUploadStatusRunnable(this, 0));

                // Polls at most ten times about a second apart; each answer is shown with progress
                // j*10, so the bar moves 10, 20 and on up to 100.
                for (int j = 1; j <= 10; j++) {
                    stravaClient.checkUploadStatus(id);
                    String reply = stravaClient.getReply();

                    String error;
                    String status;

                    if (reply == null) {
                        error = stravaClient.getError();
                        status = "";
                    } else {
                        int index = reply.indexOf("\"id\":");

                        if (index != -1) {
                            int end = reply.indexOf(",", index + 5);
                            String sId = reply.substring(index + 5, end).replace("\"", "");
                        }

                        // Here error starts as null, so an answer without an error field counts as
                        // no error and its status is shown.
                        error = "null";
                        index = reply.indexOf("\"error\":");

                        if (index != -1) {
                            int end = reply.indexOf(",", index + 8);
                            error = reply.substring(index + 8, end).replace("\"", "").trim();
                        }

                        status = "";
                        index = reply.indexOf("\"status\":");
                        if (index != -1) {
                            int end = reply.indexOf(",", index + 9);
                            status = reply.substring(index + 9, end).replace("\"", "").trim();
                        }
                    }

                    // A null error falls back to the status text for display and for the ready
                    // check.
                    if (error.equals("null")) {
                        error = status;
                    }

                    handler.post(new TextUpdater(this, error, j * 10));

                    // This status text marks success; setting j to 11 ends the loop after the
                    // pauses below.
                    if (error.startsWith("Your activity is ready")) {
                        handler.post(new StravaUploadStatusRunnable(this, 1));
                        j = 11;

                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                        }
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                // Mode 2 reloads the list and starts the refresh task for Strava.
                reloadTracks(2, false);
                dismissDialogSafely(progressDialog);

                if (save) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    finish();
                }
            }
        }.start();
    }

    /**
     * Uploads file to Strava as FIT with the track's stored description. A description Name:Text
     * is split at the first colon into upload name and description; without a colon the display
     * name stays and the whole text is the description.
     */
    public void uploadFitFile(File file, boolean finish) {
        String name = trackDisplayName(file);
        String description = "";

        TrackFile track_file = new TrackFile(file);
        String desc_string   = track_file.getDescription();

        if (desc_string != null) {
            int index = desc_string.indexOf(":");

            if (index != -1) {
                name = desc_string.substring(0, index);
                desc_string = desc_string.substring(index + 1);
            }
        }
        description = desc_string;

        uploadToStrava(file, name, description, "fit", finish);
    }

    /**
     * Compares names after removing .trk, .stracks and .strava wherever they occur, so X.trk,
     * X.stracks and X.strava all match each other.
     */
    boolean sameTrackName(String name1, String name2) {
        name1 = name1.replace(".trk", "").replace(".stracks", "").replace(".strava", "");
        name2 = name2.replace(".trk", "").replace(".stracks", "").replace(".strava", "");

        return (name1.equals(name2));
    }

    /**
     * Offers files with checkboxes, only the first ticked. On OK the ticked ones are uploaded from
     * the local tab or downloaded on a remote tab; an empty selection does nothing.
     */
    public void chooseUploadTracks(final ArrayList<File> files, final String format) {
        String title;

        if (currentFolder == trackFolder)
            title = format + " Upload";
        else
            title = "Sync";

        if (currentFolder == serverFolder)
            title = "sTracks Download";

        if (currentFolder == stravaFolder)
            title = "Strava Download";

        CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        dialog.setTitle(title);

        final int count = files.size();

        // An empty list gets a nothing-to-do message instead of checkboxes.
        if (count == 0) {
            dialog.setMessage(nothingToDoText);
            dialog.setRightButton(continueLabel, null);

            dialog.show();
            return;
        }
        final CheckBox[] checkboxes = new CheckBox[count];

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        for (int n=0; n<count; n++) {
            File file = files.get(n);
            checkboxes[n] = dialog.createCheckBox();
            checkboxes[n].setText("  " + trackDisplayName(file));
            // Only the first file starts ticked, so OK without changes handles just one file.
            checkboxes[n].setChecked(n == 0);
            layout.addView(checkboxes[n]);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkboxes[n].getLayoutParams();
            params.topMargin = dpToPx(2);
            params.leftMargin = dpToPx(10);
        }

        dialog.setContentView(layout);
        final String format1 = format;

        dialog.setRightButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<File> file_list = new ArrayList<File>();

                for (int n = 0; n < count; n++) {
                    if (checkboxes[n].isChecked()) {
                        file_list.add(files.get(n));
                    }
                }

                if (file_list.size() == 0)
                    return;

                if (currentFolder == trackFolder) {
                    if (format1.equals("sTracks"))
                        uploadToServer(file_list, false, false);

                    // The Strava upload takes only the first ticked file, with its display name
                    // and no description.
                    if (format1.equals("Strava")) {
                        File file = file_list.get(0);
                        String name = trackDisplayName(file);
                        uploadToStrava(file, name, "", "fit", false);
                    }
                }

                // On remote tabs the ticked entries are downloaded from the tab's service.
                if (currentFolder == serverFolder)
                    downloadTracks(file_list, "sTracks");

                if (currentFolder == stravaFolder) {
                    downloadTracks(file_list, "Strava");
                }
            }
        });
        dialog.setLeftButton(cancelLabel, null);
        dialog.show();
    }

    /**
     * file null means a remote entry: its data is first downloaded into tmp under name with colons
     * and spaces turned into dashes plus .trk, then shown; Download moves that file into the track
     * folder and cancel deletes it. A local file gets an Edit button instead, and the active
     * recording only a message.
     */
    public void showTrackDetails(File file, final String name) {
        final boolean isNew = (file == null);

        boolean current = false;

        if (isNew) {
            String file_name = name;
            file_name = file_name.replaceAll(":", "-").replaceAll(" ", "-");

            file = new File(tmpFolder, file_name + ".trk");
        } else {
            // Only a local file can be the active recording.
            current = file.getName().equals(currentTrackName);
        }

        final File trackFile = file;

        final String title = trackDisplayName(file);

        // current is only ever true for a local file, so a remote entry never stops here.
        if (current) {
            showMessage(title, activeRecordingText);
            return;
        }

        new TrackFile(file) {
            @Override
            public void onFinish() {
            }
        }.read();

        final CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        dialog.setCancelable(false);

        View details_layout = dialog.inflateContentView(R.layout.track_details);

        final ScrollView scrollView = (ScrollView) details_layout.findViewById(R.id.details_scroll);
        final TextView   detailView = (TextView) details_layout.findViewById(R.id.details_text);

        detailView.setTypeface(Typeface.MONOSPACE);
        detailView.setTextSize(17);

        final ProgressDialog progress = new ProgressDialog(this);

        progress.setProgressStyle(0);
        progress.setIcon(downloadIcon);
        progress.setMessage(HtmlUtil.fromHtml("<big>" + loadingTextDefault + "</big>").toString());

        // Loads and formats the details through BackgroundTask, sets them through handler and
        // closes the loading dialog 1.5 s later.
        new TrackDetailsTask(progress, dialog, detailView) {
            @Override
            public void doWork() {
                handler.post(new DelayedDialogRunnable(this, 0));

                handler.post(new UiUpdateRunnable(this, ""));

                // Remote entries are downloaded first: Strava by the id in its label, the server
                // by name with format trk and no progress dialog.
                if (isNew) {
                    boolean ok;

                    if (currentFolder == stravaFolder) {
                        String id = findStravaId(name);
                        String message1 = "<big><b>Lade Daten</b><br>id = " + id + "</big>";
                        progress.setMessage(HtmlUtil.fromHtml(message1).toString());
                        ok = downloadFromStrava(name, trackFile);
                    } else
                        ok = downloadFromServer(trackFile, name, "trk", null);

                    // A failed download writes a note into the detail view and closes the loading
                    // dialog after 2 s.
                    if (!ok) {
                        handler.post(new UiUpdateRunnable(this, "Download failed."));
                        handler.postDelayed(new DelayedDialogRunnable(this, 1), 2000);
                        return;
                    }
                }
                // FileStatsReader supplies labels, description and stats of the track file,
                // whether downloaded or local.
                TrackFile track_file = new FileStatsReader(this, trackFile);

                String str = track_file.getLabels();
                // Labels are stored joined with @ and split into up to three slots; a slot left
                // empty prints as null in the text below.
                String[] key_name = new String[3];

                if (str != null) {
                    int m = 0;

                    while (!str.equals("")) {
                        int index = str.indexOf("@");

                        if (index == -1) {
                            key_name[m] = str;
                            m++;
                            str = "";
                        } else {
                            key_name[m] = str.substring(0, index);
                            m++;
                            str = str.substring(index + 1);
                        }
                    }
                }

                String description = track_file.getDescription();
                String value_list = track_file.getStats();

                SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss");

                String track_name = title;

                long start_time = 0;
                long end_time = 0;

                int chunks = 0;
                int points = 0;
                int time   = 0;
                int breaks = 0;

                double distance  = 0;
                double ascent    = 0;
                double max_speed = 0;

                float avg_hrate   = 0;
                float max_hrate   = 0;
                float avg_power   = 0;
                float max_power   = 0;
                float avg_cadence = 0;
                float max_cadence = 0;

                float min_temp = 0;
                float max_temp = 0;

                String value = null;

                if (value_list != null) {
                    String[] statsList = value_list.split(";");

                    for (int n = 0; n < statsList.length; n++) {
                        // Stats are key=value pairs separated by ;, with decimal commas turned
                        // into points. start and end are seconds since the epoch, dist and ascent
                        // meters, time and breaks seconds, maxspeed meters per second. A bad
                        // number is logged and that key keeps its default.
                        String element = statsList[n].trim().replace(",", ".");

                        try {
                            if (element.startsWith("start="))
                                start_time = Long.parseLong(element.substring(6));

                            if (element.startsWith("end="))
                                end_time = Long.parseLong(element.substring(4));

                            if (element.startsWith("dist="))
                                distance = Float.parseFloat(element.substring(5));

                            if (element.startsWith("ascent="))
                                ascent = Float.parseFloat(element.substring(7));

                            if (element.startsWith("time="))
                                time = Integer.parseInt(element.substring(5));

                            if (element.startsWith("breaks="))
                                breaks = Integer.parseInt(element.substring(7));

                            if (element.startsWith("maxspeed="))
                                max_speed = Float.parseFloat(element.substring(9));

                            if (element.startsWith("avghrate="))
                                avg_hrate = Float.parseFloat(element.substring(9));

                            if (element.startsWith("maxhrate="))
                                max_hrate = Float.parseFloat(element.substring(9));

                            if (element.startsWith("avgpower="))
                                avg_power = Float.parseFloat(element.substring(9));

                            if (element.startsWith("maxpower="))
                                max_power = Float.parseFloat(element.substring(9));

                            if (element.startsWith("avgcadence="))
                                avg_cadence = Float.parseFloat(element.substring(11));

                            if (element.startsWith("maxcadence="))
                                max_cadence = Float.parseFloat(element.substring(11));

                            if (element.startsWith("mintemp="))
                                min_temp = Float.parseFloat(element.substring(8));

                            if (element.startsWith("maxtemp="))
                                max_temp = Float.parseFloat(element.substring(8));

                            if (element.startsWith("points="))
                                points = Integer.parseInt(element.substring(7));

                            if (element.startsWith("laps="))
                                chunks = Integer.parseInt(element.substring(5));

                            if (element.startsWith("misc="))
                                value = element.substring(5);
                        } catch (NumberFormatException e) {
                            writeLog(e.toString());
                        }
                    }
                }

                // A track counts as one lap when no lap count is stored.
                if (chunks == 0)
                    chunks = 1;

                // Meters per second, later times 3.6 for km/h: 20000 m in 3600 s is 5.56 m/s,
                // shown as 20.0 km/h.
                double avg_speed = (time > 0) ? distance / time : 0.0;

                // Same Name:Text split as in uploadFitFile; without a colon the file's display
                // name is kept.
                if (description != null) {
                    int n = description.indexOf(":");

                    if (n != -1) {
                        track_name = description.substring(0, n);
                        description = description.substring(n + 1);
                    }
                }

                String text = "";
                text += "Name:     " + track_name + "\n";
                text += "Text:     " + description + "\n";
                text += "Label1:   " + key_name[0] + "\n";
                text += "Label2:   " + key_name[1] + "\n";
                text += "Label3:   " + key_name[2] + "\n";

                // Seconds are turned into milliseconds for Date.
                Date start_date = new Date(start_time * 1000);
                text += "Datum:    " + date_format.format(start_date) + "\n";
                text += "Start:    " + time_format.format(start_date) + "\n";

                Date end_date = new Date(end_time * 1000);
                text += "Ende:     " + time_format.format(end_date) + "\n";

                // Splits seconds into hours, minutes and seconds: 3725 gives h 1, a remainder of
                // 125, min 2 and 5 seconds, printed 01:02:05.
                int h = time / 3600;
                int n = time - 3600 * h;
                int min = n / 60;

                text += "Zeit:     " + formatText("%02d:%02d:%02d", h, min, n - 60 * min) + "\n";

                h = breaks / 3600;
                n = breaks - 3600 * h;
                min = n / 60;

                text += "Pausen:   " + formatText("%02d:%02d:%02d", h, min, n - 60 * min) + "\n";

                // Kilometers with two decimals: 12340 m prints 12.34 km.
                text += "Distanz:  " + formatText("%.2f km", distance / 1000.0) + "\n";
                text += "Aufstieg: " + formatText("%.0f m", ascent) + "\n";
                text += "Avg-Spd:  " + formatText("%5.1f km/h", avg_speed * 3.6) + "\n";
                text += "Max-Spd:  " + formatText("%5.1f km/h", max_speed * 3.6) + "\n";

                text += "Avg-Hrt:  " + formatText("%3.0f bpm", avg_hrate) + "\n";
                text += "Max-Hrt:  " + formatText("%3.0f bpm", max_hrate) + "\n";

                text += "Avg-Pwr:  " + formatText("%3.0f Watt", avg_power) + "\n";
                text += "Max-Pwr:  " + formatText("%3.0f Watt", max_power) + "\n";

                text += "Avg-Cad:  " + formatText("%3.0f rpm", avg_cadence) + "\n";
                text += "Max-Cad:  " + formatText("%3.0f rpm", max_cadence) + "\n";

                text += "Min-Tmp: " + formatText("%4.1f deg", min_temp) + "\n";
                text += "Max-Tmp: " + formatText("%4.1f deg", max_temp) + "\n";

                text += "Laps:     " + formatText("%d", chunks) + "\n";
                text += "Punkte:   " + formatText("%d", points) + "\n";

                text += "\n";

                if (value != null) {
                    text = text + value;
                    text += "\n";
                }

                final String text_view_message = text.substring(0, text.length());

                handler.post(new UiUpdateRunnable(this, text_view_message));

                // The details are already posted; the loading dialog stays 1.5 s longer before it
                // closes.
                long sleep = 1500;

                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                }

                dismissDialogSafely(progress);
            }
        }.start();

        // A current track returned earlier, so one of the two buttons is always added here.
        if (!current) {
            if (isNew) {
                dialog.setLeftButton(downloadLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface ddialog, int which) {
                        // An empty view means nothing was loaded yet, so there is no file to move.
                        if (detailView.getText().toString().equals(""))
                            return;

                        moveFile(trackFile, trackFolder);

                        reloadTracks(0, false);
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.setLeftButton(editLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface ddialog, int which) {
                        editTrackInfo(trackFile, null);
                        dialog.dismiss();
                    }
                });
            }
        }
        dialog.setRightButton(okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface ddialog, int which) {
                dialog.dismiss();
            }
        });
        // Removes the temporary download when the dialog is cancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface ddialog) {
                if (isNew) {
                    trackFile.delete();
                }
                dialog.dismiss();
            }
        });
        dialog.showFullscreen();
    }

    /**
     * A non-null title means import mode: the file is a freshly imported temporary track, the
     * title minus any (...) suffix becomes the proposed name, label and description fields are
     * hidden, OK renames the file into the track folder and Cancel deletes it. A null title edits
     * an existing track's labels, description, distance and ascent in place.
     */
    public void editTrackInfo(final File track_file, String title) {
        String save_title = title;

        if (title != null) {
            int n = title.indexOf("(");

            if (n != -1) {
                save_title = title.substring(0, n).trim();
            }
        }

        final String save_name = save_title;

        String name;

        if (save_name != null)
            name = save_name;
        else
            name = trackDisplayName(track_file);

        String other_stats = "";

        String[] key_name = {"", "", ""};

        // The reader only adds logging; it supplies the labels, stats and description read below.
        TrackFile track_file_listener =
                new TrackFile(track_file) {
                    @Override
                    public void onLog(String source, String msg) {
                        writeLog(msg);
                    }
                };

        String label_string = track_file_listener.getLabels();

        // Stored labels fill the slots in order; slots without a value stay empty.
        if (label_string != null) {
            String[] key_name_list = label_string.split("@");

            for (int n = 0; n < key_name_list.length; n++) {
                key_name[n] = key_name_list[n];
            }
        }

        String value       = track_file_listener.getStats();
        String description = track_file_listener.getDescription();
        String track_name;
        int index;

        if ((description != null) && ((index = description.indexOf(":")) != -1)) {
            track_name = description.substring(0, index);
            description = description.substring(index + 1);
        } else {
            track_name = name;
        }

        double ascent = 0.0;
        double distance = 0.0;

        // ascent and dist are taken out for editing; every other entry is kept unchanged in
        // other_stats, so it survives the rewrite on OK.
        if (value != null) {
            String[] key_value_list = value.split(";");

            for (int n = 0; n < key_value_list.length; n++) {
                String key_value = key_value_list[n].trim().replace(",", ".");

                if (key_value.startsWith("ascent=")) {
                    ascent = Float.parseFloat(key_value.substring(7));
                } else if (key_value.startsWith("dist=")) {
                    distance = Float.parseFloat(key_value.substring(5));
                } else {
                    other_stats = other_stats + key_value_list[n] + ";";
                }
            }
        }

        String dialog_title = name;

        // In import mode the title names the action, chosen by courseMode.
        if (save_name != null)
            dialog_title = courseMode ? importCourseLabel : importTrackLabel;

        final CustomDialogFragment dialog = new CustomDialogFragment(this, dialog_title);

        View edit_frame = dialog.inflateContentView(R.layout.track_info_edit);

        TextView labelsHeader = (TextView) edit_frame.findViewById(R.id.labels_header);
        labelsHeader.setFocusableInTouchMode(true);
        labelsHeader.requestFocus();

        final EditText label1Field = (EditText) edit_frame.findViewById(R.id.label1_field);
        label1Field.setText(key_name[0]);
        ImageButton choice_button_1 = (ImageButton) edit_frame.findViewById(R.id.label1_choice);

        choice_button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabelChoices("Label 1", label1Field, 1);
            }
        });
        final EditText label2Field = (EditText) edit_frame.findViewById(R.id.label2_field);
        label2Field.setText(key_name[1]);

        ImageButton choice_button_2 = (ImageButton) edit_frame.findViewById(R.id.label2_choice);
        choice_button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabelChoices("Label 2", label2Field, 2);
            }
        });

        final EditText label3Field = (EditText) edit_frame.findViewById(R.id.label3_field);
        label3Field.setText(key_name[2]);

        ImageButton choice_button_3 = (ImageButton) edit_frame.findViewById(R.id.label3_choice);

        choice_button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabelChoices("Label 3", label3Field, 3);
            }
        });

        ((TextView) edit_frame.findViewById(R.id.distance_label)).setText(distanceLabel);

        final EditText lengthField = (EditText) edit_frame.findViewById(R.id.distance_field);
        lengthField.setText(formatText("%.1f", Double.valueOf(distance / 1000.0)));

        ((TextView) edit_frame.findViewById(R.id.ascent_label)).setText(ascentLabel);

        final EditText ascentField = (EditText) edit_frame.findViewById(R.id.ascent_field);
        ascentField.setText(formatText("%.0f", Double.valueOf(ascent)));

        TextView descLabel = (TextView) edit_frame.findViewById(R.id.description_label);
        descLabel.setText(descriptionLabel);

        final EditText descField = (EditText) edit_frame.findViewById(R.id.description_field);
        descField.setText(description);

        ((TextView) edit_frame.findViewById(R.id.name_label)).setText("Name");

        final EditText nameBox = (EditText) edit_frame.findViewById(R.id.name_field);
        nameBox.setText(track_name);

        // Import mode shows only name, distance and ascent and puts the cursor at the end of the
        // name.
        if (save_name != null) {
            labelsHeader.setVisibility(View.GONE);
            descLabel.setVisibility(View.GONE);
            label1Field.setVisibility(View.GONE);
            label2Field.setVisibility(View.GONE);
            label3Field.setVisibility(View.GONE);
            descField.setVisibility(View.GONE);
            choice_button_1.setVisibility(View.GONE);
            choice_button_2.setVisibility(View.GONE);
            choice_button_3.setVisibility(View.GONE);

            nameBox.setSelection(track_name.length());

            nameBox.requestFocus();
        }

        final String stats_prefix = other_stats;

        String okLabel0 = okLabel;

        if (save_name != null)
            okLabel0 = importLabel;

        dialog.setRightButton(okLabel0, new EditOkListener() {
            @Override
            public void onClick(DialogInterface ddialog, int which) {
                // Distance is edited in kilometers and stored in meters: 12.5 becomes 12500.0.
                // Ascent is stored as entered.
                double meters = fieldNumber(lengthField) * 1000.0f;

                double newAscent = fieldNumber(ascentField);

                // The literal text null counts as an empty label, here and for the other two
                // slots.
                String label1 = label1Field.getText().toString().trim();
                if (label1.equals("null"))
                    label1 = "";

                String label2 = label2Field.getText().toString().trim();
                if (label2.equals("null"))
                    label2 = "";

                String label3 = label3Field.getText().toString().trim();
                if (label3.equals("null"))
                    label3 = "";

                // Joins non-empty labels with @ in slot order; the first slot is always written,
                // so labels a and c give a@c while only b gives @b.
                String label_list = label1;
                if (!label2.equals(""))
                    label_list = label_list + "@" + label2;
                if (!label3.equals(""))
                    label_list = label_list + "@" + label3;

                String new_title = nameBox.getText().toString().trim();
                String text = descField.getText().toString().trim();

                // Stored description format Name:Text, which showTrackDetails, uploadFitFile and
                // this method split at the first colon; an empty name stores just the text.
                String titel;

                if (!new_title.equals(""))
                    titel = new_title + ":" + text;
                else
                    titel = text;

                // Rebuilds stats as the kept entries followed by ascent and dist with one decimal,
                // e.g. ascent=450.0;dist=12500.0;.
                String stats = stats_prefix;
                stats += formatText("ascent=%.1f;", Double.valueOf(newAscent));
                stats += formatText("dist=%.1f;", Double.valueOf(meters));

                new FileStatsReader(this, track_file).writeInfo(label_list, titel, stats);

                // Moves a used label to the front of its history: history b@a and label a give
                // a@b; a label already at the front leaves it unchanged; a new label c gives
                // c@b@a.
                if (!label1.equals("")) {
                    if (labels1.indexOf(label1) != 0) {
                        labels1 = labels1.replace("@" + label1, "");

                        if (labels1.equals(""))
                            labels1 = label1;
                        else
                            labels1 = label1 + "@" + labels1;
                    }
                }

                if (!label2.equals("")) {
                    if (labels2.indexOf(label2) != 0) {
                        labels2 = labels2.replace("@" + label2, "");

                        if (labels2.equals(""))
                            labels2 = label2;
                        else
                            labels2 = label2 + "@" + labels2;
                    }
                }

                if (!label3.equals("")) {
                    if (labels3.indexOf(label3) != 0) {
                        labels3 = labels3.replace("@" + label3, "");

                        if (labels3.equals(""))
                            labels3 = label3;
                        else
                            labels3 = label3 + "@" + labels3;
                    }
                }

                // The histories are saved even when none changed.
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("track_labels1", labels1);
                editor.putString("track_labels2", labels2);
                editor.putString("track_labels3", labels3);

                editor.commit();

                // Import mode names the file after the entered name and selects it, so the next
                // reload marks it with status 4.
                if (save_name != null) {
                    File new_file = new File(trackFolder, new_title + ".trk");
                    track_file.renameTo(new_file);
                    selectedTrack = new_file;
                }

                reloadTracks(0, false);
                dialog.dismiss();
            }
        });
        dialog.setLeftButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface ddialog, int which) {
                // Both dismissal paths discard the imported temporary file in import mode.
                if (save_name != null) {
                    track_file.delete();
                    selectedTrack = null;
                }
                reloadTracks(0, false);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface ddialog) {
                if (save_name != null) {
                    track_file.delete();
                    selectedTrack = null;
                }
                reloadTracks(0, false);
                dialog.dismiss();
            }
        });
        // Import mode uses a normal dialog, editing a full-screen one.
        if (save_name != null)
            dialog.show();
        else
            dialog.showFullscreen();
    }

    // helpers

    String trackListLabel(File file, boolean current) {
        // Builds one local row label. The name part is the course name padded or cut to 16
        // characters, or for tracks the first 16 characters of the file name with separators
        // turned into a space and a colon. Non-files return just the name; with current false, or
        // for the recording in progress, the file size follows; otherwise distance, moving time,
        // ascent and average speed from the stored stats.
        String name = file.getName();

        // The recording in progress always gets the size form.
        if (name.equals(currentTrackName))
            current = false;

        if (courseMode) {
            String title = name.replace(".trk", "");

            if (title.length() > 16)
                title = title.substring(0, 16);
            name = formatText("%-16s", title);
        } else if (name.length() > 16) {
            // YYYY-MM-DD-hh-mm-ss.trk becomes YYYY-MM-DD hh:mm: position 10 turns into a space, 13
            // into a colon, and only the first 16 characters are kept.
            char[] calendar_chars = name.toCharArray();

            calendar_chars[10] = ' ';
            calendar_chars[16] = ':';
            calendar_chars[13] = ':';

            name = new String(calendar_chars, 0, 16);
        }

        // Comparison entries for remote items do not exist on disk and end here with the bare
        // name.
        if (!file.isFile())
            return name;

        if (!current) {
            // Size in kilobytes, two decimals below 100 kb and one from there on, e.g. 12.34 kb
            // and 123.4 kb.
            float size = file.length() / 1024.0f;

            if (size >= 100.0f)
                return (name + formatText(" %5.1f kb", size));
            return (name + formatText(" %5.2f kb", size));
        }
        TrackFile file_reader =
                new TrackFile(file) {
                    @Override
                    public void onLog(String source, String msg) {
                        writeLog(msg);
                    }
                };

        String value0 = file_reader.getLabels();

        if (value0 != null) {
            value0 = value0.replaceAll("@", "/");
        }

        String value = file_reader.getStats();

        long start_time = 0;
        long end_time = 0;

        int chunks = 0;
        int points   = 0;
        double distance = 0;

        int time     = 0;
        int breaks   = 0;

        double ascent = 0;
        float avg_hrate = 0;

        float max_hrate   = 0;
        float avg_power   = 0;
        float max_power   = 0;
        float avg_cadence = 0;
        float max_cadence = 0;
        float min_temp    = 0;
        float max_temp    = 0;
        float max_speed   = 0;

        // Same key=value; format as in showTrackDetails; only the keys used in the label matter,
        // the rest are parsed and left unused.
        if (value != null) {
            String[] key_value_list = value.split(";");

            for (int n = 0; n < key_value_list.length; n++) {
                String key_value = key_value_list[n].trim().replace(",", ".");

                try {
                    if (key_value.startsWith("start="))
                        start_time = Long.parseLong(key_value.substring(6));

                    if (key_value.startsWith("end="))
                        end_time = Long.parseLong(key_value.substring(4));

                    if (key_value.startsWith("dist="))
                        distance = Float.parseFloat(key_value.substring(5));

                    if (key_value.startsWith("ascent="))
                        ascent = Float.parseFloat(key_value.substring(7));

                    if (key_value.startsWith("time="))
                        time = Integer.parseInt(key_value.substring(5));

                    if (key_value.startsWith("breaks="))
                        breaks = Integer.parseInt(key_value.substring(7));

                    if (key_value.startsWith("maxspeed="))
                        max_speed = Float.parseFloat(key_value.substring(9));

                    if (key_value.startsWith("avghrate="))
                        avg_hrate = Float.parseFloat(key_value.substring(9));

                    if (key_value.startsWith("maxhrate="))
                        max_hrate = Float.parseFloat(key_value.substring(9));

                    if (key_value.startsWith("avgpower="))
                        avg_power = Float.parseFloat(key_value.substring(9));

                    if (key_value.startsWith("maxpower="))
                        max_power = Float.parseFloat(key_value.substring(9));

                    if (key_value.startsWith("avgcadence="))
                        avg_cadence = Float.parseFloat(key_value.substring(11));

                    if (key_value.startsWith("maxcadence="))
                        max_cadence = Float.parseFloat(key_value.substring(11));

                    if (key_value.startsWith("mintemp="))
                        min_temp = Float.parseFloat(key_value.substring(8));

                    if (key_value.startsWith("maxtemp="))
                        max_temp = Float.parseFloat(key_value.substring(8));

                    if (key_value.startsWith("points="))
                        points = Integer.parseInt(key_value.substring(7));

                    if (key_value.startsWith("laps="))
                        chunks = Integer.parseInt(key_value.substring(5));
                } catch (NumberFormatException e) {
                    writeLog(e.toString());
                }
            }
        }

        int hours, minutes, seconds;
        // Time is shown as h:mm rounded to the nearest minute: 3725 s gives 1:02, and 3690 s gives
        // 1 h, 1 min and 30 s left, which rounds up to 1:02.
        hours = time / 3600;
        seconds = time - 3600 * hours;
        minutes = seconds / 60;

        // round to full minutes
        if ((seconds - 60 * minutes) >= 30) {
            minutes = 1 + minutes;
        }

        // Meters per second, shown times 3.6 as km/h.
        double avg_speed = distance / time;

        if (unitSystem == 0) {
            return name + formatText(" %5.1f km", distance / 1000.0) +
                    formatText(" %2d:%02d h", hours, minutes) +
                    formatText("  %4.0f m", ascent) +
                    formatText("  %4.1f km/h", 3.6f * avg_speed);
        }
        // Imperial form: meters times 0.621371192 / 1000 for miles, times 3.280839895 for feet,
        // and km/h times 0.621371192 for mph.
        return name + formatText(" %5.1f mi", distance * 0.621371192 / 1000.0) +
                formatText(" %2d:%02d h", hours, minutes) +
                formatText("  %4.0f ft", ascent * 3.280839895) +
                formatText("  %4.1f mph", 3.6f * avg_speed * 0.621371192);
    }

    /**
     * Turns a file name into the name shown in dialogs and menus: in course mode the name without
     * .trk; for tracks the first 16 characters must be digit groups NNNN-NN-NN-NN-NN and become
     * NNNN-NN-NN NN:NN. Anything shorter or different yields an empty string.
     */
    String trackDisplayName(File file) {
        String name, title = file.getName();

        if (courseMode) {
            name = title.replace(".trk", "");
            return name;
        }
        int sz = title.length();

        if (sz < 16)
            return "";

        name = title.substring(0, 16);
        String pattern = "\\d\\d\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d";

        if (!name.matches(pattern))
            return "";

        char[] chars = name.toCharArray();

        chars[10] = ' ';
        chars[13] = ':';

        return (new String(chars, 0, 16));
    }

    /**
     * Posts the dismiss, so it can be called from background work; a dialog no longer showing is
     * skipped and an exception from dismiss is only logged.
     */
    void dismissDialogSafely(final CustomDialogFragment dialog) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isDialogShowing())
                    return;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    writeLog("dismiss: " + e.toString());
                }
            }
        });
    }

    /**
     * Downloads each remote entry into the track folder as its name plus .trk, one after another,
     * showing the entry's display name and its number out of the total. The result of each
     * download is not checked; the dialog closes and the list reloads after the last one.
     */
    public void downloadTracks(final ArrayList<File> files, final String format) {
        progressDialog = new ProgressDialog(this);

        // Strava downloads need the full version and use progress style 0 with the download icon;
        // server downloads use style 1 with the upload icon.
        if (format.equals("Strava")) {
            if (!requireFullVersion("Download")) {
                return;
            }

            progressDialog.setProgressStyle(0);
            progressDialog.setIcon(downloadIcon);
        } else {
            progressDialog.setProgressStyle(1);
            progressDialog.setIcon(uploadIcon);
        }

        progressDialog.setProgressCancelable(true);
        progressDialog.setTitle(format + " Download");
        progressDialog.setMessage("Track");
        progressDialog.setProgressFormat("0 / 0 kb");

        progressDialog.show();

        new TrackDownloadTask() {
            @Override
            public void doWork() {
                int total = files.size();
                int n = 0;

                // n counts entries from 1 for the progress text.
                for (int k = 0; k < files.size(); k++) {
                    n++;
                    File f0 = files.get(k);

                    String name = trackDisplayName(f0);

                    // The target name is the remote entry's name plus .trk, e.g.
                    // YYYY-MM-DD-hh-mm.trk for entries built by importStravaList.
                    String file_name = f0.getName();
                    file_name =  file_name + ".trk";
                    File file = new File(trackFolder, file_name);

                    writeLog("track_receive: file = " + name);

                    handler.post(new DownloadProgress(this, name, total, n));

                    if (format.equals("sTracks")) {
                        downloadFromServer(file, name, "trk", progressDialog);
                    } else if (format.equals("Strava")) {
                        downloadFromStrava(name, file);
                    }
                    // Pauses 2 s after each entry before the next one.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                }
                dismissDialogSafely(progressDialog);
                reloadTracks(0, false);
            }
        }.start();
    }

    /**
     * Writes file as a FIT file to destFile: counts its points first, starts one track named after
     * the file, lets FitExportListener stream the points into the writer, closes it and finally
     * posts dialogMessage with the point count.
     */
    void exportFit(File file, final File destFile, final ProgressDialog progressDialog, final String dialogMessage) {
        writeLog("export_fit: " + file.getName().replace(".trk", ""));
        ArrayList<File> files = new ArrayList<File>();

        files.add(file);

        writeLog("export_fit: tracks = " + files.size());

        int points = 0;

        for (int i = 0; i < files.size(); i++) {
            TrackFile track_file = new TrackFile(files.get(i));
            points += track_file.countPoints();
        }

        final FitWriter fit_writer = new FitWriter(destFile);

        exportedCount = 0;

        // Progress setup is posted with the total point count before writing starts.
        if (progressDialog != null)
            handler.post(new ValueSetter(this, progressDialog, points));

        for (int n = 0; n < files.size(); n++) {
            File candidate = files.get(n);
            String candidate_name = candidate.getName().replace(".trk", "");

            fit_writer.startTrack(candidate_name);

            TrackFile file_exporter =
                    new FitExportListener(this, candidate, fit_writer, progressDialog);

            file_exporter.read();
        }

        // The writer is closed only after every track has been read into it.
        fit_writer.close();

        if (progressDialog != null)
            handler.post(new MessageRunnable(this, progressDialog, points, dialogMessage));
    }

    /**
     * Writes file as GPX in two passes: the first only counts points to set the progress maximum,
     * the second writes header, one point per callback and footer.
     */
    void exportGpx(File file, File gpx_file, final ProgressDialog progress, final String message) {

        writeLog("export_gpx: " + file.getName());

        String name = file.getName().replace(".trk", "");
        TrackFile file_exporter = new TrackFile(file) {
            @Override
            public void onLog(String source, String msg) {
                writeLog(msg);
            }
        };
        // Counting reads the whole track once before the writing pass.
        final int points = file_exporter.countPoints();

        if (progress != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress.setMax(points);
                }
            });
        }

        // The name must be set before the header is written.
        final GpxWriter gpx_writer = new GpxWriter(gpx_file);
        gpx_writer.setName(name);
        gpx_writer.writeHeader();

        file_exporter =
                new GpxExportTask(file, progress, points) {

                    @Override
                    public void onLog(String source, String msg) {
                        writeLog(msg);
                    }

                    @Override
                    public boolean onTrackPoint(int index, Location location, double distance, double speed,
                                           double grade, int hrate, int cadence, int power, int temp) {
                        count++;

                        if (progress != null) {
                            // Progress is posted once per 100 points.
                            if ((count % 100) == 0)
                                handler.post(new ProgressUpdater(this, 0));
                        }
                        double longitude = location.getLongitude();
                        double latitude = location.getLatitude();
                        double altitude = location.getAltitude();
                        long   time = location.getTime();

                        // Each point carries time, position, altitude, speed, heart rate and
                        // cadence; grade, power and temperature are not written.
                        gpx_writer.addPoint(time, longitude, latitude, altitude, speed, hrate, cadence);
                        return true;
                    }

                    // Footer and close happen in onFinish, so the GPX file is complete only once
                    // the read has reached it.
                    @Override
                    public void onFinish() {
                        writeLog("import_gpx: " + count + " points.");
                        gpx_writer.writeFooter();
                        gpx_writer.close();

                        if (progress != null)
                            handler.post(new ProgressUpdater(this, 1));
                    }
                };
        file_exporter.read();

        // With a message the dialog switches from point counting to a status text with the bar
        // back at 0, which is how uploadToStrava reuses it for the upload status.
        if (progress != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress.setProgress(points);

                    if (message != null) {
                        progress.setProgressFormat("");
                        progress.setMessage(message);
                        progress.setProgress(0);
                    }
                }
            });
    }

    /**
     * Locale.US keeps the decimal point a dot, which the float parsing of labels in reloadTracks
     * and of the stats strings relies on.
     */
    String formatText(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /** The number typed into field; a decimal comma counts as a point, an empty field as 0. */
    static float fieldNumber(EditText field) {
        String text = field.getText().toString().trim().replace(',', '.');
        return text.equals("") ? 0 : Float.parseFloat(text);
    }

    /**
     * dp to pixels with rounding: at 440 dpi, 10 dp is 440/160*10 = 27.5, plus 0.5 gives 28.
     */
    int dpToPx(float dp) {
        return (int) (appContext.getResources().getDisplayMetrics().densityDpi / 160f * dp + 0.5);
    }

    /**
     * Only RESULT_OK results are handled. Request 2 copies pendingExportFile to the chosen
     * destination; request 1 comes from a file chooser, stores the chosen folder and opens the
     * chosen file by extension; 9100 and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 9100) {
            return;
        }

        // data's URI is the destination; without data nothing is copied.
        if (requestCode == 2) {
            if (data != null) {
                Uri destinationUri = data.getData();

                try {
                    OutputStream outputStream = getContentResolver().openOutputStream(destinationUri);

                    File source_file = pendingExportFile;

                    // Copies in 1 KB chunks; read and write errors are swallowed, so a failed copy
                    // gives no message.
                    byte[] buf = new byte[1024];
                    int bytesRead;

                    FileInputStream fis;

                    try {
                        fis = new FileInputStream(source_file);

                        while ((bytesRead = fis.read(buf)) != -1) {
                            outputStream.write(buf, 0, bytesRead);
                        }
                        fis.close();
                    } catch (IOException e) {
                    }
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            return;
        }

        // Only the file chooser's request 1 goes on from here.
        if (requestCode != 1)
            return;

        // The last chosen folder is stored for the next import.
        if (data.hasExtra("dir_path")) {
            String dir_path = data.getStringExtra("dir_path");
            SharedPreferences pref = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString("import_tracks_directory", dir_path);
            editor.commit();
        }

        if (data.hasExtra("file_path")) {
            String file_path = data.getStringExtra("file_path");
            File file = new File(file_path);

            // fit and gpx are imported here; gps and osm files are handed back to the caller with
            // a type flag and the activity finishes; txt files open in the viewer.
            if (file_path.endsWith(".fit")) {
                importFit(file);
                return;
            }
            if (file_path.endsWith(".gpx")) {
                importGpx(file);
                return;
            }
            if (file_path.endsWith(".gps")) {
                Intent intent = new Intent();
                intent.putExtra("extra_file_path", file_path);
                intent.putExtra("extra_gps_file", 1);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            if (file_path.endsWith(".osm")) {
                Intent intent = new Intent();
                intent.putExtra("extra_file_path", file_path);
                intent.putExtra("extra_osm_file", 1);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            if (file_path.endsWith(".txt")) {
                openTextViewer(file);
            }
        }
    }

    /**
     * Sets RESULT_OK with an intent without extras, so the caller can tell a plain return from the
     * login, playback or file results.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        finish();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up everything the rest relies on, in order: views, handler, screen metrics, intent
     * extras, stored credentials and label histories, course mode, comparators, tabs and their
     * touch listener, lists and adapter, folders, log, localized texts, menus and server client.
     * Then it opens the local tab, starts the requested upload or a full load, starts the
     * recording refresh timer and imports a passed file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.track_list);

        appPackage = getPackageName();
        fileProviderAuthority = appPackage + ".fileprovider";

        listView = (ListView) findViewById(R.id.track_list_view);

        uploadPanel = findViewById(R.id.upload_panel);
        uploadPanel.setVisibility(View.GONE);

        textScale = HtmlUtil.getVersionCode(this) * 0.001f;
        appContext = this;

        // Created before any code below can post to it.
        handler = new Handler();

        float fontScale = getResources().getConfiguration().fontScale;

        WindowManager window_manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        display = window_manager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Rounded density factor: 420 dpi gives 2.625 + 0.5, cast to 3.
        densityScale = (int) (appContext.getResources().getDisplayMetrics().densityDpi / 160f + 0.5f);

        Intent intent = getIntent();

        if (intent.hasExtra("extra_server_host"))
            serverHost = intent.getStringExtra("extra_server_host");

        if (intent.hasExtra("extra_server_port"))
            serverPort = intent.getIntExtra("extra_server_port", 0);

        // Same preference file that onActivityResult writes the import folder into.
        prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);

        labels1 = prefs.getString("track_labels1", "");
        labels2  = prefs.getString("track_labels2", "");
        labels3  = prefs.getString("track_labels3", "");

        stracksUser = prefs.getString("user", "");
        password = prefs.getString("password", "");

        stravaUser = prefs.getString("strava_user", "");
        stravaToken = prefs.getString("strava_access_token", "");
        stravaRefreshToken = prefs.getString("strava_refresh_token", "");
        stravaExpiresAt = prefs.getLong("strava_expires_at", 0);

        // The client gets the stored tokens; onTokenRefresh keeps fields and preferences current
        // later.
        stravaClient.setAccessToken(stravaToken);
        stravaClient.setRefreshToken(stravaRefreshToken);
        stravaClient.setExpiresAt(stravaExpiresAt);

        if (intent.hasExtra("extra_language")) {
            language = intent.getStringExtra("extra_language");
        }

        if (intent.hasExtra("extra_unit_system")) {
            unitSystem = intent.getIntExtra("extra_unit_system", 0);
        }

        if (intent.hasExtra("extra_dialog_style")) {
            dialogStyle = intent.getIntExtra("extra_dialog_style", 0);
        }

        if (intent.hasExtra("extra_show_help")) {
            showHelp = intent.getBooleanExtra("extra_show_help", true);
        }

        // The track folder extra is required: later code uses trackFolder without a null check.
        if (intent.hasExtra("extra_track_folder"))
            trackFolder = new File(intent.getStringExtra("extra_track_folder"));

        // The selected track is resolved inside the track folder, so only a file name is expected.
        if (intent.hasExtra("extra_selected_track")) {
            String selected_track_name = intent.getStringExtra("extra_selected_track");
            selectedTrack = new File(trackFolder, selected_track_name);
        }
        if (intent.hasExtra("extra_current_track"))
            currentTrackName = intent.getStringExtra("extra_current_track");
        else
            currentTrackName = "";

        File file;
        uploadFile = null;

        // Only an existing regular file becomes uploadFile; the path is kept for the log either
        // way.
        if (intent.hasExtra("extra_file_path")) {
            uploadPath = intent.getStringExtra("extra_file_path");
            file = new File(uploadPath);
            if (file.isFile())
                uploadFile = file;
        }

        if (intent.hasExtra("extra_import_path")) {
            importPath = intent.getStringExtra("extra_import_path");
            file = new File(importPath);

            if (file.isFile())
                importFile = file;
        }

        if (intent.hasExtra("sd_external_path")) {
            String path = intent.getStringExtra("sd_external_path");
            file = new File(path);
        }
        // Any upload mask extra also shows the upload panel, which starts hidden.
        if (intent.hasExtra("extra_upload_mask")) {
            uploadMask = intent.getIntExtra("extra_upload_mask", 0);
            uploadPanel.setVisibility(View.VISIBLE);
        }

        // Course mode switches Strava off by clearing the token fields in memory only; the stored
        // preferences keep them.
        if (trackFolder.getName().equals("Courses")) {
            courseMode = true;
            stravaToken = "";

            stravaRefreshToken = "";
            stravaExpiresAt = 0;
            stravaUser = "";
        }
        progressDialog = new ProgressDialog(this);

        resultHelper = new ResultHelper(this) {
        };
        // Ascending, case-insensitive order by file name.
        nameDescOrder = new Comparator() {
            @Override
            public int compare(Object o1, Object o3) {
                File file1 = (File) o1;
                File file2 = (File) o3;

                String name1 = file1.getName();
                String name2 = file2.getName();

                return name1.compareToIgnoreCase(name2);
            }
        };
        // Operands swapped: descending, case-insensitive order by file name.
        nameAscOrder = new Comparator() {
            @Override
            public int compare(Object o1, Object o3) {
                File file1 = (File) o1;
                File name2 = (File) o3;

                String name1 = name2.getName();
                String name0 = file1.getName();

                return name1.compareToIgnoreCase(name0);
            }
        };

        summaryView = (TextView) findViewById(R.id.summary_view);
        helpButton  = (TextView) findViewById(R.id.help_button);

        // The summary and the help button get the same vertical gradient with a black border one
        // density unit wide.
        int[]  detail_color_list = {0xFF555555, 0xFF000000, 0xFF666666};
        GradientDrawable detail_box_shape =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, detail_color_list);
        detail_box_shape.setStroke(densityScale, 0xFF000000);
        summaryView.setBackground(detail_box_shape);

        GradientDrawable help_box_shape =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, detail_color_list);
        help_box_shape.setStroke(densityScale, 0xFF000000);
        helpButton.setBackground(help_box_shape);
        helpButton.setTextColor(0xFFC0C0C0);

        final GradientDrawable help_button_shape =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF});
        help_button_shape.setStroke(densityScale, 0xFF000000);

        // Header text size is one nineteenth of the smaller screen side, in pixels.
        float width = screenWidth;
        float height = screenHeight;

        if (width > height)
            width = height;
        headerView = (TextView) findViewById(R.id.header_view);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 19f);

        String header = "          Date                 Start          Distance            Time              Ascent          Speed";

        if (language.equals("Deutsch"))
            header = "          Datum              Start           Distanz             Zeit               Aufstieg          Speed";
        headerView.setText(header);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);

        localTab = (TextView) findViewById(R.id.local_tab);
        sTracksTab = (TextView) findViewById(R.id.s_tracks_tab);
        stravaTab = (TextView) findViewById(R.id.strava_tab);
        trashTab = (TextView) findViewById(R.id.trash_tab);

        actionButton1 = (TextView) findViewById(R.id.action_button_1);
        actionButton2  = (TextView) findViewById(R.id.action_button_2);
        actionButton3 = (TextView) findViewById(R.id.action_button_3);

        uploadIcon = getDrawable(R.drawable.upload_icon);
        downloadIcon = getDrawable(R.drawable.download_icon);

        localTab.setText("Local");
        localTab.setBackgroundColor(0xFF000000);
        localTab.setTextColor(localTabTextColor);

        sTracksTab.setText("sTracks");
        sTracksTab.setBackgroundColor(tabBgColor);

        // Tabs of services without a stored account are hidden.
        if (stracksUser.equals("")) {
            sTracksTab.setTextColor(disabledTabColor);
            sTracksTab.setVisibility(View.GONE);
        } else {
            sTracksTab.setTextColor(sTracksTabColor);
            sTracksTab.setVisibility(View.VISIBLE);
        }

        stravaTab.setText("Strava");
        stravaTab.setBackgroundColor(tabBgColor);

        if (stravaToken.equals("")) {
            stravaTab.setTextColor(disabledTabColor);
            stravaTab.setVisibility(View.GONE);
        } else {
            stravaTab.setTextColor(stravaTabColor);
            stravaTab.setVisibility(View.VISIBLE);
        }
        trashTab.setText("Trash");
        trashTab.setBackgroundColor(tabBgColor);
        trashTab.setTextColor(trashTabColor);

        // One touch listener serves tabs, action buttons and the help button: it maps the view to
        // an id (1 to 4 tabs, 5 to 7 action buttons, 0 for anything else, the help button) and
        // acts on ACTION_DOWN only.
        View.OnTouchListener click_listener =
                new HighlightListener(help_box_shape) {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final TextView view = (TextView) v;

                        // While a refresh task runs tabsEnabled is false and touches are consumed
                        // without action.
                        if (tabsEnabled) {
                            int id = 0;

                            if (v.getId() == R.id.local_tab) {
                                id = 1;
                            }
                            if (v.getId() == R.id.s_tracks_tab) {
                                id = 2;
                            }
                            if (v.getId() == R.id.strava_tab) {
                                id = 3;
                            }
                            if (v.getId() == R.id.trash_tab) {
                                id = 4;
                            }
                            if (v.getId() == R.id.action_button_1) {
                                id = 5;
                            }
                            if (v.getId() == R.id.action_button_2) {
                                id = 6;
                            }
                            if (v.getId() == R.id.action_button_3) {
                                id = 7;
                            }

                            final int X_action_id = id;

                            int touch_color = Color.rgb(32, 32, 128);

                            // Acting on ACTION_DOWN makes one touch trigger once; the other events
                            // of the gesture are only consumed.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // Buttons and help get a pressed look and a runnable posted 750 ms
                                // later receives the view; tabs are recolored by openFolder
                                // instead.
                                if ((X_action_id > 4) || (X_action_id == 0)) {
                                    if (view.getText().length() > 0) {
                                        if (v.getId() == R.id.help_button) {
                                            view.setTextColor(0xFF000000);
                                            view.setBackground(help_button_shape);
                                        } else {
                                            view.setTextColor(0xFFFFFFFF);
                                            view.setBackgroundColor(touch_color);
                                        }

                                        handler.postDelayed(new UiUpdateRunnable(this, view), 750);
                                    }
                                }
                                switch (X_action_id) {
                                    case 1:
                                        openFolder(trackFolder, true);
                                        break;

                                    case 2:
                                        openFolder(serverFolder, true);
                                        break;

                                    case 3:
                                        openFolder(stravaFolder, true);
                                        break;

                                    case 4:
                                        openFolder(trashFolder, true);
                                        break;

                                    // The third button exits outside the trash and empties the
                                    // trash inside it.
                                    case 7:
                                        if (currentFolder != trashFolder) {
                                            finish();
                                            break;
                                        }
                                        clearFolder(currentFolder);
                                        break;

                                    // On a remote tab the second button refreshes with mode 1 or
                                    // 2; on the local or trash tab it opens the filter dialog.
                                    case 6: {
                                        if ((currentFolder == serverFolder) || (currentFolder == stravaFolder)) {
                                            if (currentFolder == serverFolder) {
                                                reloadTracks(1, false);
                                                break;
                                            }
                                            reloadTracks(2, false);
                                            break;
                                        }

                                        CustomDialogFragment dialog = new CustomDialogFragment(TrackListActivity.this, filterTracksTitle);

                                        View filter_frame_view = dialog.inflateContentView(R.layout.track_filter);

                                        final TextView messageView =
                                                (TextView) filter_frame_view.findViewById(R.id.filter_message);

                                        final CheckBox otherCheckBox = (CheckBox) filter_frame_view.findViewById(R.id.other_check);
                                        dialog.applyCheckBoxStyle(otherCheckBox);
                                        otherCheckBox.setChecked(false);
                                        otherCheckBox.setVisibility(View.GONE);

                                        // Filter defaults: start box ticked, end box clear, size
                                        // filter hidden, shorter than 5 km, older than 30, remove
                                        // all off; FilterClickListener receives every picker and
                                        // box.
                                        final CheckBox startCheckBox = (CheckBox) filter_frame_view.findViewById(R.id.start_check);
                                        dialog.applyCheckBoxStyle(startCheckBox);
                                        startCheckBox.setChecked(true);

                                        final CheckBox endCheckBox = (CheckBox) filter_frame_view.findViewById(R.id.end_check);
                                        dialog.applyCheckBoxStyle(endCheckBox);
                                        endCheckBox.setChecked(false);

                                        final CheckBox allCheckBox = (CheckBox) filter_frame_view.findViewById(R.id.all_check);
                                        dialog.applyCheckBoxStyle(allCheckBox);
                                        allCheckBox.setText(removeAllLabel);

                                        allCheckBox.setTextSize(17);
                                        allCheckBox.setChecked(false);

                                        final IntegerPicker sizePicker = (IntegerPicker) filter_frame_view.findViewById(R.id.size_picker);

                                        sizePicker.setLabel(smallerThanLabel);
                                        sizePicker.setMin(1);
                                        sizePicker.setMax(99);
                                        sizePicker.setValue(25);
                                        sizePicker.setUnit("kb");
                                        sizePicker.setVisibility(View.GONE);

                                        final IntegerPicker lengthPicker = (IntegerPicker) filter_frame_view.findViewById(R.id.length_picker);

                                        lengthPicker.setLabel(shorterThanLabel);
                                        lengthPicker.setMin(1);
                                        lengthPicker.setMax(99);
                                        lengthPicker.setValue(5);
                                        lengthPicker.setUnit("km");

                                        final IntegerPicker timePicker = (IntegerPicker) filter_frame_view.findViewById(R.id.time_picker);

                                        timePicker.setLabel(olderThanLabel);

                                        timePicker.setMin(1);
                                        timePicker.setMax(90);
                                        timePicker.setValue(30);
                                        timePicker.setUnit("T.");

                                        String title = filterTracksTitle;

                                        if (currentFolder != trackFolder) {
                                            title += "  (" + currentFolder.getName() + ")";
                                        }
                                        dialog.setTitle(title);

                                        // The message says move to trash outside the trash folder
                                        // and delete permanently inside it.
                                        if (currentFolder != trashFolder) {
                                            messageView.setText("\n" + moveToTrashLabel + ifSuffix + "\n");
                                        } else {
                                            messageView.setText("\n" + deletePermanentlyLabel + ifSuffix + "\n");
                                        }
                                        dialog.setRightButton("OK", new FilterClickListener(TrackListActivity.this, sizePicker, lengthPicker, timePicker, allCheckBox, otherCheckBox, startCheckBox, endCheckBox));
                                        dialog.setLeftButton("Cancel", null);
                                        dialog.show();

                                        break;
                                    }

                                    // Sync collects from trackStatus the rows missing on each
                                    // service and offers them for upload, or on a remote tab the
                                    // rows missing locally for download. Nothing happens without
                                    // any account.
                                    case 5: {
                                        if ((currentFolder == trackFolder) ||
                                                (currentFolder == serverFolder) ||
                                                (currentFolder == stravaFolder)) {
                                            String content = "";

                                            int count = 0;

                                            // count only tells whether any service is set up.
                                            if (!stracksUser.equals("")) {
                                                count++;
                                            }
                                            if (!stravaToken.equals("")) {
                                                count++;
                                            }

                                            if (count == 0)
                                                break;

                                            ArrayList<File> stracksList = new ArrayList<File>();

                                            ArrayList<File> stravaList = new ArrayList<File>();

                                            for (int n = 0; n < files.size(); n++) {
                                                File file = files.get(n);

                                                if (currentFolder == trackFolder) {
                                                    // Status 3 means on both services. Otherwise a row
                                                    // not at 1 needs the server and one not at 2 needs
                                                    // Strava, so 0, 4 and 5 land in both lists and
                                                    // status 1 goes to Strava only.
                                                    boolean isSame = (trackStatus[n] == 3);

                                                    if (!isSame) {
                                                        if (trackStatus[n] != 1)
                                                            stracksList.add(file);
                                                        if (trackStatus[n] != 2)
                                                            stravaList.add(file);
                                                    }
                                                } else {
                                                    // On a remote tab status 1 marks entries already
                                                    // present locally, so the rest are offered for
                                                    // download.
                                                    if (trackStatus[n] != 1)
                                                        stracksList.add(file);
                                                }
                                            }

                                            // Remote tabs go straight to the download chooser with
                                            // an empty format.
                                            if (currentFolder != trackFolder) {
                                                chooseUploadTracks(stracksList, "");
                                                break;
                                            }

                                            // Lists for services without an account are emptied,
                                            // so only usable targets remain.
                                            if (stracksUser.equals("")) {
                                                stracksList.clear();
                                            }

                                            if (stravaToken.equals(""))
                                                stravaList.clear();

                                            int count1 = stracksList.size();
                                            int count2 = stravaList.size();

                                            // With work for both services a chooser shows counts
                                            // such as 3 Tracks and 1 Track; ExportChoiceListener
                                            // gets both lists.
                                            if ((count1 > 0) && (count2 > 0)) {
                                                final CustomDialogFragment choiceDialog =
                                                        new CustomDialogFragment(TrackListActivity.this, uploadLabel);

                                                String[] upload_choices = new String[2];

                                                content = formatText("sTracks  (%d Track", count1);

                                                if (count1 != 1)
                                                    content += "s";
                                                content += ")";
                                                upload_choices[0] = content;

                                                content = formatText("Strava  (%d Track", count2);

                                                if (count2 != 1)
                                                    content += "s";
                                                content += ")";
                                                upload_choices[1] = content;

                                                choiceDialog.setItems(upload_choices,
                                                        new ExportChoiceListener(TrackListActivity.this, stracksList, stravaList, choiceDialog));
                                                choiceDialog.show();
                                                break;
                                            }
                                            // Only one service has work, so its list goes straight
                                            // to the chooser.
                                            if (count1 > 0) {
                                                chooseUploadTracks(stracksList, "sTracks");
                                                break;
                                            }

                                            if (count2 > 0)
                                                chooseUploadTracks(stravaList, "Strava");
                                            break;
                                        }

                                        restoreFolderTracks(currentFolder);

                                        break;
                                    }

                                    // help

                                    case 0: {
                                        // Opens the bundled help page in WebViewActivity, passing
                                        // a quarter of the screen width as scale.
                                        Intent help_intent = new Intent(TrackListActivity.this, WebViewActivity.class);
                                        int scale = screenWidth / 4;
                                        String page_link = "file:///android_asset/help/track_list.html";
                                        help_intent.putExtra("url", page_link);
                                        help_intent.putExtra("scale", scale);
                                        startActivity(help_intent);

                                        break;
                                    }
                                }
                            }
                        }
                        // Touches are always consumed, so no click events follow.
                        return true;
                    }
                };
        localTab.setOnTouchListener(click_listener);
        sTracksTab.setOnTouchListener(click_listener);
        stravaTab.setOnTouchListener(click_listener);
        trashTab.setOnTouchListener(click_listener);

        actionButton1.setOnTouchListener(click_listener);
        actionButton2.setOnTouchListener(click_listener);
        actionButton3.setOnTouchListener(click_listener);

        helpButton.setOnTouchListener(click_listener);

        // The lists must exist before the adapter is created, since the adapter keeps the files
        // list itself.
        files = new ArrayList<File>();
        labels = new ArrayList<String>();

        serverFiles = new ArrayList<File>();

        serverLabels = new ArrayList<String>();
        stravaFiles = new ArrayList<File>();
        stravaLabels = new ArrayList<String>();

        adapter = new TrackAdapter(this, files);
        listView.setAdapter(adapter);

        if (!showHelp) {
            helpButton.setVisibility(View.GONE);
        }
        // Theme and default icon are static settings, so they apply to every later
        // CustomDialogFragment.
        CustomDialogFragment.defaultTheme = dialogStyle;
        CustomDialogFragment.setDefaultIcon(R.drawable.dialog_icon);

        // The other folders hang off the track folder's parent; they are only named here.
        rootFolder = trackFolder.getParentFile();

        courseFolder = new File(rootFolder, "Courses");

        File gpx_folder = new File(rootFolder, "gpx");

        exportFolder = new File(rootFolder, "export");
        tmpFolder = new File(rootFolder, "tmp");
        logFolder = new File(rootFolder, "log");

        File file1 = new File(logFolder, "tracklist_log.txt");

        try {
            // false truncates the previous log, so the file holds only this run.
            logWriter = new BufferedWriter(new FileWriter(file1, false));
        } catch (Exception e) {
        }

        writeLog("");
        writeLog("");
        writeLog("TrackListActivity");
        writeLog("-----------------");
        writeLog("");

        writeLog("stracks_user = " + stracksUser);
        writeLog("");
        writeLog("strava_user = " + stravaUser);
        // Tokens are masked in the log; only whether one exists shows.
        writeLog("strava_access_token = " + (stravaToken.equals("") ? "" : "***"));
        writeLog("strava_refresh_token = " + (stravaRefreshToken.equals("") ? "" : "***"));
        writeLog("");
        writeLog("track_dir = " + trackFolder);
        writeLog("current_track = " + currentTrackName);

        writeLog("");
        writeLog("upload_path = " + uploadPath);

        if (uploadFile != null)
            writeLog("upload_file = " + uploadFile.getPath());
        else
            writeLog("upload_file = null");
        writeLog("upload_mask = " + uploadMask);

        writeLog("upload_name = " + uploadName);
        writeLog("upload_description = " + uploadDescription);
        writeLog("");
        writeLog("import_path = " + importPath);

        if (importFile != null)
            writeLog("import_file = " + importFile.getPath());
        else
            writeLog("import_file = null");
        // German texts replace the English ones before any dialog uses them; the header text was
        // chosen above.
        if (language.equals("Deutsch")) {
            mainMenu = mainMenuDe;
            courseMenu = courseMenuDe;
            trashMenu = trashMenuDe;
            trashItemMenu = trashItemMenuDe;
            serverItemMenu = serverItemMenuDe;
            stravaItemMenu = stravaItemMenuDe;

            cancelLabel = "Abbrechen";
            restoreLabel = "Wiederherstellen";
            reverseLabel = "umdrehen";
            deleteLabel = "Löschen";
            deleteTrackLabel = "Track löschen";
            continueLabel        = "Weiter";
            editLabel            = "Bearbeiten";
            downloadLabel        = "Herunterladen";
            uploadLabel          = "Hochladen";
            uploadedLabel        = "hochgeladen";
            ifSuffix             = ", wenn";
            smallerThanLabel     = " kleiner als";
            shorterThanLabel     = " kürzer als";
            olderThanLabel       = " älter als";
            removeAllLabel       = " alle entfernen";
            filterTracksTitle    = "Tracks filtern";

            moveToTrashLabel       = "In den Papierkorb werfen";
            moveAllToTrashText     = "Alle Tracks in den Papierkorb verschieben";

            deletePermanentlyLabel       = "Permanent löschen";
            deleteAllPermanentlyText     = "Alle Tracks permanent löschen";

            emptyTrashLabel      = "Papierkorb leeren";
            restoreAllText       = "Alle Tracks wiederherstellen.";
            nothingToDoText      = "Nichts zu tun.";
            courseWord           = "Route";
            coursesWord          = "Routen";
            exportLabel          = "Exportieren";
            ascentLabel          = "Aufstieg";
            descriptionLabel     = "Beschreibung";
            distanceLabel        = "Distanz";

            loadTrackText        = "Track laden";
            loadCourseLabel      = "Route laden";
            loadCourseAsText     = "Route laden als";
            loginRequiredText    = "Anmeldung erforderlich";
            loginNowLabel        = "Anmelden";
            loadingTextDefault   = "Lade Daten ... ";
            activeRecordingText  = "Laufende Aufzeichnung";
            importLabel          = "Importieren";
            importCourseLabel    = "Route importieren";
            importTrackLabel     = "Track importieren";

            shareLabel           = "Teilen";
            storeLabel           = "Speichern";
            fullVersionText      = "nur in sTracks Voll-Version verfügbar.";
        }
        // Course mode replaces the date and start columns of the header by a name column, keeping
        // the column widths.
        if (courseMode) {
            header = header.replace("Datum", "Name ");
            header = header.replace("Date ", "Name ");
            header = header.replace("Start", "     ");
            headerView.setText(header);
        }
        // With uploadEnabled the main menu gains Playback and Open File (indices 7 and 8) and the
        // course menu Open File (15 after the offset).
        if (sTracksRoot.uploadEnabled) {
            String[] menu_names = new String[mainMenu.length + 2];

            for (int n = 0; n < mainMenu.length; n++) {
                menu_names[n] = mainMenu[n];
            }
            menu_names[menu_names.length - 2] = "Playback";
            menu_names[menu_names.length - 1] = "Open File";

            mainMenu = menu_names;
            menu_names = new String[courseMenu.length + 1];

            for (int n = 0; n < courseMenu.length; n++) {
                menu_names[n] = courseMenu[n];
            }
            menu_names[menu_names.length - 1] = "Open File";

            courseMenu = menu_names;
        }

        // Subfolders of the track folder; they are only named here, not created.
        trashFolder = new File(trackFolder, "Trash");
        stravaFolder = new File(trackFolder, "Strava");

        serverFolder = new File(trackFolder, "Server");

        // Client callbacks show login messages in a dialog and send client logs to writeLog.
        serverClient = new ServerClient(this, null, textScale) {
            @Override
            public void onLoginMessage(String message) {
                showMessage("sTracks Login", message);
            }

            @Override
            public void onLog(String message) {
                writeLog(message);
            }
        };

        serverClient.setHost(serverHost);

        serverClient.setPort(serverPort);
        serverClient.setUser(stracksUser);
        serverClient.setPassword(password);
        serverClient.setTimeout(serverTimeoutDefault);

        // Opens the local tab without reloading, since the branch below decides how the list is
        // loaded.
        openFolder(trackFolder, false);

        // Mask 1 uploads to the server and finishes, 2 uploads to Strava and finishes, 3 uploads
        // to the server then Strava; without a file to upload the list is loaded with mode 3.
        if (uploadFile != null) {
            if (uploadMask == 1)
                uploadSingleTrack(uploadFile, false, true);
            if (uploadMask == 2)
                uploadFitFile(uploadFile, true);
            else if (uploadMask == 3)
                uploadSingleTrack(uploadFile, true, false);
        } else
            reloadTracks(3, false);

        // While a recording runs, the first row's label is replaced with its size form every
        // second after a 5 s delay; newest names sort first on the local tab, and this assumes the
        // first row is the recording.
        if (!currentTrackName.equals("")) {
            TimerTask task = new ListUpdater() {
                @Override
                public void run() {
                    final ListUpdater updater = this;
                    // The rows belong to the UI thread, so the label is changed there, never in
                    // the middle of a reload.
                    handler.post(new Runnable() {
                        public void run() {
                            // Only acts on the local tab when it has rows.
                            if ((currentFolder == trackFolder) && (files.size() > 0)) {
                                File file = files.get(0);
                                String label = trackListLabel(file, false);
                                labels.set(0, label);
                                // Already on the UI thread: the adapter hears of it at once.
                                new DismissDialogRunnable(updater).run();
                            }
                        }
                    });
                }
            };
            labelTimer = new Timer();
            labelTimer.schedule(task, 5000, 1000);
        }
        // Click and long click both open the track menu for the row's file.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int dialog_get_position, long id) {
                final File itemValue = (File) listView.getItemAtPosition(dialog_get_position);
                showTrackMenu(itemValue, dialog_get_position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int dialog_get_position, long id) {
                final File itemValue = (File) listView.getItemAtPosition(dialog_get_position);
                showTrackMenu(itemValue, dialog_get_position);
                return true;
            }
        });
        // Import: the file chooser opens in the folder of the last import; its choice comes back
        // as request 1.
        TextView importButton = (TextView) findViewById(R.id.import_button);
        importButton.setText(importLabel);
        importButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent picker = new Intent(TrackListActivity.this, FilePickerActivity.class);
                picker.putExtra("dir_path", prefs.getString("import_tracks_directory", rootFolder.getPath()));
                startActivityForResult(picker, 1);
            }
        });
        // A passed .fit or .gpx file is imported right away.
        if (importFile != null) {
            if (importFile.getName().endsWith(".fit"))
                importFit(importFile);
            if (importFile.getName().endsWith(".gpx"))
                importGpx(importFile);
        }
    }

    /**
     * Drops every pending post so no runnable touches views after destruction, then closes the log
     * file.
     */
    @Override
    public void onDestroy() {
        writeLog("onDestroy");

        if (labelTimer != null)
            labelTimer.cancel();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        try {
            if (logWriter != null)
                logWriter.close();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        writeLog("onResume");
        super.onResume();
    }

    /**
     * Callable from background work: the dialog is built at once but shown through handler, and
     * only while the activity is not finishing.
     */
    void showMessage(final String heading, final String message) {
        final CustomDialogFragment dialog = new CustomDialogFragment(this, heading);

        dialog.setMessage(message);
        dialog.setRightButton(okLabel, null);

        if (!isFinishing()) {
            handler.post(new Runnable() {
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    /**
     * Shows the menu for one row. The menu depends on the open tab and course mode; the chosen
     * index is dispatched per tab, and on the local tab course indices are offset by 10 so both
     * menus share one switch.
     */
    void showTrackMenu(final File file, final int dialog_get_position) {
        final String name = trackDisplayName(file);

        // The recording in progress gets only a message instead of a menu.
        if (file.getName().equals(currentTrackName)) {
            showMessage(name, activeRecordingText);
            return;
        }

        final CustomDialogFragment dialog = new CustomDialogFragment(this, name);

        String[] menu = null;

        // Directories only get a menu when they are the trash folder.
        if (file.isDirectory()) {
            if (file.equals(trashFolder))
                menu = trashMenu;
        } else {
            if (currentFolder == trashFolder)
                menu = trashItemMenu;
            else if (currentFolder == serverFolder)
                menu = serverItemMenu;
            else if (currentFolder == stravaFolder)
                menu = stravaItemMenu;
            else if (courseMode)
                menu = courseMenu;
            else
                menu = mainMenu;
        }
        final ArrayAdapter<CharSequence> menuAdapter =
                new ArrayAdapter<CharSequence>(this, R.layout.menu_item, menu) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView view = (TextView) super.getView(position, convertView, parent);

                        view.setTextSize(20);

                        if (dialogStyle == 0) {
                            view.setBackgroundColor(0xFF000000);
                            view.setTextColor(0xFFDDDDDD);
                        } else if ((dialogStyle != 2) && (dialogStyle != 4)) {
                            view.setTextColor(0xFFCCCCCC);
                        } else {
                            view.setTextColor(0xFF555555);
                        }
                        // Entries from index 7 on, Playback and Open File in the main menu, are
                        // painted red.
                        if (position >= 7)
                            view.setTextColor(0xFFCC0000);

                        return view;
                    }
                };

        dialog.setListView(menuAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface ddialog, int which) {
                if (file.getName().equals(currentTrackName)) {
                    dialog.dismiss();
                    return;
                }
                // For the trash folder entry, index 1 restores its files and 2 empties it; then
                // the list reloads.
                if (file.isDirectory() && file.equals(trashFolder)) {
                    if (which == 1)
                        restoreFolderTracks(file);
                    else if (which == 2)
                        clearFolder(file);
                    reloadTracks(0, false);
                    dialog.dismiss();
                    return;
                }
                // Trash rows: 0 details, 1 restore, 2 delete permanently, 3 text viewer. The list
                // reloads at once, before any confirmation is answered, and again when the
                // confirmation is.
                if (currentFolder == trashFolder) {
                    if (which == 0)
                        showTrackDetails(file, "");
                    else if (which == 1)
                        confirmMoveTrack(file, trackFolder, restoreLabel);
                    else if (which == 2)
                        confirmMoveTrack(file, null, deletePermanentlyLabel);
                    else if (which == 3)
                        openTextViewer(file);

                    reloadTracks(0, false);
                    dialog.dismiss();
                    return;
                }
                // Remote rows: details pass null, so showTrackDetails downloads the entry first
                // under the row's display name.
                if (currentFolder == serverFolder) {
                    if (which == 0) {
                        showTrackDetails(null, name);
                    } else if (which == 1) {
                        ArrayList<File> fileList = new ArrayList<File>();
                        fileList.add(file);
                        downloadTracks(fileList, "sTracks");
                    } else if (which == 2) {
                        confirmDeleteTrack(file, "sTracks");
                    }
                    dialog.dismiss();
                    return;
                }
                if (currentFolder == stravaFolder) {
                    if (which == 0) {
                        showTrackDetails(null, name);
                    } else if (which == 1) {
                        ArrayList<File> fileList = new ArrayList<File>();

                        fileList.add(file);
                        downloadTracks(fileList, "Strava");
                    } else if (which == 2) {
                        confirmDeleteTrack(file, "Strava");
                    }
                    dialog.dismiss();
                    return;
                }
                // course menu entries are mapped to 10 and above
                if (courseMode)
                    which += 10;
                // which is the menu position, plus 10 in course mode; main and course entries for
                // the same action share a case.
                switch (which) {

                    case 0:
                    case 16: {
                        // The row's status decides how Strava is offered: 2 or 3 means already
                        // there, so the box shows unticked, disabled and labelled uploaded.
                        int trackStatus0 = trackStatus[dialog_get_position];
                        String title = trackDisplayName(file);

                        CustomDialogFragment uploadDialog = new CustomDialogFragment(TrackListActivity.this, uploadLabel);
                        uploadDialog.setMessage(title);

                        LinearLayout marginLayout = new LinearLayout(TrackListActivity.this);
                        int padding = 10 * densityScale;
                        marginLayout.setPadding(8 * densityScale, padding, padding, padding);
                        marginLayout.setOrientation(LinearLayout.VERTICAL);

                        final CheckBox stracksCheckBox = uploadDialog.createCheckBox();

                        if (!stracksUser.equals("")) {
                            stracksCheckBox.setText(" sTracks (" + stracksUser + ")");
                            marginLayout.addView(stracksCheckBox);
                        }
                        final CheckBox stravaCheckBox = uploadDialog.createCheckBox();

                        // The Strava box is shown when a token exists or when no server account
                        // exists.
                        if (!stravaToken.equals("") || stracksUser.equals("")) {
                            stravaCheckBox.setText(" Strava (" + stravaUser + ")");

                            if ((trackStatus0 == 2) || (trackStatus0 == 3)) {
                                stravaCheckBox.setChecked(false);
                                stravaCheckBox.setEnabled(false);

                                stravaCheckBox.setText(" Strava (" + uploadedLabel + ")");
                            } else {
                                stravaCheckBox.setChecked(true);
                            }
                            marginLayout.addView(stravaCheckBox);
                        }

                        uploadDialog.setContentView(marginLayout);
                        final File theTrack = file;

                        // ValueSetter receives both boxes and the track.
                        uploadDialog.setRightButton(okLabel, new StravaUploadDialogListener(TrackListActivity.this, stracksCheckBox, theTrack, stravaCheckBox));
                        uploadDialog.setLeftButton(cancelLabel, new CloseAction(TrackListActivity.this));
                        uploadDialog.show();
                        break;
                    }

                    case 1:
                    case 10: {
                        String stracksName = trackDisplayName(file);
                        String question5 = loadCourseLabel;

                        if (!courseMode)
                            question5 = loadCourseAsText;
                        CustomDialogFragment courseDialog = new CustomDialogFragment(TrackListActivity.this);

                        courseDialog.setTitle(question5);
                        courseDialog.setMessage(stracksName);

                        LinearLayout saveCourseLayout = new LinearLayout(TrackListActivity.this);
                        int scaleM = 10 * densityScale;
                        saveCourseLayout.setPadding(scaleM, 5 * densityScale, scaleM, scaleM);
                        saveCourseLayout.setOrientation(LinearLayout.VERTICAL);

                        // The proposed course name counts the existing .trk files in the course
                        // folder plus one: with 3 courses it is Course-4, or Route-4 in German.
                        String newName = courseWord + "-";
                        File[] fileArray3 = courseFolder.listFiles();
                        int routes = 0;
                        // Without a course folder there are no courses yet.
                        if (fileArray3 == null)
                            fileArray3 = new File[0];

                        for (File candidate : fileArray3) {
                            String file_name = candidate.getName();
                            if (!file_name.endsWith(".trk"))
                                continue;
                            routes++;
                        }
                        routes++;

                        newName += routes;

                        final TextView messageView = courseDialog.createTextView();
                        messageView.setText(" ");
                        messageView.setTextSize(20);

                        final EditText editText = courseDialog.createEditText();
                        editText.setText(newName);
                        editText.setTextSize(20);

                        // A name row is added only outside course mode; the reverse box is always
                        // offered.
                        if (!courseMode) {
                            LinearLayout row = new LinearLayout(TrackListActivity.this);
                            row.addView(messageView);
                            row.addView(editText);

                            LinearLayout.LayoutParams layout_params =
                                    (LinearLayout.LayoutParams) editText.getLayoutParams();
                            layout_params.weight = 1.0f;
                            saveCourseLayout.addView(row);
                        }
                        final CheckBox storedCheckbox = courseDialog.createCheckBox();

                        storedCheckbox.setText("  " + reverseLabel);
                        storedCheckbox.setChecked(false);
                        saveCourseLayout.addView(storedCheckbox);

                        courseDialog.setContentView(saveCourseLayout);
                        final File inputFile = file;

                        courseDialog.setRightButton(okLabel, new RenameCourseAction(TrackListActivity.this, inputFile, editText, courseDialog, storedCheckbox));
                        courseDialog.setLeftButton(cancelLabel, new CloseDialogAction(TrackListActivity.this, courseDialog));
                        courseDialog.show();
                        break;
                    }

                    case 2: {
                        String name_dialog = trackDisplayName(file);

                        CustomDialogFragment loadDialog = new CustomDialogFragment(TrackListActivity.this, name_dialog);
                        loadDialog.setMessage(loadTrackText);

                        loadDialog.setRightButton(okLabel, new LoadTrackAction(TrackListActivity.this, file));
                        loadDialog.setLeftButton(cancelLabel, new CloseAction(TrackListActivity.this));
                        loadDialog.show();
                        break;
                    }

                    case 3:
                    case 11:
                        showTrackDetails(file, "");
                        break;

                    case 4:
                    case 12:
                        editTrackInfo(file, null);
                        break;

                    case 5:
                    case 13: {
                        // Export needs the full version; the two target files go into the export
                        // folder.
                        File fileFolder = exportFolder;
                        String export_title = file.getName().replace(".trk", "");
                        export_title = export_title.replace(".gpx", "");

                        if (!sTracksRoot.gpsEnabled) {
                            String heading = "Export " + export_title;
                            showMessage(heading, fullVersionText);
                            break;
                        }
                        // fileName0 is the GPX name and name_fit the FIT name, both from the track
                        // name with .trk replaced.
                        String fileName0 = file.getName();
                        fileName0 = fileName0.replace(".trk", ".gpx");
                        final File gpx_file = new File(fileFolder, fileName0);

                        String name_fit = file.getName().replace(".trk", ".fit");
                        final File fit_file = new File(fileFolder, name_fit);
                        export_title = trackDisplayName(file);

                        CustomDialogFragment exportDialog = new CustomDialogFragment(TrackListActivity.this, export_title);

                        TextView sharePanel = exportDialog.createTextView();
                        sharePanel.setPadding(0, 0, 5 * densityScale, 5 * densityScale);
                        sharePanel.setTextSize(20);
                        sharePanel.setText(exportLabel);

                        // Radio ids 8001 and 8002 select share or store, 9001 and 9002 FIT or GPX;
                        // share and FIT are preset, and ExportDialogClickListener reads them.
                        RadioGroup radio1 = new RadioGroup(TrackListActivity.this);
                        RadioButton radio1_0 = exportDialog.createRadioButton();
                        radio1_0.setText(" " + shareLabel);
                        radio1_0.setId(8001);
                        radio1.addView(radio1_0);

                        RadioButton radio1_1 = exportDialog.createRadioButton();
                        radio1_1.setText(" " + storeLabel);
                        radio1_1.setId(8002);
                        radio1.addView(radio1_1);
                        radio1.check(8001);

                        TextView formatPanel = exportDialog.createTextView();
                        formatPanel.setPadding(0, 10 * densityScale, 5 * densityScale, 5 * densityScale);
                        formatPanel.setTextSize(19);
                        formatPanel.setText("Format");

                        RadioGroup formatGroup = new RadioGroup(TrackListActivity.this);
                        RadioButton formatButton1 = exportDialog.createRadioButton();
                        formatButton1.setText(" FIT");
                        formatButton1.setId(9001);
                        formatGroup.addView(formatButton1);

                        RadioButton formatButton2 = exportDialog.createRadioButton();
                        formatButton2.setText(" GPX");
                        formatButton2.setId(9002);

                        formatGroup.addView(formatButton2);
                        formatGroup.check(9001);
                        LinearLayout linearLayout = new LinearLayout(TrackListActivity.this);

                        linearLayout.setPadding(8 * densityScale, 10 * densityScale, 0, 8 * densityScale);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(sharePanel);
                        linearLayout.addView(radio1);
                        linearLayout.addView(formatPanel);
                        linearLayout.addView(formatGroup);

                        exportDialog.setContentView(linearLayout);

                        exportDialog.setRightButton(okLabel, new ExportDialogClickListener(TrackListActivity.this, radio1, formatGroup, name_fit, fileName0, file, fit_file, gpx_file, exportDialog));
                        exportDialog.setLeftButton(cancelLabel, new CancelClickListener(TrackListActivity.this, exportDialog));
                        exportDialog.show();
                        break;
                    }

                    case 6:
                    case 14:
                        // Delete from the menu moves the track to the trash after confirmation.
                        confirmMoveTrack(file, trashFolder, deleteTrackLabel);
                        break;

                    // Playback hands the file path back to the caller with extra_play and
                    // finishes.
                    case 7: {
                        Intent intent = new Intent();
                        intent.putExtra("extra_file_path", file.getAbsolutePath());
                        intent.putExtra("extra_play", "1");
                        setResult(RESULT_OK, intent);

                        finish();
                        break;
                    }

                    case 8:
                    case 15:
                        openTextViewer(file);
                        break;
                }
                // Every local choice closes the menu; follow-up dialogs were already shown.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Empties dir after confirmation: in the trash folder regular files are deleted permanently,
     * elsewhere they are moved into the trash.
     */
    public void clearFolder(final File dir) {
        CustomDialogFragment dialog = new CustomDialogFragment(this);

        if (dir == trashFolder) {
            dialog.setTitle(emptyTrashLabel);
            dialog.setMessage(deleteAllPermanentlyText);
        } else {
            dialog.setTitle(dir.getName());
            dialog.setMessage(moveAllToTrashText);
        }

        dialog.setRightButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File[] files = dir.listFiles();

                // Only regular files are touched; subfolders stay.
                for (File file : files) {
                    if (file.isFile()) {
                        if (dir == trashFolder)
                            file.delete();
                        else
                            moveFile(file, trashFolder);
                    }
                }
                reloadTracks(0, false);
            }
        });
        dialog.setLeftButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Imports a FIT file into tmp/fit_import.trk under a progress dialog: the file is read once
     * only to learn its size for the bar, then TrackRecorder converts it, the stats are computed
     * on success and the resulting file is posted to UiUpdateRunnable.
     */
    public void importFit(final File source_file) {
        String name = source_file.getName();
        String file_name = name.replace(".fit", "");

        final int dp_scale = dpToPx(1);

        final CustomDialogFragment dialog =
                new CustomDialogFragment(this, "FIT Import");

        dialog.setMessage(name);
        final ProgressBar progress = dialog.createProgressBar();

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(10 * dp_scale, 5 * dp_scale, 10 * dp_scale, 20 * dp_scale);

        linearLayout.addView(progress);
        dialog.setContentView(linearLayout);

        dialog.show();

        new FitFileImportTask(file_name) {
            @Override
            public void doWork() {
                // Fixed temporary target, overwritten by each import.
                File courseFile = new File(tmpFolder, "fit_import.trk");

                long total = 0;
                writeLog("import_fit: file = " + source_file.getName());

                try {
                    FileInputStream source_stream = new FileInputStream(source_file);

                    byte[] buf = new byte[1024];
                    int bytesRead;
                    long bytes = 0;

                    while ((bytesRead = source_stream.read(buf)) != -1) {
                        bytes += bytesRead;
                    }
                    source_stream.close();
                    total = bytes;
                } catch (IOException e) {
                }
                // Bar range in kilobytes: a 250000-byte file gives 244.
                int total_kb = (int) (total / 1024);
                progress.setMax(total_kb);
                progress.setProgress(0);

                // TrackRecorder receives the bar and the kilobyte total for reporting progress
                // during convert.
                FitImportTask fitImporter =
                        new TrackRecorder(TrackListActivity.this, source_file.getPath(), courseFile, progress, total_kb);
                fitImporter.convert();
                String load_error = fitImporter.getError();

                // A converter error is shown and the stats update skipped.
                if (load_error != null) {
                    showMessage("FIT Error", load_error);
                } else {
                    new TrackFile(courseFile).updateStats();
                }

                // Short pause so the finished bar is seen before the dialog closes.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                dialog.dismiss();
                // The target file is posted even when conversion reported an error.
                handler.post(new UiUpdateRunnable(this, courseFile));
            }
        }.start();
    }

    /**
     * Imports a GPX file in two reads: StatusForwarder first yields the track name and point
     * count, then GpxImportListener writes the points into tmp/fit_import.trk through
     * GpxImportWriter. A result without points is deleted, otherwise stats are computed.
     */
    public void importGpx(final File source_file) {
        String gpx_name = source_file.getName();
        String file_name = gpx_name.replace(".gpx", "");

        final int dp_scale = dpToPx(1);

        final CustomDialogFragment dialog =
                new CustomDialogFragment(this, "GPX Import");

        dialog.setMessage(gpx_name);
        final ProgressBar progress = dialog.createProgressBar();

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(10 * dp_scale, 5 * dp_scale, 10 * dp_scale, 20 * dp_scale);

        linearLayout.addView(progress);
        dialog.setContentView(linearLayout);

        dialog.show();

        new GpxFileImportTask(file_name) {
            @Override
            public void doWork() {
                // Same temporary file as the FIT import, so one import must finish before the next
                // starts.
                File courseFile = new File(tmpFolder, "fit_import.trk");
                int points = 0;

                writeLog("import_gpx: file = " + source_file.getName());

                // The first read only gathers name and point count.
                GpxReader gpx_reader =
                        new StatusForwarder(TrackListActivity.this, source_file);

                gpx_reader.read();

                String name = gpx_reader.getName();

                points = gpx_reader.getPointCount();
                progress.setMax(points);
                progress.setProgress(0);

                // The header carries the GPX track name and the device model.
                GpxImportWriter fit_writer = new GpxImportWriter(courseFile);
                fit_writer.writeHeader(name, Build.MODEL, null);

                GpxImportListener gpx_listener =
                        new GpxImportListener(TrackListActivity.this, source_file, progress, fit_writer, points);

                gpx_listener.read();

                // No points means nothing to keep.
                if (fit_writer.getPointCount() == 0)
                    courseFile.delete();
                else {
                    new ExportStatusListener(TrackListActivity.this, courseFile).updateStats();
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                dialog.dismiss();
                handler.post(new UiUpdateRunnable(this, courseFile));
            }
        }.start();
    }

    /** The FileProvider authority declared in the manifest. */
    String fileProviderAuthority;

    /** A result line of a track being read goes to the log. */
    void showResult(String value) {
        writeLog(value);
    }

    /**
     * Writes to the Android log under a fixed tag and, when the file is open, to the log file.
     * Each line is flushed at once; write errors are ignored.
     */
    void writeLog(String message) {
        Log.v("sTracks", message);

        if (logWriter == null)
            return;

        try {
            // An empty message still adds a line break, which onCreate uses for blank lines.
            if (message.length() > 0)
                logWriter.write(message);
            logWriter.newLine();
            logWriter.flush();
        } catch (IOException e) {}
    }

    /**
     * Draws one row per files entry using labels and trackStatus at the same index; the color
     * comes from the open tab and status, and the text is scaled so the row fits the screen width.
     */
    class TrackAdapter extends ArrayAdapter<File> {
        List<File> item_list;

        public TrackAdapter(Context ctx, List<File> valueList) {
            // item_list is the activity's files list, so the adapter sees every change
            // reloadTracks makes.
            super(ctx, R.layout.track_item, android.R.id.text1, valueList);
            item_list = valueList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.track_item, parent, false);
            }
            // Guards against a position past the list while it is rebuilt.
            if (position >= item_list.size())
                return view;

            TextView textView = (TextView) view.findViewById(R.id.element_track_item_text);

            textView.setSingleLine(true);
            File file = item_list.get(position);

            // The row text comes from labels at the same position, so labels must be at least as
            // long as files.
            String title = labels.get(position);
            int code;

            // Trash rows share one color and the recording row is highlighted; on the other tabs
            // status 0 to 5 picks the color, 5 being gray for not yet compared.
            if (currentFolder == trashFolder)
                code = trashColor;
            else if ((currentFolder == trackFolder) &&
                    file.getName().equals(currentTrackName))
                code = currentTrackColor;
            else if (
                    (currentFolder == trackFolder) ||
                            (currentFolder == serverFolder) ||
                            (currentFolder == stravaFolder)) {
                // code first holds the status and is then replaced by the color for it.
                code = trackStatus[position];

                if (code == 0) {
                    if (currentFolder == trackFolder)
                        code = localNewColor;
                    else if (currentFolder == serverFolder)
                        code = serverNewColor;
                    else
                        code = stravaNewColor;
                } else if (code == 1) {
                    if (currentFolder == trackFolder)
                        code = localOkColor;
                    else if (currentFolder == serverFolder)
                        code = serverOkColor;
                    else
                        code = stravaOkColor;
                } else if (code == 2)
                    code = status2Color;
                else if (code == 3) {
                    code = status3Color;
                } else if (code == 4)
                    code = status4Color;
                else if (code == 5)
                    code = Color.rgb(130, 130, 130);
                else code = 0xFFFFFFFF;
            } else {
                code = 0xFFFFFFFF;
            }

            float width = screenWidth;
            int height = screenHeight;

            if (width > height)
                width = height;

            // Starts at one sixteenth of the smaller screen side; with a unit found, the size is
            // rescaled so the text up to and including it takes 95% of that width: width 1080,
            // size 67.5 and a measured 1200 px give 1080*0.95/1200*67.5, about 57.7.
            float size = width / 16f;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            // The unit is looked up as km, then mi, then kb; its three characters are included in
            // the measured part.
            int index0 = title.indexOf(" km");

            if (index0 == -1)
                index0 = title.indexOf(" mi");

            if (index0 == -1)
                index0 = title.indexOf(" kb");

            // scale the text so that the line up to the unit fills the width
            if (index0 != -1) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        width * 0.95f / textView.getPaint().measureText(title.substring(0, index0 + 3)) * size);
            }

            textView.setTextColor(code);
            textView.setText(title);

            return view;
        }
    }

    /** Loads and shows a track's details (showTrackDetails). */
    abstract class TrackDetailsTask extends BackgroundTask {
        final TrackListActivity activity = TrackListActivity.this;
        final ProgressDialog progressDialog;
        final CustomDialogFragment doneDialog;
        final TextView textView;

        TrackDetailsTask(ProgressDialog progressDialog, CustomDialogFragment doneDialog, TextView textView) {
            this.progressDialog = progressDialog;
            this.doneDialog = doneDialog;
            this.textView = textView;
        }
    }

    /** OK of the edit dialog. */
    abstract class EditOkListener implements DialogInterface.OnClickListener {
        final TrackListActivity activity = TrackListActivity.this;
    }

    /** The label list: a long press offers to remove a label. */
    abstract class LabelItemListener implements DialogInterface.OnShowListener {
        final TrackListActivity activity = TrackListActivity.this;
        final String[] labels;
        final int index;
        final CustomDialogFragment dialog;

        LabelItemListener(String[] labels, int index, CustomDialogFragment dialog) {
            this.labels = labels;
            this.index = index;
            this.dialog = dialog;
        }
    }

    /** OK of the delete question for a track on the server. */
    abstract class RemoteDeleteListener implements DialogInterface.OnClickListener {
        final TrackListActivity activity = TrackListActivity.this;
        final String name;

        RemoteDeleteListener(String name) {
            this.name = name;
        }
    }

    /** Progress of a server download. */
    abstract class TransferProgressListener extends TransferListener {
        final ProgressDialog progress;

        TransferProgressListener(ProgressDialog progress) {
            this.progress = progress;
        }
    }

    /** Uploads a track to Strava and follows its processing. */
    abstract class StravaUploadTask extends BackgroundTask {
        final TrackListActivity activity = TrackListActivity.this;
    }

    /** Downloads the chosen remote tracks. */
    abstract class TrackDownloadTask extends BackgroundTask {
        final TrackListActivity activity = TrackListActivity.this;
    }

    /** Writes a GPX file from a track, counting the points. */
    abstract class GpxExportTask extends TrackFile {
        final ProgressDialog dialog;
        final int total;
        int count = 0;

        GpxExportTask(java.io.File file, ProgressDialog dialog, int total) {
            super(file);
            this.dialog = dialog;
            this.total = total;
        }
    }

    /** Highlights a pressed tab or button until its action has run. */
    abstract class HighlightListener implements View.OnTouchListener {
        final Drawable background;

        HighlightListener(Drawable background) {
            this.background = background;
        }
    }

    /** Refreshes the recording track's row every second. */
    abstract class ListUpdater extends java.util.TimerTask {
        final TrackListActivity activity = TrackListActivity.this;
    }

    /** Imports a FIT file. */
    abstract class FitFileImportTask extends BackgroundTask {
        final TrackListActivity activity = TrackListActivity.this;
        final String element;

        FitFileImportTask(String element) {
            this.element = element;
        }
    }

    /** Imports a GPX file. */
    abstract class GpxFileImportTask extends BackgroundTask {
        final TrackListActivity activity = TrackListActivity.this;
        final String element;

        GpxFileImportTask(String element) {
            this.element = element;
        }
    }
}
