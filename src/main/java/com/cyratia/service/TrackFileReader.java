/*
 * Loads a track file into a course. The header name becomes the owning CourseTrack's name, and
 * each track point is appended to the caller's list as a CoursePoint that carries the location,
 * distance and slope. The speed, timer and id arguments are dropped, both callbacks return true,
 * and onTrackEnd does nothing.
 */
package com.cyratia.service;

import android.location.Location;

import track.TrackFile;

import java.io.File;
import java.util.ArrayList;

class TrackFileReader extends TrackFile {
    final CourseTrack owner;
    final ArrayList points;

    TrackFileReader(CourseTrack _owner, File gpsFile, ArrayList _points) {
        super(gpsFile);
        owner = _owner;
        points = _points;
    }

    @Override
    public boolean onHeader(int trid, String name) {
        owner.name = name;
        return true;
    }

    @Override
    public boolean onTrackPoint(int trid, Location location, double dst, double speed, double
            slope, int timer, int speed_id, int
            grade_id, int power_id) {
        // points is the list passed in by the caller, so it is filled in place and any earlier
        // entries stay.
        points.add(new CoursePoint(owner, location, dst, slope));
        return true;
    }

    @Override
    public void onTrackEnd(int trid) {
    }

}
