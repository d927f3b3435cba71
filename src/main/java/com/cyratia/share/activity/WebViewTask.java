/*
 * Background task whose run only builds a UiRunnable around itself and posts it to the owner's web
 * view activity for execution on the UI thread.
 */
package com.cyratia.share.activity;

import task.BackgroundTask;

class WebViewTask extends BackgroundTask
{
    final WebViewActivity1.WebViewCallback owner;

    WebViewTask(WebViewActivity1.WebViewCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        UiRunnable uiRunnable = new UiRunnable(this);
        owner.webViewActivity.runOnUiThread(uiRunnable);
    }
}
