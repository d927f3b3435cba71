package com.cyratia.activity;

import client.TransferListener;

/**
 * Shows transfer progress in the activity's summary text, prefixed by the given label.
 */
class ProgressListener extends TransferListener {
    final TrackListActivity activity;
    final String prefix;

    ProgressListener(TrackListActivity this_activity, String this_prefix) {
        activity = this_activity;
        prefix = this_prefix;
    }

    @Override
    public void onProgress(int created_size, int expected_size) {
        // Float division plus 0.5 rounds to the nearest percent: 1 of 3 gives 33.8 → 33, and 2 of
        // 3 gives 67.2 → 67. An expected_size of 0 gives infinity or NaN, which the cast turns
        // into Integer.MAX_VALUE or 0.
        int percent_done = (int)(created_size * 100.0f / expected_size + 0.5);
        activity.setSummaryText(prefix + activity.formatText("  %d %%", percent_done));
    }

    @Override
    public void onBytes(int chunk_size) {
        // Integer division truncates: 1999 bytes show as 1 kb.
        activity.setSummaryText(prefix + activity.formatText("  %d kb", chunk_size / 1000));
    }
}
