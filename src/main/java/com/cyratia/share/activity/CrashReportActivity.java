package com.cyratia.share.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
        setTitle(appName + " Crash Report");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        reportView = new TextView(this);
        reportView.setPadding(20, 20, 20, 20);
        reportView.setText(appName + " stopped.\n\n" + getIntent().getStringExtra("CrashException")
                + "\n\n" + getIntent().getStringExtra("CrashText"));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(reportView);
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
        setContentView(layout);
    }
}
