package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The y-axis labels of a LineChartView, drawn beside it: the chart hands over the values at its
 * grid lines and where they are.
 */
public class ChartViewVerticalLabels extends View
{
    String[] labels = new String[0];
    float[] positions = new float[0];
    final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );

    public ChartViewVerticalLabels( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        paint.setColor( 0xffcccccc );
        paint.setTextAlign( Paint.Align.RIGHT );
    }

    /** Labels and their heights as a share of the chart's height (0 top, 1 bottom). */
    public void setLabels( String[] labels, float[] positions )
    {
        this.labels = labels;
        this.positions = positions;
        postInvalidate();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        paint.setTextSize( getResources().getDisplayMetrics().scaledDensity * 11 );
        for ( int i = 0; i < labels.length; i++ )
        {
            canvas.drawText( labels[i], getWidth() - 2, positions[i] * getHeight() + paint.getTextSize() / 3, paint );
        }
    }
}
