/*
 * Base fragment for a chart plotted against time, with subclasses supplying the chart type and the
 * vertical axis. onCreateView inflates the layout, fits a date axis to the chart and routes button
 * clicks and chart double-clicks to scrolling and zooming. onPause stores the zoom and the scroll
 * position as an offset from the current time, and onResume restores both, so the chart keeps the
 * same distance from today across pauses. exportChart draws the chart into a PNG in the cache
 * directory and offers it through a share chooser.
 */
package net.cachapa.libra.base;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solralor.buffalochart.ChartView;
import com.solralor.buffalochart.axis.VerticalAxis;

import java.io.FileOutputStream;

import net.cachapa.libra.Main;
import net.cachapa.libra.R;
import net.cachapa.libra.chart.HorizontalDateAxis;
import net.cachapa.libra.util.DateHelper;
import net.cachapa.libra.util.FileHelper;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.PreferencesHelper;
import net.cachapa.libra.util.PrefsManager;

public abstract class ChartFragment extends Fragment implements View.OnClickListener, ChartView.OnChartEventListener {
    private ChartView chartView;
    private Button todayButton;
    private ViewGroup zoomButtons;
    private ImageButton zoomInButton, zoomOutButton;
    private ImageButton chartButton;

    /**
     * The stored scroll is an age, not an absolute time; subtracting it from now puts the view as
     * far back as when it was saved. A saved 86400000 opens one day before now, and the default 0
     * opens at now. The default zoom of 2592000000 ms is 30 days, within the 2 to 2912 day bounds
     * set in onCreateView.
     */
    private void restoreChartState() {
        long scroll = System.currentTimeMillis()
                - PreferencesHelper.getPreferences(getActivity(), "chart_scroll", (long) 0);
        float zoom = PreferencesHelper.getPreferences(getActivity(), "chart_zoom", 2592000000f);
        chartView.setZoom(zoom, 0);
        chartView.scrollTo(scroll, false);
    }

    /**
     * Stores the inverse of restoreChartState: the scroll is saved as now minus the chart's scroll
     * position.
     */
    private void saveChartState() {
        long now = System.currentTimeMillis();
        double scroll = chartView.getScroll();
        PreferencesHelper.setPreferences(getActivity(), "chart_zoom", chartView.getZoom());
        PreferencesHelper.setPreferences(getActivity(), "chart_scroll", (long) (now - scroll));
    }

    /**
     * Halving the zoom span doubles the magnification around the given x pixel.
     */
    private void zoomIn(int position) {
        chartView.animateZoom(chartView.getZoom() * 0.5f, position);
    }

    /**
     * Zoom out scales by 1.5, not 2, so a zoom in followed by a zoom out leaves 0.5 × 1.5 = 0.75
     * of the original span.
     */
    private void zoomOut(int position) {
        chartView.animateZoom(chartView.getZoom() * 1.5f, position);
    }

    public void exportChart() {
        // Create a bitmap
        Bitmap bitmap = Bitmap.createBitmap(chartView.getWidth(), chartView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB bitmap starts fully transparent, so it is filled with light grey before the
        // chart is drawn to give the PNG a solid background.
        canvas.drawColor(0xffeeeeee);
        chartView.draw(canvas);

        // Save the bitmap as a PNG file
        String fileName = null;
        // If the cache path cannot be built, fileName stays null and opening the stream below
        // throws, so the method shows a second toast and returns before sharing.
        try {
            fileName = FileHelper.getCacheDir(getActivity()) + "/Libra_" + new LDate().toIsoDateString() + ".png";
        } catch(Exception e) {
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        // Share the PNG file
        final String subject = getString(R.string.libra_chart) + ": " + new LDate().toString();
        final String playStoreUrl = "https://play.google.com/store/apps/details?id=net.cachapa.libra";
        Uri uri = FileHelper.getFileUri(getActivity(), fileName);
        // The intent carries the PNG as a stream together with a subject; the same string goes
        // into both the title and text extras.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TITLE, playStoreUrl);
        intent.putExtra(Intent.EXTRA_TEXT, playStoreUrl);
        intent.setType("image/png");
        startActivity(Intent.createChooser(intent, getString(R.string.export_chart)));
    }

    public abstract Main.CHART_TYPE getChartType();
    protected ChartView getChartView() { return chartView; }
    /**
     * Called once in onCreateView to set the chart's vertical axis.
     */
    protected abstract VerticalAxis getVerticalAxis();
    /**
     * No-op by default; subclasses that show the chart button override it to act on clicks.
     */
    protected void onChartButtonClick() {}

    @Override
    public void onChartClick(int motionX, int motionY) {
        // Nothing
    }

    @Override
    public void onChartDoubleClick(int motionX, int motionY) {
        // A double tap zooms in around the tapped x position.
        zoomIn(motionX);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.todayButton:
                chartView.scrollTo(System.currentTimeMillis(), true);
                break;
            case R.id.zoomInButton:
                // Both zoom buttons zoom around the horizontal middle of the chart.
                zoomIn(chartView.getWidth() / 2);
                break;
            case R.id.zoomOutButton:
                zoomOut(chartView.getWidth() / 2);
                break;
            case R.id.chartButton:
                onChartButtonClick();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chart, container, false);

        chartView = (ChartView) root.findViewById(R.id.chartView);
        todayButton = (Button) root.findViewById(R.id.todayButton);
        zoomButtons = (ViewGroup) root.findViewById(R.id.zoomButtons);
        zoomInButton = (ImageButton) root.findViewById(R.id.zoomInButton);
        zoomOutButton = (ImageButton) root.findViewById(R.id.zoomOutButton);
        chartButton = (ImageButton) root.findViewById(R.id.chartButton);

        // Chart view
        chartView.setOnChartEventListener(this);
        chartView.setHorizontalAxis(new HorizontalDateAxis());
        chartView.setVerticalAxis(getVerticalAxis());
        // Until a scroll is restored, the chart is anchored at the current time.
        chartView.setDefaultScroll(System.currentTimeMillis());
        // Zoom limits are time spans in milliseconds. The float literal makes the last multiply
        // happen in float, so 2 days gives 172800000 and 2912 days gives 251596800000, which is
        // larger than an int could hold.
        chartView.setMinZoom(2 * 24 * 60 * 60 * 1000f);
        chartView.setMaxZoom(2912 * 24 * 60 * 60 * 1000f);
        todayButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        chartButton.setOnClickListener(this);

        // Misc
        todayButton.setText(new DateHelper().getDayStr());

        return root;
    }

    @Override
    public void onPause() {
        // Saves the state before the superclass pauses, while chartView still holds the current
        // zoom and scroll.
        saveChartState();
        super.onPause();
    }

    @Override
    public void onResume() {
        restoreChartState();

        // The preference is read on every resume, so a change made in settings takes effect when
        // the user returns to the chart.
        if (PrefsManager.getInstance(getActivity()).showZoomButtons) {
            zoomButtons.setVisibility(View.VISIBLE);
        } else {
            zoomButtons.setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * Only valid after onCreateView, which assigns chartButton.
     */
    protected void setChartButtonVisibility(int visibility) {
        chartButton.setVisibility(visibility);
    }

}
