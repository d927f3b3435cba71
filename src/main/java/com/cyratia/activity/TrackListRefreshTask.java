/*
 * Refreshes the track list's remote sources in the background, chosen by the bits of mode. Bit 1
 * reloads the file list from the sTracks server, and bit 2 reloads Strava statistics and the first
 * page of activities. Each part runs only after its login check passes. The server part rebuilds
 * serverFiles and serverLabels as parallel lists holding one local File and one display label per
 * entry. After both parts, whatever the mode, the progress indicator is cleared, the tracks are
 * reloaded and the tabs are enabled again.
 */
package com.cyratia.activity;

import task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class TrackListRefreshTask extends BackgroundTask
{
    final TrackListActivity activity;
    final int mode;
    TrackListRefreshTask(TrackListActivity activity, int mode)
    {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void doWork()
    {
        // Mode 3 runs both parts, server first.
        if ((mode & 1) > 0)
        {
            TrackListActivity a = activity;
            if (a.ensureSTracksLogin(false))
            {
                a.serverFiles.clear();
                a.serverLabels.clear();
                String msg = a.serverHost + " ";
                a.setSummaryText(msg);
                ProgressListener progressListener = new ProgressListener(a, msg);
                ArrayList<String> list;
                a.serverClient.setListener(progressListener);
                // A nonzero connect result means failure: the error is logged and the freshly
                // cleared lists stay empty.
                if (a.serverClient.connect() != 0)
                {
                    a.writeLog(a.serverClient.getError());
                }
                else
                {
                    // Listing type 1 is used for courses and 0 for tracks.
                    list = a.courseMode ? a.serverClient.listFiles(1, true) : a.serverClient.listFiles(0, true);
                    // Courses are listed sorted; the entries are sorted before they are split, so
                    // each file keeps its label at the same index.
                    if (a.courseMode)
                    {
                        Collections.sort(list);
                    }
                    for (int i = 0; i < list.size(); ++i)
                    {
                        String filename;
                        String label = list.get(i);
                        if (a.courseMode)
                        {
                            // For a course entry, the file name is the text up to the first space.
                            // For example, "MorningRideAroundTheLake 12.5km" gives file
                            // "MorningRideAroundTheLake" and label "MorningRideAroun 12.5km".
                            int space = label.indexOf(" ");
                            filename = label;
                            if (space != -1)
                            {
                                filename = label.substring(0, space);
                            }
                            // the label shows the course name cut to 16 characters
                            String stem = filename;
                            if (stem.length() > 16)
                            {
                                stem = stem.substring(0, 16);
                            }
                            // A label without a space is the name alone.
                            label = stem + (space == -1 ? "" : label.substring(space));
                        }
                        else
                        {
                            // For a track entry, the label stays the full entry. The file name is
                            // the first 16 characters with colons and spaces turned into dashes,
                            // so "Track 12:30 Park run" gives "Track-12-30-Park".
                            filename = label;
                            if (filename.length() > 16)
                            {
                                filename = filename.substring(0, 16);
                            }
                            filename = filename.replaceAll(":", "-").replaceAll(" ", "-");
                        }
                        // Trimming removes any remaining leading or trailing whitespace, such as
                        // tabs.
                        String actualFilename = filename.trim();
                        // File and label are added in the same step, which keeps the two lists
                        // aligned by index.
                        a.serverFiles.add(new File(a.serverFolder, actualFilename));
                        a.serverLabels.add(label);
                    }
                }
            }
        }
        if ((mode & 2) > 0)
        {
            TrackListActivity a = activity;
            if (a.ensureStravaLogin(false))
            {
                a.setSummaryText("www.strava.com");
                a.stravaTab.setTextColor(0xFFAAAAAA);
                a.stravaTab.setText("Strava 1");
                // Statistics are refreshed before the count, distance and ascent are read. The
                // distance is scaled by 0.001 before it is stored.
                a.stravaClient.updateStats();
                a.summaryCount = a.stravaClient.getActivityCount();
                a.cachedDistance = 0.001F * (float) a.stravaClient.getTotalDistance();
                a.stravaTotalAscent = a.stravaClient.getTotalElevation();
                a.stravaFiles.clear();
                a.stravaLabels.clear();
                // Only the first list page (arguments 1 and 100) is imported here; the returned
                // total goes to a separately started StravaCountTask.
                int total = a.importStravaList(1, 100);
                new StravaCountTask(a, total).start();
            }
        }
        // Runs for every mode, including when a login check failed.
        activity.showProgress(false);
        activity.reloadTracks(0, true);
        activity.tabsEnabled = true;
    }
}
