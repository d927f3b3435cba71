/*
 * Starts the colour picker with a title, a current colour, a caller tag in param1 and two
 * predefined colours. It taps the second swatch and checks the result the activity sets:
 * RESULT_OK, that swatch's colour, and the tag handed back unchanged.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The colour picker as a layout line's long press starts it. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    @Test
    public void tapReturnsTheColourForTheLine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickerActivity.class)
                .putExtra("title", "Speed").putExtra("color", 0xff00ff00).putExtra("param1", 3)
                .putIntegerArrayListExtra("predefined", new ArrayList<>(Arrays.asList(0xff112233, 0xff445566)));
        ColorPickerActivity activity = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        // The content frame's first child is the picker's layout.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The layout's second child is the grid of swatches.
        GridLayout grid = (GridLayout) layout.getChildAt(1);
        // Grid child 1 is the second predefined colour, 0xff445566, not the current colour
        // 0xff00ff00.
        grid.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0xff445566, result.getIntExtra("color", 0));
        // param1 comes back exactly as it was given, so the caller can match the colour to its
        // line.
        assertEquals(3, result.getIntExtra("param1", -1));
    }
}
