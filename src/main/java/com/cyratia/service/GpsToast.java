/*
 * Runnable the service posts to its main-looper handler to show a short toast with the service's
 * base context, such as the mock-location refusal.
 */
package com.cyratia.service;

import android.widget.Toast;

class GpsToast implements Runnable {
    GpsToast(GpsService _service, String _message) {
        service = _service;
        message = _message;
    }

    public void run() {
        Toast.makeText(service.getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }

    final GpsService service;
    final String message;
}
