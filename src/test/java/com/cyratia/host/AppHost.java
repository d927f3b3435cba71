/*
 * Runs the app under Robolectric as an interactive device. The JUnit method run restores the files
 * and permissions saved by the last run, launches an activity, then loops over commands taken from
 * a script property or from standard input. Each pass of the loop moves the main looper's clock up
 * to the wall clock, carries out one command, lets settle start and finish activities and stop
 * services, and lets device answer permission requests and print speech, toasts and notifications.
 * The static host field points at the running instance, which the static window helpers and the
 * exit refusal read. On quit, the activities are paused and stopped, and the data folder and
 * granted permissions are saved under the store folder for the next run.
 */
package com.cyratia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusEnvironmentPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the Robolectric-run body that AppMain hands to JUnitCore. It starts the launcher
 * (or -Dapp.activity), keeps the app running with the main looper's clock following the wall
 * clock, and runs the commands. It plays the system: started activities are created and put on
 * top, a finished one hands its result to the one below; started or bound services are created
 * once and get each start intent; `gps` gives the GPS provider a fix. An uncaught exception goes
 * to the app's default handler as on a device; the process exit that follows is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {HostInstrumentation.class, HostGeocoder.class, HostLocationManager.class})
public class AppHost {
    // The running instance, set at the start of run and cleared at its very end; while it is
    // non-null, System.exit is refused and layer can match windows against the activity stack.
    static AppHost host;

    // Commands waiting to run. The main loop polls it, and the stdin reader thread may add to it
    // at the same time, which is why a blocking queue is used.
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    // The activity stack from bottom to top. Each index matches the same index in pendingResults,
    // so both lists must always be added to and removed from together.
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    // Request codes matching starts entry for entry; a negative code means the activity was not
    // started for a result.
    private final List<Integer> requestCodes = new ArrayList<>();
    // Activity intents not yet started; settle takes them from the front, in the order they were
    // asked for.
    private final List<Intent> starts = new ArrayList<>();
    // Created services keyed by class name, so each class is created only once however often it is
    // started or bound.
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    // The last start id handed to onStartCommand; it grows by one for each start, beginning at 1.
    private int startId = 0;
    // The previous GPS location, used to derive speed and bearing for the next one.
    private Location lastFix;
    // last is the wall time up to which the looper clock has run, lastTick is the time of the last
    // whole-second timer tick, and waitUntil is the wall time before which no command is taken.
    private long last, lastTick, waitUntil;
    // Sensors already put in reach, keyed by kind, so a later command for the same kind reuses its
    // sensor.
    private final Map<String, AntPluginPcc> antSensors = new LinkedHashMap<>();
    // The permission request already answered for each activity; weak keys let destroyed
    // activities drop out of the map.
    private final Map<Activity, Object> permissionRequests = new java.util.WeakHashMap<>();
    // The text to speech engine last seen, and how many of its spoken texts have been printed so
    // far.
    private android.speech.tts.TextToSpeech tts;
    private int spoken;
    // How many shown toasts have been printed so far.
    private int toasts;
    // The last printed text for each notification id, so a text is printed only when it is new or
    // has changed.
    private final Map<Integer, String> notified = new LinkedHashMap<>();
    // The folder that outlives runs. It holds the copied data folder, permissions.txt and
    // datadir.txt; -Dapp.data moves it.
    private final File store = new File(System.getProperty("app.data", "target/appdata"));

    /** A command the host can't carry out (no such view, a disabled one, wrong words): printed, and the run goes on. */
    static class HostError extends RuntimeException {
        /**
         * The message is printed after the command; the main loop catches this type apart from app
         * crashes.
         */
        HostError(String message) {
            super(message);
        }
    }

