package com.cyratia.service;

import android.widget.Toast;

/**
 * Runnable that GpsPlayer posts to its handler to show a long toast with the player's context, so
 * status from the playback thread appears on the handler's thread.
 */
class ToastMessage implements Runnable {

    ToastMessage(GpsPlayer _player, String _message) {
        player = _player;
        message = _message;
    }

    public void run() {
        Toast.makeText(player.context, message, Toast.LENGTH_LONG).show();
    }

    final GpsPlayer player;
    final String message;
}
