/*
 * Robolectric test of StravaWebView: on start it loads the authorize page, and handleRedirect
 * tells the redirect apart from other pages.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Strava sign-in as the accounts dialog starts it (request 9007). */
@RunWith(RobolectricTestRunner.class)
public class StravaWebViewTest {

    @Test
    public void redirectHandsBackTheCode() {
        StravaWebView activity = Robolectric.buildActivity(StravaWebView.class).setup().get();
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("/oauth/authorize?client_id="));
        // A page other than REDIRECT returns false; REDIRECT with a code returns true, sets
        // RESULT_OK with the code "abc123" as the extra "code" and finishes the activity.
        assertFalse(activity.handleRedirect("https://www.strava.com/login"));
        assertTrue(activity.handleRedirect(StravaWebView.REDIRECT + "?state=&code=abc123&scope=read"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("abc123", shadowOf(activity).getResultIntent().getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }
}
