package com.cyratia.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app inside a Robolectric sandbox, its Android host (not a test run):
 *   mvn -q test-compile exec:java [-Dexec.args="dump; shot target/screen.png"]
 *   [-Dapp.activity=CLASS: start this activity instead of the launcher]
 *   [-Dapp.extras="key=text,i:key=1,l:key=2,b:key=true": extras of the intent that starts it]
 *   [-Dapp.stdin=true: then read commands from stdin, one a line]
 *   [-Dapp.data=DIR: where the app's files stay between runs, target/appdata; -Dapp.fresh=true: a new install]
 * Commands (args separated by ';'):
 *   shot FILE | tap X Y | click ID | longclick ID | text ID STRING | back | wait MS | dump
 *   | gps LAT LON ALT | ant KIND [VALUE] | follow URL | quit
 */
public final class AppMain {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        System.setProperty("app.script", String.join(" ", args));
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("app host finished: " + (result.wasSuccessful() ? "ok" : "failed"));
        System.setSecurityManager(null);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
