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

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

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

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
        assertNotNull(findText(root, "Title"));
        assertNotNull(findText(root, "Message text"));

        ListView list = dialog.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        assertEquals("two", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        dialog.getLeftButton().performClick();
        assertTrue(shown.isShowing());  // not cancelable: a button leaves it open

        dialog.setCancelable(true);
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

    @Test
    public void progressDialogAppliesValuesSetBeforeAndAfterShow() {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(1);
        progress.setMessage("Track");
        progress.setProgressFormat("%d / %d kb");
        progress.setMax(40);
        progress.show();
        progress.setProgress(10);
        idle();

        View root = progress.getDialog().getWindow().getDecorView();
        assertNotNull(findText(root, "Track"));
        assertNotNull(findText(root, "10 / 40 kb"));
        progress.setProgress(25);
        progress.setMessage("Second");
        assertNotNull(findText(root, "25 / 40 kb"));
        assertNotNull(findText(root, "Second"));
        assertEquals(25, progress.progressBar.getProgress());

        progress.close();
        idle();
        assertFalse(progress.isDialogShowing());
    }

    @Test
    public void popupMenuHandsTheChosenRowsAction() {
        final List<Integer> chosen = new ArrayList<>();
        ClickableListAdapter menu = new ClickableListAdapter(activity) {
            @Override
            public void onItemSelected(View anchor, int position, int action) {
                chosen.add(position);
                chosen.add(action);
                dismiss();
            }
        };
        menu.setAnchorView(activity.getWindow().getDecorView());
        menu.addItem("Tracks", 0, 11);
        menu.addColoredItem("Fitness", 0, 0xffff0000, 5);
        menu.showAt(1, -1, 0);
        idle();
        assertTrue(menu.isShowing());
        menu.performItemClick(1);
        idle();
        assertEquals(List.of(1, 5), chosen);
        assertFalse(menu.isShowing());
    }
}
