package com.cyratia.stracks;

/**
 * Refreshes the main screen's views.
 */
class ViewRefreshTask {
    final sTracksBasic outer;

    ViewRefreshTask(sTracksBasic outer) {
        this.outer = outer;
    }
}
