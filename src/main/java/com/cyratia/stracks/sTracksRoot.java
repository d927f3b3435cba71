/*
 * Abstract base activity that holds the state shared by the app's tracking screen. That state
 * covers host lists, tab and page setup, sensor sample buffers, readings per source for speed,
 * heart rate and power, notification sounds, and view references for a subclass to fill in. Field
 * initializers run first and the constructor then sets most remaining defaults, so pageLabel is
 * already "Page" when the tab titles are built. The few concrete methods read this state:
 * toTabIndex relies on countEnabledTabs, and the reading getters prefer source index 2, then 1,
 * then 0, under the usePrimary and useSecondary flags. UI, sensor, track and settings work is left
 * to the abstract methods, and format reports its failures through logMessage.
 */
package com.cyratia.stracks;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.widgets.MyScrollView;
import com.cyratia.widgets.MyViewPager;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import export.TrackExporter;
import model.AreaModel;
import model.MapModel;
import model.TrackModel;
import track.GpxImportWriter;
import pages.PageAdapter;
import pages.PageListAdapter;
import pages.ThemePage;
import panels.PanelView;
import tiles.TileBitmap;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Being abstract, the activity can only run through a subclass that implements every abstract
 * method declared at the bottom, including the ones the concrete helpers here call back into.
 */
abstract public class sTracksRoot extends FragmentActivity {

    /**
     * hostsAll and hostsPrimary hold the same three entries in the same order; hostsBackup holds
     * the last two of them. The instance fields serverHost, primaryHost and backupHost start from
     * index 0 of these lists.
     */
    public static final String[] hostsAll = { "host-a.example", "host-b.example", "host-c.example" };
    public static final String[] hostsPrimary = { "host-a.example", "host-b.example", "host-c.example" };
    public static final String[] hostsBackup = { "host-b.example", "host-c.example" };
    public static final String[] webUrls = { "http://www.host-w.example", "http://host-b.example", "http://host-c.example" };
    /**
     * Each tile server entry carries an "xs:" prefix before the host; tileServer starts with index
     * 0.
     */
    public static final String[] tileServers = { "xs:host-e.example", "xs:host-c.example", "xs:host-b.example" };

    /**
     * Each gradient is a two-element int array whose start and end entries are equal. themeColors
     * lists ten of these arrays, and tabColorsDefault copies some of them.
     */
    static final int[] gradientBlue = { -16435888, -16435888 };
    static final int[] gradientDeepBlue = { -16707029, -16707029 };
    static final int[] gradientTeal = { -16498624, -16498624 };
    static final int[] gradientDarkTeal = { -16701657, -16701657 };
    static final int[] gradientPurple = { -10481616, -10481616 };
    static final int[] gradientRed = { -12581088, -12581088 };
    static final int[] gradientLightGrey = { -2039584, -2039584 };
    static final int[] gradientGrey = { -12763834, -12763834 };
    static final int[] gradientDark = { -14013904, -14013904 };
    static final int[] gradientBlack = { -16777216, -16777216 };

    /**
     * These flags are static, so their values are shared by every instance of the activity and its
     * subclasses in the process, and they survive when the activity is recreated.
     */
    public static boolean sessionActive = false;
    public static boolean serviceStarted = false;
    public static boolean appVisible = false;

