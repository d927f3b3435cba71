/*
 * Base of the line and bar charts: it holds series of points, a y value range, margins, a grid
 * colour and left-side labels. Each onDraw first lays out the plot area from the current view
 * size, widens an empty value range, draws the frame and label lines, then calls drawSeries for
 * every visible series. drawSeries draws nothing here, so subclasses supply the drawing and read
 * offsetX, offsetY, plotWidth, plotHeight, minValue and maxValue as set just before.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the line and bar charts: series of points, a value range on the y axis, a plot area
 * inside margins, a grid, and text labels down the left side (bar charts).
 */
public class ChartView extends View
{
    public static class Point
    {
        public double x;
        public double value;
        public int pointColor;

        public Point( double x, double value )
        {
            this.x = x;
            this.value = value;
        }
    }

    public static class Series
    {
        public String name;
        public int color;
        public int fillColor;
        public float strokeWidth;
        public boolean visible = true;
        public List<Point> points = new ArrayList<>();
    }

    protected boolean barMode = false;
    protected List<Series> seriesList = new ArrayList<>();
    protected Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected float plotWidth, plotHeight, offsetX, offsetY;
    protected double minValue = 0, maxValue = 100;
    protected boolean fixedRange = false;
    protected float marginRatio = 0.1f;
    protected int gridColor = 0xff888888;
    protected float barWidth = 0;
    protected List<String> labels = new ArrayList<>();

    public ChartView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public ChartView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
    }

    public void addSeries( String name, int color, int fillColor, float strokeWidth )
    {
        Series series = new Series();
        series.name = name;
        series.color = color;
        series.fillColor = fillColor;
        series.strokeWidth = strokeWidth;
        seriesList.add( series );
    }

    /**
     * Stores the range and marks it fixed.
     */
    public void setYRange( int min, int max )
    {
        minValue = min;
        maxValue = max;
        fixedRange = true;
    }

    /** Share of the view's width and height left free around the plot. */
    public void setMarginRatio( float ratio )
    {
        marginRatio = ratio;
    }

    public void setGridColor( int color )
    {
        gridColor = color;
    }

    /** Share of the plot width the labels column takes (bar charts). */
    public void setBarWidth( float ratio )
    {
        barWidth = ratio;
    }

    /** The next label down the left side, from the top. */
    public void addLabel( String label )
    {
        labels.add( label );
    }

    /** Sets the plot area from the view's size and the margins. */
    protected void layoutPlot()
    {
        // The left margin is half the margin share plus the label column. Width 1000, ratio 0.1
        // and barWidth 0.2 give 50 + 200 = 250, and plotWidth 1000 - 250 - 50 = 700.
        float marginX = getWidth() * marginRatio / 2 + getWidth() * barWidth;
        float marginY = getHeight() * marginRatio / 2;
        offsetX = marginX;
        offsetY = marginY;
        plotWidth = getWidth() - marginX - getWidth() * marginRatio / 2;
        // Height 500 with ratio 0.1 gives marginY 25 and plotHeight 450.
        plotHeight = getHeight() - 2 * marginY;
    }

    protected void drawGrid( Canvas canvas )
    {
        paint.setStrokeWidth( 1 );
        paint.setColor( gridColor );
        paint.setStyle( Paint.Style.STROKE );
        canvas.drawRect( offsetX, offsetY, offsetX + plotWidth, offsetY + plotHeight, paint );
        paint.setStyle( Paint.Style.FILL );
        // Only the frame is drawn without labels; the label lines appear only when there are
        // labels.
        if ( labels.isEmpty() ) return;
        // The text size shrinks with the label count: plotHeight 450 with 4 labels gives 75 px.
        paint.setTextSize( plotHeight / (labels.size() + 2) );
        paint.setTextAlign( Paint.Align.RIGHT );
        for ( int i = 0; i < labels.size(); i++ )
        {
            // Labels spread from top to bottom edge: 4 labels at 0, 150, 300 and 450 px for
            // plotHeight 450. Max(1, …) keeps a single label at the top instead of dividing by
            // zero.
            float y = offsetY + plotHeight * i / Math.max( 1, labels.size() - 1 );
            canvas.drawLine( offsetX, y, offsetX + plotWidth, y, paint );
            // Right-aligned text ends 4 px left of the plot, and a third of the text size down
            // puts it roughly centred on its line.
            canvas.drawText( labels.get( i ), offsetX - 4, y + paint.getTextSize() / 3, paint );
        }
    }

    public void drawSeries( Canvas canvas, int s )
    {
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        layoutPlot();
        // An equal min and max would give a zero span, so max is raised by 1; the change stays in
        // maxValue.
        if ( maxValue == minValue ) maxValue = minValue + 1;
        drawGrid( canvas );
        for ( int s = 0; s < seriesList.size(); s++ )
        {
            // Hidden series are skipped, but the index passed is still their place in seriesList.
            if ( seriesList.get( s ).visible ) drawSeries( canvas, s );
        }
    }
}
