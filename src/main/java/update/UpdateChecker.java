package update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.dialog.CustomDialogFragment;

/**
 * Asks the update server for the newest version of an app and offers it.
 *
 * A GET of {@code url?app=NAME&version=VERSION_NAME PARAMS} answers with lines {@code key=value}:
 * {@code version} (a float, compared with the running version), {@code build_time} (a string,
 * compared with the build time) and {@code download} (the address of the package). An empty url
 * turns the check off.
 */
public class UpdateChecker
{
	final Context context;
	final File dataDir;
	String appName;
	final String title;
	final float version;
	String url = "";
	String versionName = "";
	String prefsFile;
	String params = "";
	String buildTime = "";
	String download = "";
	float remoteVersion = -1;
	boolean fetched;

	public UpdateChecker(Context context, File dataDir, String appName, String title, float version)
	{
		this.context = context;
		this.dataDir = dataDir;
		this.appName = appName;
		this.title = title;
		this.version = version;
	}

	public void onError(String error) { }

	public void onLog(String line) { }

	public void setUrl(String url)
	{
		this.url = url;
		fetched = false;
	}

	public void setAppName(String appName) { this.appName = appName; }

	public void setVersionName(String versionName) { this.versionName = versionName; }

	public void setPrefsFile(String prefsFile) { this.prefsFile = prefsFile; }

	public void setParams(String params)
	{
		this.params = params;
		fetched = false;
	}

	public void addParam(String param)
	{
		params += param;
		fetched = false;
	}

	public float getRemoteVersion()
	{
		fetch();
		return remoteVersion;
	}

	public String getRemoteBuildTime()
	{
		fetch();
		return buildTime;
	}

	/** Reads the server's answer once per address and parameter set; errors leave version -1 and an empty build time. */
	void fetch()
	{
		if (fetched) return;
		fetched = true;
		remoteVersion = -1;
		buildTime = "";
		if (url == null || url.isEmpty()) return;
		try
		{
			String query = url + "?app=" + Uri.encode(appName) + "&version=" + Uri.encode(versionName) + params;
			onLog("update_url = " + query);
			HttpURLConnection connection = (HttpURLConnection) new URL(query).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					int eq = line.indexOf('=');
					if (eq < 0) continue;
					String key = line.substring(0, eq).trim();
					String value = line.substring(eq + 1).trim();
					if (key.equals("version")) remoteVersion = Float.parseFloat(value);
					else if (key.equals("build_time")) buildTime = value;
					else if (key.equals("download")) download = value;
				}
			}
		}
		catch (Exception e)
		{
			onError(e.toString());
		}
	}

	/** Offers the update on the main thread; version -1 names a developer build. */
	public void showUpdate(final boolean ask, final float remote)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				String text = remote < 0 ? "A new developer build is available." : String.format("Version %.3f is available.", remote);
				CustomDialogFragment dialog = new CustomDialogFragment((androidx.fragment.app.FragmentActivity) context, title + " Update");
				dialog.setMessage(text);
				dialog.setRightButton("Download", download.isEmpty() ? null : (d, which) ->
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download))));
				if (ask) dialog.setLeftButton("Cancel", null);
				dialog.show();
			}
		});
	}
}
