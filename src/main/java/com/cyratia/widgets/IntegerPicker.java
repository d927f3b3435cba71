/*
 * Shows a horizontal row of label, "-" button, value text, "+" button and unit text. Button
 * clicks, setMin and setMax all go through setValue, which clamps the value into min..max and then
 * has show write it into the value text.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A whole number between a minimum and a maximum, with a label, "-" and "+" buttons and a unit.
 */
public class IntegerPicker extends LinearLayout {
    final TextView label;
    final TextView valueView;
    final TextView unit;
    int min = 0;
    int max = 100;
    int value = 0;

    public IntegerPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        // Zero width with weight 1 lets the label take the row's spare width, pushing the other
        // views to the right.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(button("-", -1));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(2);
        addView(valueView);
        addView(button("+", 1));
        unit = new TextView(context);
        addView(unit);
        // Puts the initial 0 into the value text before any click.
        show();
    }

    Button button(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Each click steps by one from the current value; at max 100, "+" asks for 101 and
                // setValue keeps 100.
                setValue(value + step);
            }
        });
        return button;
    }

    void show() {
        valueView.setText(String.valueOf(value));
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setUnit(String text) {
        unit.setText(text);
    }

    public void setMin(int min) {
        this.min = min;
        // Re-clamps the current value against the new bound.
        setValue(value);
    }

    public void setMax(int max) {
        this.max = max;
        setValue(value);
    }

    /** Kept within min..max. */
    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
        show();
    }

    public int getValue() {
        return value;
    }
}