    // Setting host before the security manager is installed makes the exit refusal active from the
    // first app call onward.
    @Test
    public void run() throws Exception {
        host = this;
        // Every other check passes, because checkPermission does nothing; only exit is refused,
        // and only while host is set, so a crash handler that ends the process leaves the loop
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (host != null) throw new SecurityException("the app host refuses System.exit(" + status + ")");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Whether the user chose the app as mock-location app in the developer options.
        android.app.AppOpsManager ops = (android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The mock-location operation is allowed only when -Dapp.mockLocation is true; otherwise
        // it is errored.
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), app.getPackageName(),
                Boolean.getBoolean("app.mockLocation") ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
        // The device has the ANT radio service, its built-in hardware service and the ANT+ plug-ins.
        for (String pkg : new String[] {"com.dsi.ant.plugins.antplus", "com.dsi.ant.service.socket", "com.dsi.ant.server"}) {
            // Each of the three packages is registered with the package manager under the same
            // version name, so the app finds them installed.
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            info.versionName = "3.9";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The app's files and settings stay between runs, as on a device.
        if (Boolean.getBoolean("app.fresh")) delete(store);
        File granted = new File(store, "permissions.txt");
        // The data folder saved by an earlier run is copied back before the app starts, so the app
        // reads its old files and settings.
        if (new File(store, "data").isDirectory()) copy(new File(store, "data"), app.getDataDir());
        // A device keeps the app's folder where it was; here it moves each run, so folder names
        // the settings keep follow it.
        File place = new File(store, "datadir.txt");
        // listFiles gives null when there is no shared_prefs folder, and the loop runs only when
        // datadir.txt exists. Each occurrence of the old folder path in a prefs file is replaced
        // by the current one.
        File[] prefs = new File(app.getDataDir(), "shared_prefs").listFiles();
        for (int i = 0; place.exists() && prefs != null && i < prefs.length; i++) {
            String text = new String(java.nio.file.Files.readAllBytes(prefs[i].toPath()));
            text = text.replace(new String(java.nio.file.Files.readAllBytes(place.toPath())), app.getDataDir().getPath());
            java.nio.file.Files.write(prefs[i].toPath(), text.getBytes());
        }
        // Permissions are granted before launch, so the first activity already finds those that
        // were granted in an earlier run.
        if (granted.exists()) shadowOf(app).grantPermissions(java.nio.file.Files.readAllLines(granted.toPath()).toArray(new String[0]));

        String name = System.getProperty("app.activity");
        // -Dapp.activity names the activity class outright; otherwise the manifest's launcher
        // intent is used.
        Intent launch = name != null ? new Intent().setClassName(app, name)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        extras(launch, System.getProperty("app.extras", ""));
        // The launch is queued like any other start, with request code -1, so it gets no calling
        // activity and hands back no result.
        starts.add(launch);
        requestCodes.add(-1);
        // Brings up the launch activity and anything it starts right away, before the first
        // command runs.
        settle();

        String script = System.getProperty("app.script", "");
        // Commands in the script are separated by ';'. For example, "click btnStart; wait 2000;
        // shot a.png" queues three commands; blank pieces are dropped.
        for (String c : script.split(";")) {
            if (!c.trim().isEmpty()) queue.add(c.trim());
        }
        // An empty script means one screenshot, to -Dapp.screenshot or target/screen.png.
        if (queue.isEmpty()) queue.add("shot " + System.getProperty("app.screenshot", "target/screen.png"));
        boolean stdin = Boolean.getBoolean("app.stdin");
        // Without stdin, the session ends right after the script; with stdin, the reader adds quit
        // once the input ends.
        if (!stdin) queue.add("quit");
        if (stdin) {
            // Lines from standard input are queued after the script's commands, trimmed, with
            // blank lines dropped.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        if (!line.trim().isEmpty()) queue.add(line.trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                queue.add("quit");
            }, "stdin");
            // As a daemon, a reader still blocked on open input does not keep the JVM alive after
            // run returns.
            reader.setDaemon(true);
            reader.start();
        }
        // Both clocks start at the current time, so the first advance moves the looper only by the
        // milliseconds since this line.
        last = lastTick = System.currentTimeMillis();
        boolean running = true;
        // Ends on quit, or as soon as no activity is left on the stack.
        while (running && !activities.isEmpty()) {
            String command = null;
            // During a wait no command is taken, but each pass still advances the clock in steps
            // of about 50 ms, so timers and posted work keep running.
            if (System.currentTimeMillis() < waitUntil) Thread.sleep(50);
            else command = queue.poll(50, TimeUnit.MILLISECONDS);
            try {
                advance();
                if (command != null) running = run(command);
                settle();
                device();
            } catch (HostError e) {
                System.out.println("host: " + command + ": " + e.getMessage());
            } catch (Throwable t) {
                crash(t);
            }
        }
        if (activities.isEmpty()) System.out.println("the app closed its last activity");
        // The user leaves the app (its activities pause and stop), then its process ends: what it
        // left on the device stays for the next run.
        for (int i = activities.size() - 1; i >= 0; i--) activities.get(i).pause().stop();
        // idle runs the work posted by onPause and onStop; waitToFinish then waits for queued disk
        // writes, such as those from SharedPreferences.apply, so they are on disk before the copy.
        idle();
        android.app.QueuedWork.waitToFinish();
        // The old store is deleted first, so files the app has removed do not come back next run;
        // permissions.txt and datadir.txt are rewritten just below.
        delete(store);
        copy(app.getDataDir(), new File(store, "data"));
        List<String> permissions = new ArrayList<>();
        // Only the permissions the manifest requests are checked; the granted ones are written one
        // per line, in the form that the restore at the start of run reads back.
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (app.checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED) permissions.add(permission);
        }
        java.nio.file.Files.write(granted.toPath(), permissions);
        // Records where the data folder was this run, so the next run can replace this path in the
        // settings.
        java.nio.file.Files.write(new File(store, "datadir.txt").toPath(), app.getDataDir().getPath().getBytes());
        // The activities and services are destroyed only after everything has been saved.
        for (int i = activities.size() - 1; i >= 0; i--) activities.get(i).destroy();
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
        host = null;
    }

    /** An exception that reached the main loop: the app's default handler gets it, as on a device. */
    private void crash(Throwable t) {
        // Without a default handler, the trace is printed and nothing else happens.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        System.out.println("uncaught exception: " + t);
        if (handler == null) {
            t.printStackTrace();
            return;
        }
        try {
            // A handler that calls System.exit gets the SecurityException from the exit refusal;
            // it is caught and printed, so the loop carries on.
            handler.uncaughtException(Thread.currentThread(), t);
        } catch (SecurityException refused) {
            System.out.println(refused.getMessage());
        }
        try {
            // settle then applies what the handler did, such as finishing or starting activities.
            // A failure there is only printed, so a second crash cannot end the loop.
            settle();
        } catch (Throwable again) {
            again.printStackTrace();
        }
    }

    /** The app's clocks follow the wall clock; the services' timers tick and the screen is drawn once a second. */
    private void advance() {
        long now = System.currentTimeMillis();
        // idleFor runs the main looper tasks that fall due within the elapsed wall time, so
        // postDelayed work fires on time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
        last = now;
        if (now - lastTick < 1000) return;
        // One tick for each whole second passed, carrying the rest forward. For example, 2500 ms
        // since lastTick gives two ticks and moves lastTick by 2000, leaving 500 ms.
        for (; now - lastTick >= 1000; lastTick += 1000) tickTimers();
        render();
    }

    /**
     * The system's and the device's answers: a permission the app asks for is granted as by a user
     * who accepts, and the text to speech engine is ready and says (prints) what it is given.
     */
    private void device() throws ReflectiveOperationException {
        // Each activity's latest request is compared by identity with the one already answered, so
        // each request is granted once. The results array is all zeros, which is
        // PERMISSION_GRANTED.
        for (ActivityController<? extends Activity> controller : activities) {
            Activity activity = controller.get();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || permissionRequests.get(activity) == request) continue;
            permissionRequests.put(activity, request);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            System.out.println("permissions granted " + String.join(" ", request.requestedPermissions));
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        android.speech.tts.TextToSpeech engine = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A new engine instance restarts the count of printed texts; three locales are made
        // available, then the app's init listener hears SUCCESS.
        if (engine != null && engine != tts) {
            tts = engine;
            spoken = 0;
            org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.getDefault());
            org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.ENGLISH);
            org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.GERMAN);
            shadowOf(engine).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        }
        if (tts != null) {
            List<String> said = shadowOf(tts).getSpokenTextList();
            // Prints only the texts spoken since the last pass.
            for (; spoken < said.size(); spoken++) System.out.println("spoken: " + said.get(spoken));
        }
        // What the app shows outside its windows: each toast, and each new text of a notification.
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Prints only the toasts shown since the last pass.
        for (; toasts < shown.size(); toasts++) System.out.println("toast: " + toastText(shown.get(toasts)));
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification n : shadowOf(notifications).getActiveNotifications()) {
            android.os.Bundle extras = n.getNotification().extras;
            // A notification with a layout of its own shows that layout's texts.
            android.widget.RemoteViews views = n.getNotification().contentView;
            // A custom layout is inflated into a throwaway FrameLayout so its texts can be read;
            // otherwise the title and text extras are joined as "title: text".
            String text = views == null ? extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": "
                    + extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
                    : texts(views.apply(RuntimeEnvironment.getApplication(), new android.widget.FrameLayout(RuntimeEnvironment.getApplication())));
            // put returns the previous text for this id, so a notification is printed when it
            // first appears and again each time its text changes.
            if (!text.equals(notified.put(n.getId(), text))) System.out.println("notification: " + text);
        }
        // Runs whatever the answers above posted, such as work done in onInit or in the permission
        // callback, before the next pass.
        idle();
    }

    /** A toast's text: its view's, or for a plain one the text Robolectric keeps in its shadow. */
    private static String toastText(android.widget.Toast toast) throws ReflectiveOperationException {
        // A toast with a custom view shows that view's texts; a plain toast's text is read by
        // reflection from the private text field of its shadow.
        if (toast.getView() != null) return texts(toast.getView());
        java.lang.reflect.Field text = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        return String.valueOf(text.get(org.robolectric.shadow.api.Shadow.extract(toast)));
    }

    /** The texts a view shows, in order, line breaks as spaces. */
    private static String texts(View view) {
        // Runs of whitespace become one space. Child texts that are not empty are joined by two
        // spaces; for example, a row holding "Speed" and "12 km/h" gives "Speed  12 km/h". A view
        // that is neither text nor group gives "".
        if (view instanceof TextView) return ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim();
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) all.append(all.length() > 0 ? "  " : "").append(text);
        }
        return all.toString();
    }

    // Works recursively: directories are merged into the target, and each file replaces any file
    // already at its path.
    static void copy(File from, File to) throws java.io.IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) copy(new File(from, name), new File(to, name));
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void delete(File file) {
        // Children are deleted first, because a directory that still has contents cannot be
        // deleted; listFiles is null for a plain file, which is then deleted directly.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** "key=value,i:key=1,l:key=2,b:key=true": string, int, long and boolean extras. */
    static void extras(Intent intent, String list) {
        // Splits at the first '=' only, and trims the key but not the value. For example, "u=a=b,
        // i:n=3" gives the string extra u = "a=b" and the int extra n = 3; an item with no '=' is
        // skipped.
        for (String item : list.split(",")) {
            String[] kv = item.split("=", 2);
            if (kv.length < 2) continue;
            String key = kv[0].trim();
            if (key.startsWith("i:")) intent.putExtra(key.substring(2), Integer.parseInt(kv[1]));
            else if (key.startsWith("l:")) intent.putExtra(key.substring(2), Long.parseLong(kv[1]));
            else if (key.startsWith("b:")) intent.putExtra(key.substring(2), Boolean.parseBoolean(kv[1]));
            else intent.putExtra(key, kv[1]);
        }
    }

    // Only queues the start; settle creates the activity later, taking starts in the order they
    // were queued.
    void startActivity(Intent intent, int requestCode) {
        starts.add(intent);
        requestCodes.add(requestCode);
    }

    // The start command is posted, so onStartCommand runs on the main looper after the caller
    // returns, with start ids 1, 2, 3 and so on. An intent that names no app class is ignored.
    void startService(Intent intent) {
        final ServiceController<? extends Service> controller = service(intent);
        if (controller == null) return;
        final Intent start = intent;
        new Handler(Looper.getMainLooper()).post(() -> controller.withIntent(start).startCommand(0, ++startId));
    }

    // The service is created on first bind if needed; onBind is called again on each bind. null
    // comes back when the intent names no app class.
    IBinder bindService(Intent intent) {
        ServiceController<? extends Service> controller = service(intent);
        return controller == null ? null : controller.get().onBind(intent);
    }

    /** The app's own service for an explicit intent, created on first use. */
    private ServiceController<? extends Service> service(Intent intent) {
        // An implicit intent, or a class that cannot be loaded, gives null, and nothing is
        // recorded.
        if (intent.getComponent() == null) return null;
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                controller = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                return null;
            }
            services.put(name, controller);
            System.out.println("service created " + name);
            // The device is online: the system announces its network to the receivers just registered.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return controller;
    }

    /** Starts the activities the app asked for, finishes those that finished, stops services. */
    private void settle() throws Exception {
        // At most 20 rounds, each ending early when nothing changed. A chain such as an activity
        // that finishes at once after starting another is worked through in one call, and the cap
        // ends a cycle that keeps changing.
        for (int round = 0; round < 20; round++) {
            idle();
            boolean changed = false;
            while (!starts.isEmpty()) {
                Intent intent = starts.remove(0);
                int requestCode = requestCodes.remove(0);
                changed = true;
                Class<? extends Activity> type = null;
                if (intent.getComponent() != null) {
                    try {
                        type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    } catch (ClassNotFoundException e) {
                        type = null;
                    }
                }
                if (type == null) {
                    System.out.println("started outside the app: " + intent);
                    continue;
                }
                // The order follows a device: the caller pauses before the new activity is
                // created, and stops only after the new one has been set up and resumed.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
                if (!activities.isEmpty()) {
                    Activity caller = activities.get(activities.size() - 1).pause().get();
                    // Started for a result: the new activity knows who called it.
                    if (requestCode >= 0) shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
                }
                controller.setup();
                if (!activities.isEmpty()) activities.get(activities.size() - 1).stop();
                activities.add(controller);
                // Each new activity gets its entry at the same index in pendingResults as in
                // activities.
                pendingResults.add(new Object[] {intent, requestCode});
                System.out.println("started " + type.getName());
            }
            // Walks from the top down, so removing an entry does not shift the ones not yet
            // visited.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i).get();
                if (!activity.isFinishing()) continue;
                changed = true;
                ActivityController<? extends Activity> controller = activities.remove(i);
                Object[] request = pendingResults.remove(i);
                // After the removal, i equals the list size only when the removed activity was the
                // top one.
                boolean top = i == activities.size();
                if (top) controller.pause();
                // Only a finishing top activity brings the one below it back: restart, then the
                // result, then resume, as on a device.
                if (top && i > 0) activities.get(i - 1).restart();
                // A result is delivered only if the finished activity was started with a request
                // code of 0 or more and there is an activity below it.
                if (i > 0 && (Integer) request[1] >= 0) {
                    shadowOf(activities.get(i - 1).get()).receiveResult((Intent) request[0],
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (top && i > 0) activities.get(i - 1).resume();
                controller.stop().destroy();
                System.out.println("finished " + activity.getClass().getName());
            }
            Application app = RuntimeEnvironment.getApplication();
            // Services the app stopped with stopService, then services that stopped themselves;
            // the key set is copied because stop removes entries.
            for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
                changed |= stop(stopped.getComponent() == null ? null : stopped.getComponent().getClassName());
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) changed |= stop(name);
            }
            if (!changed) return;
        }
    }

    private final List<Object[]> pendingResults = new ArrayList<>();

    private boolean stop(String name) {
        // A null or unknown name gives false, so it does not count as a change in settle.
        ServiceController<? extends Service> controller = name == null ? null : services.remove(name);
        if (controller == null) return false;
        controller.destroy();
        System.out.println("service destroyed " + name);
        return true;
    }

    private boolean run(String command) throws Exception {
        // At most three words, so the last word keeps its spaces. For example, "text field:1 hello
        // world" sets "hello world". Only back, dump, quit and shot may stand alone.
        String[] w = command.split("\\s+", 3);
        if (w.length < 2 && !w[0].matches("back|dump|quit|shot")) throw new HostError("too few words");
        switch (w[0]) {
            case "tap":
                tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                break;
            case "shot":
                shot(w.length > 1 ? w[1] : "target/screen.png");
                break;
            case "click":
                View v = find(w[1]);
                // find returns null after choosing a spinner entry, and then there is nothing left
                // to click.
                if (v == null) break;
                boolean clicked = v.performClick();
                // A row of a list has no click listener of its own: the list takes the click.
                for (View row = v; !clicked && row.getParent() instanceof View; row = (View) row.getParent()) {
                    if (row.getParent() instanceof android.widget.AdapterView) {
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                        int position = list.getPositionForView(row);
                        clicked = list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    }
                }
                System.out.println("click " + w[1] + " -> " + clicked);
                break;
            case "longclick":
                View held = find(w[1]);
                if (held != null) System.out.println("longclick " + w[1] + " -> " + held.performLongClick());
                break;
            case "text":
                View field = find(w[1]);
                if (!(field instanceof TextView)) throw new HostError(w[1] + " is no text field");
                ((TextView) field).setText(w.length > 2 ? w[2] : "");
                break;
            case "back":
                // Down and up go to the root of the topmost window, so an open dialog gets the
                // back key before its activity.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                // The milliseconds are cut to a whole number; for example, "wait 2.5" waits 2 ms
                // and "wait 1500" waits 1.5 s.
                waitUntil = System.currentTimeMillis() + (long) number(w[1]);
                break;
            case "dump":
                for (View root : roots()) dump(root, "");
                break;
            case "gps":
                // Split again in full, because the altitude is a fourth word, which the three-word
                // split would leave joined to the longitude.
                String[] p = command.split("\\s+");
                if (p.length < 3) throw new HostError("gps LAT LON [ALT]");
                gps(number(p[1]), number(p[2]), p.length > 3 ? number(p[3]) : 0);
                break;
            case "ant":
                ant(w[1], w.length > 2 ? number(w[2]) : 0);
                break;
            case "follow":
                follow(w[1]);
                break;
            case "quit":
                return false;
            default:
                throw new HostError("unknown command");
        }
        // Runs what the command posted before the loop's own settle.
        idle();
        return true;
    }

    private static double number(String word) {
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            // Turned into a HostError, so a bad number ends only this command.
            throw new HostError("not a number: " + word);
        }
    }

    /**
     * An ANT+ sensor of a kind (heart, power, cadence, temperature) near the device: the first
     * command puts it in reach of the ANT+ stand-in's search, each one with a value sends that value.
     */
    private void ant(String kind, double value) {
        AntPluginPcc sensor = antSensors.get(kind);
        if (sensor == null) {
            // Sensor numbers start at 4711 and rise by one for each sensor already in reach; for
            // example, the second kind added gets 4712.
            int number = 4711 + antSensors.size();
            switch (kind) {
                case "heart": sensor = new AntPlusHeartRatePcc(number, "HRM " + number); break;
                case "power": sensor = new AntPlusBikePowerPcc(number, "Power " + number); break;
                case "cadence": sensor = new AntPlusBikeCadencePcc(number, "Cadence " + number); break;
                case "temperature": sensor = new AntPlusEnvironmentPcc(number, "Tempe " + number); break;
                default: throw new HostError("ANT+ kinds: heart, power, cadence, temperature");
            }
            int type = kind.equals("heart") ? AsyncScanController.HEART_RATE
                    : kind.equals("power") ? AsyncScanController.BIKE_POWER
                    : kind.equals("cadence") ? AsyncScanController.BIKE_CADENCE
                    : AsyncScanController.ENVIRONMENT;
            AsyncScanController.addDevice(type, sensor);
            antSensors.put(kind, sensor);
            System.out.println("ANT+ " + kind + " sensor " + number + " in reach");
        }
        java.math.BigDecimal v = java.math.BigDecimal.valueOf(value);
        // A value of 0, or no value at all, only puts the sensor in reach.
        if (value == 0) return;
        if (sensor instanceof AntPlusHeartRatePcc) {
            ((AntPlusHeartRatePcc) sensor).sendHeartRate((int) value,
                    java.math.BigDecimal.valueOf(Math.round(60 * 1024 / value)));
        } else if (sensor instanceof AntPlusBikePowerPcc) {
            ((AntPlusBikePowerPcc) sensor).sendPower(v);
        } else if (sensor instanceof AntPlusBikeCadencePcc) {
            ((AntPlusBikeCadencePcc) sensor).sendCadence(v);
        } else {
            ((AntPlusEnvironmentPcc) sensor).sendTemperature(v);
        }
        System.out.println("ANT+ " + kind + " " + value);
    }

    /**
     * A navigation in the top window's WebView, as its engine makes it: the app's WebViewClient
     * sees the address first; a page that answers with a redirect is followed the same way.
     * "follow -" opens the WebView's current address.
     */
    private void follow(String url) throws Exception {
        android.webkit.WebView web = null;
        // Takes the last shown WebView in breadth-first order within the top window.
        for (View v : tree(top())) if (v instanceof android.webkit.WebView && v.isShown()) web = (android.webkit.WebView) v;
        if (web == null) throw new HostError("no web page shown");
        boolean navigate = !url.equals("-");
        if (!navigate) url = shadowOf(web).getLastLoadedUrl();
        // At most five hops, so a redirect loop ends. After the first hop navigate is always true;
        // with "-", the current page is not loaded again, but its redirect is still checked.
        for (int hops = 0; url != null && hops < 5; hops++, navigate = true) {
            android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
            if (navigate) {
                System.out.println("follow " + url);
                // A client that takes over the address stops the navigation there, as the engine
                // would.
                if (client != null && client.shouldOverrideUrlLoading(web, url)) return;
                web.loadUrl(url);
                if (client != null) client.onPageFinished(web, url);
            }
            // Only http and https addresses are fetched to look for a redirect.
            if (!url.startsWith("http")) return;
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            // Redirects are not followed by the connection, so each hop passes through the client
            // and the WebView like the first one.
            c.setInstanceFollowRedirects(false);
            int code = c.getResponseCode();
            // Any 3xx code leads to the Location header; any other code ends the loop.
            url = code / 100 == 3 ? c.getHeaderField("Location") : null;
            c.disconnect();
        }
    }

    /** A view and all below it. */
    private static List<View> tree(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        // The list grows while it is walked, which gives breadth-first order: the view first, then
        // its children, then theirs.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int k = 0; k < g.getChildCount(); k++) all.add(g.getChildAt(k));
            }
        }
        return all;
    }

    /** A GPS fix as the device gives it: speed and bearing from the previous fix. */
    private void gps(double lat, double lon, double alt) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(alt);
        // Accuracy is always 5; speed and bearing are set only when the looper clock has moved
        // since the previous location.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (lastFix != null && fix.getElapsedRealtimeNanos() > lastFix.getElapsedRealtimeNanos()) {
            // Metres over elapsed nanoseconds, times 1e9, gives metres per second; for example, 10
            // m over 2e9 ns gives 5 m/s.
            fix.setSpeed(lastFix.distanceTo(fix) * 1e9f / (fix.getElapsedRealtimeNanos() - lastFix.getElapsedRealtimeNanos()));
            fix.setBearing(lastFix.bearingTo(fix));
        }
        lastFix = fix;
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        System.out.println("gps " + lat + " " + lon + " " + alt);
    }

    /** Robolectric's CountDownTimer does not tick by itself: a second of waiting ticks the services' started timers once. */
    private void tickTimers() {
        // The service map is copied because app code run by a tick may start a new service, which
        // adds to the map.
        for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
            // Every class from the service's own class up to, but not including, Service is
            // searched for fields of a CountDownTimer type.
            for (Class<?> c = controller.get().getClass(); c != Service.class; c = c.getSuperclass()) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    if (!android.os.CountDownTimer.class.isAssignableFrom(field.getType())) continue;
                    try {
                        field.setAccessible(true);
                        android.os.CountDownTimer timer = (android.os.CountDownTimer) field.get(controller.get());
                        // Only started timers tick, each by 1000 ms, which matches the one tick
                        // per wall second from advance.
                        if (timer != null && shadowOf(timer).hasStarted()) shadowOf(timer).invokeTick(1000);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The windows from the bottom up, as the window manager stacks them: each activity's windows
     * over those of the activities below it, its own window under its dialogs and popups.
     */
    private static List<View> roots() {
        // The order is kept in a copy because the list being sorted cannot serve for indexOf;
        // windows with the same layer keep the order in which they were added.
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        List<View> added = new ArrayList<>(roots);
        roots.sort(java.util.Comparator.comparingInt((View root) -> layer(root)).thenComparingInt(added::indexOf));
        return roots;
    }

    private static int layer(View root) {
        Context context = root.getContext();
        // Wrapper contexts, such as those of dialogs, are unwrapped down to the activity that owns
        // the window, if there is one.
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        // Windows that match no activity go above all of them; dividing by 4 keeps stack * 2 + 1
        // from overflowing.
        int stack = Integer.MAX_VALUE / 4;
        if (host != null) {
            for (int i = 0; i < host.activities.size(); i++) {
                Activity activity = host.activities.get(i).get();
                if (activity == context || activity.getWindow().peekDecorView() == root) stack = i;
            }
        }
        boolean base = root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // Two layers per activity: its base window, then its other windows. For example, a dialog
        // of the activity at index 1 gets 3, and its base window gets 2.
        return stack * 2 + (base ? 0 : 1);
    }

    private static View top() {
        // The last root after sorting is the topmost window.
        List<View> roots = roots();
        return roots.get(roots.size() - 1);
    }

    /** Whether a view's text reads as the label: line breaks as spaces, and '_' a space or itself. */
    private static boolean shows(View view, String label) {
        return view.isShown() && reads(view, label);
    }

    private static boolean reads(View view, String label) {
        if (!(view instanceof TextView)) return false;
        String text = ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim();
        // For example, the label "Start_ride" matches a view that shows "Start ride" or
        // "Start_ride".
        return text.equals(label) || text.equals(label.replace('_', ' '));
    }

    /**
     * The view a touch would reach in the top window: ID is a name (app's, then android's), 0x hex
     * or decimal, text:LABEL, or field:N (the Nth text field shown). A row of a list below the visible ones is scrolled to first; a
     * spinner's entry is chosen at once (null comes back). A view that is disabled refuses.
     */
    private static View find(String id) {
        View root = top();
        View found = null;
        // A shown view whose text matches is taken first; only if there is none are the lists
        // searched.
        if (id.startsWith("text:")) {
            String label = id.substring(5);
            for (View v : tree(root)) if (found == null && shows(v, label)) found = v;
            for (View v : tree(root)) {
                if (found != null || !(v instanceof android.widget.AdapterView) || !v.isShown()) continue;
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
                for (int i = 0; found == null && list.getAdapter() != null && i < list.getCount(); i++) {
                    // Rows are built from the adapter to test their text. When one matches, the
                    // list selects it, the looper runs 100 ms so the row is laid out, and the
                    // shown views are searched again.
                    for (View part : tree(list.getAdapter().getView(i, null, list))) {
                        if (found != null || !reads(part, label)) continue;
                        list.setSelection(i);
                        // A spinner's entry is taken by the selection itself, so null comes back
                        // and the caller does nothing more.
                        if (list instanceof android.widget.AbsSpinner) {
                            System.out.println("chosen " + label);
                            return null;
                        }
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        for (View row : tree(root)) if (found == null && shows(row, label)) found = row;
                    }
                }
            }
            if (found == null) throw new HostError("no view showing " + label + " in the top window");
        } else if (id.startsWith("field:")) {
            int n = Integer.parseInt(id.substring(6));
            // Counts shown EditTexts in breadth-first order; "field:2" is the second one. A count
            // of 0 or less never reaches zero, so it finds nothing.
            for (View v : tree(root)) if (v instanceof android.widget.EditText && v.isShown() && --n == 0) found = v;
            if (found == null) throw new HostError("no text field " + id.substring(6) + " in the top window");
        } else {
            Application app = RuntimeEnvironment.getApplication();
            Resources res = app.getResources();
            int value;
            // Parsed as a long and then cast, so an id with its top bit set still becomes the
            // matching int.
            if (id.startsWith("0x")) value = (int) Long.parseLong(id.substring(2), 16);
            else if (id.matches("-?\\d+")) value = Integer.parseInt(id);
            else {
                // App ids come first, then android's; a name found in neither gives 0, and
                // findViewById then finds nothing.
                value = res.getIdentifier(id, "id", app.getPackageName());
                if (value == 0) value = res.getIdentifier(id, "id", "android");
            }
            found = root.findViewById(value);
            if (found == null || !found.isShown()) throw new HostError("no view with id " + id + " shown in the top window");
        }
        // Checked last, so every kind of id refuses a disabled view.
        if (!found.isEnabled()) throw new HostError(id + " is disabled");
        return found;
    }

    /** Where the window manager would put a window (Robolectric leaves every window at 0,0). */
    private static Rect frame(View root) {
        DisplayMetrics dm = root.getResources().getDisplayMetrics();
        Rect frame = new Rect(0, 0, root.getWidth(), root.getHeight());
        if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // No gravity means top start. For example, a 200x100 window with CENTER on the
            // 720x1280 screen this config gives lands at 260,590; lp.x and lp.y shift it from
            // there.
            int gravity = lp.gravity != 0 ? lp.gravity : Gravity.TOP | Gravity.START;
            Gravity.apply(gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, frame,
                    root.getLayoutDirection());
        }
        return frame;
    }

    /** Draws every window in z-order onto one bitmap, with the dim that FLAG_DIM_BEHIND asks for. */
    static Bitmap render() {
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots()) {
            // Hidden windows and windows not yet laid out are skipped.
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) continue;
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // The dim covers everything drawn so far, that is, the windows below; for
                    // example, a dimAmount of 0.6 gives an alpha of 153.
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
            }
            Rect frame = frame(root);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static void shot(String path) throws Exception {
        Bitmap bitmap = render();
        File file = new File(path).getAbsoluteFile();
        // The parent folders are made first, so the PNG can go into a folder that does not exist
        // yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + " (" + roots().size() + " windows) -> " + file);
    }

    /** A finger down and up at screen pixel x,y, sent to the top window under it (as a touch). */
    private static void tap(int x, int y) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            Rect f = frame(root);
            // A window without FLAG_NOT_TOUCH_MODAL takes the touch even outside its frame, as a
            // dialog does, so the windows below it never get it.
            boolean modal = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                            & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0;
            if (!f.contains(x, y) && !modal) continue;
            long t = SystemClock.uptimeMillis();
            // Screen pixels become window coordinates; for example, a tap at 360,640 on a window
            // at 260,590 arrives at 100,50.
            float lx = x - f.left, ly = y - f.top;
            MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lx, ly, 0);
            MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, lx, ly, 0);
            root.dispatchTouchEvent(down);
            // The looper moves 50 ms between the down and up events, matching the up event's time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
            System.out.println("tap " + x + "," + y + " -> window " + i);
            return;
        }
    }

    private static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // The id is shown by name and in hex; an id with no resource name shows in hex
                // only.
                id = " #" + v.getResources().getResourceEntryName(v.getId())
                        + String.format(" (0x%08x)", v.getId());
            } catch (Resources.NotFoundException e) {
                id = String.format(" #0x%08x", v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof android.webkit.WebView ? " " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl() : "";
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                + " [" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
