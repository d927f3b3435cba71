/*
 * Lets the user place one waypoint on a map and write it to a .wpt file. onCreate builds the
 * status, detail and address lines, two rows of buttons and the map view, then seeds the waypoint
 * from the last GPS fix when the permission allows it. WayPointOverlay holds the chosen position
 * and fills the detail line and lastAddress through the device geocoder. save() reads both to
 * build and name the file, then closes the activity with RESULT_OK. MapHolder passes the map's
 * label callbacks through mapHandler, and SketchTrack redraws the whole course on every insert.
 */
package com.cyratia.activity;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import chart.MapView;
import download.Downloader;
import track.Waypoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Places a new waypoint on a map: search an address, centre on the last position, choose the map,
 * reset or refresh the view; a tap adds a point to the sketch track. Save writes the waypoint as
 * a .wpt file. Extras: {@code extra_file_path} the waypoint folder, {@code extra_map_source},
 * {@code extra_tile_server}, {@code extra_srtm_url} (elevation data, optional), {@code extra_dialog_style},
 * {@code extra_language}.
 */
public class WayPointMapActivity extends FragmentActivity
{
	/** The map view; its label callbacks go to the status and detail lines. */
	class MapHolder extends MapView
	{
		final WayPointMapActivity activity = WayPointMapActivity.this;

		MapHolder(Context context, String mapSource, File mapsDir)
		{
			super(context, mapSource, mapsDir);
		}

		@Override
		public void updateLabel(String text, int color)
		{
			// Handed to mapHandler, which runs on the main looper, so the text change happens on
			// the UI thread whichever thread calls this; the last argument is 0 here and 1 for the
			// secondary label.
			mapHandler.post(new TextUpdater(this, color, text, 0));
		}

		@Override
		public void updateSecondaryLabel(String text, int color)
		{
			mapHandler.post(new TextUpdater(this, color, text, 1));
		}
	}

	/** The waypoint being placed. */
	class WayPointOverlay
	{
		/**
		 * Elevation changes only in setLocation; setPosition alone keeps the previous value, and
		 * it is 0 until a fix supplies one.
		 */
		double latitude, longitude, elevation;

		void setPosition(double latitude, double longitude, boolean center)
		{
			this.latitude = latitude;
			this.longitude = longitude;
			// With center false the map stays where it is and only the stored position and the
			// detail line change.
			if (center) mapView.setCenter(latitude, longitude);
			detailText.setText(String.format("%.5f %.5f", latitude, longitude));
			// The device's geocoder names the place; the address labels and names the waypoint.
			lastAddress = "";
			try
			{
				List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
				// Only the first address line of the single match is kept; a null list, no match
				// or an address with no lines (max index -1) leaves it empty.
				if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) lastAddress = found.get(0).getAddressLine(0);
			}
			catch (IOException e)
			{
			}
		}