    String text45;
    String text97;
    Context context;
    TextView speedChartTitle;
    File dataDir;
    String text46;
    String text98;
    Handler handler;
    File backupDir;
    String text47;
    String text99;
    LineChartView speedChart;
    File file1;
    String text48;
    String text100;
    LocationManager locationManager;
    TextView heartChartTitle;
    File file2;
    String text49;
    String text101;
    BroadcastReceiver receiver;
    LineChartView heartChart;
    File file3;
    Location currentLocation;
    String pageLabel = "Page";
    String text102;
    TextView powerChartTitle;
    File file4;
    Location lastLocation;
    String text51;
    String text103;
    LineChartView powerChart;
    File file5;
    Location startLocation;
    String text52;
    String text104;
    TextView cadenceChartTitle;
    File file6;
    Location prevLocation;
    String text1;
    String text53;
    String text105;
    LineChartView cadenceChart;
    File file7;
    Location gpsLocation;
    MapModel mapModel;
    String text2;
    String text54;
    String text106;
    LineChartView altitudeChart;
    File file8;
    Location networkLocation;
    int lapCount;
    AreaModel areaModel;
    String text3;
    String text55;
    String text107;
    TextView altitudeChartTitle;
    File file9;
    float level1;
    String text4;
    String text56;
    String tabLabel9;
    MyScrollView scrollView;
    BufferedWriter logWriter;
    int number1;
    double measure1;
    String text5;
    String text57;
    String tabLabel6;
    GpxImportWriter trackWriter;
    float level2;
    double measure2;
    String text6;
    String tabLabel4;
    String text110;
    TrackExporter trackExporter;
    int number2;
    String text7;
    String text59;
    String text111;
    PanelView panelView;
    float level3;
    String text8;
    String text60;
    String text112;
    TextView statusView;
    double measure3;
    String text9;
    String text61;
    String text113;
    LinearLayout buttonLayout;
    TextView subtitleView;
    int number3;
    double measure4;
    String text10;
    String text62;
    String text114;
    Button startButton;
    ImageView lockIcon;
    String text11;
    String text63;
    String text115;
    Button stopButton;
    MyViewPager viewPager;
    int number4;
    String text12;
    String text64;
    String text116;
    SensorManager sensorManager;
    Button resetButton;
    LinearLayout pagerLayout;
    int number5;
    String text13;
    String text65;
    String text117;
    Sensor accelerometer;
    ImageView iconView;
    PageAdapter pageAdapter;
    int number6;
    String text14;
    String text66;
    String text118;
    ImageView signalIcon;
    View pagerView;
    int number7;
    String text15;
    String tabLabel7;
    String text119;
    ProgressBar progressBar;
    PageListAdapter listAdapter;
    String text138;
    int number8;
    String text16;
    String text68;
    String text120;
    Sensor gyroscope;
    TextView progressText;
    PageListAdapter secondaryAdapter;
    TextView infoView;
    boolean flag1;
    long time1;
    String text17;
    String tabLabel8;
    String text121;
    PowerManager.WakeLock wakeLock;
    TextView pageView;
    TextView speedView;
    boolean flag2;
    long time2;
    double measure5;
    String text18;
    String text70;
    String text122;
    BluetoothAdapter bluetoothAdapter;
    float level4;
    TextView timeView;
    long time3;
    double measure6;
    String text19;
    String text71;
    String text123;
    LayoutInflater inflater;
    String trackName;
    Button prevButton;
    long time4;
    String text20;
    String text72;
    String text124;
    String text139;
    Button nextButton;
    String text140;
    long time5;
    String text21;
    String text73;
    String text125;
    LinearLayout contentLayout;
    CustomDialogFragment customDialog;
    boolean flag3;
    long time6;
    String text22;
    String text74;
    String text126;
    View contentView;
    String text141;
    String text23;
    String text75;
    String text127;
    Button leftButton;
    View headerView;
    long time7;
    String text142;
    double measure7;
    String text24;
    String text76;
    String text128;
    Button middleButton;
    LinearLayout headerLayout;
    long time8;
    String text143;
    int number9;
    double measure8;
    String text25;
    String text77;
    String text129;
    Button rightButton;
    long time9;
    String text144;
    int number10;
    long time10;
    double measure9;
    String text26;
    String text78;
    String text130;
    ImageButton backButton;
    ImageView helpIcon;
    long time11;
    float level5;
    double measure10;
    String text27;
    String text79;
    String text131;
    ImageButton forwardButton;
    ImageView closeIcon;
    long time12;
    double measure11;
    String text28;
    String text80;
    String text132;
    ImageButton upButton;
    ImageView shareIcon;
    File file10;
    long time13;
    double measure12;
    String text29;
    String text81;
    String text133;
    ImageButton downButton;
    ImageView mapIcon;
    File file11;
    String text145;
    int number11;
    double measure13;
    String text30;
    String text82;
    String text134;
    ImageButton helpButton;
    ImageView settingsIcon;
    String text146;
    double measure14;
    String text31;
    String tabLabel5;
    String text135;
    ImageButton closeButton;
    TextView loadingText;
    File file12;
    String text32;
    String text84;
    String text136;
    ImageButton exitButton;
    ProgressBar loadingBar;
    File file13;
    String text33;
    String text85;
    String text137;
    ImageButton mapButton;
    RelativeLayout overlayLayout;
    File file14;
    String text34;
    String text86;
    ImageButton shareButton;
    LinearLayout leftPanel;
    File file15;
    String text35;
    String text87;
    ImageButton menuButton;
    LinearLayout rightLayout;
    File file16;
    double measure15;
    String text36;
    String text88;
    int number12;
    LinearLayout tabsRow;
    File file17;
    double measure16;
    TrackModel trackModel;
    String text37;
    String text89;
    LinearLayout sideLayout;
    File file18;
    String text38;
    String text90;
    boolean flag4;
    LinearLayout bottomLayout;
    File file19;
    String text39;
    String text91;
    File file20;
    String text40;
    String text92;
    BarChartView zoneChart;
    File file21;
    String text41;
    String text93;
    BarChartView lapChart;
    File file22;
    String text42;
    String text94;
    TextView hintView;
    File file23;
    String text43;
    String text95;
    TextView distanceView;
    File file24;
    String text44;
    String text96;
    TextView altitudeView;
    File file25;
    SensorEventListener sensorListener;

