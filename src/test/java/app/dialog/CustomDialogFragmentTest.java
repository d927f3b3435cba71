/*
 * Robolectric tests that show a CustomDialogFragment or ConfirmDialog on a FragmentActivity, drive
 * its list and buttons by hand and check what their listeners receive. Each listener made by
 * record appends its name and the index it was given to the shared clicks list, so one assertion
 * on that list checks both the order and the arguments of every callback.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogFragmentTest {

    /**
     * JUnit makes a new test object for each test method, so each test gets its own set-up
     * activity and an empty clicks list.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    /**
     * DialogFragment.show commits a fragment transaction that runs later on the main looper;
     * idling the looper here is what lets getDialog return the shown dialog.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(name + " " + which);
            }
        };
    }

    @Test
    public void dialogShowsMessageItemsAndButtonsAndReportsClicks() {
        CustomDialogFragment dialog = new CustomDialogFragment(activity, "Title");
        dialog.setMessage("Message text");
        dialog.setItems(new CharSequence[]{"one", "two"}, record("item"));
        dialog.setLeftButton("Cancel", record("left"));
        dialog.setRightButton("OK", record("right"));
        dialog.setCancelable(false);
        dialog.show();
        idle();

        Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        View root = shown.getWindow().getDecorView();
        assertNotNull(com.cyratia.stracks.MainMenuTest.text(root, "Title"));
        assertNotNull(com.cyratia.stracks.MainMenuTest.text(root, "Message text"));

        ListView list = dialog.getListView();
        // A ListView creates its row children only in a measure and layout pass; without it
        // getChildAt(1) below would have no row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        assertEquals("two", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // Position 1 reaches the item listener as which = 1, which gives the "item 1" entry
        // expected at the end.
        list.performItemClick(list.getChildAt(1), 1, 1);
        dialog.getLeftButton().performClick();
        assertTrue(shown.isShowing());  // not cancelable: a button leaves it open
        shown.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(shown.isShowing());  // nor does a touch outside it

        dialog.setCancelable(true);
        // With cancelable now true, the right button also closes the dialog; the idle lets any
        // posted work run before the recorded clicks and isShowing are checked.
        dialog.getRightButton().performClick();
        idle();
        assertEquals(List.of("item 1", "left " + DialogInterface.BUTTON_NEGATIVE,
                "right " + DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(shown.isShowing());
    }

    @Test
    public void confirmDialogRunsOnPositiveForOkOnly() {
        final int[] positive = {0};
        ConfirmDialog confirm = new ConfirmDialog(activity, "Delete", "Delete it?") {
            public void onPositive() {
                positive[0]++;
            }
        };
        confirm.show();
        idle();
        // Cancel on the first dialog must leave onPositive uncalled, so the counter stays 0; a
        // second dialog is then shown for the OK click, which alone brings the count to 1.
        confirm.dialog.getLeftButton().performClick();
        assertEquals(0, positive[0]);
        confirm = new ConfirmDialog(activity, "Delete", "Delete it?") {
            public void onPositive() {
                positive[0]++;
            }
        };
        confirm.show();
        idle();
        assertEquals("OK", confirm.dialog.getRightButton().getText().toString());
        confirm.dialog.getRightButton().performClick();
        assertEquals(1, positive[0]);
    }

}