		void setLocation(Location location, boolean center)
		{
			setPosition(location.getLatitude(), location.getLongitude(), center);
			// Location.getAltitude gives 0 for a fix without altitude, so the waypoint is then
			// saved at 0 m.
			elevation = location.getAltitude();
		}
	}

	/** The device's last position. */
	class LocationOverlay
	{
		void centerOn(Location location, boolean animate)
		{
			// Keeps the current zoom and rotation and only moves the map to the given position.
			mapView.moveTo(location, mapView.getZoom(), mapView.getRotation());
		}
	}

	/** Heights from the SRTM download. */
	class ElevationSource
	{
		final Downloader downloader;

		ElevationSource(String url)
		{
			// Downloaded elevation data is kept under the app's files in the srtm folder.
			downloader = new Downloader(new File(getFilesDir(), "srtm"), null, url);
		}

		double getElevation(double latitude, double longitude)
		{
			// The provider name only fills the constructor; the Location just carries the
			// coordinates to the downloader.
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			return downloader.getElevation(location);
		}
	}

	/** Points tapped on the map, drawn as a course. */
	class SketchTrack
	{
		final ArrayList<Location> points = new ArrayList<>();

		Location getLocation(int x, int y)
		{
			return mapView.toLocation(x, y);
		}

		int size()
		{
			return points.size();
		}

		/** Inserts at index; an index past the end appends. */
		void insert(Location location, int index)
		{
			// The index is clamped to the end, so with 3 points an index of 5 appends at 3; a
			// negative index still throws from ArrayList.add.
			points.add(Math.min(index, points.size()), location);
			// The course is cleared and rebuilt from every point so its order matches the list
			// after a mid-track insert.
			mapView.clearCourse();
			for (Location point : points) mapView.addCoursePoint(point);
			mapView.showCourse();
		}
	}

	Context context;
	int dialogStyle;
	View popupAnchor;
	int menuWidth;
	String mapProvider = "";
	Handler mapHandler;
	Location lastLocation;
	TextView addressLabel, statusText, detailText;
	String lastAddress = "", addressTitle = "Address", cityTitle = "City", okText = "OK", cancelText = "Cancel";
	MapHolder mapView;
	WayPointOverlay wayPointOverlay;
	LocationOverlay locationOverlay;
	ElevationSource elevationSource;
	SketchTrack track;
	File wayPointFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		mapHandler = new Handler(Looper.getMainLooper());
		dialogStyle = getIntent().getIntExtra("extra_dialog_style", 0);
		String path = getIntent().getStringExtra("extra_file_path");
		// Without the extra, waypoints go to the waypoints folder in the app's files.
		wayPointFolder = path != null ? new File(path) : new File(getFilesDir(), "waypoints");
		// Only the exact value Deutsch switches the texts; okText stays OK in both languages.
		if ("Deutsch".equals(getIntent().getStringExtra("extra_language")))
		{
			addressTitle = "Adresse";
			cityTitle = "Ort";
			cancelText = "Abbrechen";
		}
		String source = getIntent().getStringExtra("extra_map_source");
		String srtm = getIntent().getStringExtra("extra_srtm_url");
		menuWidth = getResources().getDisplayMetrics().widthPixels;

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		statusText = new TextView(this);
		detailText = new TextView(this);
		addressLabel = new TextView(this);
		layout.addView(statusText);
		layout.addView(detailText);
		layout.addView(addressLabel);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(button("Search", new SearchClickListener(this)));
		buttons.addView(button("Here", new CenterLocationListener(this)));
		buttons.addView(button("GPS", new WayPointMapLocateListener(this)));
		Button mapButton = button("Map", new MapTypeMenuListener(this));
		// The Map button is kept as the anchor for the map-type popup.
		popupAnchor = mapButton;
		buttons.addView(mapButton);
		layout.addView(buttons);
		buttons = new LinearLayout(this);
		buttons.addView(button("Reset", new ResetViewListener(this)));
		buttons.addView(button("Reload", new WayPointMapRefreshListener(this)));
		buttons.addView(button("Save", v -> save()));
		layout.addView(buttons);
		// Without a map source extra the map opens on OSM Road.
		mapView = new MapHolder(this, source == null ? "OSM Road" : source, new File(getFilesDir(), "maps"));
		if (getIntent().hasExtra("extra_tile_server")) mapView.setTileServer(getIntent().getStringExtra("extra_tile_server"));
		mapView.setGestureListener(new MapGestureListener(mapView));
		FrameLayout frame = new FrameLayout(this);
		frame.addView(mapView);
		// Height 0 with weight 1 gives the map all the height the text lines and button rows
		// leave.
		layout.addView(frame, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(layout);

		wayPointOverlay = new WayPointOverlay();
		locationOverlay = new LocationOverlay();
		track = new SketchTrack();
		// elevationSource stays null without an SRTM URL, so any use must check for it.
		if (srtm != null) elevationSource = new ElevationSource(srtm);
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try
		{
			// Without the location permission this throws SecurityException; lastLocation then
			// stays null and the waypoint is not seeded.
			lastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		catch (SecurityException e)
		{
			statusText.setText("No location permission");
		}
		if (lastLocation != null) wayPointOverlay.setLocation(lastLocation, true);
		statusText.setTextColor(Color.GRAY);
	}

	Button button(String text, View.OnClickListener listener)
	{
		return WayPointListActivity.button(this, text, listener);
	}

	/** Writes the waypoint, named after the address (or the time), into the folder. */
	void save()
	{
		Date now = new Date();
		// The address names the file when the geocoder found one; otherwise the current time in
		// the pattern yyyy-MM-dd_HH-mm does.
		String name = lastAddress.isEmpty() ? util.DateFormatter.format("yyyy-MM-dd_HH-mm", now) : lastAddress;
		Waypoint wpt = new Waypoint(name, util.DateFormatter.format("yyyy-MM-dd", now), util.DateFormatter.format("HH:mm:ss", now),
				wayPointOverlay.longitude, wayPointOverlay.latitude, wayPointOverlay.elevation);
		// Creates the folder and any missing parents before the write; an existing folder is left
		// as it is.
		wayPointFolder.mkdirs();
		// Slashes in an address would become subfolders in the path, so they turn into
		// underscores; all other characters are kept.
		wpt.save(new File(wayPointFolder, name.replace('/', '_') + ".wpt"));
		setResult(RESULT_OK);
		finish();
	}
}
