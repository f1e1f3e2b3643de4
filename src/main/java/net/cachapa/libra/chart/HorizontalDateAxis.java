/*
 * Draws a chart's date axis: a header with year and month labels, a footer with day, month or year
 * labels, vertical month and year grid lines, and shading on alternate weeks. initialize builds
 * the paints and band heights, scaled by screen density. onSizeChanged places the footer baseline.
 * onZoomChanged picks the day step and animates a zoom level from 0 (days) through 1 (months) to 2
 * (years). draw walks the days from the left edge across the canvas and fades each layer by that
 * level. It gathers grid-line coordinates into arrays and strokes them after the walk, so it needs
 * initialize and onSizeChanged to have run first.
 */
package net.cachapa.libra.chart;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.HorizontalAxisBase;
import com.solralor.buffalochart.util.DateLabelHelper;
import com.solralor.buffalochart.util.ValueInterpolator;

import java.util.Calendar;

import net.cachapa.libra.R;

@SuppressLint("SimpleDateFormat")
public class HorizontalDateAxis extends HorizontalAxisBase {
    private Paint dayPaint;
    private Paint monthPaint;
    private Paint yearPaint;
    private Paint monthLinePaint;
    private Paint yearLinePaint;
    /**
     * Flat x0, y0, x1, y1 groups for Canvas.drawLines. monthLineCount and yearLineCount hold how
     * many floats are in use and are reset at the start of each draw.
     */
    private float[] monthLines;
    private float[] yearLines;
    private Paint backgroundPaint;
    private Paint weekPaint;
    private Calendar calendar;

    private int dayBaselineY;
    private int monthBaselineY;
    private int yearBaselineY;
    private int bottomHeight;
    private int monthHeight;
    private int yearHeight;

    /**
     * Given in dp here. initialize multiplies each of these in place by the density, so afterwards
     * they hold pixels.
     */
    private int minLabelWidth = 40;
    private int labelPadding = 8;
    private int textPadding = 10;

    /**
     * Days advanced per step of the walk in draw. onZoomChanged sets it and caps it at 10.
     */
    private int dayStep = 1;
    private int monthLineCount;
    private int yearLineCount;
    DateLabelHelper dateLabelHelper;
    /**
     * Opacity values from 0 to 255, recomputed at the start of each draw from the zoom level.
     */
    private int dayAlpha;
    private int monthAlpha;
    private int yearAlpha;
    /**
     * Animated zoom level. onZoomChanged sets its target to 0 below a 90-day zoom, 1 below 364
     * days, and 2 otherwise.
     */
    ValueInterpolator zoomInterpolator;