    /**
     * These initializers run before the constructor body, so each of these five fields starts with
     * the first entry of its list, e.g. serverHost equals hostsAll[0].
     */
    String serverHost = hostsAll[0];
    String webUrl = webUrls[0];
    String tileServer = tileServers[0];
    String primaryHost = hostsPrimary[0];
    String backupHost = hostsBackup[0];
    /**
     * refreshMillis and intervalMillis both default to 10000 ms, which is ten seconds.
     */
    int refreshMillis = 10000;
    boolean isInitialized = false;
    int counter = 0;
    boolean flag5 = false;
    String text147 = "";
    String placeholderText = "...";
    long lastUpdateTime = 0L;
    long intervalMillis = 10000L;
    String[] tileLabels = new String[75];
    /**
     * buttonIds and buttons are both 9 by 12, so each id slot lines up with the TrackMenuListener
     * at the same row and column.
     */
    int[][] buttonIds = new int[9][12];
    TrackMenuListener[][] buttons = new TrackMenuListener[9][12];
    /**
     * keyCodes holds nine values, while keyLabels is sized 17 and starts with all entries null.
     */
    int[] keyCodes = { 2, 3, 4, 5, 9, 11, 12, 13, 16 };
    String[] keyLabels = new String[17];
    /**
     * keyNames and keyActionsRaw both hold eleven entries that pair up by index. For example,
     * "Left (short)" maps to action 1 and "Volume +" maps to 16.
     */
    String[] keyNames = { "Left (short)", "Middle (short)", "Right (short)", "Left (long)", "Middle (long)", "Right (long)", "Title (click)", "Title (long)", "Volume +", "Volume -", "Page (double)" };
    int[] keyActionsRaw = { 1, 2, 0, 5, 10, 13, 16, 9, 16, 16, 12 };
    /**
     * keyActions is a separate copy, so changes to the active key actions leave keyActionsRaw
     * intact as the defaults to restore.
     */
    int[] keyActions = keyActionsRaw.clone();
    String pagePrefix = "";
    String pageSuffix = "";
    String pageMiddle = "";
    String languageDefault = "English";
    String language = "English";

    int number13;
    public int number14;
    int number15;
    public int number16;
    boolean flag6;
    int number17;
    long time14;
    String text148;

    /**
     * sampleCapacity is set to 64 in the constructor, the same length given to every sample array.
     * Change both together, or indexing by capacity will run past the arrays.
     */
    int sampleCapacity;
    int sampleIndex;
    int sampleWindow;
    int sampleStart;
    int sampleLimit;
    float[] sampleX;
    float[] sampleY;
    float[] sampleZ;
    int[] sampleType;
    int[] sampleState;
    boolean[] sampleAccel;
    boolean[] sampleActive;
    boolean[] sampleVisible;
    /**
     * accelValues and gyroValues hold three entries each, one per sensor axis.
     */
    float[] accelValues;
    float[] gyroValues;

    int number18;
    long time15;
    long time16;
    int number19;
    boolean flag7;

    /**
     * views has nine slots, and tabTitles, visibleTabs, availableTabs, tabModes, tabColors,
     * enabledTabs, tabPositions, tabLayouts and tabWidths all match it by index.
     */
    View[] views;
    String[] tabTitles;
    boolean[] visibleTabs;
    boolean[] availableTabs;
    int[] tabModes;
    int[][] themeColors;
    int[][] tabColorsDefault;
    int[][] tabColors;
    String bikeTypes;
    String bikeType;
    String locationNames;
    String locationName;
    String runTypes;
    String runType;
    boolean[] enabledTabs;
    int[] tabPositions;
    int number20;
    int number21;
    int number22;
    int number23;
    LinearLayout[] tabLayouts;
    int[] tabWidths;
    boolean isTabsOpen;
    boolean isTabsLocked;
    Typeface monoFont;
    boolean isFullscreen;
    int lastIndex;
    int scaleStep;
    boolean flag8;
    int number24;
    String appName;
    String text149;
    File file26;
    File file27;
    String text150;
    String text151;
    String text152;
    String text153;
    ProgressDialog progressPopup;
    String text154;
    String text155;
    long time17;
    String text156;
    long time18;
    float bodyHeight;
    float bodyWeight;
    int heartRateMax;
    int heartRateLimit;
    String deviceName;
    boolean flag9;
    long time19;
    long time20;
    int number25;
    float level6;
    boolean flag10;
    float level7;
    float level8;
    float level9;
    float level10;
    long time21;
    long time22;
    float level11;
    float level12;
    float level13;
    float level14;
    float level15;
    float level16;
    int number26;
    int number27;
    int number28;
    double measure17;

