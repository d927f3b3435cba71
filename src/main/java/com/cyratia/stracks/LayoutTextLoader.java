/*
 * Downloader that passes the file, location and URL to its base class and sends the messages it
 * receives to the layout's log.
 */
package com.cyratia.stracks;

import android.location.Location;

import java.io.File;

import download.Downloader;

class LayoutTextLoader extends Downloader
{
	final sTracksLayout layout;

	LayoutTextLoader(sTracksLayout tLayout, File file, Location location, String url)
	{
		super(file, location, url);
		this.layout = tLayout;
	}

	@Override
	protected void onMessage(String str)
	{
		this.layout.log(str);
	}
}
