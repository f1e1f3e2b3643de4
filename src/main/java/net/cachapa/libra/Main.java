/*
 * Hosts one chart fragment in R.id.chartContainer and swaps it when the chart type changes. A
 * choice in the action bar's list is not acted on directly but posted as a ShowChart event on
 * BusHelper; this activity receives it back on the main thread only between onStart and onStop,
 * while it is registered, and showChart then builds the matching fragment. The options menu opens
 * the insert dialog, exports the shown chart, lays the database list over the whole content, or
 * starts the statistics and settings screens.
 */
package net.cachapa.libra;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.cachapa.libra.adapter.ChartMenuAdapter;
import net.cachapa.libra.base.ChartFragment;
import net.cachapa.libra.business.action.ShowChart;
import net.cachapa.libra.dialog.InsertDialog;
import net.cachapa.libra.fragment.BmiChartFragment;
import net.cachapa.libra.fragment.BodyMassChartFragment;
import net.cachapa.libra.fragment.DatabaseFragment;
import net.cachapa.libra.fragment.WeightChartFragment;
import net.cachapa.libra.util.BusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: one chart at a time, picked from the action bar's list, above the summary
 * panel.
 */
public class Main extends AppCompatActivity implements ActionBar.OnNavigationListener {
    /**
     * Constant order matters: list positions become constants through values()[position], and a
     * restored chart selects its list item by ordinal.
     */
    public enum CHART_TYPE { WEIGHT, BMI, BODY_MASS }

    private static final String DATABASE_TAG = "database";

    private ChartFragment getChartFragment() {
        return (ChartFragment) getFragmentManager().findFragmentById(R.id.chartContainer);
    }

    private void showChart(CHART_TYPE chartType) {
        ChartFragment shown = getChartFragment();
        // Choosing the type already shown does nothing, so that fragment keeps its state.
        if (shown != null && shown.getChartType() == chartType) {
            return;
        }

        ChartFragment fragment;
        switch (chartType) {
            case BMI:
                fragment = new BmiChartFragment();
                break;
            case BODY_MASS:
                fragment = new BodyMassChartFragment();
                break;
            default:
                fragment = new WeightChartFragment();
                break;
        }
        if (shown != null) {
            // Removed first, the shown chart saves its zoom and scroll before the next one reads them
            getFragmentManager().beginTransaction().remove(shown).commitNow();
        }
        // commit only queues the replace, so getChartFragment keeps returning the old fragment, or
        // null, until it runs.
        getFragmentManager().beginTransaction().replace(R.id.chartContainer, fragment).commit();
    }

    private void showInsertDialog() {
        new InsertDialog().show(getFragmentManager(), "insert_dialog");
    }

    /**
     * Removes the database list, which is shown as the fragment tagged "database".
     */
    public void closeDatabaseList() {
        Fragment databaseList = getFragmentManager().findFragmentByTag(DATABASE_TAG);
        if (databaseList != null) {
            getFragmentManager().beginTransaction().remove(databaseList).commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowChart event) {
        showChart(event.getChartType());
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // A position past the last constant would throw ArrayIndexOutOfBoundsException.
        BusHelper.post(new ShowChart(CHART_TYPE.values()[itemPosition]));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(new ChartMenuAdapter(), this);

        if (savedInstanceState == null) {
            // Called directly instead of posted, since the bus registration comes only in onStart.
            showChart(CHART_TYPE.WEIGHT);
            // Set by the daily reminder's notification
            if (getIntent().getBooleanExtra("insert", false)) {
                showInsertDialog();
            }
        } else {
            // On recreation the fragment manager restores the chart fragment itself, so only the
            // list selection is brought into line with its type.
            actionBar.setSelectedNavigationItem(getChartFragment().getChartType().ordinal());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.insert_value:
                showInsertDialog();
                return true;
            case R.id.export_chart:
                getChartFragment().exportChart();
                return true;
            case R.id.database_list:
                // Added only when absent, so repeated taps don't stack lists; it goes over
                // android.R.id.content, covering the whole content area.
                if (getFragmentManager().findFragmentByTag(DATABASE_TAG) == null) {
                    getFragmentManager().beginTransaction()
                            .add(android.R.id.content, new DatabaseFragment(), DATABASE_TAG).commit();
                }
                return true;
            case R.id.statistics:
                startActivity(new Intent(this, Statistics.class));
                return true;
            case R.id.settings:
                startActivity(new Intent(this, Preferences.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, which bounds when ShowChart events arrive.
        BusHelper.register(this);
    }

    @Override
    public void onStop() {
        BusHelper.unregister(this);
        super.onStop();
    }
}
