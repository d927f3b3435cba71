package com.cyratia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service the data service stops when it exits; nothing in the app starts it.
 */
public class ProviderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
