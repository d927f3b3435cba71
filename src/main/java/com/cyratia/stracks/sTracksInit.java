/*
 * Builds the main screen of the activity and starts it up. initMenu fills the main popup menu and
 * dispatches each choice by its action code. initActivity lays out the data folders, probes the
 * ANT services, creates the Strava and update clients and registers sensor, GNSS and broadcast
 * listeners. initLayout then sizes the title bar and buttons, builds the chart and map pages,
 * loads the saved layout, and connects to the data service before it resumes a track or checks for
 * updates. initLayout depends on fields set by initActivity (inflater, titleHeight, the folders,
 * the title bar icons, lastKnownLocation), so initActivity must run first. The broadcast receiver
 * then carries trackpoints and device state from the service into the shared inherited fields.
 */
package com.cyratia.stracks;

import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.StrictMode;
import android.os.strictmode.Violation;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dialog.ClickableListAdapter;
import app.dialog.CustomDialogFragment;
import map.MapOverlay;
import strava.ResultHelper;
import strava.StravaClient;
import task.BackgroundTask;
import update.UpdateChecker;
import com.cyratia.stracks.LogWriter;
import util.DateFormatter;

import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.ChartViewVerticalLabels;
import com.cyratia.share.chart.LineChartView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Executors;

public abstract class sTracksInit extends sTracksTimer
{
	/**
	 * Passed as the icon argument and selected index of the Bluetooth submenu, as the action code
	 * of its last coloured item, and as the lower bound that a status-bar resource id must exceed.
	 */
	public static final int ZERO = 0;

	/** Registered in initActivity, released in onDestroy. */
	SensorEventListener lightListener;
	/**
	 * initActivity sets only one of these two: the GnssStatus callback on API 24 (VERSION_CODES.N)
	 * and above, the GpsStatus listener below it. The other stays null.
	 */
	GnssStatus.Callback gnssStatusCallback;
	GpsStatus.Listener gpsStatusListener;

