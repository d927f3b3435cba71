/*
 * Builds a toast showing one padded line of text in a full-width layout, either plain white with
 * black text or on a rounded drawable with white text. The constructor derives all sizes from the
 * display density and height, and setTextColor can later override the text color it picked.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StyledToast extends Toast {
	Context context;
	LinearLayout layout;
	TextView tv;

	public StyledToast( Context context, String msg, int backgroundResId ) {
		super( context );

		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize( size );
		int height = size.y;

		float dpi = this.context.getResources().getDisplayMetrics().densityDpi;
		// Rounds the density scale to whole pixels per dp: at 480 dpi, 3.0 + 0.5 truncates to 3,
		// so corners become 45 px and padding 30 by 18 px.
		int radius = (int)(1 * (dpi / 160) + 0.5);

		layout = new LinearLayout( context );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );

		tv = new TextView( this.context );
		if ( backgroundResId == 0 ) {
			tv.setBackgroundColor( Color.WHITE );
			tv.setTextColor( Color.BLACK );
		} else {
			// A nonzero id must name a GradientDrawable resource, or this cast throws.
			GradientDrawable gd = (GradientDrawable) context.getResources().getDrawable(backgroundResId);
			gd.setCornerRadius(15 * radius);

			tv.setBackground( gd );
			tv.setTextColor( Color.WHITE );
		}
		tv.setTextSize( 18 );
		tv.setPadding( 10 * radius, 6 * radius, 10 * radius, 6 * radius );
		tv.setText( msg );
		layout.addView( tv, params );

		// Anchors the toast at the top and pushes it down by 76% of the screen height, e.g. 1459
		// px on a 1920 px tall display.
		setGravity( Gravity.TOP, 0, (int)( height * 0.76f ) );
		setDuration( Toast.LENGTH_SHORT );

		setView( layout );
	}

	public void setTextColor( int color ) {
		tv.setTextColor( color );
	}

}
