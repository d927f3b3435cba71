package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    @Test
    public void workRunsOffTheMainThreadAndTheFinishOnIt() throws Exception {
        final Thread[] threads = new Thread[2];
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void doWork() {
                threads[0] = Thread.currentThread();
            }

            @Override
            public void onFinished() {
                threads[1] = Thread.currentThread();
            }
        };
        task.start();
        task.join(5000);
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertNull(threads[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), threads[1]);
    }
}
