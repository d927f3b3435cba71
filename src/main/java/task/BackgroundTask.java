package task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doWork() on its own thread when started, then onFinished() on the main thread. Subclasses
 * override doWork() for the background part and onFinished() for what follows on the UI.
 */
public class BackgroundTask extends Thread {

    public void doWork() {
    }

    public void onFinished() {
    }

    @Override
    public void run() {
        doWork();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onFinished();
            }
        });
    }
}
