/*
 * A custom Android view that draws a weight chart over days: a trend line, daily readings,
 * alternating week shading, date and weight axes, and optional BMI, goal and diet-plan lines.
 * loadValues reads the readings, converts them to the display unit, builds a ValueList indexed by
 * day from startDate and recreates seven drawer objects. onZoomChanged turns the inherited
 * horizontalStep (pixels per day) into two label detail levels and moves chartRect's top and
 * bottom edges. onDraw walks column by column from the leftmost visible day, calling each drawer's
 * step hooks, then their finish hooks in painting order. The drawers share chartRect, stepDate,
 * elapsedDays, dayOfWeek, the detail levels, verticalStep and ChartDrawer's minY/maxY, and value
 * or preference changes are posted to the view and trigger a full reload.
 */
package net.cachapa.libra.view.chartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.ArrayList;

import net.cachapa.libra.R;
import net.cachapa.libra.data.Plan;
import net.cachapa.libra.data.StatisticsHelper;
import net.cachapa.libra.data.Value;
import net.cachapa.libra.data.ValuesManager;
import net.cachapa.libra.util.Bmi;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.NotificationHelper;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.UnitManager;

public class Chart extends ChartScroller implements ValuesManager.OnValuesChangeListener, PrefsManager.OnPrefsChangeListener {
    /**
     * Capacity of each guide array in lines; the arrays hold MAX_GUIDES * 4 floats because
     * Canvas.drawLines takes x0, y0, x1, y1 for each line.
     */
    private static final int MAX_GUIDES = 1024;

    /**
     * Ruler width in dp; the constructor multiplies it by scale to get the stroke width in pixels.
     */
    private float AXIS_WIDTH = 1.5f;

    private PrefsManager prefs;
    private StatisticsHelper stats;
    private ValuesManager valuesManager;
    private UnitManager um;
    private TitleDrawer titleDrawer;
    private HorizontalAxisDrawer horizontalAxisDrawer;
    private ChartBackgroundDrawer chartBackgroundDrawer;
    private VerticalAxisDrawer verticalAxisDrawer;
    private BmiLineDrawer bmiLineDrawer;
    private GoalLineDrawer goalLineDrawer;
    private ChartDrawer chartDrawer;

    // Base Graphics parameters
    private float scale;
    /**
     * Passed as the style to Typeface.create with each font family; 0 is Typeface.NORMAL.
     */
    private int styleIndex = 0;
    /**
     * Compared directly against dayOfWeek in onDraw, so both must use the same day numbering.
     */
    private int firstDayOfWeek;
    private String yearFontFamily;
    private String monthFontFamily;
    private String valueFontFamily;
    /**
     * Null when the stored plan is not valid; otherwise its start and goal weights are already in
     * the display unit.
     */
    private Plan plan;

    // Transform variables
    private RectF chartRect;
    /**
     * Pixels per weight unit on the Y axis, recomputed in ChartDrawer.onBeginDraw on every frame
     * from the framed minY..maxY range.
     */
    private float verticalStep;

    // Step variables
    private LDate stepDate;
    /**
     * Day index of the current column counted from startDate, negative for columns before the
     * first reading; drawers read this, stepDate and dayOfWeek instead of taking them as
     * arguments, so all three are meaningful only during onDraw.
     */
    private int elapsedDays;
    /**
     * Kept in 0..6 by onDraw, including when elapsedDays is negative.
     */
    private int dayOfWeek;

    // LoDPI/HiDPI parameters
    private float detailLevel1;
    /**
     * Both levels range from 0 to 1 and act as fade factors for day labels, month labels, floaters
     * and week shading; onZoomChanged sets them from horizontalStep.
     */
    private float detailLevel2;

    // Paints
    private Paint axisPaint;

    // Values
    private float goalWeight;
    /**
     * Rebuilt by every loadValues call; holds the readings in the display unit and is indexed by
     * day from startDate.
     */
    private ValueList valueList;

    /**
     * Creates the shared helpers and paints, then calls loadValues last because it builds the
     * drawers, whose constructors read scale, the font families and styleIndex set here.
     */
    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initializes the shared preferences
        prefs = PrefsManager.getInstance(context);
        stats = new StatisticsHelper(context);
        valuesManager = ValuesManager.getInstance(context);
        um = UnitManager.getInstance(context);

        // Grab the screen density to scale all the sizes
        scale = context.getResources().getDisplayMetrics().density;

        // Date variables
        stepDate = new LDate();
        // The first day of the week comes from LDate's default, not from the view attributes.
        firstDayOfWeek = stepDate.getFirstDayOfWeek();

        // Transform variables
        chartRect = new RectF();

        // Gets the specified font families for each text element
        TypedArray customProperties = context.obtainStyledAttributes(attrs, R.styleable.ChartView);
        // Indices follow the attribute order in R.styleable.ChartView; getString gives null for an
        // unset attribute, and Typeface.create then uses the default family.
        yearFontFamily = customProperties.getString(0);
        monthFontFamily = customProperties.getString(1);
        valueFontFamily = customProperties.getString(2);
        // Returns the TypedArray for reuse; it must not be read after this call.
        customProperties.recycle();

        // Loads all the drawing resources
        axisPaint = new Paint();
        axisPaint.setColor(0xffaaaaaa);
        axisPaint.setStrokeWidth(AXIS_WIDTH * scale);
        axisPaint.setStyle(Paint.Style.STROKE);

        // The same loading path runs again after each value or preference change.
        loadValues();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers preferences/values change listeners while attached, so a closed screen's
        // chart is let go
        prefs.addPrefsListener(this);
        valuesManager.addValuesChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are removed before the superclass detach, mirroring the registration in
        // onAttachedToWindow.
        prefs.removePrefsListener(this);
        valuesManager.removeValuesChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // chartRect starts as the whole view; onZoomChanged then pushes its top below the title
        // band and its bottom above the date labels.
        chartRect.set(0, 0, viewWidth, viewHeight);
        onZoomChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Index of the day whose column holds the left edge; for example leftOffset 25 and
        // horizontalStep 10 give floor(2.5) = 2.
        elapsedDays = (int) Math.floor(leftOffset / horizontalStep);
        stepDate.setDate(startDate);
        stepDate.addDays(elapsedDays);
        dayOfWeek = startDayOfWeek + elapsedDays;
        // Java's % keeps the sign, so negatives are folded into 0..6: startDayOfWeek 2 and
        // elapsedDays -10 give -8, then (-8 % 7 + 7) % 7 = 6.
        dayOfWeek = dayOfWeek < 0 ? (dayOfWeek % 7 + 7) % 7 : dayOfWeek % 7;

