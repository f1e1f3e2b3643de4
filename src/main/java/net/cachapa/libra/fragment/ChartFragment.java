/*
 * Draws the user's weight history on a ChartView as a weight trend chart and a lean-mass chart,
 * plus optional diet-plan and forecast lines with BMI and goal decorators. onCreateView wires the
 * views and decorators. onResume rebuilds every series through updateChart and restores the zoom
 * and scroll that onPause saved. While the fragment is started, a values-modified event on the bus
 * also runs updateChart. Buttons cycle which charts are framed, zoom, or jump to today, and menu
 * items request a server pull or share the visible chart as a PNG.
 */
package net.cachapa.libra.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.base.Series;
import com.solralor.buffalochart.chart.LineChart;
import com.solralor.buffalochart.util.Point;
import net.cachapa.libra.util.BusHelper;
import net.cachapa.libra.util.PreferencesHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import net.cachapa.libra.R;
import net.cachapa.libra.business.action.PullFromServer;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.event.OnValuesModifiedEvent;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.business.repository.WithingsApi;
import net.cachapa.libra.chart.BmiDecorator;
import net.cachapa.libra.chart.GoalLineDecorator;
import net.cachapa.libra.chart.HorizontalDateAxis;
import net.cachapa.libra.chart.TrendLineChart;
import net.cachapa.libra.chart.TrendPoint;
import net.cachapa.libra.chart.VerticalWeightAxis;
import net.cachapa.libra.data.Plan;
import net.cachapa.libra.data.StatisticsHelper;
import net.cachapa.libra.util.DateHelper;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.UnitManager;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChartFragment extends Fragment implements View.OnClickListener, ChartView.OnChartEventListener {
  private static final int WEIGHT_CHART_COLOR    = 0xFFcc0000;
  private static final int LEAN_MASS_CHART_COLOR = 0xFF669900;
  private static final int WEIGHT_FORECAST_COLOR = 0x44cc0000;
  private static final int DIET_PLAN_COLOR       = 0xFF3366ff;

  private BmiDecorator       mBmiDecorator;
  private GoalLineDecorator  mGoalDecorator;
  /**
   * Created by the first updateChart call and reused after that. toggleChart dereferences both
   * without a null check, so it relies on onResume having run first.
   */
  private TrendLineChart     mWeightChart;
  private TrendLineChart     mLeanMassChart;
  /**
   * These stay null until a plan or forecast first has data, so every use outside updateChart
   * checks for null.
   */
  private LineChart          mForecastChart;
  private LineChart          mDietPlanChart;
  private ChartView          mChartView;
  private ImageButton        mChartButton;
  private Button             mTodayButton;
  private ViewGroup          mZoomButtons;
  private ImageButton        mZoomInButton;
  private ImageButton        mZoomOutButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.fragment_chart, container, false);

    mChartView = (ChartView) layout.findViewById(R.id.chartView);
    mChartButton = (ImageButton) layout.findViewById(R.id.chartButton);
    mTodayButton = (Button) layout.findViewById(R.id.todayButton);
    mZoomButtons = (ViewGroup) layout.findViewById(R.id.zoomButtons);
    mZoomInButton = (ImageButton) layout.findViewById(R.id.zoomInButton);
    mZoomOutButton = (ImageButton) layout.findViewById(R.id.zoomOutButton);

    mChartView.setOnChartEventListener(this);

    mChartView.setHorizontalAxis(new HorizontalDateAxis());
    mChartView.setVerticalAxis(new VerticalWeightAxis(UnitManager.getInstance(getActivity())));

    mBmiDecorator = new BmiDecorator();
    mGoalDecorator = new GoalLineDecorator();

    mChartView.addDecorator(mBmiDecorator);
    mChartView.addDecorator(mGoalDecorator);
    // Horizontal positions are epoch milliseconds, the same unit used for every Point time built
    // in updateChart.
    mChartView.setDefaultScroll(System.currentTimeMillis());
    mChartView.setMinZoom(1.728E08f);
    mChartView.setMaxZoom(1.257984E11f);

    // Set listeners
    mChartButton.setOnClickListener(this);
    mTodayButton.setOnClickListener(this);
    mZoomInButton.setOnClickListener(this);
    mZoomOutButton.setOnClickListener(this);

    // This is evaluated only when the view is created, so body-fat values added later do not show
    // the button until the view is built again.
    mChartButton.setVisibility(ValuesManager.getInstance(getActivity()).hasBodyFatValues() ? View.VISIBLE : View.GONE);

    mTodayButton.setText(new DateHelper().getDayStr());

    return layout;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration here is paired with unregistration in onStop, so events that call updateChart
    // only arrive while the fragment is started.
    BusHelper.register(this);
  }

  @Override
  public void onResume() {
    // The series and decorators are rebuilt on every resume so that height, goal and plan
    // preferences changed elsewhere take effect.
    updateChart();
    loadChartState();
    if (PrefsManager.getInstance(getActivity()).showZoomButtons) {
      mZoomButtons.setVisibility(View.VISIBLE);
    } else {
      mZoomButtons.setVisibility(View.GONE);
    }

    super.onResume();
  }

  @Override
  public void onPause() {
    saveChartState();

    super.onPause();
  }

  @Override
  public void onStop() {
    BusHelper.unregister(this);
    super.onStop();
  }

  @Override
  public void onClick(View v) {
    if (v == mChartButton) {
      toggleChart();
    } else if (v == mZoomInButton) {
      // The button zooms around the horizontal centre pixel, whereas a double-click zooms around
      // the tapped x.
      zoomIn(mChartView.getWidth() / 2);
    } else if (v == mZoomOutButton) {
      zoomOut(mChartView.getWidth() / 2);
    } else if (v == mTodayButton) {
      mChartView.scrollTo(System.currentTimeMillis(), true);
    }
  }

  @Override
  public void onChartClick(int x, int y) {
  }

  @Override
  public void onChartDoubleClick(int x, int y) {
    zoomIn(x);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_chart, menu);

    if (WithingsApi.getInstance(getActivity()).isLoggedIn()) {
      // Nothing here hides the item, so when not logged in its visibility is whatever the menu
      // resource gives it.
      menu.findItem(R.id.menu_synchronize).setVisible(true);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_synchronize:
        Toast.makeText(getActivity(), R.string.synchronizing_database, Toast.LENGTH_SHORT).show();
        BusHelper.post(new PullFromServer(true));
        return true;
      case R.id.export_chart:
        exportChart();
        return true;
      default:
        return false;
    }
  }

  /**
   * Framing cycles through three states: weight only, then weight and lean mass, then lean mass
   * only, then back to weight only. Plan, forecast and goal lines follow the weight chart, and the
   * goal line returns only if its preference is set.
   */
  private void toggleChart() {
    if (mWeightChart.isFramed() && mLeanMassChart.isFramed()) {
      mWeightChart.setIsFramed(false);
      if (mForecastChart != null) {
        mForecastChart.setIsFramed(false);
      }
      if (mDietPlanChart != null) {
        mDietPlanChart.setIsFramed(false);
      }
      mGoalDecorator.setIsFramed(false);
    } else if (mWeightChart.isFramed()) {
      mLeanMassChart.setIsFramed(true);
    } else {
      mWeightChart.setIsFramed(true);
      if (mForecastChart != null) {
        mForecastChart.setIsFramed(true);
      }
      if (mDietPlanChart != null) {
        mDietPlanChart.setIsFramed(true);
      }
      mLeanMassChart.setIsFramed(false);
      mGoalDecorator.setIsFramed(PrefsManager.getInstance(getActivity()).showGoalLine);
    }
  }

  private void loadChartState() {
    // The saved value is a distance back from the current time, so the view keeps the same offset
    // from today rather than the same date. For example, a view left 3 days behind now shows 3
    // days behind the new now a week later. When nothing is saved, 0 scrolls to now.
    long scroll = System.currentTimeMillis()
      - PreferencesHelper.getPreferences(getActivity(), "chart_scroll", 0L);

    mChartView.setZoom(PreferencesHelper.getPreferences(getActivity(), "chart_zoom", 2.592E09f),
      0f);
    mChartView.scrollTo(scroll, false);
  }

  private void saveChartState() {
    // The scroll is stored as an offset from the current time so that loadChartState can rebase it
    // on the time of the next resume.
    long scroll = (long) (System.currentTimeMillis() - mChartView.getScroll());

    PreferencesHelper.setPreferences(getActivity(), "chart_zoom", mChartView.getZoom());
    PreferencesHelper.setPreferences(getActivity(), "chart_scroll", scroll);
  }

  private void zoomIn(int x) {
    // Halving here and multiplying by 1.5 in zoomOut are not inverses: a span of 100 zoomed in
    // becomes 50, and zoomed out again becomes 75.
    mChartView.animateZoom(mChartView.getZoom() * 0.5f, x);
  }

  private void zoomOut(int x) {
    mChartView.animateZoom(mChartView.getZoom() * 1.5f, x);
  }

  private void exportChart() {
    Bitmap bitmap = Bitmap.createBitmap(mChartView.getWidth(), mChartView.getHeight(),
      Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    // We don't want transparency in the resulting image
    canvas.drawColor(0xffeeeeee);
    mChartView.draw(canvas);

    // The name carries only the date, so a second export on the same day replaces the earlier
    // file.
    String fileName = getActivity().getExternalCacheDir() + "/Libra_" + new LDate().toIsoDateString() + ".png";
    try {
      FileOutputStream out = new FileOutputStream(fileName);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.close();
    } catch (FileNotFoundException e) {
      Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
      return;
    } catch (IOException e) {
      Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
      return;
    }

    String title = getString(R.string.libra_chart) + ": " + new LDate().toString();
    String description = "https://play.google.com/store/apps/details?id=net.cachapa.libra";

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    intent.putExtra(Intent.EXTRA_TITLE, description);
    intent.putExtra(Intent.EXTRA_TEXT, description);
    intent.setType("image/png");
    startActivity(Intent.createChooser(intent, getString(R.string.export_chart)));
  }

  private void updateChart() {
    PrefsManager prefsManager = PrefsManager.getInstance(getActivity());

    // First update decorators
    mBmiDecorator.setHeight(prefsManager.height);

    mGoalDecorator.setGoalWeight(prefsManager.goalWeight);
    mGoalDecorator.setIsFramed(prefsManager.showGoalLine);

    // Update diet plan chart
    Plan plan = new Plan(getActivity());
    // The plan is drawn as a single straight segment from the start date and weight to the goal
    // date and weight.
    if (prefsManager.showDietPlanLine && plan.isValid()) {
      LinkedList<Point> points = new LinkedList<>();
      points.add(new Point(plan.getStartDate().getTimeInMillis(), plan.getStartWeight()));
      points.add(new Point(plan.getGoalDate().getTimeInMillis(), plan.getGoalWeight()));

      // The chart object is reused and only its series is swapped, so the check below adds it at
      // most once.
      if (mDietPlanChart == null) {
        mDietPlanChart = new LineChart(new Series(points), DIET_PLAN_COLOR, 2f);
      } else {
        mDietPlanChart.setSeries(new Series(points));
      }

      if (!mChartView.hasChart(mDietPlanChart)) {
        mChartView.addChart(mDietPlanChart);
      }
    } else {
      mChartView.removeChart(mDietPlanChart);
    }

    // Update forecast chart
    Value lastValue = ValuesManager.getInstance(getActivity()).getLatestValue(false);
    StatisticsHelper.WeightForecast forecast = new StatisticsHelper(getActivity()).getWeightForecast();

    // The forecast line needs both a latest value and a forecast; if either is missing, the line
    // is taken off the view.
    if (lastValue != null && forecast != null) {
      LinkedList<Point> points = new LinkedList<>();
      // The segment starts at the latest trend weight rather than the raw weight, so it continues
      // the trend curve.
      points.add(new Point(lastValue.getTime(), lastValue.getWeightTrend()));
      points.add(new Point(forecast.getTime(), forecast.getWeight()));

      if (mForecastChart == null) {
        mForecastChart = new LineChart(new Series(points), WEIGHT_FORECAST_COLOR, 3f);
      } else {
        mForecastChart.setSeries(new Series(points));
      }

      if (!mChartView.hasChart(mForecastChart)) {
        mChartView.addChart(mForecastChart);
      }
    } else {
      mChartView.removeChart(mForecastChart);
    }

    // Generate chart data points
    LinkedList<TrendPoint> weightPoints = new LinkedList<>();
    LinkedList<TrendPoint> leanMassPoints = new LinkedList<>();
    for (Value value : ValuesManager.getInstance(getActivity()).getValues()) {
      long time = value.getTime();

      weightPoints.add(new TrendPoint(time, value.getWeight(), value.getWeightTrend()));
      // -1 marks a value with no fat reading, so such values add a weight point but no lean-mass
      // point. For weight 80 and fat 20, the lean-mass point is 60, and its trend is the weight
      // trend minus the fat trend.
      if (value.getFat() != -1) {
        leanMassPoints.add(new TrendPoint(time, value.getWeight() - value.getFat(),
          value.getWeightTrend() - value.getFatTrend()));
      }
    }
    // Both trend charts are created together, so checking only the weight chart is enough.
    if (mWeightChart == null) {
      mWeightChart = new TrendLineChart(new Series(weightPoints), WEIGHT_CHART_COLOR);
      mLeanMassChart = new TrendLineChart(new Series(leanMassPoints), LEAN_MASS_CHART_COLOR);

      // Only the weight chart is framed at first, which is the first state of the toggleChart
      // cycle.
      mLeanMassChart.setIsFramed(false);

    } else {
      mWeightChart.setSeries(new Series(weightPoints));
      mLeanMassChart.setSeries(new Series(leanMassPoints));
    }
    // A chart view made again after the fragment's first one starts without them.
    if (!mChartView.hasChart(mWeightChart)) {
      mChartView.addChart(mWeightChart);
      mChartView.addChart(mLeanMassChart);
    }
  }

  /**
   * MAIN delivery is needed because updateChart changes views.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(OnValuesModifiedEvent event) {
    updateChart();
  }
}
