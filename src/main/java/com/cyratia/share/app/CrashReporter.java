/*
 * Uncaught-exception handler that writes a text crash report to the app's files directory, stores
 * the crash time, and launches a report activity carrying the exception and file paths unless the
 * previous crash was under five seconds earlier. It then ends the process. The optional log paths
 * are set from outside after construction and are only passed on when set.
 */
package com.cyratia.share.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cyratia.share.activity.CrashReportActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler
{
    Context context;
    /**
     * Passed to the report activity as the app's display name.
     */
    String appName = "Crash Report";
    File filesDir = null;
    /**
     * Fixed path, so each crash overwrites the previous report.
     */
    File crashFile = null;
    /**
     * Set by the creator after construction; null means no log path is sent.
     */
    File logFile = null;
    File serviceLogFile = null;

    // constructor
    public CrashReporter(Context context, String crashAppName)
    {
        Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
        appName = crashAppName;
        filesDir = context.getFilesDir();
        // The crash file is resolved against the files directory captured here.
        crashFile = new File(filesDir, "crash_report.txt");
    }
	
	// write crash report
    private void writeCrashReport(Thread thread, Throwable exception) throws IOException
    {
        // create stream
        BufferedWriter writer = new BufferedWriter(new FileWriter(crashFile));
        // get exception text
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        printWriter.close();
        String exceptionMessage = stringWriter.toString();
        // write to file
        writer.write("Error: uncaught exception.");
        writer.newLine();
        writer.newLine();
        writer.write("[THREAD]");
        writer.newLine();
        writer.write(thread.getName());
        writer.newLine();
        writer.write("[EXCEPTION]");
        writer.newLine();
        writer.write(exception.toString());
        writer.newLine();
        // getMessage() may be null; the line is then skipped instead of writing "null".
        if (exception.getMessage() != null)
        {
            writer.write(exception.getMessage());
            writer.newLine();
        }
        writer.newLine();
        writer.write("[STACK TRACE]");
        writer.newLine();
        writer.write(exceptionMessage);
        writer.newLine();
        StackTraceElement[] elements = exception.getStackTrace();
        for (int i = 0; i < elements.length; i++)
        {
            writer.write(elements[i].toString());
            writer.newLine();
        }
        // finish this madness
        writer.close();
    }

    // forward crash to activity
	@Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        // remove this handler
        Thread.setDefaultUncaughtExceptionHandler(null);
        // any force-close within 5s cancels recovery
        long now = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences("GlobalExceptionHandler", 0);
        long lastTime = prefs.getLong("TIMESTAMP", 0);
        // On the first crash the stored time is 0, so freezeTime is huge and the report launches;
        // a crash at t followed by one at t+3000 gives 3000, which suppresses the second report.
        long freezeTime = now - lastTime;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("TIMESTAMP", now);
        // commit() writes synchronously, so the new timestamp is on disk before System.exit below.
        editor.commit();
        // get exception text
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        printWriter.close();
        String exceptionMessage = stringWriter.toString();
        // write to file
        try
        {
            // A failure to write the report is shown as a toast and does not stop the launch of
            // the report activity.
            writeCrashReport(thread, exception);
        }
        catch (Exception ex)
        {
            Toast toast = Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG);
            toast.show();
        }
        // start CrashReportActivity activity
        Intent intent = new Intent(context, CrashReportActivity.class);
        // NEW_TASK is needed because the context here need not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CrashAppName", appName);
        intent.putExtra("CrashException", exception.toString());
        intent.putExtra("CrashText", exceptionMessage);
        intent.putExtra("CrashPath", crashFile.getPath());
        if (logFile != null) intent.putExtra("Log1Path", logFile.getPath());
        if (serviceLogFile != null) intent.putExtra("Log2Path", serviceLogFile.getPath());
        // launch the report only if the previous crash is older than 5s
        if (freezeTime > 5000)
        {
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            try
            {
                pendingIntent.send();
            }
            catch (Exception ex)
            {
            }
        }
        // finish this madness
        System.exit(1);
    }
}