        // Pixel x of that day's column, at or left of chartRect.left: with the numbers above, 2 *
        // 10 - 25 + 0 = -5.
        float x = elapsedDays * horizontalStep - leftOffset + chartRect.left;
        // Begin hooks reset per-frame state; chartDrawer.onBeginDraw also frames the Y range and
        // sets verticalStep, so it must run before any getY call.
        titleDrawer.onBeginDraw(canvas);
        horizontalAxisDrawer.onBeginDraw(canvas);
        chartBackgroundDrawer.onBeginDraw();
        chartDrawer.onBeginDraw(x);

        // Runs one column past the right edge so the last partly visible day is drawn and the open
        // title and week periods are closed at an x beyond the view.
        while (x < chartRect.right + horizontalStep) {
            // On the first of a month the year title is closed before the month title, and the
            // horizontal axis stores a year or month guide at this x.
            if (stepDate.getDay() == 1) {
                if (stepDate.getMonth() == 1)
                    titleDrawer.onYearStep(canvas, x);
                titleDrawer.onMonthStep(canvas, x);
                horizontalAxisDrawer.onMonthStep(x);
            }

            if (dayOfWeek == firstDayOfWeek) {
                chartBackgroundDrawer.onFirstDayOfWeek(canvas, x);
            }

            horizontalAxisDrawer.onStep(canvas, x);
            chartDrawer.onStep(x);

            x += horizontalStep;
            stepDate.goForwardOneDay();
            elapsedDays++;
            // Advances the weekday with the date so the week shading stays in step with stepDate.
            dayOfWeek = (dayOfWeek + 1) % 7;
        }

        // Finish hooks paint in layers: title band, week shading, weight guides, date guides, BMI
        // lines, goal line, data, and the weight label band last so it covers the lines under it.
        // drawGuides must precede verticalAxisDrawer.onFinishDraw, which reads the guide positions
        // it fills.
        titleDrawer.onFinishDraw(canvas, x);
        chartBackgroundDrawer.onFinishDraw(canvas);
        verticalAxisDrawer.drawGuides(canvas);
        horizontalAxisDrawer.onFinishDraw(canvas);

        // BMI lines need a positive stored height to be computed from.
        if (prefs.showBmiLines && prefs.height > 0)
            bmiLineDrawer.onFinishDraw(canvas);

        goalLineDrawer.onFinishDraw(canvas);
        chartDrawer.onFinishDraw(canvas);

        verticalAxisDrawer.onFinishDraw(canvas);

