/*
 * Opens the crash report with the extras the crash handler passes: app name, exception, stack
 * text, a written report file, and a log path that does not exist. It checks that the exception
 * text is on screen, then presses Send and reads the chooser the activity started. The wrapped
 * ACTION_SEND_MULTIPLE must carry only the report that exists, so the missing log is left out.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crash report as the crash handler starts it. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void showsTheCrashAndSendsItsFiles() throws Exception {
        File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash_report.txt");
        // The report must exist on disk to be attached; the log path given below is never created.
        Files.write(report.toPath(), "trace".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashReportActivity.class)
                .putExtra("CrashAppName", "sTracks").putExtra("CrashException", "java.lang.IllegalStateException: boom")
                .putExtra("CrashText", "at Foo.bar").putExtra("CrashPath", report.getPath())
                .putExtra("Log1Path", new File(report.getParentFile(), "log/missing.txt").getPath());
        CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
        com.cyratia.activity.TrackListTest.forgetFileProviderRoots();
        View root = activity.findViewById(android.R.id.content);
        // MainMenuTest.text returns the first TextView whose text contains the string, or null if
        // there is none.
        assertTrue(com.cyratia.stracks.MainMenuTest.text(root, "IllegalStateException: boom") != null);

        ((Button) com.cyratia.stracks.MainMenuTest.text(root, "Send")).performClick();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // There is one stream, not two, because only the file that exists is attached.
        assertEquals(1, files.size());
        assertTrue(files.get(0).toString().endsWith("crash_report.txt"));
    }
}