    boolean isEnabled;
    boolean isShowing;
    int shareStep;
    int shareCount;
    String shareSubject;
    String shareText;
    String shareTitle;
    String shareUrl;
    String text157;
    String text158;
    String text159;

    int labelIndex;
    String labelValue;
    String labelKey;
    String labelText;

    int noteId;
    String noteTitle;
    String noteText;

    int selectedId;
    String pathPrefix;
    String pathSuffix;

    int trackIdx;
    ArrayList<String> segments;
    ArrayList<String> routePoints;
    ArrayList<String> lapPoints;
    ArrayList<track.Waypoint> waypoints;

    boolean flag11;
    String text160;
    String text161;
    String text162;
    boolean flag12;
    int number29;
    String text163;
    String text164;
    String text165;
    boolean flag13;
    int number30;
    String text166;
    String text167;
    boolean flag14;
    int number31;
    String text168;
    String text169;
    boolean flag15;
    int number32;
    int number33;
    int number34;
    int number35;
    int number36;
    int[] distanceSteps;
    int[] distanceStepsCopy;

    String[] eventNames;
    String[] soundKeys;
    String[] soundLabels;
    String[] soundKeysCopy;
    String[] soundLabelsCopy;
    int number37;
    int number38;
    boolean isMuted;
    boolean isVibrate;
    boolean isSoundOn;
    boolean isPopup;
    int popupIndex;
    int popupLimit;
    boolean isNightMode;
    boolean isDebug;
    boolean isAutoStart;
    boolean isAutoStop;
    boolean isAutoLap;

    String mapStyle;
    String mapStyleDefault;
    int trackColor;
    int trackColorDefault;
    int number39;
    int number40;
    int courseColor;
    int courseColorDefault;
    int sortIndex;
    int sortIndexAlt;
    int rowIndex;
    int rowIndexAlt;
    int columnIndex;
    int columnIndexAlt;
    boolean flag16;
    boolean flag17;
    int number41;
    int number42;
    int number43;
    int number44;
    int number45;

    /**
     * -9999.0 serves as the "no value" mark: getHeartRate skips entries holding it, and the cached
     * readings, altitude bounds and pending heart value start from it.
     */
    double pendingHeart;
    double[] heartRates;
    double pendingPower;
    double[] powers;
    float minBound;
    float maxBound;
    float lastBound;
    int number46;
    int number47;
    int number48;
    int number49;
    int number50;
    int number51;
    float level17;
    float level18;
    float level19;
    float level20;
    float level21;
    float level22;
    float level23;
    float level24;
    float level25;
    float level26;
    int number52;
    int number53;
    float lastX;
    float lastY;
    double measure18;
    double measure19;
    double measure20;
    double measure21;
    double measure22;
    double[] speeds;
    double[] speedAverages;
    double[] minAltitudes;
    double[] maxAltitudes;
    double measure23;
    float level27;
    float level28;
    String lastMessage;
    double lastLat;
    double lastLon;
    long lastPoll;
    double cachedSpeed;
    double cachedDistance;
    double cachedHeart;
    double cachedPower;
    double cachedAltitude;
    double cachedCadence;
    double cachedAscent;
    boolean useSecondary;
    boolean usePrimary;
    int number54;
    int number55;
    double measure24;
    double measure25;
    float level29;
    View overlayView;
    String gridPattern;
    TileBitmap[] tiles;
    int tileIndex;
    ImageView thumbView;
    ThemePage themePage;

