package com.cyratia.service;

import android.location.Location;

/**
 * One point of a course: where it is, and the distance and ascent in m from the course's start.
 */
class CoursePoint {
    final CourseTrack owner;
    final Location location;
    final double distance;
    double ascent;

    CoursePoint(CourseTrack owner, Location location, double distance, double ascent) {
        this.owner = owner;
        this.location = location;
        this.distance = distance;
        this.ascent = ascent;
    }
}
