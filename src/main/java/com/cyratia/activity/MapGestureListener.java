/*
 * Turns two-finger gestures into map zoom and rotation. Begin records the starting angle, span,
 * zoom and rotation, and each update scales and rotates the map relative to them. End converts the
 * accumulated scale into a whole zoom level. A tap starts an ExportFileTask in its map mode.
 */
package com.cyratia.activity;

import map.GestureListener;

class MapGestureListener extends GestureListener {
    final WayPointMapActivity.MapHolder owner;

    MapGestureListener(WayPointMapActivity.MapHolder this_owner) {
        owner = this_owner;
    }

    int startZoom = -1;
    float currentScale = (float)1.0;

    @Override
    public boolean onGestureEnd(int mode) {
        // zoom level from the accumulated scale factor
        double exact_zoom = Math.log(currentScale) / Math.log(2.0) + startZoom + ((currentScale > 1) ? 0.6 : 0.4);
        owner.activity.mapView.setZoom((int)exact_zoom);
        startZoom = -1;
        return true;
    }

    @Override
    public void onGestureBegin(double angle, double span) {
        startAngle = angle;
        lastAngle = angle;
        startSpan = span;
        startZoom = owner.activity.mapView.getZoom();
        startRotation = owner.activity.mapView.getRotation();
    }

    double startAngle;
    double lastAngle;
    double startSpan;
    double startRotation;

    @Override
    public void onGestureUpdate(double angle, double span) {
        double delta_angle = Math.toDegrees(startAngle - angle);
        double rotation = Math.toDegrees(lastAngle - angle);
        currentScale = (float)(span / startSpan);
        owner.activity.mapView.setScale(currentScale);
        lastAngle = angle;
        // Rotation is always computed from the start angle plus the map's starting rotation, so
        // errors from successive updates do not pile up.
        delta_angle += startRotation;
        owner.activity.mapView.setRotation((float)delta_angle);
    }

    @Override
    public void onReset(int track, int direction) {
        owner.activity.mapView.setTilt(0);
    }

    @Override
    public void onTap(int type, int event) {
        new ExportFileTask(this, type, event).start();
    }
}
