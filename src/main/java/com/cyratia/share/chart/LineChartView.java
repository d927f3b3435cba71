/*
 * Plots series of (x, value) points as lines with an optional fill, draws grid lines, and sends
 * the y values at the grid to a separate labels view. onDraw first fixes minValue and maxValue
 * from getYRange, so every toScreenY call made during that draw uses the same range. toScreenX
 * recomputes the x range, which the zoom methods and saveCourse shape. The data methods and onDraw
 * are synchronized on the view, so points added from another thread cannot change a series
 * mid-draw, and postInvalidate lets those threads request a redraw. Points whose value is -9999.0
 * are left out of both the ranges and the curves.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Line chart over distance: each series is a curve of (x, y) points, optionally filled below.
 * The x range shown runs from 0 to the last point, or the latest part of it after zooming in; the
 * y range is fixed by setYRange or follows the data. Values are shown times the x and y factors
 * (imperial units).
 */
public class LineChartView extends ChartView
{
    /**
     * Gets the formatted grid values and their heights each time drawGrid runs; while null, the
     * values are drawn only as lines.
     */
    ChartViewVerticalLabels legendView;
    boolean showLegend = false;
    int xDivisions = 10;
    /**
     * Also the step the automatic y range is rounded to; values below 1 count as 1 in that
     * rounding.
     */
    int yStep = 10;
    /**
     * Only 12 changes anything here: it gives one-decimal labels, and any other value gives whole
     * numbers.
     */
    int unit = 0;
    double xFactor = 1.0;
    /**
     * Scales the label text only; the curves and ranges stay in the stored units.
     */
    double yFactor = 1.0;
    /** Width of the x range shown; 0 = all of it. */
    double xSpan = 0;
    /** Shortest x range shown (a saved course). */
    double minXRange = 0;

    public LineChartView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public void setLegendView( ChartViewVerticalLabels legendView )
    {
        this.legendView = legendView;
    }

    public void setShowLegend( boolean show )
    {
        showLegend = show;
    }

    public void setSeriesVisible( int series, boolean visible )
    {
        seriesList.get( series ).visible = visible;
    }

    public void setSeriesFill( int series, int argb )
    {
        seriesList.get( series ).fillColor = argb;
    }

    /** xDivisions vertical grid lines, horizontal ones every yStep. */
    public void setGrid( int xDivisions, int yStep )
    {
        // Takes effect at the next redraw, since no invalidate is posted here.
        this.xDivisions = xDivisions;
        this.yStep = yStep;
    }

    /** 11: heights and power (whole numbers), 12: speeds (one decimal). */
    public void setUnit( int unit )
    {
        this.unit = unit;
    }

    public void setXFactor( double factor )
    {
        xFactor = factor;
    }

    public void setYFactor( double factor )
    {
        yFactor = factor;
    }

    public synchronized void addValue( int series, double x, double y )
    {
        // drawSeries joins points in list order, so x values added out of order make the line
        // double back.
        seriesList.get( series ).points.add( new Point( x, y ) );
        postInvalidate();
    }

    public synchronized void clearCurve( int series )
    {
        seriesList.get( series ).points.clear();
        postInvalidate();
    }

    public synchronized void clear()
    {
        for ( Series s : seriesList ) s.points.clear();
        // Resetting the saved course length and the zoom along with the points makes the next data
        // start at the full, unzoomed range.
        minXRange = 0;
        xSpan = 0;
        postInvalidate();
    }

    /** Keeps the x range of the curves now shown (a loaded course) as the shortest range. */
    public synchronized void saveCourse()
    {
        // Only grows: a shorter course saved later leaves the longer minimum in place until
        // clear().
        minXRange = Math.max( minXRange, dataMaxX() );
    }

    /** Back to showing the whole range. */
    public void resetScale()
    {
        xSpan = 0;
        postInvalidate();
    }

    public void zoomIn()
    {
        // With a full range of 20, the first zoomIn gives 10 and the next gives 5.
        xSpan = ( xSpan == 0 ? fullRange() : xSpan ) / 2;
        postInvalidate();
    }

    public void zoomOut()
    {
        // Doubling back from 5 gives 10, then 10*2 = 20 reaches the full range and xSpan returns
        // to 0, showing everything.
        xSpan = xSpan * 2 >= fullRange() ? 0 : xSpan * 2;
        postInvalidate();
    }

    double dataMaxX()
    {
        double max = 0;
        for ( Series s : seriesList )
        {
            for ( Point p : s.points ) max = Math.max( max, p.x );
        }
        return max;
    }

    double fullRange()
    {
        // The 1e-6 floor keeps the unzoomed x range from being zero wide when there is no data, so
        // toScreenX does not divide by zero.
        return Math.max( Math.max( dataMaxX(), minXRange ), 1e-6 );
    }

    /** The x range shown, {from, to}. */
    public synchronized double[] getXRange()
    {
        double to = fullRange();
        // The zoomed window ends at the last data x and starts xSpan before it, clamped at 0: data
        // up to 12 with xSpan 5 gives {7, 12}; with xSpan 20 it gives {0, 20}.
        return xSpan == 0 ? new double[]{ 0, to } : new double[]{ Math.max( 0, dataMaxX() - xSpan ), Math.max( 0, dataMaxX() - xSpan ) + xSpan };
    }

