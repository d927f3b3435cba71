package com.cyratia.stracks;

/**
 * Opens the map at the home position, in the background after a short wait.
 */
class HomeTask {
    final sTracksLayout parent;

    HomeTask(sTracksLayout parent) {
        this.parent = parent;
    }
}
