/*
 * Background task whose doWork reads the player's copied play file through LocationPlayback,
 * running the whole replay, sleeps included, inside doWork.
 */
package com.cyratia.service;

import task.BackgroundTask;

class PlaybackTask extends BackgroundTask {
    PlaybackTask(GpsPlayer _player) {
        player = _player;
    }

    @Override
    public void doWork() {
        new LocationPlayback(this.player, this.player.playFile).read();
    }

    final GpsPlayer player;
}
