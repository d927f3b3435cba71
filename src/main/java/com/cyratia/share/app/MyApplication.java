/*
 * Application entry point that reads the app's label from the package manager and installs a
 * CrashReporter, pointing it at two log files under the files directory, as the default
 * uncaught-exception handler.
 */
package com.cyratia.share.app;

import android.app.Application;
import android.content.pm.PackageManager;

import java.io.File;

public class MyApplication extends Application
{
    CrashReporter crashReporter;

    // application start
    @Override
    public void onCreate()
    {
        super.onCreate();
        // load app name from manifest
        String appName = "App";
        try
        {
            final PackageManager pm = getPackageManager();
            appName = pm.getPackageInfo(this.getPackageName(), 0).applicationInfo.loadLabel(pm).toString();
        }
        catch (Exception e)
        {
        }
        // create crash reporter
        crashReporter = new CrashReporter(this, appName);
        // The log paths are only resolved here; nothing in this method creates the files or the
        // log directory.
        crashReporter.logFile = new File(crashReporter.filesDir, "log/logfile.txt");
        crashReporter.serviceLogFile = new File(crashReporter.filesDir, "log/service_log.txt");
        // Installed last, so the reporter already holds its name and log paths when the first
        // crash reaches it.
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);
    }
}