	@Override
	public void initMenu()
	{
		// The anonymous adapter routes each selection by the action code given as the third
		// argument of addItem, not by its row position. So the switch below and the addItem calls
		// at the end of initMenu must agree on every code.
		mainMenu = new ClickableListAdapter(sTracksInit.this)
		{
			@Override
			public void onItemSelected(View anchor, int position, int action)
			{
				CustomDialogFragment dialog;

				// A null anchor only raises a toast; handling goes on with the same action.
				if (anchor == null) sTracksInit.this.showToast("view = null");

				// Every action except 14 closes the main menu first. Action 14 leaves it open, and
				// on API 30 and above anchors the Bluetooth submenu to the tapped row of this
				// menu.
				if (action != 14) sTracksInit.this.mainMenu.dismiss();

				Intent waypointIntent;

				String url;
				String waypointPath;
				File logFile;

				switch (action)
				{
					case 1:
						// The marker name carries the current waypointCount, so a count of 3 gives
						// "Waypoint 3". The second flag is true here and false for the home
						// marker.
						sTracksInit.this.setMarker("Waypoint " + sTracksInit.this.waypointCount, true);
						break;
					case 2:
						sTracksInit.this.setMarker("Home", false);
						break;
					case 3:
						// With webUrl W and userName u the page opened is
						// W/biking/u/create_page.cgi?cmd=prof2&trk=live. An empty userName leaves
						// a double slash in the path.
						url = sTracksInit.this.webUrl + "/biking/" + sTracksInit.this.userName + "/create_page.cgi?cmd=prof2&trk=live";
						sTracksInit.this.openUrl(url);
						break;
					case 4:
						logFile = sTracksInit.this.activityLogFile;
						// The activity log and the crash log both go through showLogFile. Only the
						// flag differs: false here, true for the crash report and for the bt_log
						// file sent by the service.
						sTracksInit.this.showLogFile(logFile, false);
						break;
					case 5:
						logFile = sTracksInit.this.crashLogFile;
						sTracksInit.this.showLogFile(logFile, true);
						break;
					case 6:
						// Builds the full-screen settings dialog. The order of mdItems is the
						// order of the rows in the list, and ConfigItemClickListener gets every
						// row click.
						dialog = new CustomDialogFragment(sTracksInit.this);
						dialog.setTitle(sTracksInit.this.settingsTitle);
						dialog.setLeftIcon(R.drawable.md_left, new DialogCloseListener(sTracksInit.this, dialog));
						List mdItems = new ArrayList();
						mdItems.add(new GeneralConfigItem(sTracksInit.this, sTracksInit.this.generalLabel));
						mdItems.add(new RecordingDialogAction(sTracksInit.this, sTracksInit.this.recordingLabel));
						mdItems.add(new DisplayConfigItem(sTracksInit.this, sTracksInit.this.displayLabel));
						mdItems.add(new SoundDialogTask(sTracksInit.this, sTracksInit.this.soundLabel));
						mdItems.add(new MapConfigItem(sTracksInit.this, sTracksInit.this.mapLabel));
						mdItems.add(new BluetoothLeDialogAction(sTracksInit.this, "Bluetooth"));
						mdItems.add(new AntConfigItem(sTracksInit.this, sTracksInit.this.antLabel));
						mdItems.add(new ServerConfigItem(sTracksInit.this, sTracksInit.this.serverLabel));
						mdItems.add(new DataFieldsConfigItem(sTracksInit.this, sTracksInit.this.dataFieldsLabel));
						mdItems.add(new ButtonsConfigItem(sTracksInit.this, sTracksInit.this.buttonsLabel));
						mdItems.add(new AdvancedConfigItem(sTracksInit.this, sTracksInit.this.advancedLabel));
						ConfigListAdapter mdAdapter = new ConfigListAdapter(sTracksInit.this, sTracksInit.this, R.layout.list_item, mdItems);
						ListView mdListView = dialog.createListView();
						mdListView.setAdapter(mdAdapter);
						mdListView.setOnItemClickListener(new ConfigItemClickListener(sTracksInit.this));
						dialog.setContentView(mdListView);
						// activeDialog is set before the dialog is shown. The cancel listener is
						// attached only after showFullscreen.
						sTracksInit.this.activeDialog = dialog;
						dialog.showFullscreen();
						dialog.setOnCancelListener(new ConfigCancelListener(sTracksInit.this));
						break;
					case 7:
						sTracksInit.this.showTitleMenu();
						break;
					case 8:
						sTracksInit.this.showDeveloperMenu();
						break;
					case 9:
						// The about screen replaces the map, button and data panels instead of
						// opening a dialog. The square logo side is 45% of the display height, for
						// example 0.45 × 1920 px = 864 px.
						sTracksInit.this.mapPanelView.setVisibility(View.GONE);
						sTracksInit.this.buttonPanelView.setVisibility(View.GONE);
						sTracksInit.this.dataPanelView.setVisibility(View.GONE);
						sTracksInit.this.aboutTitleView.setVisibility(View.VISIBLE);
						sTracksInit.this.aboutTextView.setVisibility(View.VISIBLE);
						sTracksInit.this.aboutFooterView.setVisibility(View.VISIBLE);
						int btns_size = (int)(sTracksInit.this.displayHeightPx * 0.45f);
						sTracksInit.this.aboutLogoView.getLayoutParams().width = btns_size;
						sTracksInit.this.aboutLogoView.getLayoutParams().height = btns_size;
						sTracksInit.this.aboutLayout.setVisibility(View.VISIBLE);
						break;
					case 10:
						sTracksInit.this.showVoiceDialog();
						break;
					case 11:
						sTracksInit.this.showTrackList();
						break;
					case 12:
						sTracksInit.this.log("Start Waypoint List");
						// Starts the waypoint list with everything it needs passed as extras,
						// including server host, user, password, language and dialog style. Port
						// 9667 is the same fixed port that initLayout gives the crash-report
						// LogWriter.
						waypointIntent = new Intent(sTracksInit.this.context, WayPointListActivity.class);
						waypointPath = sTracksInit.this.waypointDir.getPath();
						waypointIntent.putExtra("extra_server_host", sTracksInit.this.serverHost);
						waypointIntent.putExtra("extra_server_port", 9667);
						waypointIntent.putExtra("extra_file_path", waypointPath);
						waypointIntent.putExtra("extra_user_name", sTracksInit.this.userName);
						waypointIntent.putExtra("extra_password", sTracksInit.this.password);
						waypointIntent.putExtra("extra_language", sTracksInit.this.language);
						waypointIntent.putExtra("extra_dialog_style", sTracksInit.this.dialogStyle);
						// The waypoint map shows the main map's source from its tile server and takes heights from the SRTM3 setting.
						waypointIntent.putExtra("extra_map_source", sTracksInit.this.mapStyle);
						// The tile_server preference overrides the tileServer field. srtm3_url is
						// passed as null when no such preference is stored.
						waypointIntent.putExtra("extra_tile_server", sTracksInit.this.prefs().getString("tile_server", sTracksInit.this.tileServer));
						waypointIntent.putExtra("extra_srtm_url", sTracksInit.this.prefs().getString("srtm3_url", null));
						// The result comes back under request code 9004.
						sTracksInit.this.startActivityForResult(waypointIntent, 9004);
						break;
					case 13:
						// antAvailable is 0 when ANT support is missing. The broadcast receiver
						// also sets it to 0 when a sensor channel stops with
						// DEPENDENCY_NOT_INSTALLED or ADAPTER_NOT_DETECTED.
						if(sTracksInit.this.antAvailable == 0)
						{
							sTracksInit.this.showAntNotAvailable();
						}
						else
						{
							// A non-null antStatusView means the status dialog is already open, so
							// a second tap does nothing. The field is filled only after the dialog
							// is shown.
							if(sTracksInit.this.antStatusView != null) break;

							dialog = new CustomDialogFragment(sTracksInit.this);
							dialog.setCancelable(false);
							dialog.setTitle("ANT+ " + sTracksInit.this.antVersionText);
							dialog.setTitleClickListener(new AntStatusClickListener(sTracksInit.this));

							if(sTracksInit.this.showHelp)
							{
								dialog.setRightIcon(R.drawable.md_note, new SensorsHelpClickListener(sTracksInit.this));
							}

							View antv = dialog.inflateContentView(R.layout.ant_status);
							TextView service_ant_plugins = (TextView)antv.findViewById(R.id.ant_status_service_ant_plugins);
							service_ant_plugins.setText("ANT+ Plugins Service  ");
							if(sTracksInit.this.antPluginsVersion != null)
							{
								// Installed services are written in near-black and followed by
								// their version name. Missing ones are written in dark red with
								// "not installed.".
								service_ant_plugins.setTextColor(0xff111111);
								service_ant_plugins.append(sTracksInit.this.antPluginsVersion);
							}
							else
							{
								service_ant_plugins.setTextColor(0xffa00000);
								service_ant_plugins.append("not installed.");
							}

							TextView service_ant_radio = (TextView)antv.findViewById(R.id.ant_status_service_ant_radio);
							service_ant_radio.setText("ANT+ Radio Service  ");
							if(sTracksInit.this.antRadioVersion != null)
							{
								service_ant_radio.setTextColor(0xff111111);
								service_ant_radio.append(sTracksInit.this.antRadioVersion);
							}
							else
							{
								service_ant_radio.setTextColor(0xffa00000);
								service_ant_radio.append("not installed.");
							}

							TextView service_ant_usb = (TextView)antv.findViewById(R.id.ant_status_service_ant_usb);
							service_ant_usb.setText("ANT+ USB Service  ");
							service_ant_usb.setTextColor(0xff111111);
							// In this branch antAvailable is non-zero, so a missing USB service
							// hides the row instead of marking it as not installed.
							if(sTracksInit.this.antUsbVersion != null)
							{
								service_ant_usb.append(sTracksInit.this.antUsbVersion);
							}
							else
							{
								if(sTracksInit.this.antAvailable == 0)
								{
									service_ant_usb.append("not installed.");
								}
								else
								{
									service_ant_usb.setVisibility(View.GONE);
								}
							}

							TextView tv_hr_status = (TextView)antv.findViewById(R.id.hr_status);
							TextView tv_hr_name = (TextView)antv.findViewById(R.id.hr_name);
							TextView tv_hr_signal = (TextView)antv.findViewById(R.id.hr_signal);
							TextView tv_hr_battery = (TextView)antv.findViewById(R.id.hr_battery);
							Button b_hr_power = (Button)antv.findViewById(R.id.button_hr_power);

							TextView tv_pwr_status = (TextView)antv.findViewById(R.id.pwr_status);
							TextView tv_pwr_name = (TextView)antv.findViewById(R.id.pwr_name);
							TextView tv_pwr_signal = (TextView)antv.findViewById(R.id.pwr_signal);
							TextView tv_pwr_battery = (TextView)antv.findViewById(R.id.pwr_battery);
							Button b_pwr_power = (Button)antv.findViewById(R.id.button_pwr_power);
							Button b_pwr_calibrate = (Button)antv.findViewById(R.id.button_pwr_calibrate);
							Button b_pwr_autozero = (Button)antv.findViewById(R.id.button_pwr_autozero);

							TextView tv_cad_status = (TextView)antv.findViewById(R.id.cad_status);
							TextView tv_cad_name = (TextView)antv.findViewById(R.id.cad_name);
							TextView tv_cad_signal = (TextView)antv.findViewById(R.id.cad_signal);
							TextView tv_cad_battery = (TextView)antv.findViewById(R.id.cad_battery);
							Button b_cad_power = (Button)antv.findViewById(R.id.button_cad_power);

							TextView tv_temp_status = (TextView)antv.findViewById(R.id.temp_status);
							TextView tv_temp_name = (TextView)antv.findViewById(R.id.temp_name);
							TextView tv_temp_signal = (TextView)antv.findViewById(R.id.temp_signal);
							TextView tv_temp_battery = (TextView)antv.findViewById(R.id.temp_battery);
							Button b_temp_power = (Button)antv.findViewById(R.id.button_temp_power);

							// One Timer is shared by all six button listeners and by the dismiss
							// listener, so they all work on the same timer for the lifetime of
							// this dialog.
							final Timer antStatusTimer = new Timer();

							tv_hr_status.setText(sTracksInit.this.heartrateLabel);
							tv_hr_name.setText(sTracksInit.this.antHrDeviceName);
							tv_pwr_status.setText(sTracksInit.this.powerLabel);
							tv_pwr_name.setText(sTracksInit.this.antPwrDeviceName);
							tv_cad_status.setText(sTracksInit.this.cadenceLabel);
							tv_cad_name.setText(sTracksInit.this.antCadDeviceName);
							tv_temp_status.setText(sTracksInit.this.temperatureLabel);
							tv_temp_name.setText(sTracksInit.this.antTempDeviceName);

							b_hr_power.setOnClickListener(new HeartRateClickListener(sTracksInit.this, antStatusTimer, tv_hr_signal));
							b_pwr_power.setOnClickListener(new PowerClickListener(sTracksInit.this, antStatusTimer, tv_pwr_signal));
							b_cad_power.setOnClickListener(new AntCadPowerClickListener(sTracksInit.this, antStatusTimer, tv_cad_signal));
							b_temp_power.setOnClickListener(new AntTempPowerClickListener(sTracksInit.this, antStatusTimer, tv_temp_signal));
							b_pwr_calibrate.setOnClickListener(new AntPwrCalibrateClickListener(sTracksInit.this, antStatusTimer));
							b_pwr_autozero.setOnClickListener(new AntPwrAutoZeroClickListener(sTracksInit.this, antStatusTimer));

							dialog.setRightButton(sTracksInit.this.okText, new AntUpdateClickListener(sTracksInit.this));
							dialog.setMiddleButton("Reset", new AntResetClickListener(sTracksInit.this));
							dialog.setOnDismissListener(new AntDialogDismissListener(sTracksInit.this, antStatusTimer));
							dialog.showFullscreen();

							// antStatusView is stored before the four update calls so that they,
							// and later device broadcasts, can find the rows of this dialog.
							sTracksInit.this.antStatusView = antv;
							sTracksInit.this.updateAntHeartrateStatus();
							sTracksInit.this.updateAntPowerStatus();
							sTracksInit.this.updateAntCadenceStatus();
							sTracksInit.this.updateAntTemperatureStatus();
						}
						break;
					case 14:
						// When sTracksRoot.gpsEnabled is false, only the Bluetooth info text is
						// shown and no submenu is built.
						if(!sTracksRoot.gpsEnabled)
						{
							sTracksInit.this.postDialog("Bluetooth Support", sTracksInit.this.bluetoothInfoText, 0L);
							break;
						}

						sTracksInit.this.bluetoothMenu = new BluetoothMenu(sTracksInit.this, sTracksInit.this);
						sTracksInit.this.bluetoothMenu.setMenuGravity(Gravity.CENTER);
						sTracksInit.this.bluetoothMenu.setWidth(sTracksInit.this.dpToPx(175));
						sTracksInit.this.bluetoothMenu.setSelectedItem(ZERO);
						// The third argument is the action code of each submenu entry: 1 heart
						// rate, 2 power, 3 cadence and 6 settings. With uploadEnabled, red entries
						// 4, 5 and ZERO are added for temperature, fitness and all devices.
						sTracksInit.this.bluetoothMenu.addItem(sTracksInit.this.heartrateLabel, ZERO, 1);
						sTracksInit.this.bluetoothMenu.addItem(sTracksInit.this.powerLabel, ZERO, 2);
						sTracksInit.this.bluetoothMenu.addItem(sTracksInit.this.cadenceLabel, ZERO, 3);
						sTracksInit.this.bluetoothMenu.addItem(sTracksInit.this.bluetoothSettingsLabel, ZERO, 6);

						if(sTracksRoot.uploadEnabled)
						{
							sTracksInit.this.bluetoothMenu.addColoredItem(sTracksInit.this.temperatureLabel, ZERO, Color.RED, 4);
							sTracksInit.this.bluetoothMenu.addColoredItem("Fitness", ZERO, Color.RED, 5);
							sTracksInit.this.bluetoothMenu.addColoredItem("All Devices", ZERO, Color.RED, ZERO);
						}

						// On API 30 and above the submenu hangs from the tapped row itself. The
						// row is cast to LinearLayout, and every TextView child is made bold and
						// kept in bluetoothMenuText; if there are several, the last one stays in
						// the field.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
						{
							sTracksInit.this.bluetoothMenu.setAnchorView(anchor);
							LinearLayout t = (LinearLayout)anchor;

							for(int i1 = 0; i1 < t.getChildCount(); i1++)
							{
								View child = t.getChildAt(i1);

								if(child instanceof TextView)
								{
									sTracksInit.this.bluetoothMenuText = (TextView)child;
									sTracksInit.this.bluetoothMenuText.setTypeface(null, Typeface.BOLD);
								}
							}

							int itemTextMargin = sTracksInit.this.dpToPx(15);
							sTracksInit.this.bluetoothMenu.showAt(10, -itemTextMargin, R.style.custom_dialog_theme);
						}
						else
						{
							// Below API 30 the submenu hangs from the title layout instead. It is
							// shifted right by 50 dp per row position, so row 5 shifts it by
							// dpToPx(250).
							View title_layout = sTracksInit.this.findViewById(R.id.dynamic_layout);
							sTracksInit.this.bluetoothMenu.setAnchorView(title_layout);
							int menuShiftX = sTracksInit.this.dpToPx(50) * position;
							sTracksInit.this.bluetoothMenu.showAt(1, menuShiftX, R.style.custom_dialog_theme);
						}
						break;
					case 15:
						dialog = new CustomDialogFragment(sTracksInit.this);
						// Builds the accounts page. Server login, live tracking and the Strava
						// state share one full-screen dialog.
						sTracksInit.this.addLinkButton(dialog, "accounts.html");
						dialog.setTitle("Accounts");
						dialog.setLeftIcon(R.drawable.md_left, new DialogCloseListener(sTracksInit.this, dialog));

						View accountsv = dialog.inflateContentView(R.layout.accounts);
						LinearLayout gps_tracking = (LinearLayout)accountsv.findViewById(R.id.gps_tracking);
						// Without GPS support the whole tracking account block is hidden, and
						// further down the login button is greyed out and disabled.
						if(!sTracksRoot.gpsEnabled) gps_tracking.setVisibility(View.GONE);
						TextView tv_server_status = (TextView)accountsv.findViewById(R.id.server_status);
						CheckBox live_tracking_box = dialog.findCheckBox(R.id.live_tracking_box);
						live_tracking_box.setText("  Live Tracking");
						live_tracking_box.setChecked(sTracksInit.this.liveTracking);
						live_tracking_box.setOnCheckedChangeListener(new LoginCheckedListener(sTracksInit.this));

						// An empty userName means not logged in. In that case the live tracking
						// checkbox is hidden, since it applies only to a logged-in user.
						if(sTracksInit.this.userName.equals(""))
						{
							tv_server_status.setText(sTracksInit.this.notLoggedInText);
							live_tracking_box.setVisibility(View.GONE);
						}
						else
						{
							tv_server_status.setText(sTracksInit.this.loggedInText);
							live_tracking_box.setVisibility(View.VISIBLE);
						}

						TextView tv_user_name = (TextView)accountsv.findViewById(R.id.user_name);
						tv_user_name.setText(sTracksInit.this.userName);
						// The Strava views are kept in fields rather than locals so that
						// updateStravaStatus, and the token refresh callback through it, can
						// rewrite them after the dialog is open.
						sTracksInit.this.stravaStatusView = (TextView)accountsv.findViewById(R.id.strava_status);
						sTracksInit.this.stravaStatusView.setText(sTracksInit.this.loggedInText);
						sTracksInit.this.stravaUserView = (TextView)accountsv.findViewById(R.id.strava_user_name);
						sTracksInit.this.stravaUserView.setText(" ... ");
						sTracksInit.this.stravaExpiryView = (TextView)accountsv.findViewById(R.id.strava_expiry_time);
						sTracksInit.this.stravaExpiryView.setText("");
						sTracksInit.this.stravaLoginButton = (Button)accountsv.findViewById(R.id.strava_login);
						sTracksInit.this.stravaRefreshButton = (Button)accountsv.findViewById(R.id.button_sync);
						sTracksInit.this.updateStravaStatus();
						Button login = (Button)accountsv.findViewById(R.id.login);
						if(!sTracksRoot.gpsEnabled)
						{
							login.setTextColor(Color.LTGRAY);
							login.setEnabled(false);
						}
						else
						{
							// A green login caption is shown when no user is stored and a red
							// logout caption otherwise. LogoutClickListener receives the button
							// and both text views so it can flip them.
							if(sTracksInit.this.userName.equals(""))
							{
								login.setText(sTracksInit.this.loginText);
								login.setTextColor(0xff008020);
							}
							else
							{
								login.setText(sTracksInit.this.logoutText);
								login.setTextColor(0xffa00000);
							}
						}

						// The three click listeners are attached after the dialog is shown.
						dialog.showFullscreen();

						login.setOnClickListener(new LogoutClickListener(sTracksInit.this, dialog, login, tv_server_status, tv_user_name));
						sTracksInit.this.stravaLoginButton.setOnClickListener(new AccountClickListener(sTracksInit.this));
						sTracksInit.this.stravaRefreshButton.setOnClickListener(new SyncClickListener(sTracksInit.this));
						break;
					case 16:
						sTracksInit.this.showInfoPage(null);
						break;
					case 17:
						// Opens the system's application details screen for this package, built
						// from a "package:" URI.
						Uri packageUri = Uri.parse("package:" + sTracksInit.this.appPackage);
						Intent appInfoIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri);
						sTracksInit.this.startActivity(appInfoIntent);
						break;
					case 18:
						sTracksInit.this.showAppFolder();
						break;
					default:
						break;
				}
			}
		};

		// The menu hangs centred under the dynamic title layout, 205 dp wide. It is non-modal, so
		// touches outside it still reach the screen behind.
		View a6 = findViewById(R.id.dynamic_layout);
		mainMenu.setAnchorView(a6);
		mainMenu.setModal(false);
		mainMenu.setMenuGravity(Gravity.CENTER);
		mainMenu.setWidth(dpToPx(205));
		mainMenu.setSelectedItem(0);

		// Items appear in the order added. The third argument is the action code that
		// onItemSelected switches on.
		mainMenu.addItem("sTracks", R.drawable.md_color, 9);
		mainMenu.addItem(wayPointsLabel, R.drawable.md_sysinfo, 12);
		mainMenu.addItem(infoLabel, R.drawable.md_sysinfo, 16);

		mainMenu.addItem("Tracks", R.drawable.md_sysinfo, 11);
		mainMenu.addItem("ANT +", R.drawable.ant_icon, 13);
		mainMenu.addItem("Bluetooth", R.drawable.bluetooth_icon, 14);
		mainMenu.addItem(voiceLabel, R.drawable.md_beepon, 10);
		mainMenu.addItem("Home", R.drawable.md_home, 2);
		mainMenu.addItem("Accounts", R.drawable.md_accounts, 15);
		mainMenu.addItem("App Info", R.drawable.md_info, 17);
		mainMenu.addItem("App Folder", R.drawable.md_sysinfo, 18);

