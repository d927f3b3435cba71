/*
 * Import callback that writes each received location as a GPX point into one file and keeps
 * running totals of distance and climb. onTrackStart opens the writer, and onLocation appends
 * points and posts progress. onTrackEnd closes the writer. onFinished fills the progress bar, then
 * either deletes an empty file or reads statistics back through FileStatsReader. onTrackStart must
 * open the writer before onLocation or onFinished use it.
 */
package com.cyratia.activity;

import android.location.Location;
import android.os.Build;
import android.widget.ProgressBar;

import java.io.File;

import track.FitImportTask;
import track.GpxImportWriter;
import track.TrackFile;
import track.TrackPoint;

/**
   * Schreibt die gelieferten Positionen als Track in eine Datei.
   */
  class TrackRecorder extends FitImportTask {
    GpxImportWriter writer;
    final TrackListActivity activity;
    final File        file;
    final ProgressBar progressBar;
    final int         totalLength;
    double            totalDistance  = 0.0;
    double            totalClimb     = 0.0;
    double            lastAltitude   = 0.0;
    Location          lastLocation   = null;
    /**
     * Progress value at the last posted update, so a new update goes out only after a further rise
     * of more than 1.
     */
    float             lastProgress   = 0;

    TrackRecorder(TrackListActivity aCommandProcessor, String fileName, File file, ProgressBar progressBar,
        int totalLength) {
      super(fileName);
      activity = aCommandProcessor;
      this.file = file;
      this.progressBar = progressBar;
      this.totalLength = totalLength;
    }

    @Override
    public void onTrackEnd(int sourceFormat) {
      if (this.writer != null) {
        this.writer.close();
      }
    }

    @Override
    public void onTrackStart(int sourceFormat, String name) {
      this.writer = new GpxImportWriter(this.file);
      String device = Build.MODEL;
      // At most the first 10 characters of the track name go into the header, together with the
      // device model.
      this.writer.writeHeader(name.substring(0, Math.min(10, name.length())), device, null);
    }

    @Override
    public void onFinished() {
      activity.handler.post(new DismissDialogRunnable(this));
      // An import that wrote no points leaves no file behind.
      if (writer.getPointCount() == 0) {
        file.delete();
      } else {
        TrackFile reader = new FileStatsReader(this, file);
        // Passes labels1 up to its first @, or all of it when there is none; e.g. a,b@c gives a,b.
        int index = activity.labels1.indexOf("@");
        if (index == -1)
          index = activity.labels1.length();
        reader.process(activity.labels1.substring(0, index));
      }
    }

    @Override
    public void onLocation(int index, Location location, double distance, int lat, int lon) {
      if (this.progressBar != null) {
        float progress = 0.025f * index;
        // Progress grows by 0.025 per point, so starting from lastProgress 0 the first post comes
        // at index 41 (1.025) and the next at index 82 (2.05).
        if (progress > this.lastProgress + 1) {
          activity.handler.post(new RecorderProgressRunnable(this, progress));
          this.lastProgress = progress;
        }
      }
      // A fix with zero altitude or longitude is dropped while there is no earlier fix; after
      // that, a zero longitude takes the previous fix's position and a zero altitude its altitude.
      if ((location.getAltitude() == 0.0) || (location.getLongitude() == 0.0)) {
        if (lastLocation == null) {
          return; // ignorieren
        }
        if (location.getLongitude() == 0.0) {
          location.setLatitude(lastLocation.getLatitude());
          location.setLongitude(lastLocation.getLongitude());
        }
        if (location.getAltitude() == 0.0) {
          location.setAltitude(lastLocation.getAltitude());
        }
      }

      if (this.lastLocation != null) {
        // distanceTo gives meters, summed over consecutive fixes.
        totalDistance += location.distanceTo(this.lastLocation);
      }
      double altitude = location.getAltitude();
      if (this.lastLocation == null) {
        this.lastAltitude = altitude;
      } else {
        // Toleranz von 3 Metern
        double dif = altitude - this.lastAltitude;
        // Only changes beyond 3 m move the reference altitude, and only rises count as climb. E.g.
        // 100, 102, 104, 101, 99 ignores 102, adds 4 at 104, ignores 101, and resets the reference
        // to 99 without adding climb.
        if (Math.abs(dif) > 3) {
          if (dif > 0) {
            totalClimb += dif;
          }
          lastAltitude = altitude;
        }
      }
      TrackPoint tp = new TrackPoint(0, location, totalDistance, totalClimb, lat, lon, 0, 0);
      writer.writePoint(tp);
      // Stored after writing so the next fix measures from this one.
      this.lastLocation = location;
    }
  }
