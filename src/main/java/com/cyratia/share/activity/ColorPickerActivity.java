/*
 * Shows the current colour in a header and a four-column grid of swatches: the caller's predefined
 * colours first, then the fixed BASIC palette. Tapping a swatch ends the activity with that colour
 * and the caller's param1.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Picks a colour for a layout line. Extras: {@code title}, {@code color} the current colour,
 * {@code param1} handed back unchanged, {@code predefined} the theme's colours shown first. A tap
 * returns {@code color} and {@code param1} (RESULT_OK).
 */
public class ColorPickerActivity extends Activity
{
	/**
	 * Always appended after the predefined colours, so the grid never has fewer than these sixteen
	 * swatches.
	 */
	static final int[] BASIC = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, Color.RED,
			0xFFFF9800, Color.YELLOW, Color.GREEN, 0xFF009688, Color.CYAN, Color.BLUE, 0xFF3F51B5, Color.MAGENTA, 0xFF9C27B0, 0xFF795548};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Intent in = getIntent();
		setTitle(in.getStringExtra("title"));
		ArrayList<Integer> colors = new ArrayList<>();
		ArrayList<Integer> predefined = in.getIntegerArrayListExtra("predefined");
		// Both lists are added without a check, so a predefined colour that is also in BASIC shows
		// twice.
		if (predefined != null) colors.addAll(predefined);
		for (int c : BASIC) colors.add(c);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView current = new TextView(this);
		current.setText(in.getStringExtra("title"));
		current.setTextSize(20);
		current.setPadding(16, 16, 16, 16);
		// Without a color extra the header shows gray.
		current.setBackgroundColor(in.getIntExtra("color", Color.GRAY));
		layout.addView(current);
		GridLayout grid = new GridLayout(this);
		grid.setColumnCount(4);
		// 64 dp turned into pixels, so at density 2 each swatch is 128 px square.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		for (final int color : colors)
		{
			View swatch = new View(this);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(v -> {
				// param1 comes back unchanged, so the caller can tell which line the colour is
				// for; it is 0 when it was not sent.
				setResult(RESULT_OK, new Intent().putExtra("color", color).putExtra("param1", in.getIntExtra("param1", 0)));
				finish();
			});
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = size;
			lp.height = size;
			lp.setMargins(4, 4, 4, 4);
			grid.addView(swatch, lp);
		}
		layout.addView(grid);
		setContentView(layout);
	}
}
