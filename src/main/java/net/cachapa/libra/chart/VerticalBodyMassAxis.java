/*
 * A vertical axis that labels each value through UnitManager.toShortFatUnit, passing false as the
 * second argument.
 */
package net.cachapa.libra.chart;

import com.solralor.buffalochart.axis.VerticalAxis;

import net.cachapa.libra.util.UnitManager;

public class VerticalBodyMassAxis extends VerticalAxis {
    private UnitManager unitManager;

    public VerticalBodyMassAxis(UnitManager unitManager) {
        this.unitManager = unitManager;
    }

    @Override
    protected String getLabel(float value) {
        return unitManager.toShortFatUnit(value, false);
    }
}
