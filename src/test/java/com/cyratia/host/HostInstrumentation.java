/*
 * Extends Robolectric's instrumentation shadow so that activity starts, service starts and service
 * binds also reach the running AppHost through its static host field. Each override first lets
 * Robolectric record the call as it normally would, then passes the intent to AppHost. For binds,
 * the binder AppHost returns is registered with the application's shadow for that intent before
 * the superclass connects, so the ServiceConnection receives that binder.
 */
package com.cyratia.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import java.util.concurrent.Executor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The Android system's part that Robolectric leaves out, for the app host only: activities the
 * app starts are handed to AppHost to be created, services it starts or binds are created once,
 * and bound connections get the service's real binder.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
            IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
        Instrumentation.ActivityResult result =
                super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        // Both activity-start overloads forward the intent and request code only after super has
        // recorded the start, and they return super's result unchanged.
        AppHost.host.startActivity(intent, requestCode);
        return result;
    }

    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
            IBinder token, String target, Intent intent, int requestCode, Bundle options) {
        Instrumentation.ActivityResult result =
                super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        AppHost.host.startActivity(intent, requestCode);
        return result;
    }

    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        AppHost.host.startService(intent);
        return name;
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // bind must run before super.bindService, because the superclass hands the connection
        // whatever binder is registered for this intent at that point.
        bind(intent);
        return super.bindService(intent, connection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        bind(intent);
        return super.bindService(intent, flags, executor, connection);
    }

    private void bind(Intent intent) {
        IBinder binder = AppHost.host.bindService(intent);
        // A null binder registers nothing, leaving Robolectric's default binding for the intent.
        if (binder != null) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
    }
}
