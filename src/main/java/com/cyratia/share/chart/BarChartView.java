/*
 * Draws each point of a series as a filled bar, dividing the plot width evenly among the points
 * and scaling each height between minValue and maxValue.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Simple view for plotting data as bar charts.
 */
public class BarChartView extends ChartView
{
    public BarChartView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        barMode = true;
    }

    public BarChartView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        barMode = true;
    }

    @Override
    public void drawSeries( Canvas canvas, int s )
    {
        Series series = seriesList.get( s );
        paint.setStrokeCap( Paint.Cap.ROUND );
        paint.setStrokeWidth( series.strokeWidth );
        paint.setColor( series.color );

        int numPoints = series.points.size();

        // With plotWidth 300 and 10 points, each slot is 30 wide; the 1-pixel insets below make
        // bar 0 span offsetX+1 to offsetX+29.
        float barWidth = plotWidth / numPoints;

        for ( int i = 0; i < numPoints; i++ )
        {
            Point point = series.points.get(i);
            // With value 75, range 0 to 100 and plotHeight 200, dy is 150, so the bar top lands at
            // offsetY+50.
            float dy = (float)(plotHeight * (point.value-minValue) / (maxValue-minValue));
            float x1 = i * barWidth + offsetX + 1;
            float x2 = x1 + barWidth - 2;
            float y1 = offsetY + plotHeight - dy;
            float y2 = offsetY + plotHeight - 1;
            // A pointColor of 0 means no override, so that bar is drawn in the series color.
            if ( point.pointColor != 0 )
                paint.setColor( point.pointColor );
            else
                paint.setColor( series.color );
            canvas.drawRect( x1, y1, x2, y2, paint );
        }
    }
}