    /**
     * Nine group titles, from first to ninth, are declared out of order but are each set here by
     * their initializer.
     */
    String eighthGroupTitle = "Course";
    String fifthGroupTitle = "Heart Rate and HRV";
    String firstGroupTitle = "Time";
    String fourthGroupTitle = "Altitude";
    String ninthGroupTitle = "Temperature and GPS";
    String secondGroupTitle = "Speed";
    String seventhGroupTitle = "Cadence";
    String sixthGroupTitle = "Power";
    String thirdGroupTitle = "Distance";
    String tileMenuTitle = "Data Field";
    boolean tilesLocked;

    /**
     * gpsEnabled: the full version (nothing in the app sets it; no licence code exists);
     * uploadEnabled: developer mode; sensorEnabled: a build that checks for updates itself.
     */
    public static boolean gpsEnabled;
    public static boolean sensorEnabled;
    public static boolean uploadEnabled;

    public sTracksRoot() {
        // reading this field makes sure ThemePage is initialized first
        int[] defaultColors = ThemePage.DEFAULT_COLORS;
        number13 = 2;
        number14 = 2;
        number15 = 2;
        number16 = 2;
        flag6 = true;
        number17 = 0;
        time14 = 0L;
        text148 = "";
        new Random(1234567L);
        sampleCapacity = 64;
        sampleIndex = 0;
        sampleWindow = 16;
        sampleStart = 0;
        sampleLimit = 50;
        sampleX = new float[64];
        sampleY = new float[64];
        sampleZ = new float[64];
        sampleType = new int[64];
        sampleState = new int[64];
        sampleAccel = new boolean[64];
        sampleActive = new boolean[64];
        sampleVisible = new boolean[64];
        accelValues = new float[3];
        gyroValues = new float[3];
        number18 = 10;
        time15 = 0L;
        time16 = 0L;
        number19 = 0;
        flag7 = false;
        // Nine view slots; countEnabledTabs and toTabIndex loop to views.length, so the tab arrays
        // below must keep this length.
        views = new View[9];
        // Built at construction, so these titles take the labels' initial values.
        tabTitles = new String[]{ pageLabel + " 1", pageLabel + " 2", pageLabel + " 3", tabLabel4, tabLabel5, tabLabel6, tabLabel7, tabLabel8, tabLabel9 };
        // The nine flags follow tab order: tabs 0, 1, 3, 4 and 5 start visible, and every tab
        // starts available.
        visibleTabs = new boolean[]{ true, true, false, true, true, true, false, false, false };
        availableTabs = new boolean[]{ true, true, true, true, true, true, true, true, true };
        tabModes = new int[]{ 8, 8, 9, 0, 2, 2, 2, 2, 2 };
        // themeColors stores the static gradient arrays themselves rather than copies, so writing
        // into an entry of themeColors changes that constant for every instance.
        themeColors = new int[][]{ gradientBlue, gradientDeepBlue, gradientTeal, gradientDarkTeal, gradientPurple, gradientRed, gradientLightGrey, gradientGrey, gradientDark, gradientBlack };
        // clone on the outer array is shallow. tabColors gets new row references to the same
        // cloned inner arrays as tabColorsDefault, so editing tabColors[i][j] also changes the
        // default, while replacing tabColors[i] does not.
        tabColors = (tabColorsDefault = new int[][]{ gradientBlue.clone(), gradientTeal.clone(), gradientGrey.clone(),
                gradientGrey.clone(), gradientDark.clone(), gradientDark.clone(), gradientGrey.clone(), gradientGrey.clone(),
                gradientGrey.clone() }).clone();
        // These lists are '@'-separated, and each ends with the literal text "null" as its last
        // token. The matching selection fields start empty.
        bikeTypes = "Road@MTB@Spinning@null";
        bikeType = "";
        locationNames = "Home@null";
        locationName = "";
        runTypes = "Marathon@Training@null";
        runType = "";
        enabledTabs = new boolean[9];
        tabPositions = new int[9];
        number20 = 1;
        number21 = 0;
        number22 = 0;
        number23 = 1;
        tabLayouts = new LinearLayout[9];
        tabWidths = new int[9];
        isTabsOpen = false;
        isTabsLocked = false;
        monoFont = Typeface.MONOSPACE;
        isFullscreen = false;
        lastIndex = -1;
        scaleStep = 1;
        flag8 = false;
        number24 = 0;
        appName = "sTracks";
        text149 = "";
        file26 = null;
        file27 = null;
        text150 = "";
        text151 = "";
        text152 = "";
        text153 = "";
        progressPopup = null;
        text154 = "";
        text155 = "";
        time17 = 0L;
        text156 = "";
        time18 = 0L;
        // Body defaults are 180 for height and 70 for weight, with a heart rate maximum of 180 and
        // a limit of 160.
        bodyHeight = 180.0F;
        bodyWeight = 70.0F;
        heartRateMax = 180;
        heartRateLimit = 160;
        deviceName = "";
        flag9 = false;
        time19 = 0L;
        time20 = 0L;
        number25 = 0;
        level6 = 25.0F;
        flag10 = false;
        level7 = 1.0F;
        level8 = 1.0F;
        level9 = 50.0F;
        level10 = 50.0F;
        time21 = 10000L;
        time22 = 10000L;
        level11 = 5.0F;
        level12 = 5.0F;
        level13 = 1.0F;
        level14 = 1.0F;
        level15 = 3.0F;
        level16 = 3.0F;
        number26 = 1000;
        number27 = 1000;
        number28 = 0;
        measure17 = -9999.0;
        isEnabled = true;
        isShowing = false;
        shareStep = 1;
        shareCount = 0;
        shareSubject = null;
        shareText = null;
        shareTitle = null;
        shareUrl = null;
        text157 = "";
        text158 = "";
        text159 = "";
        labelIndex = -1;
        labelValue = "";
        labelKey = "";
        labelText = "";
        noteId = -1;
        noteTitle = "";
        noteText = "";
        selectedId = -1;
        pathPrefix = "";
        pathSuffix = "";
        trackIdx = -1;
        segments = new ArrayList<>();
        routePoints = new ArrayList<>();
        lapPoints = new ArrayList<>();
        waypoints = new ArrayList<>();
        flag11 = true;
        text160 = "";
        text161 = "";
        text162 = "";
        flag12 = true;
        number29 = 0;
        text163 = "";
        text164 = "";
        text165 = "";
        flag13 = true;
        number30 = 0;
        text166 = "";
        text167 = "";
        flag14 = true;
        number31 = 0;
        text168 = "";
        text169 = "";
        flag15 = true;
        number32 = 0;
        number33 = 100;
        number34 = 100;
        number35 = 10;
        number36 = 10;
        // An int array clone is a full copy, so distanceStepsCopy keeps 1000, 1500 and 2000 even
        // after distanceSteps is edited, or the reverse.
        distanceStepsCopy = (distanceSteps = new int[]{ 1000, 1500, 2000 }).clone();
        // eventNames, soundKeys and soundLabels each hold sixteen entries paired by index. For
        // example, index 0 "Heartrate Sensor" uses key "ecg", and index 10 "Ascent Notification"
        // uses "tts".
        eventNames = new String[]{ "Heartrate Sensor", "Power Sensor", "Movement detected", "GPS-Signal found",
                "GPS-Signal lost", "Timer Start", "Timer Stop", "New Lap", "Heartrate Limit", "Distance Notification",
                "Ascent Notification", "Ascent Limit 1", "Ascent Limit 2", "Ascent Limit 3", "Course Found",
                "Course Lost" };
        soundKeys = new String[]{ "ecg", "theetone", "beep", "silent", "silent", "silent", "silent", "silent",
                "ecg", "silent", "tts", "cowbell", "hawkcall", "jodel", "tts", "tts" };
        soundLabels = new String[]{ "ECG", "Theetone", "Beep", "Lautlos", "Lautlos", "Lautlos", "Lautlos", "Lautlos", "ECG",
                "Lautlos", "Sprachausgabe", "Kuhglocken", "Adlerschrei", "Jodeln", "Sprachausgabe", "Sprachausgabe" };
        // These copies hold the initial sound choices, apart from the arrays that get edited.
        // Element strings are immutable, so a copy of a String array cannot be altered through the
        // original.
        soundKeysCopy = soundKeys.clone();
        soundLabelsCopy = soundLabels.clone();
        number37 = 70;
        number38 = 70;
        isMuted = false;
        isVibrate = false;
        isSoundOn = true;
        isPopup = false;
        popupIndex = 0;
        popupLimit = 17;
        isNightMode = false;
        isDebug = false;
        isAutoStart = false;
        isAutoStop = false;
        isAutoLap = false;
        mapStyle = "OSM Road";
        mapStyleDefault = "OSM Road";
        // The chained assignment gives trackColor and its default the same opaque red: alpha 255,
        // red 255, green 0, blue 0.
        trackColorDefault = trackColor = Color.argb(255, 255, 0, 0);
        number39 = 7;
        number40 = 7;
        // The course color is blue at alpha 85 of 255, roughly one third opaque, so a track drawn
        // beneath it stays visible.
        courseColorDefault = courseColor = Color.argb(85, 0, 0, 255);
        sortIndex = 8;
        sortIndexAlt = 8;
        rowIndex = 9;
        rowIndexAlt = 9;
        columnIndex = 0;
        columnIndexAlt = 0;
        flag16 = false;
        flag17 = false;
        number41 = 0;
        number42 = 32;
        number43 = 60;
        number44 = 10;
        number45 = 0;
        pendingHeart = -9999.0;
        // heartRates has four entries, but the getters read only indexes 0 to 2. Unlike speeds and
        // powers, it starts at -9999.0 so that getHeartRate can tell a missing reading from zero.
        heartRates = new double[]{ -9999.0, -9999.0, -9999.0, -9999.0 };
        pendingPower = -9999.0;
        powers = new double[]{ 0.0, 0.0, 0.0, 0.0 };
        minBound = -100.0F;
        maxBound = -100.0F;
        lastBound = -100.0F;
        number46 = 0;
        number47 = 0;
        number48 = 0;
        number49 = 120;
        number50 = 0;
        number51 = 0;
        level17 = 0.0F;
        level18 = 0.0F;
        level19 = 0.0F;
        level20 = 0.0F;
        level21 = 0.0F;
        level22 = 0.0F;
        level23 = 0.0F;
        level24 = 0.0F;
        level25 = 0.0F;
        level26 = 0.0F;
        number52 = 0;
        number53 = 0;
        lastX = 0.0F;
        lastY = 0.0F;
        measure18 = 0.0;
        measure19 = 0.0;
        measure20 = 0.0;
        measure21 = 0.0;
        measure22 = 0.0;
        speeds = new double[]{ 0.0, 0.0, 0.0 };
        speedAverages = new double[]{ 0.0, 0.0, 0.0 };
        // Altitude bounds start at -9999.0 for each of the three sources rather than zero, so a
        // real first altitude is not mistaken for an existing bound.
        minAltitudes = new double[]{ -9999.0, -9999.0, -9999.0 };
        maxAltitudes = new double[]{ -9999.0, -9999.0, -9999.0 };
        measure23 = 0.0;
        level27 = 0.0F;
        level28 = 0.0F;
        lastMessage = null;
        lastLat = 0.0;
        lastLon = 0.0;
        lastPoll = 0L;
        cachedSpeed = -9999.0;
        cachedDistance = -9999.0;
        cachedHeart = -9999.0;
        cachedPower = -9999.0;
        cachedAltitude = -9999.0;
        cachedCadence = -9999.0;
        cachedAscent = -9999.0;
        // Both source flags start true, so the getters first try index 2.
        useSecondary = true;
        usePrimary = true;
        number54 = 0;
        number55 = 0;
        measure24 = 0.0;
        measure25 = 0.0;
        level29 = 0.0F;
        overlayView = null;
        gridPattern = "-----|-----N-----|-----NO----|-----O-----|-----SO----|-----S-----|-----SW----|-----W-----|-----NW----|-----N-----|-----xxxxx";
        // There are 256 tile slots and tileIndex starts at 0; slots stay null until filled.
        tiles = new TileBitmap[256];
        tileIndex = 0;
        thumbView = null;
        themePage = null;
    }

