package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyratia.stracks.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The web browser as the main screen's bookmark dialog starts it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The bookmark button lists the entries that have an address (the one without is left out); a pick opens it. */
    @Test
    public void bookmarkOpensItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/start")
                .putExtra("bookmarks", "News url=http://127.0.0.1/news;Broken;Maps url=http://127.0.0.1/maps");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnBook).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> shown = new ArrayList<>();
        com.cyratia.stracks.MainMenuTest.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, shown);
        shown.removeIf(row -> row.getText().length() == 0);
        // The title, then one row a bookmark.
        List<String> texts = new ArrayList<>();
        for (TextView row : shown) texts.add(row.getText().toString());
        assertEquals("[Bookmarks, News, Maps]", texts.toString());
        shown.get(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/maps", shadowOf(activity.webView).getLastLoadedUrl());
    }

    /** Started without an address, Google and Refresh (before any page loaded) open nothing. */
    @Test
    public void withoutAddressButtonsOpenNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnGoogle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.findViewById(R.id.btnRefresh).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity.webView).getLastLoadedUrl());
    }
}