        // Axis ruler
        canvas.drawLine(chartRect.left, chartRect.top, chartRect.right, chartRect.top, axisPaint);
        // Top and bottom rulers bound the plot area between the title band and the date row.
        canvas.drawLine(chartRect.left, chartRect.bottom, chartRect.right, chartRect.bottom, axisPaint);
    }

    @Override
    protected void onZoomChanged() {
        // Thresholds are pixels per day scaled by density; each Start is the width of the zone
        // over which a level fades.
        final float labelLevel1Size = 5f * scale;
        final float labelLevel1Start = 2.0f;
        final float labelLevel2Size = 1.5f * scale;
        final float labelLevel2Start = 0.6f;

        // Determine the level of detail on the date labels. Treat level2 as a detail of level1
        if (horizontalStep > labelLevel1Size) {
            // Above 5 dp per day day numbers are fully shown; below that, detailLevel1 falls
            // linearly to 0 over the next 2 px. With scale 1 and horizontalStep 4, it is (4 - 3) /
            // 2 = 0.5.
            detailLevel1 = 1;
            detailLevel2 = 0;
        } else {
            // Level 1 elements should be shown when its value is positive
            detailLevel1 = Math.max(0, (horizontalStep - (labelLevel1Size - labelLevel1Start)) / labelLevel1Start);
        }
        // Above 1.5 dp per day detailLevel2 is the complement of detailLevel1, so the mid-month
        // names fade in as day numbers fade out: 0.5 gives 0.5.
        if (horizontalStep > labelLevel2Size) {
            // Level 2 elements should never be more visible than level1 elements
            detailLevel2 = 1 - detailLevel1;
        } else {
            // Below 1.5 dp it fades to 0 over 0.6 px: with scale 1 and horizontalStep 1.2, (1.2 -
            // 0.9) / 0.6 = 0.5.
            detailLevel2 = Math.max(0, (horizontalStep - (labelLevel2Size - labelLevel2Start)) / labelLevel2Start);
        }

        // Runs after the detail levels are set, because titleDrawer sizes chartRect.top from
        // detailLevel1 and the background drawer takes its alpha from it.
        titleDrawer.onZoomChanged();
        horizontalAxisDrawer.onZoomChanged();
        chartBackgroundDrawer.onZoomChanged();

        // Layout depends on zoom, so a redraw is requested every time.
        invalidate();
    }

    private void loadValues() {
        NotificationHelper.clearNotifications(getContext());
        UnitManager um = UnitManager.getInstance(getContext());

        // A copy, so the unit conversion below replaces elements of this local list only, not the
        // list held by the values manager.
        ArrayList<Value> values = new ArrayList<>(valuesManager.getValues());
        StatisticsHelper.WeightForecast weightForecast = stats.getWeightForecast();
        goalWeight = prefs.goalWeight;

        // Readings, forecast and goal are converted to pounds once here so every drawer works in
        // the display unit; new Value objects are built rather than changing the originals.
        if (!um.isMetricWeight()) {
            // Convert stuff to lbs
            for (int i = 0; i < values.size(); i++) {
                Value value = values.get(i);
                float weight = UnitManager.kgToLbs(value.getWeight());
                float weightTrend = UnitManager.kgToLbs(value.getWeightTrend());
                float fat = UnitManager.kgToLbs(value.getFat());
                float fatTrend = UnitManager.kgToLbs(value.getFatTrend());
                values.set(i, new Value(value.getDate(), weight, weightTrend, fat, fatTrend, null));
            }
            if (weightForecast != null) {
                weightForecast = new StatisticsHelper.WeightForecast(weightForecast.getDate(),
                        UnitManager.kgToLbs(weightForecast.getWeight()),
                        weightForecast.reachesGoal());
            }

            goalWeight = UnitManager.kgToLbs(goalWeight);
        }

        // Day 0 of the chart is the first reading's date, or today when there are none; every day
        // index, getX and the ValueList use it.
        LDate startDate = values.isEmpty() ? new LDate() : values.get(0).getDate();
        setStartDate(startDate);
        // A plan is kept only when valid, and its weights are put in the display unit like the
        // readings.
        plan = new Plan(getContext());
        if (!plan.isValid())
            plan = null;
        else {
            plan.setStartWeight(um.convertWeight(plan.getStartWeight()));
            plan.setGoalWeight(um.convertWeight(plan.getGoalWeight()));
        }

        // Converts the values onto a ValueList object
        valueList = new ValueList(startDate, values, weightForecast, um.isMetricWeight());

        // Loads the optional drawers once we have all the relevant parameters
        titleDrawer = new TitleDrawer();
        // Drawers are rebuilt on each load after the ValueList: their constructors read valueList
        // for the axis width and array sizes and prefs.height for BMI lines, and rebuilding
        // restarts their dp sizes from the initial values.
        horizontalAxisDrawer = new HorizontalAxisDrawer();
        verticalAxisDrawer = new VerticalAxisDrawer();
        chartBackgroundDrawer = new ChartBackgroundDrawer();
        bmiLineDrawer = new BmiLineDrawer();
        goalLineDrawer = new GoalLineDrawer();
        chartDrawer = new ChartDrawer();
        onZoomChanged();
    }

    /**
     * Pixel x of a day relative to the scroll position, without chartRect.left; day 10 with
     * horizontalStep 12 and leftOffset 100 gives 20.
     */
    private float getX(int day) {
        return day * horizontalStep - leftOffset;
    }

    /**
     * maxY maps to chartRect.top and larger values sit higher: maxY 80, value 78, verticalStep 20
     * and top 40 give 40 + 40 = 80.
     */
    private float getY(float value) {
        return (chartDrawer.maxY - value) * verticalStep + chartRect.top;
    }

    // The elements of this drawer work like this:
    // - onBeginDraw should be called before any drawing occurs, to initialize the variables
    // - onStep should be called per each horizontal step in the chart. Step values are passed as arguments
    //      and most consecutive calls will do some of the drawing inside here
    // - onFinishDraw should be called after the for loop exits, to cleanup any loose ends (remaining paths to be painted, loose geometry, etc)
    private class TitleDrawer {
        /**
         * Draws the year row and, when detailLevel1 is above 0, the month row above the chart,
         * each label kept visible while its period is on screen.
         */
        private final static int YEAR_TEXT_COLOUR = 0xff666666;
        private final static int MONTH_TEXT_COLOUR = 0xff666666;
        /**
         * Sizes are instance fields in dp scaled by the constructor; each new TitleDrawer starts
         * again from these initial values.
         */
        private float YEAR_TEXT_SIZE = 20f;
        private float MONTH_TEXT_SIZE = 13f;
        private float SEPARATOR_WIDTH = 0.5f;
        private float HORIZONTAL_PADDING = 20f;
        private float VERTICAL_PADDING = 4f;
        private final static int BACKGROUND_COLOUR = 0xffdddddd;

        /**
         * Horizontal centre of the chart, where a label sits while its period spans the middle.
         */
        private float middleX;
        private float yYear;
        private float yMonth;

        /**
         * x where the currently open year or month period began; 0 for the period already running
         * at the left edge.
         */
        private float lastYearX;
        private float lastMonthX;

        private float ySeparator;

        /**
         * Label of the period still open; it is drawn when that period's end is reached.
         */
        private String yearLabel;
        private String monthLabel;

        private Paint yearTextPaint;
        private Paint monthTextPaint;

        private Paint separatorTopPaint;
        private Paint separatorBottomPaint;
        private Paint backgroundPaint;

        public TitleDrawer() {
            YEAR_TEXT_SIZE *= scale;
            MONTH_TEXT_SIZE *= scale;
            HORIZONTAL_PADDING *= scale;
            VERTICAL_PADDING *= scale;
            SEPARATOR_WIDTH *= scale;

            yearTextPaint = new Paint();
            yearTextPaint.setAntiAlias(true);
            yearTextPaint.setColor(YEAR_TEXT_COLOUR);
            yearTextPaint.setTextAlign(Paint.Align.CENTER);
            yearTextPaint.setTypeface(Typeface.create(yearFontFamily, styleIndex));
            yearTextPaint.setTextSize(YEAR_TEXT_SIZE);

            monthTextPaint = new Paint();
            monthTextPaint.setAntiAlias(true);
            monthTextPaint.setColor(MONTH_TEXT_COLOUR);
            monthTextPaint.setTextAlign(Paint.Align.CENTER);
            monthTextPaint.setTypeface(Typeface.create(monthFontFamily, styleIndex));
            monthTextPaint.setTextSize(MONTH_TEXT_SIZE);

            separatorTopPaint = new Paint();
            separatorTopPaint.setColor(0xff999999);
            separatorTopPaint.setStrokeWidth(SEPARATOR_WIDTH);
            separatorTopPaint.setAntiAlias(true);

            separatorBottomPaint = new Paint();
            separatorBottomPaint.setColor(0xffeeeeee);
            separatorBottomPaint.setStrokeWidth(SEPARATOR_WIDTH);
            separatorBottomPaint.setAntiAlias(true);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(BACKGROUND_COLOUR);
            backgroundPaint.setStyle(Paint.Style.FILL);
        }

        public void onZoomChanged() {
            middleX = chartRect.centerX();

            // ascent is negative, so subtracting it moves down: the year baseline sits one padding
            // below the top, the separator below the year's descent, and the month baseline below
            // the separator.
            yYear = VERTICAL_PADDING - yearTextPaint.ascent();
            ySeparator = VERTICAL_PADDING - yearTextPaint.ascent() + yearTextPaint.descent();
            yMonth = ySeparator - monthTextPaint.ascent() + VERTICAL_PADDING;

            // The month row's height is scaled by detailLevel1, so the title band shrinks as day
            // detail fades; at 0.5 the band is half as tall, at 0 it ends at the separator.
            chartRect.top = ySeparator + (-monthTextPaint.ascent() + monthTextPaint.descent() + VERTICAL_PADDING * 2) * detailLevel1;
        }

        public void onBeginDraw(Canvas canvas) {
            // Fills the whole title band before the labels are drawn over it.
            canvas.drawRect(chartRect.left, 0, chartRect.right, chartRect.top, backgroundPaint);
            // Labels start from the date of the first visible column.
            lastYearX = 0;
            lastMonthX = 0;
            yearLabel = String.valueOf(stepDate.getYear());
            monthLabel = stepDate.getMonthName();
        }

        /**
         * Called on 1 January with stepDate already in the new year: draws the previous year's
         * label for the span lastYearX..x, then opens the new year's period.
         */
        public void onYearStep(Canvas canvas, float x) {
            drawTitle(canvas, x, lastYearX, yYear, middleX, yearLabel, yearTextPaint);

            lastYearX = x;
            yearLabel = String.valueOf(stepDate.getYear());
        }

        public void onMonthStep(Canvas canvas, float x) {
            // With the month row hidden there is nothing to place, so month labels are skipped.
            if (detailLevel1 == 0)
                return;
            drawTitle(canvas, x, lastMonthX, yMonth, middleX, monthLabel, monthTextPaint);

            lastMonthX = x;
            monthLabel = stepDate.getMonthName();
        }

        public void onFinishDraw(Canvas canvas, float x) {
            // Closes the periods still open at the x just past the right edge.
            drawTitle(canvas, x, lastYearX, yYear, middleX, yearLabel, yearTextPaint);

            if (detailLevel1 > 0)
                drawTitle(canvas, x, lastMonthX, yMonth, middleX, monthLabel, monthTextPaint);

            // Two lines one separator width apart, dark above and light below.
            canvas.drawLine(chartRect.left, ySeparator, chartRect.right, ySeparator, separatorTopPaint);
            canvas.drawLine(chartRect.left, ySeparator + SEPARATOR_WIDTH, chartRect.right, ySeparator + SEPARATOR_WIDTH, separatorBottomPaint);
        }

        /**
         * Centres a label at middleX while that fits its period, otherwise pins it against the
         * period's nearer edge. With middleX 200 and half-width 40: a period ending at 230 gives
         * 190; one from 180 to 500 gives 220; one from 0 to 500 stays at 200.
         */
        private void drawTitle(Canvas canvas, float x, float lastX, float y, float middleX, String title, Paint paint) {
            canvas.save();
            // The clip keeps labels pushed past the band edges out of the chart.
            canvas.clipRect(chartRect.left, 0, chartRect.right, chartRect.top);
            // Half-width includes the padding, so pinned labels keep half the padding from the
            // boundary.
            float textHalfWidth = (paint.measureText(title) + HORIZONTAL_PADDING) / 2;
            if (x - textHalfWidth < middleX) {
                x -= textHalfWidth;
            } else if (lastX + textHalfWidth > middleX) {
                x = lastX + textHalfWidth;
            } else {
                x = middleX;
            }
            canvas.drawText(title, x, y, paint);
            canvas.restore();
        }
    }

    /**
     * Draws the date row under the chart and collects vertical month and year guide lines, drawn
     * together in onFinishDraw.
     */
    private class HorizontalAxisDrawer {
        private final static int TEXT_COLOUR = 0xff888888;
        private float TEXT_SIZE = 15f;
        private float HORIZONTAL_PADDING = 16f;
        private float VERTICAL_PADDING = 4f;
        private float MONTH_LINE_WIDTH = 1f;
        private float YEAR_LINE_WIDTH = 2f;
        private final static int LINE_COLOUR = 0xff999999;
        private final static int BACKGROUND_COLOUR = 0xffdddddd;

        private Paint textPaint;
        private Paint monthGuidePaint;
        private Paint yearGuidePaint;
        private Paint backgroundPaint;

        private float dayLabelSize;
        private float yText;
        private int labelJump = 1;

        private float[] monthGuides;
        private int monthGuideCount;
        private float[] yearGuides;
        private int yearGuideCount;

        public HorizontalAxisDrawer() {
            TEXT_SIZE *= scale;
            HORIZONTAL_PADDING *= scale;
            VERTICAL_PADDING *= scale;
            MONTH_LINE_WIDTH *= scale;
            YEAR_LINE_WIDTH *= scale;

            monthGuidePaint = new Paint();
            monthGuidePaint.setStrokeWidth(MONTH_LINE_WIDTH);
            monthGuidePaint.setColor(LINE_COLOUR);
            monthGuidePaint.setAntiAlias(true);

            yearGuidePaint = new Paint();
            yearGuidePaint.setColor(LINE_COLOUR);
            yearGuidePaint.setStrokeWidth(YEAR_LINE_WIDTH);
            yearGuidePaint.setAntiAlias(true);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(TEXT_COLOUR);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.create(valueFontFamily, styleIndex));
            textPaint.setTextSize(TEXT_SIZE);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(BACKGROUND_COLOUR);
            backgroundPaint.setStyle(Paint.Style.FILL);

            // Width of two digits, truncated, used as the width of the widest day number.
            dayLabelSize = (int) textPaint.measureText("00");

            monthGuides = new float[MAX_GUIDES * 4];
            yearGuides = new float[MAX_GUIDES * 4];
        }

        public void onZoomChanged() {
            // Leaves room at the bottom for one line of text and three paddings.
            chartRect.bottom = viewHeight - (TEXT_SIZE + VERTICAL_PADDING * 3);

            // Text baseline two paddings above the bottom of the view.
            yText = viewHeight - (VERTICAL_PADDING * 2);
            // Day numbers are drawn every labelJump days so they don't overlap: a label 30 px wide
            // plus 16 px padding at 10 px per day gives ceil(4.6) = 5.
            labelJump = (int) Math.ceil((dayLabelSize + HORIZONTAL_PADDING) / horizontalStep);
        }

        public void onBeginDraw(Canvas canvas) {
            canvas.drawRect(chartRect.left, chartRect.bottom, chartRect.right, viewHeight, backgroundPaint);
            yearGuideCount = 0;
            monthGuideCount = 0;
        }

        public void onMonthStep(float x) {
            // January boundaries go to the thicker year guides, others to month guides; each guide
            // runs from chartRect.top to chartRect.bottom, and the counts advance by 4 floats per
            // line.
            if (stepDate.getMonth() == 1) {
                yearGuides[yearGuideCount++] = x;
                yearGuides[yearGuideCount++] = chartRect.top;
                yearGuides[yearGuideCount++] = x;
                yearGuides[yearGuideCount++] = chartRect.bottom;
            } else {
                monthGuides[monthGuideCount++] = x;
                monthGuides[monthGuideCount++] = chartRect.top;
                monthGuides[monthGuideCount++] = x;
                monthGuides[monthGuideCount++] = chartRect.bottom;
            }
        }

        public void onStep(Canvas canvas, float x) {
            // Labelled days are chosen by day index from startDate, so the same days stay labelled
            // as the view scrolls.
            if (detailLevel1 > 0 && elapsedDays % labelJump == 0) {
                textPaint.setAlpha((int) (detailLevel1 * 255));
                canvas.drawText(String.valueOf(stepDate.getDay()), x, yText, textPaint);
            }

            // Short month name on the 15th, faded in by detailLevel2 while day numbers are not
            // fully shown.
            if (detailLevel1 < 1 && detailLevel2 > 0 && stepDate.getDay() == 15) {
                textPaint.setAlpha((int) (detailLevel2 * 255));
                canvas.drawText(stepDate.getShortMonthName(), x, yText, textPaint);
            }

            // With day numbers hidden, only the month's first letter is drawn, fading out as
            // detailLevel2 rises.
            if (detailLevel1 == 0 && detailLevel2 >= 0 && stepDate.getDay() == 15) {
                textPaint.setAlpha((int) ((1 - detailLevel2) * 255));
                canvas.drawText(stepDate.getShortMonthName().substring(0, 1), x, yText, textPaint);
            }
        }

        /**
         * The counts are float counts, which is what drawLines expects.
         */
        public void onFinishDraw(Canvas canvas) {
            canvas.drawLines(monthGuides, 0, monthGuideCount, monthGuidePaint);
            canvas.drawLines(yearGuides, 0, yearGuideCount, yearGuidePaint);
        }
    }

    /**
     * Draws a horizontal guide for each whole weight unit, half-unit light guides when there is
     * room, and weight labels on a translucent band at the left edge.
     */
    private class VerticalAxisDrawer {
        private final static int TEXT_COLOUR = 0xff888888;
        private float TEXT_SIZE = 15f;
        private float HORIZONTAL_PADDING = 8f;
        private float VERTICAL_PADDING = 4f;
        private final static int GUIDE_COLOUR = 0xffbbbbbb;
        private final static int LIGHT_GUIDE_COLOUR = 0xffdddddd;
        private final static int BACKGROUND_COLOUR = 0xddffffff;
        /**
         * Half-unit light guides are added once one weight unit is taller than 80 dp.
         */
        private float LIGHT_GUIDE_THRESHOLD = 80f;

        private Paint textPaint;
        private Paint guidePaint;
        private Paint lightGuidePaint;
        private Paint backgroundPaint;

        private float labelHalfHeight;
        private float axisWidth;
        private int labelJump = 1;
        private String label;

        private float[] guides;
        private float[] lightGuides;

        private int guideCount;
        private int lightGuideCount;

        public VerticalAxisDrawer() {
            TEXT_SIZE *= scale;
            HORIZONTAL_PADDING *= scale;
            VERTICAL_PADDING *= scale;
            LIGHT_GUIDE_THRESHOLD *= scale;

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(TEXT_COLOUR);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTypeface(Typeface.create(valueFontFamily, styleIndex));
            textPaint.setTextSize(TEXT_SIZE);

            guidePaint = new Paint();
            guidePaint.setColor(GUIDE_COLOUR);
            guidePaint.setStrokeWidth(scale * 1);
            guidePaint.setAntiAlias(true);

            lightGuidePaint = new Paint();
            lightGuidePaint.setColor(LIGHT_GUIDE_COLOUR);
            lightGuidePaint.setStrokeWidth(scale * 1);
            lightGuidePaint.setAntiAlias(true);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(BACKGROUND_COLOUR);
            backgroundPaint.setStyle(Paint.Style.FILL);

            // Half the text height without descent, added to a guide's y so the label's glyphs
            // centre on the guide.
            labelHalfHeight = (-textPaint.descent() - textPaint.ascent()) / 2;
            // Band width is measured from the highest value's label at construction, so it stays
            // fixed until the next loadValues.
            float maxTextWidth = textPaint.measureText(um.toShortWeightUnit(valueList.getHighestValue(), false));
            axisWidth = HORIZONTAL_PADDING + HORIZONTAL_PADDING + maxTextWidth;

            guides = new float[MAX_GUIDES * 4];
            lightGuides = new float[MAX_GUIDES * 4];
        }

        /**
         * Guides start at floor(minY) and move up one unit at a time; guide i is at the value
         * floor(minY) + i.
         */
        public void drawGuides(Canvas canvas) {
            float min = chartDrawer.minY;
            float max = chartDrawer.maxY;
            // Inline getY of floor(min): min 72.4, max 80, verticalStep 40 and top 50 give (80 -
            // 72) * 40 + 50 = 370.
            float lowestGuideY = (float) ((max - Math.floor(min)) * verticalStep + chartRect.top);
            float currentGuideY = lowestGuideY;

            lightGuideCount = 0;
            guideCount = 0;
            // Continues slightly above the top so a label there can still be placed; guideCount
            // advances by 4 floats per line, so this cap allows at most MAX_GUIDES / 4 lines.
            while (currentGuideY > chartRect.top - TEXT_SIZE && guideCount < MAX_GUIDES) {
                guides[guideCount] = chartRect.left;
                guides[guideCount + 2] = chartRect.right;
                guides[guideCount + 1] = guides[guideCount + 3] = currentGuideY;

                // Light guides fall halfway between this guide and the next one up.
                if (verticalStep > LIGHT_GUIDE_THRESHOLD) {
                    lightGuides[lightGuideCount] = chartRect.left;
                    lightGuides[lightGuideCount + 2] = chartRect.right;
                    lightGuides[lightGuideCount + 1] = lightGuides[lightGuideCount + 3] = currentGuideY - verticalStep / 2;
                    lightGuideCount += 4;
                }

                currentGuideY -= verticalStep;
                guideCount += 4;
            }

            canvas.save();
            // Guides are clipped to the plot area, since the first one can be below it and the
            // last above it.
            canvas.clipRect(chartRect.left, chartRect.top, chartRect.right, chartRect.bottom);
            canvas.drawLines(guides, 0, guideCount, guidePaint);
            canvas.drawLines(lightGuides, 0, lightGuideCount, lightGuidePaint);
            canvas.restore();
        }

        /**
         * Relies on guides and guideCount filled by drawGuides earlier in the same frame.
         */
        public void onFinishDraw(Canvas canvas) {
            float min = chartDrawer.minY;

            // Band covers the chart lines so labels stay readable.
            canvas.drawRect(chartRect.left, chartRect.top, axisWidth, chartRect.bottom, backgroundPaint);

            canvas.save();
            canvas.clipRect(chartRect.left, chartRect.top, axisWidth, chartRect.bottom);
            // Labels skip guides so they don't overlap: text 15 px plus 4 px padding at 10 px per
            // unit gives ceil(1.9) = 2.
            labelJump = (int) Math.ceil((TEXT_SIZE + VERTICAL_PADDING) / verticalStep);
            // Starts at the first guide whose value is a multiple of labelJump: min 72.4 with
            // labelJump 5 gives i = 5 - 2 = 3, value 75, then 80. When min is already a multiple,
            // guide 0 is skipped and labels start labelJump units up.
            for (int i = labelJump - (int) min % labelJump; i < guideCount / 4; i += labelJump) {
                label = um.toShortWeightUnit(i + (int) min, false);
                // guides[i * 4 + 1] is the y of guide i.
                canvas.drawText(label, axisWidth - HORIZONTAL_PADDING, guides[i * 4 + 1] + labelHalfHeight, textPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Shades every other week between firstDayOfWeek boundaries, fading with detailLevel1.
     */
    private class ChartBackgroundDrawer {
        private final static int WEEK_BACKGROUND_COLOUR = 0xffececec;
        private Paint weekBackgroundPaint;

        private boolean drawWeekBackground;
        private float lastWeekX;

        public ChartBackgroundDrawer() {
            weekBackgroundPaint = new Paint();
            weekBackgroundPaint.setColor(WEEK_BACKGROUND_COLOUR);
        }

        public void onBeginDraw() {
            lastWeekX = chartRect.left;
            // Shifts the day index so 0 falls on a first day of week, then checks whether the left
            // column is in the first or second week of a two-week cycle. With firstDayOfWeek 1,
            // startDayOfWeek 3 and elapsedDays 5, adjustedED is 7, so the first open week is not
            // shaded.
            int adjustedED = elapsedDays - (firstDayOfWeek - startDayOfWeek);
            int offsetDoW = (adjustedED < 0 ? ((adjustedED % 14) + 14) % 14 : adjustedED % 14);
            drawWeekBackground = offsetDoW < 7;
        }

        public void onZoomChanged() {
            weekBackgroundPaint.setAlpha((int) (detailLevel1 * 255));
        }

        public void onFirstDayOfWeek(Canvas canvas, float x) {
            // The first loop column lies left of chartRect.left, so a boundary there must not
            // close a band.
            if (x < lastWeekX)
                return;
            if (drawWeekBackground && detailLevel1 > 0)
                canvas.drawRect(lastWeekX, chartRect.top, x, chartRect.bottom, weekBackgroundPaint);

            lastWeekX = x;
            // Each week boundary swaps between shaded and unshaded.
            drawWeekBackground = !drawWeekBackground;
        }

        /**
         * Closes the last open week at the right edge.
         */
        public void onFinishDraw(Canvas canvas) {
            if (drawWeekBackground && detailLevel1 > 0)
                canvas.drawRect(lastWeekX, chartRect.top, chartRect.right, chartRect.bottom, weekBackgroundPaint);
        }
    }

    /**
     * Draws a horizontal line at the weight of each BMI threshold for the stored height, each
     * labelled with the ranges above and below it.
     */
    private class BmiLineDrawer {
        /**
         * These are ints, so compound multiplication by the float scale truncates: 13 at scale 1.5
         * gives 19.
         */
        private int LINE_WIDTH = 1;
        private int TEXT_SIZE = 13;
        private final static int LINE_COLOUR = 0xffff9900;
        private final static int TEXT_COLOUR = 0xffff9900;

        private Paint linePaint;
        private Paint textPaint;

        private float[] bmiLines;
        private String[] bmiLabels;

        public BmiLineDrawer() {
            LINE_WIDTH *= scale;
            TEXT_SIZE *= scale;

            linePaint = new Paint();
            linePaint.setColor(LINE_COLOUR);
            linePaint.setStrokeWidth(LINE_WIDTH);

            textPaint = new Paint();
            textPaint.setColor(TEXT_COLOUR);
            textPaint.setAntiAlias(true);
            textPaint.setTextSkewX(-0.25f);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(TEXT_SIZE);

            float height = prefs.height;

            // One weight per BMI threshold, in pounds when the display unit is not metric.
            bmiLines = new float[Bmi.values.length];

            for (int i = 0; i < Bmi.values.length; i++) {
                bmiLines[i] = Bmi.getWeight(Bmi.values[i], height);
                if (!um.isMetricWeight())
                    bmiLines[i] = UnitManager.kgToLbs(bmiLines[i]);
            }

            // Labels are indexed like Bmi.values: label i names the range above threshold i, label
            // i - 1 the range below.
            bmiLabels = Bmi.getInstance(getContext()).getLabels();
        }

        public void onFinishDraw(Canvas canvas) {
            // Text starts just right of the weight label band.
            float x = chartRect.left + verticalAxisDrawer.axisWidth + verticalAxisDrawer.HORIZONTAL_PADDING;
            float padding = horizontalAxisDrawer.VERTICAL_PADDING;

            canvas.save();
            canvas.clipRect(chartRect);
            for (int i = 0; i < Bmi.values.length; i++) {
                float y = getY(bmiLines[i]);
                // The visible test is padded by one text line so a label can show while its line
                // is just outside.
                if (y > chartRect.top - TEXT_SIZE - padding && y < chartRect.bottom + TEXT_SIZE + padding) {
                    // Label of the range above goes over the line, the range below under it.
                    canvas.drawText(bmiLabels[i], x, y - padding, textPaint);
                    canvas.drawLine(chartRect.left, y, chartRect.right, y, linePaint);

                    if (i > 0)
                        canvas.drawText(bmiLabels[i - 1], x, y + TEXT_SIZE, textPaint);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Draws the goal weight as a labelled horizontal line.
     */
    private class GoalLineDrawer {
        private int LINE_WIDTH = 1;
        private int TEXT_SIZE = 13;
        private final static int LINE_COLOUR = 0xff0033dd;
        private final static int TEXT_COLOUR = 0xff0088ee;

        private String label;

        private Paint linePaint;
        private Paint textPaint;

        public GoalLineDrawer() {
            LINE_WIDTH *= scale;
            TEXT_SIZE *= scale;

            label = getContext().getString(R.string.goal);

            linePaint = new Paint();
            linePaint.setColor(LINE_COLOUR);
            linePaint.setStrokeWidth(LINE_WIDTH);

            textPaint = new Paint();
            textPaint.setColor(TEXT_COLOUR);
            textPaint.setAntiAlias(true);
            textPaint.setTextSkewX(-0.25f);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(TEXT_SIZE);
        }

        public void onFinishDraw(Canvas canvas) {
            // Drawn only for a positive goal; goalWeight is in the display unit.
            if (goalWeight > 0) {
                float x = chartRect.left + verticalAxisDrawer.axisWidth + verticalAxisDrawer.HORIZONTAL_PADDING;
                float padding = horizontalAxisDrawer.VERTICAL_PADDING;
                float y = getY(goalWeight);

                canvas.save();
                canvas.clipRect(chartRect);

                if (y > chartRect.top - TEXT_SIZE - padding && y < chartRect.bottom + TEXT_SIZE + padding) {
                    canvas.drawText(label, x, y - padding, textPaint);
                    canvas.drawLine(chartRect.left, y, chartRect.right, y, linePaint);
                }
                canvas.restore();
            }
        }
    }

    /**
     * Frames the Y range, collects trend points and reading markers column by column, and paints
     * the limit, plan and trend lines and the floaters.
     */
    private class ChartDrawer {
        private float TREND_WIDTH = 3f;
        private int TREND_COLOR = 0xffdd0000;
        private float FLOATER_SIZE = 10f;
        private float LINE_WIDTH = 1f;
        private int PLAN_LINE_COLOR = 0xff3366ff;
        private float PLAN_LINE_WIDTH = 2f;
        private int LIMIT_LINE_COLOR = 0xff8e44ad;
        private float LIMIT_LINE_WIDTH = 1f;

        private Paint trendPaint;
        private Paint forecastPaint;
        private Paint floaterPaint;
        private Paint floaterLinePaint;
        private Paint planLinePaint;
        private Paint limitLinePaint;

        /**
         * Defaults before the first frame; onBeginDraw rewrites them each frame, and getY and
         * VerticalAxisDrawer read them.
         */
        public float minY;
        public float maxY;

        private float lastX;
        private float lastY;

        /**
         * Y where the trend meets the right edge, or -1 when no value was interpolated there.
         */
        private float trendRightY;
        private float floaterOffset;

        /**
         * Four floats per reading: the measured weight point, then the trend point; the first pair
         * also places the floater bitmap.
         */
        private float[] floaterLines;
        private int floaterLineCount;

        private Value value;
        private ValueList.ValueItem valueItem;

        private boolean isForecast;

        private Bitmap floaterNeutralBitmap;
        private TrendPath trendPath;

        public ChartDrawer() {
            TREND_WIDTH *= scale;
            FLOATER_SIZE *= scale;
            LINE_WIDTH *= scale;
            PLAN_LINE_WIDTH *= scale;
            LIMIT_LINE_WIDTH *= scale;

            minY = 70;
            maxY = 80;

            // Path and floater arrays are sized by the number of readings.
            trendPath = new TrendPath(valueList.elements);

            floaterLines = new float[valueList.elements * 4];

            trendPaint = new Paint();
            trendPaint.setStrokeWidth(TREND_WIDTH);
            trendPaint.setColor(TREND_COLOR);
            trendPaint.setAntiAlias(true);

            forecastPaint = new Paint();
            forecastPaint.setStrokeWidth(TREND_WIDTH);
            forecastPaint.setColor(TREND_COLOR);
            forecastPaint.setAntiAlias(true);
            forecastPaint.setAlpha(50);

            floaterPaint = new Paint();

            floaterLinePaint = new Paint();
            floaterLinePaint.setColor(0xff888888);
            floaterLinePaint.setStrokeWidth(LINE_WIDTH);
            floaterLinePaint.setAntiAlias(true);

            floaterNeutralBitmap = FloaterFactory.createFloater(FLOATER_SIZE, FloaterFactory.COLOR_FLOATER_NEUTRAL);
            // Half the bitmap width, used to centre each floater on its reading.
            floaterOffset = floaterNeutralBitmap.getWidth() / 2;

            planLinePaint = new Paint();
            planLinePaint.setColor(PLAN_LINE_COLOR);
            planLinePaint.setStrokeWidth(PLAN_LINE_WIDTH);
            planLinePaint.setAntiAlias(true);

            limitLinePaint = new Paint();
            limitLinePaint.setColor(LIMIT_LINE_COLOR);
            limitLinePaint.setStrokeWidth(LIMIT_LINE_WIDTH);
            limitLinePaint.setAntiAlias(true);
        }

        /**
         * Sets the Y range for what is on screen, then starts the trend path at the left edge.
         */
        public void onBeginDraw(float x) {
            trendPath.rewind();
            floaterLineCount = 0;

            // Interpolates to the left side of the chart to find the starting point of the trend line
            float startY = -1;
            float endY = -1;

            resetFrame();
            // Interpolation needs a later value, so the last day is excluded. chartRect.left - x
            // is the left edge's pixel offset into day elapsedDays, e.g. 5 for x = -5.
            if (elapsedDays < valueList.size - 1 && elapsedDays >= 0) {
                // If there's a value to the left of the screen, draw it
                startY = getValueBetween(elapsedDays, chartRect.left - x, false);
                frameValues(startY);
            } else if (elapsedDays < 0 && valueList.size > 0) {
                // Otherwise frame the first reading if existing
                frameValues(valueList.getFirstValue().getWeightTrend());
            }

            // Interpolates to the right side of the chart to find the end point of the trend line
            int endDay = (int) Math.floor((leftOffset + chartRect.right - chartRect.left) / horizontalStep);
            // endDay is the day at the right edge. endXPos is that day's column relative to the
            // edge, at or left of it, so its negation is the edge's offset into the day:
            // leftOffset 25, width 300 and step 10 give endDay 32 and offset 5.
            if (endDay < valueList.size - 1 && endDay >= 0) {
                // There is a value to the right of the screen, draw it
                float endXPos = endDay * horizontalStep - leftOffset - chartRect.right + chartRect.left;
                endY = getValueBetween(endDay, -endXPos, false);
                // The right-edge segment takes the forecast style of the reading after endDay, or
                // of the last reading when past the data.
                isForecast = valueList.isForecast(valueList.getPosAfter(endDay));
                frameValues(endY);
            } else {
                isForecast = valueList.isForecast(valueList.getLastValue());
            }

            // Frames every reading between the two edges.
            frameValuesBetween(elapsedDays, endDay);

            // With no readings the range is framed around 80..90.
            if (valueList.isEmpty()) {
                frameValues(80f, 90f);
            } else if (!isFrameSet()) {
                // Make sure there's something on the chart frame even if out of bounds
                Value firstValue = valueList.getFirstValue();
                Value lastValue = valueList.getLastValue();
                // When no reading is on screen, the nearer end is framed: the last reading if the
                // data ends left of the view, otherwise the first.
                float lastX = getX(startDate.differenceInDays(lastValue.getDate()));
                if (lastX < chartRect.left)
                    frameValues(lastValue.getWeightTrend());
                else
                    frameValues(firstValue.getWeightTrend());
            }
            finishFrame();

            // For a chart 400 px tall with minY 70 and maxY 80, 40 px per unit.
            verticalStep = chartRect.height() / (maxY - minY);

            // Non-positive results are treated as no value at the left edge.
            if (startY > 0) {
                trendPath.lineTo(chartRect.left, getY(startY));
            }
            if (endY > 0) {
                trendRightY = getY(endY);
            } else {
                trendRightY = -1;
            }
        }

        public void onStep(float x) {
            // Days outside the list have no item.
            if (elapsedDays < 0 || elapsedDays >= valueList.size) {
                return;
            }

            // Items are indexed by day; a day without a reading has a null value.
            valueItem = valueList.valueItems[elapsedDays];
            value = valueItem.value;

            if (value == null)
                return;

            // Only extend the trend line within the visible area
            if (x >= 0 && x < chartRect.right) {
                // lastY also ends the floater line added below.
                lastX = x;
                lastY = getY(value.getWeightTrend());

                if (isForecast)
                    trendPath.forecastTo(x, lastY);
                else
                    trendPath.lineTo(x, lastY);
            }

            // Forecast values get no floater; each reading gets a line from its measured weight to
            // its trend.
            if (!valueList.isForecast(value)) {
                // Floaters
                floaterLines[floaterLineCount++] = x;
                floaterLines[floaterLineCount++] = getY(value.getWeight());
                floaterLines[floaterLineCount++] = x;
                floaterLines[floaterLineCount++] = lastY;
            }
        }

        public void onFinishDraw(Canvas canvas) {
            float lowestValue = valueList.getLowestValue();
            float highestValue = valueList.getHighestValue();
            // Limit lines mark the lowest and highest values, drawn only when these differ.
            if (lowestValue != highestValue) {
                canvas.save();
                canvas.clipRect(chartRect);
                canvas.drawLine(chartRect.left, getY(lowestValue), chartRect.right, getY(lowestValue), limitLinePaint);
                canvas.drawLine(chartRect.left, getY(highestValue), chartRect.right, getY(highestValue), limitLinePaint);
                canvas.restore();
            }

            // Draw diet plan
            if (plan != null && prefs.showDietPlanLine) {
                // Plan days are counted from startDate, like the readings.
                int startDay = startDate.differenceInDays(plan.getStartDate());
                int goalDay = startDate.differenceInDays(plan.getGoalDate());
                float x1 = getX(startDay);
                float x2 = getX(goalDay);
                float y1 = getY(plan.getStartWeight());
                float y2 = getY(plan.getGoalWeight());
                canvas.drawLine(x1, y1, x2, y2, planLinePaint);
            }

            // Extends the trend line to the right edge of the chart
            if (trendRightY > 0) {
                // Closes the trend at the right edge with the value interpolated in onBeginDraw.
                lastX = chartRect.right;
                lastY = trendRightY;
                if (isForecast)
                    trendPath.forecastTo(lastX, lastY);
                else
                    trendPath.lineTo(lastX, lastY);
            }

            // An empty path stops drawing, including floater lines and floaters.
            if (trendPath.isEmpty())
                return;

            // Draw floater lines
            if (detailLevel1 > 0 || detailLevel2 > 0) {
                // Floater lines fade with both detail levels.
                floaterLinePaint.setAlpha((int) ((detailLevel1 + detailLevel2) * 255));
                canvas.drawLines(floaterLines, 0, floaterLineCount, floaterLinePaint);
            }

            // Draw trend path
            trendPath.draw(canvas, trendPaint, forecastPaint);

            // Draw measured value floaters
            if (detailLevel1 > 0) {
                floaterPaint.setAlpha((int) (detailLevel1 * 255));

                for (int i = 0; i < floaterLineCount; i += 4) {
                    // Each floater is drawn centred on its measured weight point.
                    canvas.drawBitmap(floaterNeutralBitmap, floaterLines[i] - floaterOffset, floaterLines[i + 1] - floaterOffset, floaterPaint);
                }
            }
        }

        // Determine the proper visible Y axis range for the given values
        // Call resetFrame() at the beginning of each frame, add values with frameValues(), finally call finishFrame()
        private void resetFrame() {
            // Float.MIN_VALUE is the smallest positive float, not the most negative, so any
            // positive framed value replaces it.
            minY = Float.MAX_VALUE;
            maxY = Float.MIN_VALUE;
        }

        private void frameValues(float... values) {
            // Each value is padded by the largest variance so readings scattered around the trend
            // stay in view: 75 with variance 1.2 frames 73.8..76.2.
            float highestVariance = valueList.getHighestVariance();
            for (float value : values) {
                minY = Math.min(minY, value - highestVariance);
                maxY = Math.max(maxY, value + highestVariance);
            }
        }

        private void finishFrame() {
            // When the goal line is shown, the goal is kept in view with half a unit either side.
            if (prefs.showGoalLine && goalWeight > 0) {
                minY = Math.min(minY, goalWeight - 0.5f);
                maxY = Math.max(maxY, goalWeight + 0.5f);
            }
        }

        /**
         * minY is still at its reset value only if nothing was framed.
         */
        private boolean isFrameSet() {
            return minY != Float.MAX_VALUE;
        }

        private void frameValuesBetween(int day1, int day2) {
            if (valueList.elements == 0)
                return;

            // Both days are clamped to 0..size - 1 so the off-screen ends index the array.
            day1 = Math.max(0, day1);
            day2 = Math.max(0, day2);
            day1 = Math.min(valueList.size - 1, day1);
            day2 = Math.min(valueList.size - 1, day2);

            ValueList.ValueItem valueItem = valueList.valueItems[day1];
            // Follows nextPos links from day1 and frames each later reading up to day2; the
            // reading at day1 itself is not framed by this loop.
            while (valueItem.nextPos != -1 && valueItem.nextPos <= day2) {
                valueItem = valueList.valueItems[valueItem.nextPos];
                frameValues(valueItem.value.getWeightTrend());
            }
        }

        /**
         * Linear interpolation of the trend, or the weight when weightOnly is set, between the
         * reading at or before day and the next reading; positionX is the pixel offset from day's
         * column.
         */
        private float getValueBetween(int day, float positionX, boolean weightOnly) {
            if (valueList.size == 0) {
                return 0;
            } else {
                ValueList.ValueItem valueItem = valueList.valueItems[day];
                if (valueList.size == 1) {
                    return weightOnly ? valueItem.value.getWeight() : valueItem.value.getWeightTrend();
                } else {
                    int firstPos = day;
                    int lastPos = valueItem.nextPos;
                    ValueList.ValueItem lastItem = valueList.valueItems[lastPos];

                    // Find the value before the empty trail
                    if (valueItem.value == null) {
                        // On an empty day, interpolation starts from the previous reading and the
                        // offset grows by the skipped columns: day 12, previous reading at day 10,
                        // offset 5 and step 10 give 25.
                        positionX += (day - valueItem.previousPos) * horizontalStep;
                        firstPos = valueItem.previousPos;
                        valueItem = valueList.valueItems[firstPos];
                    }

                    float firstValue = weightOnly ? valueItem.value.getWeight() : valueItem.value.getWeightTrend();
                    float lastValue = weightOnly ? lastItem.value.getWeight() : lastItem.value.getWeightTrend();

                    // Use trigonometry to find the interpolated value at day position
                    float interpolatedValue = trigonometry(firstPos, lastPos, firstValue, lastValue, positionX);

                    return interpolatedValue;
                }
            }
        }

        /**
         * Slope is value per pixel across the two readings: 80 at day 10, 78 at day 14, step 10
         * and position 25 give -2 / 40 = -0.05 and 80 - 1.25 = 78.75.
         */
        private float trigonometry(int day1, int day2, float value1, float value2, float position) {
            // Y = mx + b;
            float dy = value2 - value1;
            float dx = (day2 - day1) * horizontalStep;
            float m = dy / dx;
            float b = value1;
            return m * position + b;
        }
    }

    public void setOverviewRatio(float ratio) {

    }

    // Value loading
    @Override
    public void onValuesChanged(final Value value) {
        // Queued with post to run later on the view's thread; the whole chart reloads, then
        // scrolls to the changed reading when there is one.
        post(new Runnable() {
            @Override
            public void run() {
                loadValues();
                // Scroll to the changed value, if there is one
                if (value != null)
                    scrollTo(value.getDate());
            }
        });
    }

    @Override
    public void onPrefsChangeListener(String prefKey) {
        // A preference change also reloads everything, since units, goal, height and plan feed the
        // drawers.
        post(new Runnable() {
            @Override
            public void run() {
                loadValues();
            }
        });
    }
}