    @Override
    public void draw(Canvas canvas) {
        ChartView chartView = getChartView();
        long curTime = chartView.getMinX();

        // For a level in [0, 2] the three factors add up to 1. For example, level 0.4 gives day
        // 0.6, month 0.4 and year 0; level 1.5 gives day 0, month 0.5 and year 0.5.
        float dayFactor = Math.max(1f - zoomInterpolator.getCurrentValue(), 0);
        float yearFactor = Math.min(Math.max(zoomInterpolator.getCurrentValue() - 1, 0), 1);
        float monthFactor = 1f - dayFactor - yearFactor;

        dayAlpha = (int) (dayFactor * 255);
        monthAlpha = (int) (monthFactor * 255);
        yearAlpha = (int) (yearFactor * 255);

        // The header shrinks with the level: yearHeight + monthHeight at days, yearHeight alone at
        // months, and 0 at years. Passing it to the chart view moves the top of the plot area to
        // match.
        int topHeight = (int) Math.ceil(yearHeight * (dayFactor + monthFactor) + monthHeight * dayFactor);
        chartView.setAxisTop(topHeight);

        // Header and footer background
        canvas.drawRect(0, 0, canvas.getWidth(), topHeight, backgroundPaint);
        canvas.drawRect(0, canvas.getHeight() - bottomHeight, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        // Strip away the time of day
        calendar.setTimeInMillis(curTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        monthLineCount = 0;
        yearLineCount = 0;

        // Rounds down to a whole multiple of dayStep days counted from the epoch. With a step of
        // 3, the same days get labels while the chart scrolls instead of shifting with the left
        // edge.
        curTime = calendar.getTimeInMillis() - calendar.getTimeInMillis() % (DateUtils.DAY_IN_MILLIS * dayStep);
        float prevWeek = 0;

        dateLabelHelper.setTime(curTime);
        // The -1 sentinels make the first step draw the year, month and week that contain the
        // starting day, even though that period may have begun off screen.
        int prevYear = -1;
        int prevMonth = -1;
        int prevDayW = -1;
        // The walk runs while the previous step is still on screen, so it goes one step past the
        // right edge and the last partly visible label and week band still get drawn.
        while (chartView.xToPx(curTime - dayStep * DateUtils.DAY_IN_MILLIS) <= canvas.getWidth()) {
            int y = dateLabelHelper.getYear();

            if (y != prevYear) {
                String yStr = String.valueOf(y);

                float startOfYear = getChartView().xToPx(dateLabelHelper.getStartOfYearTime());
                float nextYear = getChartView().xToPx(dateLabelHelper.getNextYearTime());
                if (yearFactor + monthFactor + dayFactor > 0) {
                    canvas.save();
                    // Clipping to the header makes the year label disappear as the header
                    // collapses. clampLabelX keeps the label centred, or inside its year's pixel
                    // span.
                    canvas.clipRect(0, 0, canvas.getWidth(), topHeight);
                    canvas.drawText(yStr, clampLabelX(yStr, yearPaint, startOfYear, nextYear),
                            yearBaselineY, yearPaint);
                    canvas.restore();
                }

                // At year level the footer shows the year at the middle of that year, drawn with
                // dayPaint at yearAlpha.
                if (yearAlpha > 0) {
                    dayPaint.setAlpha(yearAlpha);
                    canvas.drawText(yStr,
                            getChartView().xToPx(dateLabelHelper.getMiddleYearTime()), dayBaselineY, dayPaint);
                }

                // The year boundary runs from the bottom of the header to the top of the footer.
                // It is recorded at any alpha, and year lines are drawn at every level.
                yearLines[yearLineCount++] = startOfYear;
                yearLines[yearLineCount++] = topHeight;
                yearLines[yearLineCount++] = startOfYear;
                yearLines[yearLineCount++] = canvas.getHeight() - bottomHeight;

                prevYear = y;
            }

            int m = dateLabelHelper.getMonth();
            if (m != prevMonth) {
                float startOfMonth = getChartView().xToPx(dateLabelHelper.getStartOfMonthTime());
                float nextMonth = getChartView().xToPx(dateLabelHelper.getNextMonthTime());
                if (dayFactor + monthFactor > 0) {
                    String mStr = dateLabelHelper.getMonthName();
                    canvas.save();
                    canvas.clipRect(0, 0, canvas.getWidth(), topHeight);
                    canvas.drawText(mStr, clampLabelX(mStr, monthPaint, startOfMonth, nextMonth), monthBaselineY, monthPaint);
                    canvas.restore();
                }

                if (monthAlpha > 0) {
                    dayPaint.setAlpha(monthAlpha);
                    canvas.drawText(dateLabelHelper.getShortMonthName(),
                            getChartView().xToPx(dateLabelHelper.getMiddleMonthTime()), dayBaselineY, dayPaint);
                }

                // Month lines fade out as the year level fades in. They are recorded only while
                // year labels are not fully opaque.
                if (yearAlpha < 255) {
                    monthLinePaint.setAlpha(255 - yearAlpha);

                    float x = getChartView().xToPx(dateLabelHelper.getStartOfMonthTime());
                    monthLines[monthLineCount++] = x;
                    monthLines[monthLineCount++] = topHeight;
                    monthLines[monthLineCount++] = x;
                    monthLines[monthLineCount++] = canvas.getHeight() - bottomHeight;
                }

                prevMonth = m;
            }

            // The day number is centred on the middle of its day in the footer.
            if (dayAlpha > 0) {
                dayPaint.setAlpha(dayAlpha);

                int d = dateLabelHelper.getDay();
                float x = getChartView().xToPx(dateLabelHelper.getMiddleDayTime());
                canvas.drawText(String.valueOf(d), x, dayBaselineY, dayPaint);
            }

            if (dayAlpha > 0) {
                weekPaint.setAlpha(dayAlpha);
                int dw = dateLabelHelper.getWeek();
                // Alternate weeks are shaded. An odd week records its start x. The following even
                // week fills up to its own start and closes the band (NaN). prevWeek starts at 0,
                // so a band already open at the left edge is filled from x = 0.
                if (dw != prevDayW) {
                    if (dw % 2 == 0) {
                        canvas.drawRect(prevWeek, topHeight,
                                getChartView().xToPx(dateLabelHelper.getStartOfWeekTime()),
                                canvas.getHeight() - bottomHeight, weekPaint);
                        prevWeek = Float.NaN;
                    } else {
                        prevWeek = getChartView().xToPx(dateLabelHelper.getStartOfWeekTime());
                    }
                    prevDayW = dw;
                }
            }

            // dateLabelHelper carries the walk. Reading curTime back from it keeps the loop
            // condition in step with it.
            dateLabelHelper.addDays(dayStep);
            curTime = dateLabelHelper.getTime();
        }
        // A band still open after the loop runs to the right edge; its start may lie left of it.
        if (dayAlpha > 0 && !Float.isNaN(prevWeek)) {
            canvas.drawRect(prevWeek, topHeight, canvas.getWidth(), canvas.getHeight() - bottomHeight, weekPaint);
        }

        // Stroked after the walk, so the grid lines sit over the week shading.
        if (yearAlpha < 255) {
            canvas.drawLines(monthLines, 0, monthLineCount, monthLinePaint);
        }
        canvas.drawLines(yearLines, 0, yearLineCount, yearLinePaint);
    }

    /**
     * Keeps a label at the screen centre while its period spans the centre. Otherwise it is pinned
     * to stay inside [lower, upper]. width is half the text width in the paint it is drawn with,
     * plus padding.
     */
    private float clampLabelX(String text, Paint paint, float lower, float upper) {
        // Example: view width 1000, so defaultX is 500; half the label plus padding is 50; the
        // year spans -400 to 300 px. Then 300 - 50 = 250 < 500, so the label sits at 250 and
        // slides left with the end of its year.
        float defaultX = getChartView().getWidth() / 2f;
        float width = paint.measureText(text) / 2 + labelPadding;
        float result;
        if (upper - width < defaultX) result = upper - width;
        else if (lower + width > defaultX) result = lower + width;
        else result = defaultX;

        return result;
    }

    @Override
    public void initialize(ChartView chartBase) {
        super.initialize(chartBase);

        final float density = chartBase.getResources().getDisplayMetrics().density;
        minLabelWidth *= density;
        labelPadding *= density;
        textPadding *= density;
        // Fixed capacity of 1024 floats, which is 256 lines each for months and years.
        monthLines = new float[1024];
        yearLines = new float[1024];

        calendar = Calendar.getInstance();

        yearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yearPaint.setColor(Color.WHITE);
        yearPaint.setTextAlign(Paint.Align.CENTER);
        yearPaint.setTextSize(20 * density);

        monthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        monthPaint.setColor(Color.WHITE);
        monthPaint.setTextAlign(Paint.Align.CENTER);
        monthPaint.setTextSize(13 * density);

        dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayPaint.setColor(Color.WHITE);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(15 * density);

        monthLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        monthLinePaint.setColor(0xff999999);
        monthLinePaint.setStrokeWidth(1 * density);

        yearLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yearLinePaint.setColor(0xff999999);
        yearLinePaint.setStrokeWidth(2 * density);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(chartBase.getResources().getColor(R.color.secondary));
        backgroundPaint.setStyle(Paint.Style.FILL);

        weekPaint = new Paint();
        weekPaint.setColor(0xfff6f6f6);
        weekPaint.setStyle(Paint.Style.FILL);

        // Each band is text size plus padding. Each baseline is its band's top plus padding plus
        // the ascent (which is negative, hence the minus). At density 1 this gives yearHeight 40,
        // monthHeight 23 and bottomHeight 35 px.
        yearHeight = (int) (yearPaint.getTextSize()) + 2 * textPadding;
        yearBaselineY = (int) (textPadding + (-yearPaint.ascent()));
        monthHeight = (int) (monthPaint.getTextSize()) + textPadding;
        monthBaselineY = (int) (yearHeight + (-monthPaint.ascent()));
        bottomHeight = (int) (dayPaint.getTextSize()) + 2 * textPadding;

        // Starts with the full day-level header; draw recomputes the top height on every frame.
        chartBase.setAxisTop(yearHeight + monthHeight);
        chartBase.setAxisBottom(bottomHeight);

        dateLabelHelper = new DateLabelHelper();
        zoomInterpolator = new ValueInterpolator();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Places the day baseline textPadding below the footer top, plus the ascent. It is
        // measured from the chart view's height, not from the width and height passed in.
        dayBaselineY = (int) (getChartView().getHeight() - bottomHeight - dayPaint.ascent() + textPadding);
        // A new width changes how many days fit per label, so the step is recomputed here.
        onZoomChanged(getChartView().getZoom());
    }

    @Override
    public void onZoomChanged(float zoom) {
        long millis = DateUtils.DAY_IN_MILLIS;
        // Treats zoom as the millis across the view width, giving the days that fall within
        // minLabelWidth pixels. Example: 60 days over 1080 px with minLabelWidth 120 gives
        // ceil(6.67) = 7.
        dayStep = (int) Math.ceil(minLabelWidth * (zoom / (float) millis) / getChartView().getWidth());

        if (zoom < DateUtils.DAY_IN_MILLIS * 90) {
            // Starts from the current level, so a zoom change during an animation carries on from
            // where the level is now.
            zoomInterpolator.interpolate(zoomInterpolator.getCurrentValue(), 0f);
        } else if (zoom < DateUtils.DAY_IN_MILLIS * 364) {
            zoomInterpolator.interpolate(zoomInterpolator.getCurrentValue(), 1f);
        } else {
            zoomInterpolator.interpolate(zoomInterpolator.getCurrentValue(), 2f);
        }

        dayStep = Math.min(dayStep, 10);
    }
}