    /** The y range shown, {min, max}: fixed, or the visible data's rounded out to the grid step. */
    public synchronized double[] getYRange()
    {
        if ( fixedRange ) return new double[]{ minValue, maxValue };
        // Only visible series count here, so hiding a series can rescale the others.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for ( Series s : seriesList )
        {
            if ( !s.visible ) continue;
            for ( Point p : s.points )
            {
                if ( p.value == -9999.0 ) continue;
                min = Math.min( min, p.value );
                max = Math.max( max, p.value );
            }
        }
        // If no point is usable, min stays above max, and the range falls back to 0..yStep.
        if ( min > max ) return new double[]{ 0, yStep };
        double step = Math.max( 1, yStep );
        // Rounds out to the step: values from 3 to 47 with a step of 10 give {0, 50}.
        min = Math.floor( min / step ) * step;
        max = Math.ceil( max / step ) * step;
        // A flat series, with every value 20, rounds to {20, 20}; one step is added to give {20,
        // 30}.
        if ( max <= min ) max = min + step;
        return new double[]{ min, max };
    }

    /** Screen x of a value. */
    public float toScreenX( double x )
    {
        double[] r = getXRange();
        return (float) ( offsetX + plotWidth * ( x - r[0] ) / ( r[1] - r[0] ) );
    }

    /** Screen y of a value. */
    public float toScreenY( double y )
    {
        // Screen y grows downward, so minValue maps to the plot's bottom edge: with range {0, 50},
        // offsetY 10 and plotHeight 200, the value 25 lands at 110.
        return (float) ( offsetY + plotHeight - plotHeight * ( y - minValue ) / ( maxValue - minValue ) );
    }

    @Override
    protected synchronized void onDraw( Canvas canvas )
    {
        double[] y = getYRange();
        // These must be set before super.onDraw, because toScreenY and drawGrid read them while
        // the rest of the frame is drawn.
        minValue = y[0];
        maxValue = y[1];
        super.onDraw( canvas );
        if ( showLegend )
        {
            // The names of the visible series are written left to right along the top of the plot,
            // each in its series colour and 12 px apart, at a size tied to the plot's height.
            paint.setTextSize( plotHeight / 14 );
            paint.setTextAlign( Paint.Align.LEFT );
            float x = offsetX + 4;
            for ( Series s : seriesList )
            {
                if ( !s.visible ) continue;
                paint.setColor( s.color );
                canvas.drawText( s.name, x, offsetY + paint.getTextSize(), paint );
                x += paint.measureText( s.name ) + 12;
            }
        }
    }

    @Override
    protected void drawGrid( Canvas canvas )
    {
        super.drawGrid( canvas );
        paint.setColor( gridColor );
        paint.setStrokeWidth( 1 );
        // Only the interior lines are drawn, with i from 1 to xDivisions-1; the plot's edges get
        // no line here.
        for ( int i = 1; i < xDivisions; i++ )
        {
            float x = offsetX + plotWidth * i / xDivisions;
            canvas.drawLine( x, offsetY, x, offsetY + plotHeight, paint );
        }
        // Number of steps in the range, truncated: {0, 50} with step 10 gives 5, so six lines at
        // 0, 10 … 50; a fixed range of 0..45 gives 4, with no line at 45.
        int lines = (int) ( ( maxValue - minValue ) / Math.max( 1, yStep ) );
        String[] text = new String[lines + 1];
        float[] where = new float[lines + 1];
        for ( int i = 0; i <= lines; i++ )
        {
            double value = minValue + i * Math.max( 1, yStep );
            float sy = toScreenY( value );
            canvas.drawLine( offsetX, sy, offsetX + plotWidth, sy, paint );
            text[i] = unit == 12 ? String.format( Locale.US, "%.1f", value * yFactor ) : String.format( Locale.US, "%.0f", value * yFactor );
            where[i] = getHeight() > 0 ? sy / getHeight() : 0;
        }
        // The positions are fractions of this view's height, which the labels view multiplies by
        // its own height, so labels line up with the lines when both views are equally tall.
        if ( legendView != null ) legendView.setLabels( text, where );
    }

    @Override
    public void drawSeries( Canvas canvas, int s )
    {
        Series series = seriesList.get( s );
        Path line = new Path();
        Path fill = new Path();
        boolean started = false;
        float firstX = 0, lastX = 0;
        double[] r = getXRange();
        for ( Point p : series.points )
        {
            // Points outside the shown x range are skipped, so a zoomed curve starts at the first
            // point inside the window; gaps left by -9999.0 points are bridged by a straight
            // segment.
            if ( p.value == -9999.0 || p.x < r[0] || p.x > r[1] ) continue;
            float sx = toScreenX( p.x ), sy = toScreenY( p.value );
            if ( !started )
            {
                line.moveTo( sx, sy );
                // The fill outline starts on the plot's bottom edge below the first point and
                // follows the curve. It is closed after the loop by dropping to the bottom at the
                // last point and running back.
                fill.moveTo( sx, offsetY + plotHeight );
                firstX = sx;
                started = true;
            }
            else line.lineTo( sx, sy );
            fill.lineTo( sx, sy );
            lastX = sx;
        }
        // A series with no point in range draws nothing, not even its fill.
        if ( !started ) return;
        if ( series.fillColor != 0 )
        {
            fill.lineTo( lastX, offsetY + plotHeight );
            fill.lineTo( firstX, offsetY + plotHeight );
            fill.close();
            // The fill is drawn before the stroke so the line lies on top of it.
            paint.setStyle( Paint.Style.FILL );
            paint.setColor( series.fillColor );
            canvas.drawPath( fill, paint );
        }
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeWidth( series.strokeWidth );
        paint.setColor( series.color );
        canvas.drawPath( line, paint );
        // Leaves the shared paint in FILL style, so text drawn with it later is not outlined.
        paint.setStyle( Paint.Style.FILL );
    }
}
