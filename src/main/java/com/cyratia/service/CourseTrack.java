package com.cyratia.service;

/**
 * The course being followed: its name and its points in order.
 */
class CourseTrack {
    String name = "";
    CoursePoint[] points = new CoursePoint[0];
}