		mainMenu.addItem(settingsTitle, R.drawable.md_recording, 6);

		// The developer entry, action 8, exists only when sTracksRoot.uploadEnabled is set.
		if(sTracksRoot.uploadEnabled)
		{
			mainMenu.addItem("Developer", R.drawable.developer_icon, 8);
		}
	}

	public void initActivity()
	{
		String real_build_time;
		String build_time;
		String install_time;
		String update_time;

		log("");
		log("ACTIVITY INIT");
		log(format("elapsed time: %d msec", elapsedTime()));

		// build_time is stamped with the current time and heads this session's log.
		// real_build_time formats the buildTime field.
		build_time = DateFormatter.format("dd.MM.yyyy HH:mm:ss", new GregorianCalendar().getTime());
		real_build_time = DateFormatter.format("dd.MM.yyyy HH:mm:ss", new Date(buildTime));
		install_time = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(installTime);
		update_time = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(updateTime);

		log("");
		log(build_time);
		log("------------------------------");
		log(format("sTracks  %.3f / %s", appVersion, appVersionName));
		log("------------------------------");
		log(appPackage);
		log("");
		log("Target SDK: " + targetSdk);
		log("");
		log("Build Time: " + real_build_time);
		log("Installed:  " + install_time);
		log("Updated:    " + update_time);
		log("");
		log("FOLDER INIT");

		// Only the primary external files dir is kept as extFilesDir. The first other entry of
		// getExternalFilesDirs becomes externalFilesDir, and its volume root becomes
		// externalSdRoot.
		sdRoot = Environment.getExternalStorageDirectory();
		filesDir = getFilesDir();

		extFilesDir = getExternalFilesDir(null);
		externalSdRoot = null;
		externalFilesDir = null;

		File extFilesDirs[] = getExternalFilesDirs(null);
		for (File extFilesDir : extFilesDirs)
		{
			String extFilesPath = extFilesDir.getPath();
			if (this.extFilesDir != null && this.extFilesDir.getPath().equals(extFilesPath)) continue;

			externalFilesDir = extFilesDir;

			// The volume root is the path before "/Android/". For example,
			// /storage/X/Android/data/p/files gives /storage/X. A path without "/Android/" leaves
			// externalSdRoot null.
			int index = extFilesPath.indexOf("/Android/");
			if (index != -1)
			{
				externalSdRoot = new File(extFilesPath.substring(0, index));
			}
			break;
		}

		// Every app folder hangs off internal files storage. Only extMapsDir can live on the
		// secondary volume, and it stays null when there is none.
		dataDir = filesDir;

		mapsDir = new File(dataDir, "maps");

		extMapsDir = null;
		if (externalFilesDir != null)
		{
			extMapsDir = new File(externalFilesDir, "maps");
		}

		tmpDir = new File(dataDir, "tmp");
		logDir = new File(dataDir, "log");
		gpsDir = new File(dataDir, "gps");

		exportDir = new File(dataDir, "export");

		trackDir = new File(dataDir, "Tracks");
		tracksTrashDir = new File(trackDir, "Trash");
		tracksServerDir = new File(trackDir, "Server");

		coursesDir = new File(dataDir, "Courses");
		coursesTrashDir = new File(coursesDir, "Trash");
		coursesServerDir = new File(coursesDir, "Server");

		waypointDir = new File(dataDir, "WayPoints");
		imageDir = new File(dataDir, "Fotos");
		srtm3Dir = new File(dataDir, "srtm3");

		// mkdir creates one level only. Each parent (Tracks, Courses) is therefore created before
		// its Trash and Server subfolders, and reordering these lines would leave the subfolders
		// missing on a fresh install.
		if (!trackDir.exists()) trackDir.mkdir();
		if (!tracksTrashDir.exists()) tracksTrashDir.mkdir();
		if (!tracksServerDir.exists()) tracksServerDir.mkdir();

		if (!coursesDir.exists()) coursesDir.mkdir();
		if (!coursesTrashDir.exists()) coursesTrashDir.mkdir();
		if (!coursesServerDir.exists()) coursesServerDir.mkdir();

		if (!exportDir.exists()) exportDir.mkdir();
		if (!waypointDir.exists()) waypointDir.mkdir();

		if (!mapsDir.exists()) mapsDir.mkdir();
		if (!logDir.exists()) logDir.mkdir();
		if (!gpsDir.exists()) gpsDir.mkdir();
		if (!srtm3Dir.exists()) srtm3Dir.mkdir();
		if (!imageDir.exists()) imageDir.mkdir();
		if (!tmpDir.exists()) tmpDir.mkdir();

		if (extMapsDir != null)
		{
			if (!extMapsDir.exists()) extMapsDir.mkdir();
		}

		releaseNotesFile = new File(dataDir, "Release-Notes.txt");

		// A track in progress is saved in the gps folder as current_track.gps. initLayout resumes
		// from it whenever it exists.
		resumeFile = new File(gpsDir, "current_track.gps");
		currentCourseFile = new File(dataDir, "current_course.trk");
		activityLogFile = new File(logDir, "logfile.txt");
		logSaveFile = new File(logDir, "logfile_save.txt");
		serviceLogFile = new File(logDir, "service_log.txt");
		// The crash report lives in dataDir. initLayout uploads it when a user is logged in;
		// targetFile names a second path for it inside logDir.
		crashLogFile = new File(dataDir, "crash_report.txt");
		targetFile = new File(logDir, "crash_report.txt");
		new File(logDir, "tracklist_log.txt");

		log("");
		logFolder("sd_root", sdRoot);

		log("");
		logFolder("files_dir", filesDir);

		log("");
		logFolder("ext_files_dir", extFilesDir);

		log("");
		logFolder("external_sd_root", externalSdRoot);

		log("");
		logFolder("external_files_dir", externalFilesDir);

		log("");
		logFolder("program_folder", dataDir);

		log("");

		// StrictMode checking is turned on only on API 28 and above, which penaltyListener needs,
		// and only when the package name ends with "devel".
		if(Build.VERSION.SDK_INT >= 28 && appPackage.endsWith("devel"))
		{
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			builder.detectAll();
			builder.penaltyLog();
			builder.penaltyListener(Executors.newSingleThreadExecutor(), new StrictMode.OnVmViolationListener()
			{
				@Override
				public void onVmViolation(Violation v)
				{
					// Each violation is logged with its class name and full stack trace. The four
					// listed classes stop there; any other violation is rethrown as a
					// RuntimeException on the single executor thread.
					String s = v.getClass().getName();

					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					v.printStackTrace(pw);

					log("Strict Mode");
					log(s);
					log("");
					log("Strack Trace");
					log(sw.toString());
					log("");

					if(s.equals("android.os.strictmode.UnsafeIntentLaunchViolation")) return;
					if(s.equals("android.os.strictmode.LeakedClosableViolation")) return;
					if(s.equals("android.os.strictmode.IncorrectContextUseViolation")) return;
					if(s.equals("android.os.strictmode.InstanceCountViolation")) return;

					throw new RuntimeException("Strict Mode Violation", v);
				}
			});

			StrictMode.setVmPolicy(builder.build());
		}

		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		gpsSearchingView = findViewById(R.id.gps_searching);
		gpsSearchingView.setVisibility(View.INVISIBLE);
		overlayView = findViewById(R.id.overlay_view);
		overlayView.setVisibility(View.GONE);

		// Any touch on the overlay hides it and is consumed, so nothing under the overlay receives
		// it.
		overlayView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideOverlay();
				return true;
			}
		});

		contentView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
		{
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
			}
		});

		PackageManager pm = getPackageManager();
		PackageInfo pi;

		// Each ANT package is probed on its own. getPackageInfo throws for a package that is not
		// installed, the exception is swallowed, and that version field keeps its previous value.
		// antPluginsVersion and antRadioVersion drive the "not installed." rows of the ANT status
		// dialog.
		try
		{
			pi = pm.getPackageInfo("com.dsi.ant.plugins.antplus", 0);
			if (pi != null)
			{
				antPluginsVersion = pi.versionName;
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			pi = pm.getPackageInfo("com.dsi.ant.service.socket", 0);
			if (pi != null)
			{
				antRadioVersion = pi.versionName;
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			pi = pm.getPackageInfo("com.dsi.ant.server", 0);
			if (pi != null)
			{
				antHalVersion = pi.versionName;
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			pi = pm.getPackageInfo("com.dsi.ant.usbservice", 0);
			if (pi != null)
			{
				antUsbVersion = pi.versionName;
			}
		}
		catch (Exception e)
		{
		}

		log("ANT SERVICES");
		log("ant_radio_version = " + antRadioVersion);
		log("ant_hal_version = " + antHalVersion);
		log("ant_usb_version = " + antUsbVersion);
		log("ant_plugins_version = " + antPluginsVersion);
		log("");

		// The Strava client's callbacks run back into the activity: messages become toasts, log
		// lines go to the app log, and token refreshes update the stored tokens and the accounts
		// page.
		stravaClient = new StravaClient()
		{
			@Override
			public void onMessage(String error)
			{
				showToast(error);
			}

			@Override
			public void onTokenRefresh(String new_access_token, String new_refresh_token, long expires_at, boolean NewToken)
			{
				// expires_at arrives in seconds and is multiplied by 1000 to get the milliseconds
				// that SimpleDateFormat expects.
				SimpleDateFormat df_time = new SimpleDateFormat("HH:mm:ss");
				String time_text = df_time.format(expires_at * 1000L);
				SimpleDateFormat df_dat = new SimpleDateFormat("yyyy-MM-dd");
				String date_text = df_dat.format(expires_at * 1000L);

				// The new tokens are held in memory at once. saveSettings persists them only after
				// a successful athlete lookup or on sign-out. When getAthlete is null, an error
				// dialog is shown and nothing is saved.
				stravaAccessToken = new_access_token;
				stravaRefreshToken = new_refresh_token;
				stravaExpiresAt = expires_at;

				if (!new_access_token.equals(""))
				{
					// getAthleteName fills the array in place. Elements 0 and 1 are joined with a
					// space to form the displayed name.
					String[] fullcname = {"", "", ""};
					stravaClient.getAthleteName(fullcname);
					if (stravaClient.getAthlete() == null)
					{
						showMessageDialog("Strava Error", stravaClient.getError());
					}
					else
					{
						stravaUserName = fullcname[0] + " " + fullcname[1];
						updateStravaStatus();
						log("");
						log("strava_update");
						log("user_name:     " + stravaUserName);
						// tokens are secrets and are not written to the log
						log("access_token:  ***");
						log("refresh_token: ***");
						log("expires at:    " + date_text + " " + time_text);
						log("");

						saveSettings(true);
						showToast("Strava Token  " + time_text);
					}
				}
				else
				{
					// Signed out: the empty tokens are stored, so the next start is signed out too.
					stravaUserName = "";
					saveSettings(true);
				}
			}

			@Override
			public void onLog(String error)
			{
				sTracksInit.this.log(error);
			}
		};

		// The title bar height is a seventeenth of the display height in dp, clamped to 35–50. For
		// example, 640 dp gives 37, 500 dp gives 29 raised to 35, and 900 dp gives 52 cut to 50.
		titleHeight = (int)(displayHeightDp / 17);
		if (titleHeight < 35) titleHeight = 35;
		if (titleHeight > 50) titleHeight = 50;

		titleBar = (LinearLayout)findViewById(R.id.titlebar);
		titleBar.getLayoutParams().height = dpToPx(titleHeight);
		titleView = (TextView)findViewById(R.id.top_title);
		titleView.setClickable(true);

		btIcon = (ImageView)findViewById(R.id.gps_bt);
		btPowerIcon = (ImageView)findViewById(R.id.gps_bt_power);
		btSignalIcon = (ImageView)findViewById(R.id.gps_bt_signal);
		btBatteryIcon = (ImageView)findViewById(R.id.gps_bt_battery);
		antLogoIcon = (ImageView)findViewById(R.id.gps_bt_antlogo);
		antLogoIcon.setClickable(false);

		scanProgress = (ProgressBar)findViewById(R.id.gps_scanbt_progress);
		sensorsButton = (ImageButton)findViewById(R.id.sensors_button);

		// The touch listener only tracks the pressed look of the title. It returns false so that
		// the click and long-click listeners still fire.
		titleView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent m)
			{
				if (m.getAction() == MotionEvent.ACTION_DOWN)
				{
					titlePressed = true;
				}
				if (m.getAction() == MotionEvent.ACTION_UP)
				{
					titlePressed = false;
				}
				updateTitle();

				return false;
			}
		});
		titleView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(inputLocked) return;
				// With useHtmlConfig the title opens the HTML config page. Otherwise it selects
				// code 6, which the main menu switch handles as the settings dialog.
				if(useHtmlConfig)
				{
					showHelpPage("config_page.html");
				}
				else
				{
					selectMenuItem(6);
				}
			}
		});

		titleView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v1)
			{
				hapticFeedback();

				// titlePressed is cleared here because a long press consumes the gesture.
				// Returning true keeps the plain click from firing as well. Code 7 matches the
				// title-menu case of the main menu switch.
				titlePressed = false;
				updateTitle();
				if(inputLocked) return true;

				if(useHtmlConfig) return true;

				selectMenuItem(7);

				return true;
			}
		});

		sensorsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mainMenu.showAt(1, -1, R.style.custom_dialog_theme);
			}
		});

		sensorsButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v1)
			{
				// The long press always returns true, but it opens the developer menu only in
				// builds with uploadEnabled.
				if(sTracksRoot.uploadEnabled)
				{
					hapticFeedback();
					showDeveloperMenu();
				}

				return true;
			}
		});

		// The local version is passed as buildNumber × 0.001, so build 1795 becomes 1.795. The
		// preferences file named below is the same one that initLayout reads the layout from.
		updater = new UpdateChecker(this, dataDir, "stracks", "sTracks", buildNumber * 0.001f)
		{
			@Override
			public void onError(String error)
			{
				showToast("Update Error: " + error);
			}

			@Override
			public void onLog(String aa)
			{
				sTracksInit.this.log(aa);
			}
		};

		// Builds with uploadEnabled check the developer update URL under their own app name. All
		// others use the release URL.
		if (sTracksRoot.uploadEnabled)
		{
			updater.setUrl(develUpdateUrl);
			updater.setAppName("stracks_devel");
		}
		else
		{
			updater.setUrl(updateUrl);
			updater.setAppName("stracks");
		}

		updater.setVersionName(appVersionName);
		updater.setPrefsFile("sTracksPrefsFile");

		resultHelper = new ResultHelper(this)
		{
		};

		assets.copyAsset("Release-Notes.txt", releaseNotesFile);

		Typeface tfx = Typeface.MONOSPACE;
		assets.loadTypeface("Roboto-Regular.ttf");

		// The fixed string is only a fallback. If getDefaultUserAgent throws, it stays as the user
		// agent handed to the map view in initLayout.
		userAgent = "Mozilla/5.0 (Linux; Android 11; Pixel 3a Build/RQ2A.210305.006; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/89.0.4389.105 Mobile Safari/537.36";

		try
		{
			userAgent = WebSettings.getDefaultUserAgent(this);
		}
		catch (Exception e10)
		{
		}

		log("");
		log("user agent: " + userAgent);

		log("");
		log("Manifest Permissions");
		try
		{
			pi = pm.getPackageInfo(appPackage, PackageManager.GET_PERMISSIONS);
			String[] permissionList = pi.requestedPermissions;
			if (permissionList != null)
			{
				// Only android.permission entries are logged, with the prefix stripped, so
				// android.permission.INTERNET is logged as INTERNET. Seeing INSTALL_PACKAGES sets
				// canInstallPackages.
				for (String permi : permissionList)
				{
					if (!permi.startsWith("android.permission.")) continue;
					String perm = permi.replace("android.permission.", "");
					log(perm);

					if (perm.equals("INSTALL_PACKAGES"))
					{
						canInstallPackages = true;
					}
				}
			}
		}
		catch (Exception e10k)
		{
		}

		log("");
		if (canInstallPackages)
		{
			log("INSTALL_PACKAGES = YES");
		}
		else
		{
			log("INSTALL_PACKAGES = NO");
		}

		log("");
		if (permissionManager.isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			log("WRITE_EXTERNAL_STORAGE: YES");
		}
		else
		{
			log("WRITE_EXTERNAL_STORAGE: NO");
		}

		log("");
		logFolder("program_folder", dataDir);

		String ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		log("");
		log("developer mode = " + sTracksRoot.uploadEnabled);

		log("");
		log("ANDROID     " + Build.VERSION.RELEASE);
		log("SDK         " + Build.VERSION.SDK_INT);

		log("BOARD       " + Build.BOARD);
		log("BRAND       " + Build.BRAND);
		log("DEVICE      " + Build.DEVICE);
		log("DISPLAY     " + Build.DISPLAY);
		log("ID          " + Build.ID);
		deviceModel = Build.MODEL;
		log("MODEL       " + deviceModel);
		String product = Build.PRODUCT;
		log("PRODUCT     " + product);
		log("TAGS        " + Build.TAGS);
		log("TIME        " + Build.TIME);
		log("");
		log("ANDROID_ID  " + ANDROID_ID);

		log("");
		log("saved state =  " + savedState);

		log("");
		log(format("Display Width  %4d px / %3.0f dp", displayWidthPx, displayWidthDp));
		log(format("Display Height %4d px / %3.0f dp", displayHeightPx, displayHeightDp));
		log(format("Real    Height %4d px / %3.0f dp", realHeightPx, realHeightDp));

		log("");
		log(format("fontScale = %.2f", getResources().getConfiguration().fontScale));

		Runtime rt = Runtime.getRuntime();
		// Byte counts are divided by 1048576 (2^20) to give MB. maxMemoryMb is used again in
		// initLayout: below 32 MB the map overlay gets a track point limit of 0.
		maxMemoryMb = rt.maxMemory() / 1048576f;
		log("");
		log(format("Max  Memory: %5.2f MB", maxMemoryMb));
		log(format("Free Memory: %5.2f MB", rt.freeMemory() / 1048576f));

		log("");
		log("Free Space");
		File rootFolder = Environment.getDataDirectory();
		// Total and free bytes are block size × block count. For example, 4096-byte blocks ×
		// 1,000,000 blocks gives 4,096,000,000 bytes, logged as about 3906 MB.
		StatFs f1 = new StatFs(rootFolder.getPath());
		long blocksTotal = f1.getBlockCountLong();
		internalTotal = f1.getBlockSizeLong() * blocksTotal;
		long blocksAvailable = f1.getAvailableBlocksLong();
		internalFree = f1.getBlockSizeLong() * blocksAvailable;
		f1 = new StatFs(Environment.getExternalStorageDirectory().getPath());
		blocksTotal = f1.getBlockCountLong();
		externalTotal = f1.getBlockSizeLong() * blocksTotal;
		blocksAvailable = f1.getAvailableBlocksLong();
		externalFree = f1.getBlockSizeLong() * blocksAvailable;
		log(format("internal:  %.0f / %.0f MB", internalFree / 1048576f, internalTotal / 1048576f));
		log(format("external:  %.0f / %.0f MB", externalFree / 1048576f, externalTotal / 1048576f));
		log("");

		GregorianCalendar now = new GregorianCalendar();
		now.getTimeZone().getOffset(now.getTime().getTime());

		Locale DefLoc = Locale.getDefault();
		countryCode = DefLoc.getCountry();
		log("Locale Country Code: " + countryCode);
		languageCode = Locale.getDefault().getLanguage();
		log("Locale Language Code: " + languageCode);
		// A ready SIM overrides the locale country. getSimCountryIso returns a lower-case code
		// such as "us", which is why the imperial test below ignores case.
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager.getSimState() == TelephonyManager.SIM_STATE_READY)
		{
			countryCode = manager.getSimCountryIso();
			log("Simcard Country Code: " + countryCode);
		}
		// imperialUnits is 1 only for the country code US. initLayout then switches the chart axes
		// to miles and feet.
		imperialUnits = countryCode.equalsIgnoreCase("US") ? 1 : 0;

		isEmulator = product.equals("google_sdk") || product.equals("sdk");
		log("");
		log("EMULATOR = " + isEmulator);
		log("");

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		log("Sensors:");
		List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (int i = 0; i < deviceSensors.size(); i++)
		{
			log(format("Sensor-%02d: ", i) + deviceSensors.get(i).getName());
		}

		log("");
		barometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		Sensor mLight = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		// compassListener takes the heading directly from values[0] of its event. In viewMode 2
		// the map is rotated to that heading; it is not registered in this method.
		compassListener = new SensorEventListener()
		{
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}

			public void onSensorChanged(SensorEvent event)
			{
				// Get the angle around the z-axis rotated
				heading = event.values[0];
				if (compassView != null)
				{
					updateCompass();
				}
				if (viewMode == 2)
				{
					mapView.setRotation(heading);
				}
			}
		};

		SensorEventListener rotation_listener = new SensorEventListener()
		{
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}

			// In initActivity this listener is registered only on the light sensor. Its
			// accelerometer and magnetic branches act only on events of those sensor types.
			public void onSensorChanged(SensorEvent event)
			{
				if (event.sensor.getType() == Sensor.TYPE_LIGHT)
				{
					float light = event.values[0];
				}

				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				{
					for (int i = 0; i < 3; i++)
					{
						// Each axis is an exponential average with weight 0.5: new = 0.5 × old +
						// 0.5 × sample. For example, 0 followed by a reading of 10 gives 5, then
						// another 10 gives 7.5.
						accelValues[i] = accelValues[i] * 0.5f;
						accelValues[i] = accelValues[i] + event.values[i] * 0.5f;
					}
				}
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				{

					for (int i = 0; i < 3; i++)
					{
						magneticValues[i] = magneticValues[i] * 0.5f;
						magneticValues[i] = magneticValues[i] + event.values[i] * 0.5f;
					}

					float[] R = new float[9];
					SensorManager.getRotationMatrix(R, null, accelValues, magneticValues);
					float[] orientation = new float[3];
					SensorManager.getOrientation(R, orientation);

					// The heading is smoothed through its sine and cosine rather than in degrees
					// so that the wrap at 360 works. Averaging 350° and 10° directly gives 180°,
					// but the sines cancel and the cosines agree, so atan2 yields 0°.
					headingSin = headingSin * 0.5;
					headingSin = headingSin + Math.sin(orientation[0]) * 0.5;
					headingCos = headingCos * 0.5;
					headingCos = headingCos + Math.cos(orientation[0]) * 0.5;
					float bearings = (float)Math.toDegrees(Math.atan2(headingSin, headingCos));

					// atan2 returns −180..180 degrees. Negative results are moved into 0..360, so
					// −30 becomes 330.
					if (bearings < 0)
					{
						bearings = bearings + 360;
					}
					heading = bearings;
					if (compassView != null)
					{
						updateCompass();
					}
					if (viewMode == 2)
					{
						mapView.setRotation(heading);
					}
				}
			}
		};

		if (mLight != null)
		{
			sensorManager.registerListener(rotation_listener, mLight, SensorManager.SENSOR_DELAY_NORMAL);
			lightListener = rotation_listener;
		}

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(null, ifilter);

		bluetoothAdapter = null;
		// The Bluetooth adapter is looked up only when the device reports Bluetooth LE. Otherwise
		// bluetoothAdapter stays null and a toast says so.
		if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			BluetoothManager bta_manager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
			if (bta_manager != null)
			{
				bluetoothAdapter = bta_manager.getAdapter();
			}
		}

		if (bluetoothAdapter == null)
		{
			showToast("Bluetooth not supported.");
		}

		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		initAudio();

		// The stored tokens are loaded into the client created above before any refresh. A refresh
		// is attempted only when an access token is stored, and its outcome arrives through
		// onTokenRefresh.
		stravaClient.setAccessToken(stravaAccessToken);
		stravaClient.setRefreshToken(stravaRefreshToken);
		stravaClient.setExpiresAt(stravaExpiresAt);
		if (!stravaAccessToken.equals(""))
		{
			stravaClient.refreshToken();
		}

		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{

			final GnssStatus.Callback gnss_status_callback = new GnssStatus.Callback()
			{
				@Override
				public void onFirstFix(int ttffMillis)
				{
					log("");
					log(format("GPS_EVENT: first fix (%d msec)", ttffMillis));
				}

				@Override
				public void onSatelliteStatusChanged(GnssStatus status)
				{
					// Satellites with a C/N0 below 1.4 dB-Hz are skipped. The kept ones are packed
					// from index 0 with no gaps, so satelliteCount tells how many sat* entries are
					// valid.
					satellitesUsed = 0;
					int valid_satellites = 0;

					int NumSatellite = status.getSatelliteCount();
					// At most maxSatellites raw entries are examined, so the sat* arrays must hold
					// at least maxSatellites elements.
					if (NumSatellite > maxSatellites) NumSatellite = maxSatellites;

					for (int i1 = 0; i1 < NumSatellite; i1++)
					{
						float snr = status.getCn0DbHz(i1);
						if (snr < 1.4f)
						{
							continue;
						}
						if (status.usedInFix(i1))
						{
							satellitesUsed++;
						}
						satConstellation[valid_satellites] = status.getConstellationType(i1);
						satSnr[valid_satellites] = status.getCn0DbHz(i1);
						satSvid[valid_satellites] = status.getSvid(i1);
						satAzimuth[valid_satellites] = status.getAzimuthDegrees(i1);
						satElevation[valid_satellites] = status.getElevationDegrees(i1);
						satUsedInFix[valid_satellites] = status.usedInFix(i1);
						satAlmanac[valid_satellites] = status.hasAlmanacData(i1);
						satEphemeris[valid_satellites] = status.hasEphemerisData(i1);
						valid_satellites++;
					}
					satelliteCount = valid_satellites;
				}

				@Override
				public void onStarted()
				{
					log("");
					log("GPS_EVENT: started");
				}

				@Override
				public void onStopped()
				{
					log("");
					log("GPS_EVENT: stopped");
				}
			};

			locationManager.registerGnssStatusCallback(gnss_status_callback);
			gnssStatusCallback = gnss_status_callback;
		}
		else
		{

			GpsStatus.Listener gps_status_listener = new GpsStatus.Listener()
			{
				@Override
				public void onGpsStatusChanged(int event)
				{
					switch (event)
					{
						case GpsStatus.GPS_EVENT_FIRST_FIX:
							log("GPS_EVENT: first fix");
							break;
						case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
						{
							// The legacy path re-reads the full status on every satellite event
							// and applies the same 1.4 SNR cut and maxSatellites limit as the GNSS
							// callback.
							GpsStatus status = locationManager.getGpsStatus(null);
							status.getMaxSatellites();
							status.getTimeToFirstFix();
							Iterable<GpsSatellite> sats_in_view = status.getSatellites();
							Iterator<GpsSatellite> satellitelist = sats_in_view.iterator();
							int i1 = 0;
							satelliteCount = 0;
							satellitesUsed = 0;

							while (satellitelist.hasNext())
							{
								GpsSatellite gpssatellite = satellitelist.next();
								if (gpssatellite.getSnr() < 1.4f)
								{
									continue;
								}

								if (gpssatellite.usedInFix())
								{
									satellitesUsed++;
								}

								// The constellation is inferred from the PRN range: up to 32 is
								// GPS, up to 96 is GLONASS, and anything above is BeiDou. For
								// example, PRN 70 is filed as GLONASS.
								if (gpssatellite.getPrn() <= 32)
								{
									satConstellation[i1] = GnssStatus.CONSTELLATION_GPS;
								}
								else if (gpssatellite.getPrn() <= 96)
								{
									satConstellation[i1] = GnssStatus.CONSTELLATION_GLONASS;
								}
								else
								{
									satConstellation[i1] = GnssStatus.CONSTELLATION_BEIDOU;
								}

								satSnr[i1] = gpssatellite.getSnr();
								satSvid[i1] = gpssatellite.getPrn();
								satAzimuth[i1] = gpssatellite.getAzimuth();
								satElevation[i1] = gpssatellite.getElevation();
								satUsedInFix[i1] = gpssatellite.usedInFix();
								satAlmanac[i1] = gpssatellite.hasAlmanac();
								satEphemeris[i1] = gpssatellite.hasEphemeris();
								i1++;
								if (i1 == maxSatellites) break;
							}
							satelliteCount = i1;
						}
						break;
						case GpsStatus.GPS_EVENT_STARTED:
							log("GPS_EVENT: started");
							break;
						case GpsStatus.GPS_EVENT_STOPPED:
							log("GPS_EVENT: stopped");
							break;
					}
				}
			};

			locationManager.addGpsStatusListener(gps_status_listener);
			gpsStatusListener = gps_status_listener;
		}

		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				// While a track is being resumed, every broadcast is ignored, including
				// trackpoints and device messages.
				if (resuming) return;

				String cmd;

				String action = intent.getAction();

				if (action.equals("sTracks_Provider_Track_Cmd"))
				{
					cmd = intent.getStringExtra("value");
					// Only the value "start" is acted on, and it starts a track.
					if (cmd != null && cmd.equals("start")) startTrack();
					return;
				}

				if (action.equals("STRACKS_UPDATE_DEVICE_MESSAGE"))
				{
					// Device messages carry four string extras: device picks the branch below, and
					// name, msg and val are read by each branch.
					String device = intent.getStringExtra("device");
					String name = intent.getStringExtra("name");
					String msg = intent.getStringExtra("msg");
					String val = intent.getStringExtra("val");

					log("");
					log("UPDATE_DEVICE_MESSAGE");
					log("device: " + device);
					log("name:   " + name);
					log("msg:    " + msg);
					log("value:  " + val);
					log("");

					if (device.equals("network"))
					{
						if (val.equals("wifi"))
						{
							msg.equals("available");
						}
						else if (val.equals("mobile"))
						{
							msg.equals("available");
						}
					}

					else if (device.equals("gps"))
					{
						// gpsAvailable is true only when msg is exactly "available".
						gpsAvailable = msg.equals("available");
					}

					else if (device.equals("bt_log"))
					{
						File logfile = new File(name);
						showLogFile(logfile, true);
					}

					else if (device.equals("bt_hrate"))
					{
						// status: connected
						if (msg.equals("connected"))
						{
							// Bluetooth sensor states: 0 disconnected, 1 connected or unavailable,
							// 2 available. Only "connected" stores the name and address and saves
							// the settings.
							btHrState = 1;
							btHrName = name;
							btHrLastName = name;
							btHrAddress = val;
							saveSettings(true);
						}
						if (msg.equals("available"))
						{
							btHrState = 2;
						}
						if (msg.equals("unavailable"))
						{
							btHrState = 1;
						}
						if (msg.equals("disconnected"))
						{
							btHrState = 0;
							btHrName = "";
						}
					}
					else if (device.equals("bt_power"))
					{
						// status: connected
						if (msg.equals("connected"))
						{
							btPwrState = 1;
							btPwrName = name;
							btPwrLastName = name;
							btPwrAddress = val;
							saveSettings(true);
						}
						if (msg.equals("available"))
						{
							btPwrState = 2;
						}
						if (msg.equals("unavailable"))
						{
							btPwrState = 1;
						}
						if (msg.equals("disconnected"))
						{
							btPwrState = 0;
							btPwrName = "";
						}
					}
					else if (device.equals("bt_cadence"))
					{

						// status: connected
						if (msg.equals("connected"))
						{
							// Unlike heart rate and power, cadence and temperature keep no last
							// name, and their name is not cleared on disconnect.
							btCadState = 1;
							btCadName = name;
							btCadAddress = val;
							saveSettings(true);
						}

						if (msg.equals("available"))
						{
							btCadState = 2;
						}
						if (msg.equals("unavailable"))
						{
							btCadState = 1;
						}
						if (msg.equals("disconnected"))
						{
							btCadState = 0;
						}
					}

					else if (device.equals("bt_temperature"))
					{

						// status: connected
						if (msg.equals("connected"))
						{
							btTempState = 1;
							btTempName = name;
							btTempAddress = val;
							saveSettings(true);
						}

						if (msg.equals("available"))
						{
							btTempState = 2;
						}
						if (msg.equals("unavailable"))
						{
							btTempState = 1;
						}
						if (msg.equals("disconnected"))
						{
							btTempState = 0;
						}
					}
					else if (device.equals("ant_hrate"))
					{
						// ANT states: 0 stopped or disconnected, 1 scanning, 2 connected. A
						// "stopped" message clears the found-device list. When its reason is a
						// missing dependency or adapter, it turns ANT off app-wide through
						// antAvailable.
						if (msg.equals("stopped"))
						{
							antHrConnected = "";
							antHrDevices.clear();
							antHrState = 0;
							if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED"))
							{
								antAvailable = 0;
								log("hr: ant_available = 0");
							}
						}
						if (msg.equals("scanning"))
						{
							antHrConnected = "";
							antHrDevices.clear();
							antHrState = 1;
						}
						if (msg.equals("device"))
						{
							antHrDevices.add(name);
							if (!antHrDeviceName.equals(name))
							{
								// The post-increment makes the toast appear only for the first new
								// device, while newAntDevices is still 0. Every later device just
								// raises the count.
								if (newAntDevices++ == 0)
								{
									showToast("New ANT+ Devices");
								}
							}
						}
						// On connect the device becomes the preferred device name and the settings
						// are saved. The device list gets the name if no scan result filled it.
						if (msg.equals("connected"))
						{
							antHrState = 2;
							antHrConnected = name;
							antHrDeviceName = name;
							antHrStatus = val;
							saveSettings(true);
							if (antHrDevices.isEmpty()) antHrDevices.add(name);
						}
						// "stopped" also passes this test, so a stop both clears the device list
						// above and resets the connection here.
						if (msg.equals("disconnected") || msg.equals("stopped"))
						{
							antHrConnected = "";
							antHrState = 0;
						}
						if (msg.equals("state"))
						{
							antHrStatus = val;
						}
						if (msg.equals("battery"))
						{
							antHrBattery = val;
						}
						// Each ANT branch ends by refreshing its row, whatever message arrived.
						updateAntHeartrateStatus();
					}
					else if (device.equals("ant_power"))
					{
						if (msg.equals("stopped"))
						{
							antPwrConnected = "";
							antPwrDevices.clear();
							antPwrState = 0;
							if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED"))
							{
								antAvailable = 0;
								log("pwr: ant_available = 0");
							}
						}
						if (msg.equals("scanning"))
						{
							antPwrDevices.clear();
							antPwrConnected = "";
							antPwrState = 1;
						}
						if (msg.equals("device"))
						{
							antPwrDevices.add(name);
							if (!antPwrDeviceName.equals(name))
							{
								if (newAntDevices++ == 0)
								{
									showToast("New ANT+ Devices");
								}
							}
						}

						if (msg.equals("connected"))
						{
							antPwrState = 2;
							antPwrConnected = name;
							antPwrDeviceName = name;
							antPwrStatus = val;
							saveSettings(true);
							if (antPwrDevices.isEmpty()) antPwrDevices.add(name);
						}
						if (msg.equals("disconnected") || msg.equals("stopped"))
						{
							antPwrConnected = "";
							antPwrState = 0;
						}
						if (msg.equals("battery"))
						{
							antPwrBattery = val;
						}
						if (msg.equals("calibration"))
						{
							showToast("Manual Calibration: " + val);
						}
						if (msg.equals("auto_zero_on"))
						{
							showToast("Auto Zero On: " + val);
						}
						if (msg.equals("auto_zero_off"))
						{
							showToast("Auto Zero Off: " + val);
						}
						if (msg.equals("state"))
						{
							antPwrStatus = val;
						}
						updateAntPowerStatus();
					}
					else if (device.equals("ant_cadence"))
					{
						if (msg.equals("stopped"))
						{
							antCadConnected = "";
							antCadDevices.clear();
							antCadState = 0;
							if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED"))
							{
								antAvailable = 0;
								log("cad: ant_available = 0");
							}
						}
						if (msg.equals("scanning"))
						{
							antCadConnected = "";
							antCadDevices.clear();
							antCadState = 1;
						}
						if (msg.equals("device"))
						{
							antCadDevices.add(name);
							if (!antCadDeviceName.equals(name))
							{
								if (newAntDevices++ == 0)
								{
									showToast("New ANT+ Devices");
								}
							}
						}

						if (msg.equals("connected"))
						{
							antCadState = 2;
							antCadConnected = name;
							antCadDeviceName = name;
							antCadStatus = val;
							saveSettings(true);
							if (antCadDevices.isEmpty()) antCadDevices.add(name);
						}
						if (msg.equals("disconnected") || msg.equals("stopped"))
						{
							antCadConnected = "";
							antCadState = 0;
						}
						if (msg.equals("state"))
						{
							antCadStatus = val;
						}
						if (msg.equals("battery"))
						{
							antCadBattery = val;
						}
						updateAntCadenceStatus();
					}
					else if (device.equals("ant_temperature"))
					{
						if (msg.equals("stopped"))
						{
							antTempConnected = "";
							antTempDevices.clear();
							antTempState = 0;
							if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED"))
							{
								antAvailable = 0;
								log("temp: ant_available = 0");
							}
						}
						if (msg.equals("scanning"))
						{
							antTempConnected = "";
							antTempDevices.clear();
							antTempState = 1;
						}
						if (msg.equals("device"))
						{
							antTempDevices.add(name);
							if (!antTempDeviceName.equals(name))
							{
								if (newAntDevices++ == 0)
								{
									showToast("New ANT+ Devices");
								}
							}
						}
						if (msg.equals("connected"))
						{
							antTempState = 2;
							antTempConnected = name;
							antTempDeviceName = name;
							antTempStatus = val;
							saveSettings(true);
							if (antTempDevices.isEmpty()) antTempDevices.add(name);
						}
						if (msg.equals("disconnected") || msg.equals("stopped"))
						{
							antTempConnected = "";
							antTempState = 0;
						}
						if (msg.equals("state"))
						{
							antTempStatus = val;
						}
						if (msg.equals("battery"))
						{
							antTempBattery = val;
						}
						updateAntTemperatureStatus();
					}
				}

				else if (action.equals("STRACKS_UPDATE_TRACKPOINT"))
				{
					// Trackpoint extras default to 0. Accuracy defaults to −1, and the altitude
					// and distance extras below default to −9999, which marks "not sent".
					long time = intent.getLongExtra("time", 0);
					double lon = intent.getDoubleExtra("lon", 0);
					double lat = intent.getDoubleExtra("lat", 0);
					double alt = intent.getDoubleExtra("alt", 0);
					float dst = intent.getFloatExtra("dst", 0);
					float spd = intent.getFloatExtra("spd", 0);
					float acc = intent.getFloatExtra("acc", -1f);

					courseLon = intent.getDoubleExtra("crs_lon", 0);
					courseLat = intent.getDoubleExtra("crs_lat", 0);
					courseDistance = intent.getDoubleExtra("crs_dst", 0);
					courseAscent = intent.getDoubleExtra("crs_asc", 0);
					// The remaining values are course totals minus progress. For example, a 50 km
					// course with 12.5 km done leaves 37.5 km.
					courseRemaining = courseLength - courseDistance;
					courseAscentRemaining = courseTotalAscent - courseAscent;
					courseClosestDistance = intent.getDoubleExtra("crs_closest_dst", -9999);
					// The course point is used only when a current location exists and the service
					// sent non-zero coordinates. Otherwise the overlay gets null.
					if (currentLocation != null && courseLon != 0 && courseLat != 0)
					{
						courseLocation = new Location("GPS");
						courseLocation.setLatitude(courseLat);
						courseLocation.setLongitude(courseLon);
					}
					else
					{
						courseLocation = null;
					}
					if (mapOverlay != null) mapOverlay.setCourseLocation(courseLocation);

					pressure = intent.getFloatExtra("prs", 0);
					pressureNN = intent.getFloatExtra("prsnn", 0);
					int pcali = intent.getIntExtra("cali", 0);
					// The service counts calibrations. A count higher than the last one seen
					// triggers one recalibration of the overlay at the current location.
					if (pcali > calibrationCount)
					{
						calibrationCount = pcali;
						if (currentLocation != null)
						{
							mapOverlay.recalibrate(currentLocation);
						}
					}

					double gps_alt = intent.getDoubleExtra("gps_alt", -9999);
					double srtm3_alt = intent.getDoubleExtra("srtm3_alt", -9999);
					double srtm3_dist = intent.getDoubleExtra("srtm3_dist", -9999);
					double dst_home = intent.getDoubleExtra("home_dist", -9999);
					double baro_alt = intent.getDoubleExtra("baro_alt", -9999);
					float wsped = intent.getFloatExtra("speed", 0);
					float wcrot = intent.getFloatExtra("heading", 0);

					float temp = intent.getFloatExtra("temp", -100);
					// −100 means no temperature was sent. minTemperature at −100 counts as no
					// minimum yet, so the first reading sets it.
					if (temp > -100)
					{
						temperature = temp;
						if (temp > maxTemperature) maxTemperature = temp;
						if (temp < minTemperature || minTemperature == -100) minTemperature = temp;
					}

					int hrt = intent.getIntExtra("hrt", 0);
					// A missing heart rate extra reads as 0 and is stored like a reading. A
					// minimum of 0 counts as unset, so the next reading replaces it.
					if (hrt >= 0)
					{
						heartRate = hrt;
						if (hrt > maxHeartRate) maxHeartRate = hrt;
						if (hrt < minHeartRate || minHeartRate == 0) minHeartRate = hrt;
					}

					hrvTime = intent.getIntExtra("hrvt", 0);
					artefacts = intent.getIntExtra("artefacts", 0);

					float hrr = intent.getFloatExtra("hrr", 0);
					if (hrr >= 0)
					{
						heartrateReserve = hrr;
						if (hrr > maxHeartrateReserve) maxHeartrateReserve = hrr;
						if (hrr < minHeartrateReserve || minHeartrateReserve == 0) minHeartrateReserve = hrr;
					}

					sdnn = intent.getFloatExtra("sdnn", 0);
					float rmssd_value = intent.getFloatExtra("rmssd", 0);
					if (rmssd_value >= 0)
					{
						rmssd = rmssd_value;
						if (rmssd_value > 0)
						{
							// The score is ln(RMSSD) × 15.384615. For example, RMSSD 40 gives ln
							// 40 ≈ 3.689 and a score of about 56.8. An RMSSD of 0 gives lnRmssd 0
							// and score 0.
							lnRmssd = (float)Math.log(rmssd_value);
						}
						else
						{
							lnRmssd = 0;
						}

						hrvScore = lnRmssd * 15.384615f;

						if (rmssd_value > maxRmssd) maxRmssd = rmssd_value;

						if (rmssd_value < minRmssd || minRmssd == 0) minRmssd = rmssd_value;
					}

					pnn50 = intent.getFloatExtra("pnn50", 0);
					power = intent.getIntExtra("pwr", 0);
					if (power > maxPower) maxPower = power;

					torque = intent.getFloatExtra("trq", 0);
					cadence = intent.getFloatExtra("cad", 0);
					if (cadence > maxCadence) maxCadence = cadence;

					wheelSpeed = intent.getFloatExtra("wheel_spd", 0);

					wheelDistance = intent.getFloatExtra("wheel_dst", 0);

					// The trackpoint becomes a Location stamped with the service's time, speed and
					// accuracy. updateLocation receives it together with every altitude source and
					// the home distance.
					Location newLocation = new Location("GPS");
					newLocation.setTime(time);
					newLocation.setLongitude(lon);
					newLocation.setLatitude(lat);
					newLocation.setAltitude(alt);
					newLocation.setSpeed(spd);
					newLocation.setAccuracy(acc);
					updateLocation(newLocation, gps_alt, srtm3_alt, baro_alt, srtm3_dist, dst_home, dst, wsped, wcrot);

					if (resuming)
					{
						log("TRACK LOADING: NO TIMER ACTION");
					}
					else
					{
						// The timer tick uses the trackpoint's own time, so timing follows the
						// service's clock rather than a local timer.
						onTimerTick(time);
					}

					int current_lap = intent.getIntExtra("lap", -1);
					// A trackpoint that carries a new auto-lap count of the service starts a lap, once
					// the point itself is counted (a time or distance lap starts at its whole step).
					if (current_lap != -1 && current_lap != currentLap)
					{
						currentLap = current_lap;
						newLap(lapMode);
					}
					return;
				}

				else if (action.equals("STRACKS_SERVICE_STOP_SELF"))
				{
					// The dialog closes itself after 3000 ms through a one-shot Timer. Here "this"
					// is the BroadcastReceiver, not the activity.
					CustomDialogFragment dialog = new CustomDialogFragment(sTracksInit.this, "sTracks Free");
					dialog.setMessage("Time limit reached " + System.currentTimeMillis());
					dialog.setRightButton("OK", null);
					dialog.show();

					Timer aTimer = new Timer();
					aTimer.schedule(new DialogDismissTask(this, dialog, aTimer), 3000);
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("STRACKS_UPDATE_DEVICE_MESSAGE");
		intentFilter.addAction("STRACKS_UPDATE_TRACKPOINT");
		intentFilter.addAction("STRACKS_SERVICE_STOP_SELF");
		intentFilter.addAction("sTracks_Provider_Track_Cmd");
		// On API 33 and above the receiver is registered unexported directly through the platform
		// call.
		if (Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			// Below API 33 the receiver is kept to this app by the permission that the manifest
			// declares for it.
			ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}

		String provider = "gps";

		Location last_gps_location = locationManager.getLastKnownLocation("gps");
		Location last_net_location = locationManager.getLastKnownLocation("network");
		// A provider with no last fix counts as time 0. The network fix wins only when it is
		// strictly newer, so a tie keeps the GPS fix.
		long last_net_time = 0;
		if (last_net_location != null)
		{
			last_net_time = last_net_location.getTime();
		}
		long last_gps_time = 0;
		if (last_gps_location != null)
		{
			last_gps_time = last_gps_location.getTime();
		}

		lastKnownLocation = last_gps_location;
		if (last_net_time > last_gps_time)
		{
			lastKnownLocation = last_net_location;
			provider = "net";
		}

		log("");
		if (lastKnownLocation == null)
		{
			log("Last Known Location: null");
		}
		else
		{
			log("Last Known Location: " + provider);
			log(format("%.6f / %.6f / %3.0f acc: %.0f", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), lastKnownLocation.getAltitude(), lastKnownLocation.getAccuracy()));
		}
	}

	public void initLayout()
	{
		log("");
		log("ACTIVITY START");
		log(format("elapsed time: %d msec", elapsedTime()));

		getWindow();

		log("");
		log("layout_init ");

		log("");

		// The status bar height comes from the first non-zero source in this order: content view
		// top, visible frame top, system dimension resource. A fullscreen system UI flag forces it
		// to 0.
		statusBarHeight = 0;

		Window win = getWindow();
		int contentViewTop = win.findViewById(Window.ID_ANDROID_CONTENT).getTop();

		int resource_height = 0;
		log("contentViewTop:    " + contentViewTop);
		Rect frameRect = new Rect();
		win.getDecorView().getWindowVisibleDisplayFrame(frameRect);
		log("frameRect.top:     " + frameRect.top);
		Resources res1 = getResources();
		int status_bar_id = res1.getIdentifier("status_bar_height", "dimen", "android");
		if (status_bar_id > ZERO)
		{
			resource_height = res1.getDimensionPixelSize(status_bar_id);
		}
		log("resource_height:   " + resource_height);
		if (statusBarHeight == 0) statusBarHeight = contentViewTop;
		if (statusBarHeight == 0) statusBarHeight = frameRect.top;
		if (statusBarHeight == 0) statusBarHeight = resource_height;
		if ((contentView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
		{
			statusBarHeight = 0;
		}

		log("status_bar_height: " + statusBarHeight);

		log("");
		log("title_height: dip = " + titleHeight);

		log("title_height: pix = " + dpToPx(titleHeight));

		// The top margin is status bar plus title bar in pixels. For example, 63 px plus a 40 dp
		// title at a density where dpToPx(40) is 105 gives 168.
		screenMarginTop = statusBarHeight;
		screenMarginTop = screenMarginTop + dpToPx(titleHeight);
		log("screen_margin_top: " + screenMarginTop);

		btIcon.setVisibility(View.GONE);
		btPowerIcon.setVisibility(View.GONE);
		btSignalIcon.setVisibility(View.GONE);
		btBatteryIcon.setVisibility(View.GONE);
		antLogoIcon.setVisibility(View.GONE);

		// Pages 0–2 are empty layouts. Page 3 holds the map and progress panel. Page 4, inflated
		// from page_graph_speed, becomes the bar chart page. Pages 5–8 reuse one graph layout for
		// height, heart rate, power and speed.
		views[0] = new LinearLayout(this);
		views[1] = new LinearLayout(this);
		views[2] = new LinearLayout(this);
		views[3] = inflater.inflate(R.layout.page_speed, null);
		views[4] = inflater.inflate(R.layout.page_graph_speed, null);
		views[5] = inflater.inflate(R.layout.page_graph_height, null);
		views[6] = inflater.inflate(R.layout.page_graph_height, null);
		views[7] = inflater.inflate(R.layout.page_graph_height, null);
		views[8] = inflater.inflate(R.layout.page_graph_height, null);

		mapLayout = (RelativeLayout)((LinearLayout)views[3]).findViewById(R.id.border_progress);
		ProgressBar progress = (ProgressBar)mapLayout.findViewById(R.id.progressBarDistance);

		progressText = (TextView)mapLayout.findViewById(R.id.text_progress);
		progressText.setOnTouchListener(new ProgressTouchListener(this));
		progressText.setOnClickListener(new ProgressClickListener(this));

		goalsText = (TextView)mapLayout.findViewById(R.id.text_goals);
		goalsText.setOnTouchListener(new GoalsTouchListener(this));
		goalsText.setOnClickListener(new GoalsClickListener(this));

		handIcon = (ImageView)mapLayout.findViewById(R.id.showHandIcon);
		handIcon.setOnTouchListener(new HandIconTouchListener(this));
		handIcon.setOnClickListener(new HandIconClickListener(this));

		barChartPage = (LinearLayout)views[4];
		heightPage = (LinearLayout)views[5];
		heartratePage = (LinearLayout)views[6];
		powerPage = (LinearLayout)views[7];
		speedPage = (LinearLayout)views[8];

		// Each line chart is the display width minus 30 dp.
		int graphics_width = displayWidthPx - dpToPx(30);
		altitudeChart = (LineChartView)heightPage.findViewById(R.id.height_data);
		altitudeChart.setContentDescription(heightLabel);
		heightTitle = (TextView)heightPage.findViewById(R.id.graph_title);
		heightTitle.setText(heightLabel);

		ImageButton GraphsButton = (ImageButton)heightPage.findViewById(R.id.graphs_button);
		GraphsButton.setOnClickListener(new GraphsClickListener(this));
		if(!sTracksRoot.uploadEnabled)
		{
			GraphsButton.setVisibility(View.GONE);
		}

		altitudeChart.getLayoutParams().width = graphics_width;

		ChartViewVerticalLabels c4_legend = (ChartViewVerticalLabels)heightPage.findViewById(R.id.vertical_legend);

		ImageButton zo1 = (ImageButton)heightPage.findViewById(R.id.Tool_ZoOut);
		zo1.setOnClickListener(new HeightZoomOutListener(this));

		ImageButton zi1 = (ImageButton)heightPage.findViewById(R.id.Tool_ZoIn);
		zi1.setOnClickListener(new HeightZoomInListener(this));

		// selectHeightSource runs before heightSource is copied into heightSeries below.
		selectHeightSource();

		altitudeChart.setLegendView(c4_legend);
		heightTitle.setText(heightLabel);
		altitudeChart.setMarginRatio(0.10f);
		altitudeChart.setGridColor(0xffaaaaaa);

		// Series indices follow the order added: 0 GPS, 1 SRTM3, 2 barometric, 3 course.
		// heightSource picks which of the first three is shown and filled, while the course series
		// 3 is always visible. The line width is width/240, so 1080 px gives 4.5.
		altitudeChart.addSeries("Elev-GPS", 0xffffff77, 0, displayWidthPx / 240.0f);
		altitudeChart.addSeries("Elev-SRTM3", 0xff5555ff, 0, displayWidthPx / 240.0f);
		altitudeChart.addSeries("Elev-Baro", 0xffff5555, 0, displayWidthPx / 240.0f);
		altitudeChart.addSeries("Elev-Course", 0xffffffff, 0x80ffffff, displayWidthPx / 240.0f);

		heightSeries = heightSource;

		altitudeChart.setSeriesVisible(heightSeries, true);
		altitudeChart.setSeriesVisible(3, true);
		altitudeChart.setSeriesFill(heightSource, 0x80ffffff);
		altitudeChart.setShowLegend(true);
		altitudeChart.setGrid(9, 100);
		altitudeChart.setUnit(11);

		if (imperialUnits == 1)
		{
			// For imperial units the distance axis is scaled by miles per kilometre and the height
			// axis by feet per metre.
			altitudeChart.setXFactor(0.621371192);
			altitudeChart.setYFactor(3.280839895);
		}

		speedChart = (LineChartView)speedPage.findViewById(R.id.height_data);
		speedChart.setContentDescription(speedLabel);
		speedTitle = (TextView)speedPage.findViewById(R.id.graph_title);
		speedTitle.setText(speedLabel);

		ImageButton GraphsButton1 = (ImageButton)speedPage.findViewById(R.id.graphs_button);
		if(!sTracksRoot.uploadEnabled)
		{
			GraphsButton1.setVisibility(View.GONE);
		}

		speedChart.getLayoutParams().width = graphics_width;

		ChartViewVerticalLabels e4_legend = (ChartViewVerticalLabels)speedPage.findViewById(R.id.vertical_legend);

		ImageButton zo6 = (ImageButton)speedPage.findViewById(R.id.Tool_ZoOut);
		zo6.setOnClickListener(new SpeedZoomOutListener(this));

		ImageButton zi6 = (ImageButton)speedPage.findViewById(R.id.Tool_ZoIn);
		zi6.setOnClickListener(new SpeedZoomInListener(this));

		speedChart.setLegendView(e4_legend);
		speedTitle.setText(speedLabel);
		speedChart.setMarginRatio(0.10f);
		speedChart.setGridColor(0xffaaaaaa);
		// The division is integer division before conversion to float, so 1080 px gives 3 and 1000
		// px gives 2. The average lines are drawn twice that width.
		float line_width = displayWidthPx / 360;
		speedChart.addSeries("Current Speed", 0xff2050f0, 0x80ffffff, line_width);
		speedChart.addSeries("Average Speed", 0xffffff00, 0, 2.0f * line_width);
		speedChart.setShowLegend(true);
		speedChart.setGrid(12, 5);
		speedChart.setUnit(12);
		// The speed axis starts fixed at 0–60. Imperial units convert both axes with the mile
		// factor.
		speedChart.setYRange(0, 60);

		if (imperialUnits == 1)
		{
			speedChart.setXFactor(0.621371192);
			speedChart.setYFactor(0.621371192);
		}


		heartChart = (LineChartView)heartratePage.findViewById(R.id.height_data);
		heartChart.setContentDescription(heartrateLabel);
		heartrateTitle = (TextView)heartratePage.findViewById(R.id.graph_title);
		heartrateTitle.setText(heartrateLabel);

		ImageButton GraphsButton2 = (ImageButton)heartratePage.findViewById(R.id.graphs_button);
		if(!sTracksRoot.uploadEnabled)
		{
			GraphsButton2.setVisibility(View.GONE);
		}

		heartChart.getLayoutParams().width = graphics_width;

		ChartViewVerticalLabels f4_legend = (ChartViewVerticalLabels)heartratePage.findViewById(R.id.vertical_legend);

		ImageButton zo7 = (ImageButton)heartratePage.findViewById(R.id.Tool_ZoOut);
		zo7.setOnClickListener(new HeartrateZoomOutListener(this));

		ImageButton zi7 = (ImageButton)heartratePage.findViewById(R.id.Tool_ZoIn);
		zi7.setOnClickListener(new HeartrateZoomInListener(this));

		heartChart.setLegendView(f4_legend);
		heartrateTitle.setText(heartrateLabel);
		heartChart.setMarginRatio(0.10f);
		heartChart.setGridColor(0xffaaaaaa);
		heartChart.addSeries("Current Heartrate", 0xff2050f0, 0x80ffffff, line_width);
		heartChart.addSeries("Average Heartrate", 0xffffff00, 0, 2.0f * line_width);
		heartChart.setGrid(12, 5);
		heartChart.setUnit(11);
		heartChart.setShowLegend(true);
		if (imperialUnits == 1)
		{
			heartChart.setXFactor(0.621371192);
			// Heart rate and power keep their Y values in imperial mode; only the distance axis
			// changes.
			heartChart.setYFactor(1.0);
		}

		powerChart = (LineChartView)powerPage.findViewById(R.id.height_data);
		powerChart.setContentDescription(powerLabel);

		TextView chart_title = (TextView)powerPage.findViewById(R.id.graph_title);
		chart_title.setText(powerLabel);

		ImageButton GraphsButton3 = (ImageButton)powerPage.findViewById(R.id.graphs_button);
		if(!sTracksRoot.uploadEnabled)
		{
			GraphsButton3.setVisibility(View.GONE);
		}

		powerChart.getLayoutParams().width = graphics_width;

		ChartViewVerticalLabels g4_legend = (ChartViewVerticalLabels)powerPage.findViewById(R.id.vertical_legend);

		ImageButton zo8 = (ImageButton)powerPage.findViewById(R.id.Tool_ZoOut);
		zo8.setOnClickListener(new PowerZoomOutListener(this));

		ImageButton zi8 = (ImageButton)powerPage.findViewById(R.id.Tool_ZoIn);
		zi8.setOnClickListener(new PowerZoomInListener(this));

		powerChart.setLegendView(g4_legend);
		chart_title.setText(powerLabel);
		powerChart.setMarginRatio(0.10f);
		powerChart.setGridColor(0xff888888);
		powerChart.addSeries("Current Power", 0xff2050f0, 0x80ffffff, line_width);
		powerChart.addSeries("Average Power", 0xffffff00, 0, 2.0f * line_width);
		powerChart.setYRange(0, 300);
		powerChart.setGrid(12, 50);
		powerChart.setUnit(11);
		powerChart.setShowLegend(true);
		if (imperialUnits == 1)
		{
			powerChart.setXFactor(0.621371192);
			powerChart.setYFactor(1.0);
		}

		barChartV = (BarChartView)barChartPage.findViewById(R.id.barChart_v);

		barHeaderLine1 = (TextView)barChartPage.findViewById(R.id.barChart_header_line1);
		barHeaderLine2 = (TextView)barChartPage.findViewById(R.id.barChart_header_line2);
		barHeaderLine1.setText(barChartTitle);
		barChartV.addSeries("Data", 0xffcc0077, 0, line_width);
		barChartV.setYRange(0, barChartMax);
		barChartV.setBarWidth(0.14f);
		barChartV.setMarginRatio(0.11f);
		barChartV.setGridColor(0xff888888);

		// One label slot per 5 units from barChartMax down to 0, with only every second slot
		// labelled. A barChartMax of 30 gives seven slots: 30, blank, 20, blank, 10, blank, 0.
		int legende_count = barChartMax / 5;
		for (int i1 = 0; i1 <= legende_count; i1++)
		{
			if (i1 % 2 == 0)
			{
				barChartV.addLabel(format("%d", barChartMax - i1 * 5));
			}
			else
			{
				barChartV.addLabel("");
			}
		}

		barChartS = (BarChartView)barChartPage.findViewById(R.id.barChart_s);
		barHeaderLine3 = (TextView)barChartPage.findViewById(R.id.barChart_header_line3);
		barHeaderLine4 = (TextView)barChartPage.findViewById(R.id.barChart_header_line4);
		barHeaderLine3.setText(barChartTitle);
		barHeaderLine3.setText(barChartTitle);
		barChartS.addSeries("Data", 0xffcc0077, 0, line_width);
		barChartS.setYRange(0, barChartMax);
		barChartS.setBarWidth(0.14f);
		barChartS.setMarginRatio(0.11f);
		barChartS.setGridColor(0xff888888);

		int legende_count1 = barChartMax / 5;
		for (int i1 = 0; i1 <= legende_count1; i1++)
		{
			if (i1 % 2 == 0)
			{
				barChartS.addLabel(format("%d", barChartMax - i1 * 5));
			}
			else
			{
				barChartS.addLabel("");
			}
		}

		barChartS.setOnClickListener(new BarChartClickListener(this));

		mapPanel = (LinearLayout)mapLayout.findViewById(R.id.map_panel);

		File maps_dir = mapsDir;

		// External map storage is used only when it is both chosen and present. Otherwise tiles
		// come from the internal maps folder.
		if (useExternalMaps)
		{
			if (extMapsDir != null)
			{
				maps_dir = extMapsDir;
			}
		}

		log("setup_map");
		log("maps_dir = " + maps_dir.getPath());

		mapView = new GestureHostView(this, this, mapStyle, maps_dir);
		setMapSource(mapStyle);

		mapView.setDebug(sTracksRoot.uploadEnabled);
		mapView.setUserAgent(userAgent);
		mapView.setOverlay(14);
		mapView.postInvalidate();

		// The map is centred on the last known fix when there is one. The overlay falls back to
		// the home location below.
		if (lastKnownLocation != null)
		{
			mapView.setCenter(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
		}

		mapPanel.addView(mapView, 0);

		mapOverlay = new MapOverlay(this, mapView);
		mapView.setOverlayManager(mapOverlay);

		setMapSource(mapStyle);

		if (lastKnownLocation != null)
		{
			mapOverlay.setPosition(lastKnownLocation, true);
		}
		else
		{
			mapOverlay.setPosition(homeLocation, true);
		}
		mapOverlay.setTrackLineWidth(trackLineWidth);
		// With less than 32 MB of heap the overlay gets a track point limit of 0 instead of
		// trackPointLimit.
		if (maxMemoryMb >= 32)
		{
			mapOverlay.setTrackPointLimit(trackPointLimit);
		}
		else
		{
			mapOverlay.setTrackPointLimit(0);
		}
		mapOverlay.setTrackColor(trackColor);
		mapOverlay.setCourseColor(courseColor);

		mapOverlay.setCourseWidth(courseWidth);
		mapOverlay.setShowScale(showScale);

		// Dark maps get yellow labels. All other maps use the configured labelColor.
		if (mapView.isDarkMap())
		{
			mapOverlay.setLabelColor(0xFFFFFF00);
		}
		else
		{
			mapOverlay.setLabelColor(labelColor);
		}

		mapOverlay.setPointColor(pointColor);
		mapOverlay.setShowAccuracy(showAccuracy);
		mapOverlay.setShowCompass(showCompass);

		mapOverlay.setHome(homeLocation);
		Bitmap trackerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sm_tracker_icon);
		mapOverlay.setTrackerIcon(trackerIcon);
		Bitmap pin_icon = BitmapFactory.decodeResource(getResources(), R.drawable.sm_pin_icon);
		mapOverlay.setPinIcon(pin_icon);

		// The button height is a ninth of the display height in dp. In multi-window mode it is
		// raised to 48 when below 48, or else to 58 when below 58, and it is always capped at 70.
		// For example, 640 dp gives 71, cut to 70.
		buttonHeight = (int)(displayHeightDp / 9);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			if (isInMultiWindowMode())
			{
				if (buttonHeight < 48)
				{
					buttonHeight = 48;
				}
				else if (buttonHeight < 58)
				{
					buttonHeight = 58;
				}
			}
		}
		if (buttonHeight > 70) buttonHeight = 70;

		// The text size is the button height divided by 2.5, at least 23. For example, 70 gives
		// 28, while a multi-window 48 gives 19, raised to 23.
		buttonTextSize = (int)(buttonHeight / 2.5f);
		if (buttonTextSize < 23) buttonTextSize = 23;
		log("button_height  = " + buttonHeight);
		log("button_text_sz  = " + buttonTextSize);

		button1 = (Button)findViewById(R.id.bottom_panel_button1);
		button1.setContentDescription("Button 1");
		button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
		button1.getLayoutParams().height = dpToPx(buttonHeight);
		button1.setOnClickListener(new Button1ClickListener(this));
		button1.setOnLongClickListener(new Button1LongClickListener(this));

		button2 = (Button)findViewById(R.id.bottom_panel_button2);
		button2.setContentDescription("Button 2");
		button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
		button2.getLayoutParams().height = dpToPx(buttonHeight);
		button2.setOnClickListener(new Button2ClickListener(this));
		button2.setOnLongClickListener(new LayoutLongClickListener(this));

		button3 = (Button)findViewById(R.id.bottom_panel_button3);
		button3.setContentDescription("Button 3");
		button3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
		button3.getLayoutParams().height = dpToPx(buttonHeight);
		button3.setOnClickListener(new LayoutIncrementClickListener(this));
		button3.setOnLongClickListener(new LayoutColorPickLongClickListener(this));

		// updateLayout runs once here, before the map buttons are set up, and again after the
		// saved layout is loaded.
		updateLayout();

		weatherButton = (ImageButton)mapLayout.findViewById(R.id.weather_button);
		Bitmap weather_bitmap = loadTintedBitmap(R.drawable.ic_weather_weather, 80, 80, 80, 1.0f);
		weatherButton.setImageBitmap(weather_bitmap);
		weatherButton.setContentDescription("Wetter");
		weatherButton.setOnClickListener(new ToggleClickListener(this));

		homeButton = (ImageButton)mapLayout.findViewById(R.id.home_button);
		homeButton.setContentDescription("Home");
		homeButton.setOnClickListener(new HomeClickListener(this));

		searchButton = (ImageButton)mapLayout.findViewById(R.id.search_button);
		searchButton.setContentDescription("Suche");
		searchButton.setOnClickListener(new LocationSearchClickListener(this));

		lockButton = (ImageButton)mapLayout.findViewById(R.id.lock_button);
		lockButton.setContentDescription("Lock");
		lockButton.setOnClickListener(new LockClickListener(this));

		modeButton = (ImageButton)mapLayout.findViewById(R.id.autozoom_button);
		modeButton.setContentDescription("Modus");
		modeButton.setOnClickListener(new ViewModeClickListener(this));

		menuButton = (ImageButton)mapLayout.findViewById(R.id.config_button);
		menuButton.setContentDescription("Menu");
		menuButton.setOnClickListener(new MenuClickListener(this));

		zoomOutButton = (ImageButton)mapLayout.findViewById(R.id.Tool_ZoOut);
		zoomOutButton.setContentDescription("Zoom Out");
		zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));

		zoomInButton = (ImageButton)mapLayout.findViewById(R.id.Tool_ZoIn);
		zoomInButton.setContentDescription("Zoom In");
		zoomInButton.setOnClickListener(new ZoomInClickListener(this));

		zoomFitButton = (ImageButton)mapLayout.findViewById(R.id.zoomfit_button);
		zoomFitButton.setContentDescription("Zoom Fit");
		zoomFitButton.setOnClickListener(new ZoomFitClickListener(this));

		initMapButtons();

		log("load layout");
		SharedPreferences settings = getSharedPreferences("sTracksPrefsFile", 0);

		dataFieldMargin = settings.getInt("data_field_margin", 0);
		dataFieldRadius = settings.getInt("data_field_radius", 0);
		dataFieldBorder = settings.getInt("data_field_border", defaultDataFieldBorder);

		// Page visibility is always read from the preferences. Field counts and background colours
		// are read only on fresh installs or upgrades from build 1670 on, so older upgrades keep
		// the defaults.
		for (int layout_number = 0; layout_number < views.length; layout_number++)
		{
			enabledTabs[layout_number] = settings.getBoolean("view_visible_" + layout_number, visibleTabs[layout_number]);
			log(format("view  %d  visible = %b", layout_number, enabledTabs[layout_number]));

			if (!isUpgrade || previousBuild >= 1670)
			{

				dataFieldCount[layout_number] = settings.getInt("data_fields_" + layout_number, tabModes[layout_number]);

				int data_bg_clr1 = settings.getInt("data_bg_clr1_" + layout_number, tabColorsDefault[layout_number][0]);
				int data_bg_clr2 = settings.getInt("data_bg_clr2_" + layout_number, tabColorsDefault[layout_number][1]);
				tabColors[layout_number][0] = data_bg_clr1;
				tabColors[layout_number][1] = data_bg_clr2;

			}
			// Each page has 12 field slots stored as field-page-slot. A missing or negative value
			// keeps the default id in buttonIds.
			for (int i2 = 0; i2 < 12; i2++)
			{
				int fi = settings.getInt(format("field-%d-%d", layout_number, i2), -1);
				if (fi < 0) continue;
				buttonIds[layout_number][i2] = fi;
			}
		}

		if (!isUpgrade || previousBuild >= 1690)
		{

			for (int button_num = 0; button_num < keyActions.length; button_num++)
			{
				int button_action = settings.getInt("button_action_" + button_num, -1);
				// Saved key actions are read only from build 1690 on. Values outside 0–16 are
				// skipped and keep the default.
				if (button_action < 0 || button_action >= 17) continue;
				keyActions[button_num] = button_action;
			}
		}

		if (isUpgrade && previousBuild < 1793)
		{

			// Upgrades from builds before 1793 force key 10 to action 12, overriding any saved
			// value.
			keyActions[10] = 12;
		}

		// Pages are built only after the layout settings are loaded. setupPage runs for each
		// non-null view, and layoutReady is set only after the pager exists.
		updateLayout();
		initPages();
		for (int layout_number = 0; layout_number < views.length; layout_number++)
		{
			if (views[layout_number] != null)
			{
				setupPage(layout_number);
			}
		}

		currentPage = 0;
		updateLayout();
		initPager();
		layoutReady = true;

		bindDataService();
		// The activity always binds to the data service. If the service is not running it is told
		// to connect, and a leftover resume file also raises a "Restart Service" toast.
		if (!isServiceRunning())
		{
			if (resumeFile.exists())
			{
				showToast("Restart Service");
			}
			log("startDataService: connect");
			sendServiceCommand("connect", null, null);
		}

		setScreenOn(true);

		// A crash report is uploaded only when a user is logged in. RenameFileTask runs the
		// LogWriter upload on its own thread.
		if (!userName.equals("") && crashLogFile.exists())
		{
			showToast("Sending Crash Report");
			LogWriter mLogWriter = new LogWriter(this, this, null, appVersion);
			mLogWriter.setHost(serverHost);
			mLogWriter.setPort(9667);
			mLogWriter.setPath(serverPath);
			mLogWriter.setUser(userName);
			mLogWriter.setPassword("no_check");

			RenameFileTask upload_task = new RenameFileTask(sTracksInit.this, mLogWriter);
			upload_task.start();
		}

		// A resume file means a track was in progress, so it is reloaded with its course.
		// Returning skips intent handling, the update check and the closing log lines.
		if (resumeFile.exists())
		{
			resumeTrack(resumeFile, currentCourseFile, true);
			return;
		}
		else
		{
			// Without a track to resume, a leftover course file is deleted. An intent that
			// handleIntent consumes also skips the update check.
			if (currentCourseFile.exists()) currentCourseFile.delete();

			if (handleIntent(getIntent()))
			{
				return;
			}

			new BackgroundTask()
			{
				@Override
				public void run()
				{
					log("");
					log("check_for_updates");

					boolean UpdateAvailable = false;
					// The query is rebuilt on each check: the ANT plugins version is added only
					// when ANT is available and installed, and updateMessage is always added.
					updater.setParams("");
					if (antAvailable == 1)
					{
						if (antPluginsVersion != null)
						{
							updater.addParam("&ant=" + antPluginsVersion);
						}
					}
					updater.addParam("&msg=" + updateMessage);
					float remote_version = updater.getRemoteVersion();
					String remote_build_time = updater.getRemoteBuildTime();
					log("client_version = " + appVersion);
					log("remote_version = " + remote_version);
					log("");
					log("local_build_time  = " + buildTimeString);
					log("remote_build_time = " + remote_build_time);
					log("");


					// Builds without sTracksRoot.sensorEnabled never check for updates. Developer
					// builds compare build-time strings, while release builds compare the float
					// versions.
					if(sTracksRoot.sensorEnabled)
					{
						if(sTracksRoot.uploadEnabled)
						{
							if (remote_build_time.compareTo(buildTimeString) > 0)
							{
								log("developer update");
								UpdateAvailable = true;
								develUpdate = true;
								updater.showUpdate(true, -1);
							}
						}
						else
						{
							if (remote_version > appVersion)
							{
								log("update");
								UpdateAvailable = true;
								updater.showUpdate(true, remote_version);
							}
						}
					}
					else
					{
						log("No Software Update (play version)");
						log("");
					}

					// A shown update ends the task, so neither release notes nor the power-save
					// warning appear on the same start.
					if (UpdateAvailable == true) return;

					if (showReleaseNotes)
					{
						showLogFile(releaseNotesFile, false);
					}
					else
					{
						// The power-save warning is shown only when no release notes are due. It
						// is queued with handler.post rather than shown directly from this task.
						PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
						if (pm.isPowerSaveMode())
						{
							CustomDialogFragment dialog = new CustomDialogFragment(sTracksInit.this, "Energiesparmodus");
							dialog.setMessage("Ein aktivierter Energiespar-\nmodus kann zu Problemen\nbei der Datenaufzeichnung\nführen. Bitte deaktivieren\nSie den Energiesparmodus\nin den Systemeinstellungen.\n");
							dialog.setRightButton(okText, new PowerSaveSettingsListener(sTracksInit.this));
							dialog.setMiddleButton(cancelText, null);
							handler.post(new DialogShowTask(sTracksInit.this, dialog));
						}
					}
				}
			}.start();
		}

		log("");
		log("ACTIVITY START finished");
		log(format("elapsed time: %d msec", elapsedTime()));
		log("");

	}

}
