/*
 * Runs the BaseTask behind whichever row of the configuration list is tapped; the config passed in
 * is not kept.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

class ConfigItemClickListener implements AdapterView.OnItemClickListener
{
	ConfigItemClickListener(sTracksConfig tConfig)
	{
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// The list is expected to carry a header or footer, so that its adapter is a
		// HeaderViewListAdapter wrapping an ArrayAdapter of BaseTask items; any other adapter
		// fails the casts.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) parent.getAdapter();
		ArrayAdapter aa = (ArrayAdapter) adapter.getWrappedAdapter();
		sTracksConfig.BaseTask task = (sTracksConfig.BaseTask) aa.getItem(pos);
		task.execute();
	}
}
