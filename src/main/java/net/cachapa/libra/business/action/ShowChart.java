/*
 * Carries the chart type to show, fixed when the object is built.
 */
package net.cachapa.libra.business.action;

import net.cachapa.libra.Main;

public class ShowChart {
    private Main.CHART_TYPE chartType;

    public ShowChart(Main.CHART_TYPE chartType) {
        this.chartType = chartType;
    }

    public Main.CHART_TYPE getChartType() {
        return chartType;
    }
}
