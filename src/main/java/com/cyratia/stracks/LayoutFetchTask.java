package com.cyratia.stracks;

import net.UrlFetcher;
import task.BackgroundTask;

/**
 * Fetches fetchUrl off the UI thread and keeps one line of the reply in fetchResult.
 */
class LayoutFetchTask extends BackgroundTask
{
	final sTracksLayout layout;

	LayoutFetchTask(sTracksLayout tLayout)
	{
		this.layout = tLayout;
	}

	@Override
	public void doWork()
	{
		// Keeps the first line of the response, or reports the error and keeps an empty result.
		String ret;
		UrlFetcher getURL = new UrlFetcher(this.layout.fetchUrl);
		String[] response = getURL.fetchLines();
		if (response != null && response.length != 0)
		{
			ret = response[0];
		}
		else
		{
			ret = "";
			// A null or empty reply both count as failure and report the fetcher's error.
			this.layout.showError(getURL.getError());
		}
		this.layout.fetchResult = ret;
	}
}
