/*
 * Shows a crash report passed in through intent extras and lets the user close it or send it. The
 * text view shows the app name, the exception and the report text in a scroll view that takes the
 * free height. Send collects whichever of the three file paths exist as FileProvider URIs and
 * offers them to any app that accepts several plain-text attachments.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the crash report that CrashReporter hands over (extras CrashAppName, CrashException,
 * CrashText, CrashPath, Log1Path, Log2Path).
 */
public class CrashReportActivity extends Activity
{
    TextView reportView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String appName = getIntent().getStringExtra("CrashAppName");
        // The same title later becomes the mail subject in Send.
        setTitle(appName + " Crash Report");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        reportView = new TextView(this);
        reportView.setPadding(20, 20, 20, 20);
        // A missing extra is concatenated as the text null rather than failing.
        reportView.setText(appName + " stopped.\n\n" + getIntent().getStringExtra("CrashException")
                + "\n\n" + getIntent().getStringExtra("CrashText"));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(reportView);
        // Height 0 with weight 1 lets the scroll view fill the space above the two buttons.
        layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        layout.addView(close);

        // Send hands the report and the logs to an app of the user's choice.
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ArrayList<Uri> files = new ArrayList<>();
                // Each of the three paths is optional; a path that is missing or names no existing
                // file is left out, so the list may be empty.
                for (String key : new String[] {"CrashPath", "Log1Path", "Log2Path"})
                {
                    String path = getIntent().getStringExtra(key);
                    if (path != null && new File(path).exists())
                        files.add(FileProvider.getUriForFile(CrashReportActivity.this, getPackageName() + ".fileprovider", new File(path)));
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                // Without this grant the receiving app could not open the content URIs from the
                // FileProvider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser asks every time instead of using a default app.
                startActivity(Intent.createChooser(intent, "Send Crash Report"));
            }
        });
        layout.addView(send);
        setContentView(layout);
    }
}