    public Context getContext() {
        return context;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The count walks views.length, currently 9, over enabledTabs, so enabledTabs must be at least
     * that long. It returns 0 when no tab is enabled.
     */
    public int countEnabledTabs() {
        int count = 0;
        for (int i = 0; i < views.length; i++) if (enabledTabs[i]) count++;
        return count;
    }

    public int getLapCount() {
        return lapCount;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public File getDataDir() {
        return dataDir;
    }

    // maps a page position onto the index of the matching enabled tab
    public int toTabIndex(int index) {
        // At least one tab must be enabled, or this modulo by zero throws ArithmeticException. For
        // example, with tabs 0, 2 and 3 enabled, the count is 3, so index 4 gives rem 1.
        int rem = index % countEnabledTabs();
        int tab = 0;
        // The loop counts down rem over the enabled tabs only. Tracing rem 1: tab 0 lowers it to
        // 0, tab 1 is skipped, and tab 2 returns. A negative index yields a negative rem that
        // never reaches 0, so the result falls back to 0.
        for (int j = 0; j < views.length; j++) {
            if (enabledTabs[j]) {
                if (rem == 0) {
                    tab = j;
                    break;
                }
                rem--;
            }
        }
        return tab;
    }

    protected String formatTimestamp(long timestamp) {
        // The input is in seconds: zero or negative returns an empty string, and anything else is
        // multiplied by 1000 because the formatter expects milliseconds, e.g. 90 becomes 90000.
        if (timestamp <= 0) return "";
        // With no Locale or TimeZone given, the formatter uses the device defaults, so the same
        // timestamp can print different clock times on devices set to different zones.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat.format(Long.valueOf(timestamp * 1000L));
    }

    public double getSpeed() {
        // A source counts only if its flag is set and its speed is above zero. For example, with
        // both flags true and speeds {3, 5, 0}, index 2 fails the check, so the result is 5 from
        // index 1. If neither applies, index 0 is returned even when it is zero.
        if (usePrimary && speeds[2] > 0) return speeds[2];
        if (useSecondary && speeds[1] > 0) return speeds[1];
        return speeds[0];
    }

    public double getSpeedAverage() {
        // Unlike getSpeed, no value is checked here: with usePrimary true, speedAverages[2] is
        // returned even if it is zero.
        if (usePrimary) return speedAverages[2];
        if (useSecondary) return speedAverages[1];
        return speedAverages[0];
    }

    public double getHeartRate() {
        // Index 2, then 1, is chosen only if its flag is set and its reading differs from -9999.
        // Otherwise index 0 is returned, which may itself still be -9999.
        if (usePrimary && heartRates[2] != -9999) return heartRates[2];
        if (useSecondary && heartRates[1] != -9999) return heartRates[1];
        return heartRates[0];
    }

    public double getPower() {
        // Like getSpeedAverage, only the flags decide here, so a zero power at index 2 is returned
        // while usePrimary is true.
        if (usePrimary) return powers[2];
        if (useSecondary) return powers[1];
        return powers[0];
    }

    protected String format(String fmt, Object... args) {
        try {
            // Locale.US keeps a period as the decimal separator whatever the device language is,
            // e.g. "%.1f" with 2.5 gives "2.5".
            return String.format(Locale.US, fmt, args);
        } catch (Exception e) {
            // A bad pattern or argument, such as "%d" given a String, throws an
            // IllegalFormatException. It is logged through the subclass's logMessage, and the
            // empty string is returned instead of the exception reaching the caller.
            logMessage(e.toString());
            return "";
        }
    }

    /**
     * Subclasses supply everything below; format above calls logMessage on failure, so logMessage
     * must work whenever format can be called.
     */
    abstract void initViews();
    abstract void performAction(int key);
    abstract void cancelPendingActions();
    abstract void setupExtraField();
    abstract void saveState();
    abstract void updateFields();
    /**
     * The arguments come in the order row, view, column, with the view between the two indexes.
     */
    abstract void redrawButton(int row, View view, int col);
    abstract void initData();
    abstract void setTitleText(String text);
    abstract void setTracking(boolean tracking);
    abstract void updateLayout();
    abstract void updateDisplay();
    abstract void showPage(int page);
    abstract void stopSensors();
    /**
     * selectColor receives an index, a color array and a single color; the two-element gradient
     * arrays above have the shape such arrays take.
     */
    abstract void selectColor(int index, int[] colors, int color);
    abstract void selectTab(int tab);
    abstract void setFullscreen(boolean fullscreen);
    abstract void loadSettings();
    abstract void saveSettings(boolean notify);
    public abstract void setDetail(String detail);
    abstract void startSensors();
    abstract void setVisibility(View view, int visibility);
    abstract void setOrientation(int orientation);
    abstract void setViewAlpha(View view, float alpha);
    abstract void setViewSize(View view, int size);
    abstract void setViewBounds(View view, int left, int top, int width, int height);
    abstract void setViewColor(View view, int color);
    abstract void setViewState(View view, int state);
    abstract void setWindowColor(Window window, int color);
    abstract void setSubtitle(String subtitle);
    abstract void setHint(String hint);
    abstract void setStatusLabel(String text);
    public abstract void onStatus(String status);
    abstract void showToast(String message);
    abstract void onTimerTick(long fullDuration);
    abstract void updateCharts();
    abstract void logMessage(String message);
    abstract void updateMap();
    abstract void saveValue(String key, String value);
    abstract void startTrack();
    abstract void showNotification(String title, String text, long time);
    abstract void stopTrack();
    abstract void playSound(int sound);
    abstract void resetTrack();
    abstract void refreshViews();
    abstract void pauseTrack();
    abstract void showMenu();
    abstract void hideMenu();
    abstract void updateTabs();
    abstract Drawable getIconDrawable(int icon);
}
