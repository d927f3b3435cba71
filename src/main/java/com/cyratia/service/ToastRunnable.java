/*
 * Runnable built for a DataService that shows the message as a StyledToast with the toast icon and
 * black text, using the service's base context.
 */
package com.cyratia.service;

import android.graphics.Color;

import app.dialog.StyledToast;

class ToastRunnable implements Runnable {
    ToastRunnable(DataService _service, String _message) {
        service = _service;
        message = _message;
    }

    public void run() {
        StyledToast toast = new StyledToast(service.getBaseContext(), message,
                R.drawable.toast_icon);
        toast.setTextColor(Color.BLACK);
        toast.show();
    }

    final DataService service;
    final String message;
}
