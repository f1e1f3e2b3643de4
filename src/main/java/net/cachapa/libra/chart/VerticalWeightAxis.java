/*
 * A vertical axis that labels each value through UnitManager.toShortWeightUnit, passing false as
 * the second argument.
 */
package net.cachapa.libra.chart;

import com.solralor.buffalochart.axis.VerticalAxis;

import net.cachapa.libra.util.UnitManager;

public class VerticalWeightAxis extends VerticalAxis {
    private UnitManager unitManager;

    public VerticalWeightAxis(UnitManager unitManager) {
        this.unitManager = unitManager;
    }

    @Override
    protected String getLabel(float value) {
        return unitManager.toShortWeightUnit(value, false);
    }
}
